/*
 * Both outcomes name the permission, so one callback can serve several permission requests.
 */
package com.hg.framework;

/**
 * Told how a runtime permission request ended; gives the text that explains why it is asked.
 */
public interface IPermissionCallback {
	public void OnPermissionDenied(String permission);
	public void OnPermissionGranted(String permission);
	public String getExplanation();
}
