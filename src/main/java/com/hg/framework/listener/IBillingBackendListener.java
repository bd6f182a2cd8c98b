/*
 * Every method names the back-end first, and item events add the item id. Purchase success and
 * restore carry isSandbox as an int, not a boolean, and onInAppPurchaseSupported carries a
 * boolean.
 */
package com.hg.framework.listener;

import com.hg.framework.manager.billing.BillingError;

/**
 * Receives the billing events that NativeMessageHandler routes from BillingManager.
 */
public interface IBillingBackendListener {
	public void onCreateNativeItemInformation(String backendId, String itemId, String title, String description);
	public void onInAppPurchaseSupported(String backendId, boolean supported);
	public void onReceivedItemInformation(String backendId);
	public void onRequestPurchaseFailure(String backendId, String itemId, BillingError error);
	public void onRequestPurchaseSuccess(String backendId, String itemId, int isSandbox);
	public void onTransactionRestored(String backendId, String itemId, int isSandbox);
}
