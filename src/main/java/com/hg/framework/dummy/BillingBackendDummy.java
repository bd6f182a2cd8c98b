package com.hg.framework.dummy;

import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingBackend;

import java.util.HashMap;

/**
 * Dummy implementation for the billing manager.
 */
public class BillingBackendDummy implements BillingBackend {

    /**
     * Used only as the name reported back through BillingManager callbacks.
     */
    String backendName;

    /**
     * Create a new BillingBackendDummy with the requested name.
     * 
     * @param backendName The name of this back-end.
     * @param properties The properties of this back-end.
     */
    public BillingBackendDummy(String backendName,
            HashMap<String, String> properties) {

        this.backendName = backendName;
    }

    // -----------------------------------------------------------------------------------------------------
    // Override : BillingBackend
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void init() {}

    @Override
    public void dispose() {}

    @Override
    public void isBillingSupported() {
        // Always reports billing as unsupported, so callers take the no-purchase path.
        BillingManager.fireOnInAppPurchaseSupported(backendName, false);
    }

    @Override
    public void requestItemInformation() {
        // Fires the callback with no item data, so a caller waiting on it is not left blocked.
        BillingManager.fireOnReceivedItemInformation(backendName);
    }

    @Override
    public void requestPurchase(String itemId) {}

    @Override
    public boolean isConsumeableItem(String itemId) {
        // Every item is treated as non-consumable.
        return false;
    }

    @Override
    public void consumePurchase(String itemId) {}

    @Override
    public void requestRestoreTransactions() {}
}
