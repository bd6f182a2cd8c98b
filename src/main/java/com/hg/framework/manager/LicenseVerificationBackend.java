/*
 * Offers only init and dispose; no method here asks for a verification result.
 */
package com.hg.framework.manager;

/**
 * A licence verification back-end, created by LicenseVerificationManager.create.
 */
public interface LicenseVerificationBackend {
	public void init();
	public void dispose();
}
