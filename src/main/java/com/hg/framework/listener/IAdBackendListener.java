/*
 * Each method takes the back-end id first, so one listener can tell several ad back-ends apart;
 * only onRequestAdFailure adds an AdError.
 */
package com.hg.framework.listener;

import com.hg.framework.manager.AdError;

/**
 * Receives the ad events that NativeMessageHandler routes from AdManager.
 */
public interface IAdBackendListener {
	public void onRequestAdSuccess(String backendId);
	public void onRequestAdFailure(String backendId, AdError error);
	public void onPresentAd(String backendId);
	public void onDismissAd(String backendId);
	public void onLeaveApplication(String backendId);
	public void onPressRemoveAdButton(String backendId);
}
