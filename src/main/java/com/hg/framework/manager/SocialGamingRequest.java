/*
 * Holds one social-gaming request and its recipients, and replays them to native code through
 * SocialGamingManager. A backend fills it through the constructor and addRecipient;
 * createNativeRequest then fires one create callback followed by one callback per recipient.
 */
package com.hg.framework.manager;

import java.util.HashMap;

public class SocialGamingRequest {
	/**
	 * The accepted field stores the receiving flag passed to addRecipient.
	 */
	private class RecipientEntry {
		public String recipientId;
		public RecipientStatus status;
		public boolean accepted;
	}
	
	public static enum RequestType {
		GIFT,
		WISH,
	}
	
	public static enum RecipientStatus {
		RECIPIENT_STATUS_PENDING,
		RECIPIENT_STATUS_ACCEPTED,
	}

	private String backendId;
	private String requestIdentifier;
	private String senderId;
	private RequestType requestType;
	private HashMap<String, RecipientEntry> recipients;
	private byte[] payload;
	
	public SocialGamingRequest(String backendId, String requestIdentifier, String senderId, RequestType requestType, byte[] payload) {
		this.backendId = backendId;
		this.requestIdentifier = requestIdentifier;
		this.senderId = senderId;
		this.requestType = requestType;
		this.payload = payload;
		this.recipients = new HashMap<String, RecipientEntry>(); 
	}
	
	public void addRecipient(String recipientId, RecipientStatus recipientStatus, boolean receiving) {
		// Keyed by recipient id, so re-adding an id updates that entry in place.
		RecipientEntry entry = recipients.get(recipientId);
		if (entry == null) {
			entry = new RecipientEntry();
			recipients.put(recipientId, entry);
		}
		entry.recipientId = recipientId;
		entry.status = recipientStatus;
		entry.accepted = receiving;
	}
	
	public void createNativeRequest() {
		// The create callback comes first so recipients can refer to its identifier. Recipient
		// order follows the HashMap and is unspecified, and each call repeats every callback.
		SocialGamingManager.fireOnCreateNativeRequest(backendId, requestIdentifier, senderId, requestType, payload);
		for (RecipientEntry recipient : recipients.values()) {
			SocialGamingManager.fireOnAddNativeRequestRecipient(backendId, requestIdentifier, recipient.recipientId, recipient.status, recipient.accepted);
		}
	}
	
	public String getRequestIdentifier() {
		return requestIdentifier;
	}
}
