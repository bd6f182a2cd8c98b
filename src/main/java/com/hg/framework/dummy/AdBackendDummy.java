/*
 * Stands in for a real ad back-end: init and dispose set and clear the flag that isInitialized
 * returns. Every other call does nothing or answers with a zero size, so no ad is ever requested
 * or shown.
 */
package com.hg.framework.dummy;

import com.hg.framework.manager.AdBackend;

import java.util.HashMap;

/**
 * Dummy implementation for the ad manager: it shows no ads and takes no room.
 */
public class AdBackendDummy implements AdBackend {

    /**
     * Stored but not used; no ad callbacks are fired.
     */
    String backendName;

    /**
     * Starts false and returns to false after dispose, so init and dispose can be repeated as a
     * pair.
     */
    private boolean initialized = false;

    /**
     * Create a new AdBackendDummy with the requested name.
     *
     * @param backendName The name of this back-end.
     * @param properties The properties of this back-end.
     */
    public AdBackendDummy(String backendName, HashMap<String, String> properties) {
        // The properties map is not read.
        this.backendName = backendName;
    }

    // -----------------------------------------------------------------------------------------------------
    // Override : AdBackend
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void init() {
        initialized = true;
    }

    @Override
    public void dispose() {
        initialized = false;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void requestAd() {}

    @Override
    public int getAdHeight() {
        return 0;
    }

    @Override
    public int getAdWidth() {
        return 0;
    }

    @Override
    public void setAdVisibility(boolean visible) {}

    @Override
    public void startRemoveAdButtonAnimation() {}

    @Override
    public void stopRemoveAdButtonAnimation(boolean makeButtonVisibleIfLoaded) {}
}
