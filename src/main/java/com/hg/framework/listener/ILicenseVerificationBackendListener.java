/*
 * There is a single event with no result value, so only a verified licence is signalled.
 */
package com.hg.framework.listener;

/**
 * Told when a licence verification back-end has verified the licence.
 */
public interface ILicenseVerificationBackendListener {
	public void onLicenseVerified(String backendId);
}
