/*
 * onCurrencyUpdate carries the amount as an int, while onOfferwallClosed carries only the back-end
 * id, matching VirtualCurrencyManager's two fire methods.
 */
package com.hg.framework.listener;

/**
 * Receives the virtual currency events that NativeMessageHandler routes from VirtualCurrencyManager.
 */
public interface IVirtualCurrencyBackendListener {
	public void onCurrencyUpdate(String backendId, int amount);
	public void onOfferwallClosed(String backendId);
}
