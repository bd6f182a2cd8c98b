/*
 * isInterstitialReady is the only query; requestInterstitial and showInterstitial return nothing
 * directly.
 */
package com.hg.framework.manager;

/**
 * An interstitial back-end, created by InterstitialManager.create.
 */
public interface InterstitialBackend {
	public void init();
	public void dispose();
	public boolean isInterstitialReady();
	public void requestInterstitial();
	public void showInterstitial();
}
