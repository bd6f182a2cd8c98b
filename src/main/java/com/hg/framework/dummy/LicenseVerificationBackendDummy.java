package com.hg.framework.dummy;

import com.hg.framework.manager.LicenseVerificationBackend;

import java.util.HashMap;

/**
 * Dummy implementation for the LicenseVerificationBackend.
 */
public class LicenseVerificationBackendDummy implements LicenseVerificationBackend {

    /**
     * Stored but not used; init() and dispose() do nothing here.
     */
    private final String backendName;

    /**
     * Create a new LicenseVerificationBackendDummy with the requested name.
     *
     * @param backendName The name of this back-end.
     * @param properties The properties of this back-end.
     */
    public LicenseVerificationBackendDummy(String backendName, HashMap<String, String> properties) {
        this.backendName = backendName;
    }

    // -----------------------------------------------------------------------------------------------------
    // Override : LicenseVerificationBackend
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void init() {
    }

    @Override
    public void dispose() {
    }
}
