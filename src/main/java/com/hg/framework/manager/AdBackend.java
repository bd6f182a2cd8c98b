/*
 * Sizes come back as ints and visibility is a boolean switch; isInitialized lets callers check
 * state between init and dispose.
 */
package com.hg.framework.manager;

/**
 * A banner ad back-end, created by AdManager.create.
 */
public interface AdBackend {
	public void init();
	public void dispose();
	public boolean isInitialized();
	public void requestAd();
	public int getAdHeight();
	public int getAdWidth();
	public void setAdVisibility(boolean visible);
	public void startRemoveAdButtonAnimation();
	public void stopRemoveAdButtonAnimation(boolean makeButtonVisibleIfLoaded);
}
