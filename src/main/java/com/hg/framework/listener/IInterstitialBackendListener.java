/*
 * All methods take the back-end id. The failure adds an InterstitialManager.InterstitialErrors
 * value, and the two rewarded events carry an int amount, once on receipt and once on finish.
 */
package com.hg.framework.listener;

import com.hg.framework.manager.InterstitialManager;

/**
 * Receives the interstitial events that NativeMessageHandler routes from InterstitialManager.
 */
public interface IInterstitialBackendListener {
	public void onInterstitialReceived(String backendId);
	public void onFailedToReceiveInterstitial(String backendId, InterstitialManager.InterstitialErrors error);
	public void onInterstitialDismissed(String backendId);
	public void onLeaveApplication(String backendId);
	public void onPresentInterstitial(String backendId);
	public void onRewardedInterstitialFinished(String backendId, int amount);
	public void onRewardedInterstitialReceived(String backendId, int amount);
}
