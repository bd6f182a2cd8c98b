/*
 * Stands in for a real offer-wall back-end: init, dispose and requestCurrencyUpdate are empty.
 * requestOffers answers at once by firing the offer-wall-closed callback under this back-end's
 * name.
 */
package com.hg.framework.dummy;

import com.hg.framework.manager.VirtualCurrencyBackend;
import com.hg.framework.manager.VirtualCurrencyManager;

import java.util.HashMap;

/**
 * Dummy implementation for the virtual currency manager: there is no offer wall, so nothing is
 * ever earned. An offer request is answered with the wall closed at once.
 */
public class VirtualCurrencyBackendDummy implements VirtualCurrencyBackend {

    /**
     * Name reported back with the offer-wall-closed callback.
     */
    String backendName;

    /**
     * Create a new VirtualCurrencyBackendDummy with the requested name.
     *
     * @param backendName The name of this back-end.
     * @param properties The properties of this back-end.
     */
    public VirtualCurrencyBackendDummy(String backendName, HashMap<String, String> properties) {
        // VirtualCurrencyManager passes its backendKey here, so the callback names the same key
        // that create stored.
        this.backendName = backendName;
    }

    // -----------------------------------------------------------------------------------------------------
    // Override : VirtualCurrencyBackend
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void init() {}

    @Override
    public void dispose() {}

    @Override
    public void requestCurrencyUpdate() {}

    @Override
    public void requestOffers() {
        // Fires synchronously on the calling thread, which is the UI thread when reached through
        // VirtualCurrencyManager.requestOffers.
        VirtualCurrencyManager.fireOnOfferwallClosed(backendName);
    }
}
