/*
 * Fills AbstractInterstitialBackend's three hooks with fixed failure answers and leaves all other
 * handling to the base class, which receives the name and properties.
 */
package com.hg.framework.dummy;

import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.InterstitialManager;

import java.util.HashMap;

/**
 * Dummy implementation for the interstitial manager: every request fails, so nothing is shown and
 * a show request is answered with a dismissal at once.
 */
public class InterstitialBackendDummy extends AbstractInterstitialBackend {

    /**
     * Create a new InterstitialBackendDummy with the requested name.
     *
     * @param backendName The name of this back-end.
     * @param properties The properties of this back-end.
     */
    public InterstitialBackendDummy(String backendName, HashMap<String, String> properties) {
        super(backendName, properties);
        // logTag is inherited and set after super returns, so it replaces whatever value the base
        // constructor assigned.
        logTag = "InterstitialBackendDummy";
    }

    // -----------------------------------------------------------------------------------------------------
    // Override : AbstractInterstitialBackend
    // -----------------------------------------------------------------------------------------------------

    @Override
    protected boolean doShowInterstitial() {
        // false reports that nothing was shown.
        return false;
    }

    @Override
    protected InterstitialManager.InterstitialRequestStatus startBackendRequest() {
        // Every request ends as INTERSTITIAL_FAILED, whatever the state.
        return InterstitialManager.InterstitialRequestStatus.INTERSTITIAL_FAILED;
    }

    @Override
    protected boolean isBackendReady() {
        // Never ready, which matches requests that always fail.
        return false;
    }
}
