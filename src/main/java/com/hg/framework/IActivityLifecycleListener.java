/*
 * Each method mirrors the Activity lifecycle callback of the same name; PluginRegistry calls them
 * in registration order.
 */
package com.hg.framework;

/**
 * Receives the main activity's lifecycle, forwarded by PluginRegistry.
 */
public interface IActivityLifecycleListener {
	public void onCreate();
	public void onStart();
	public void onRestart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
}
