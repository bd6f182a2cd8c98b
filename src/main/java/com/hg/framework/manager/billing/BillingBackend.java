/*
 * isBillingSupported returns void, so its answer is not a return value; isConsumeableItem is the
 * only method that answers directly.
 */
package com.hg.framework.manager.billing;

/**
 * An in-app billing back-end, created by BillingManager.create.
 */
public interface BillingBackend {
	public void init();
	public void dispose();
	public void isBillingSupported();
	public void requestItemInformation();
	public void requestPurchase(String itemId);
	public boolean isConsumeableItem(String itemId);
	public void consumePurchase(String itemId);
	public void requestRestoreTransactions();
}
