/*
 * requestCurrencyUpdate and requestOffers return nothing, and VirtualCurrencyManager makes all
 * four calls on the UI thread.
 */
package com.hg.framework.manager;

/**
 * A virtual currency (offer wall) back-end, created by VirtualCurrencyManager.create.
 */
public interface VirtualCurrencyBackend {
	public void init();
	public void dispose();
	public void requestCurrencyUpdate();
	public void requestOffers();
}
