/*
 * Acts as one interstitial backend that rotates requests over several weighted named backends and
 * listens to InterstitialManager for their results. requestInterstitial picks the next backend
 * from a shuffled weighted pool. On a failure, onFailedToReceiveInterstitial marks that backend
 * failed and tries another until the attempt limit is reached, then reports the failure under this
 * object's adId. rotationRequestPending blocks new requests until a result arrives.
 */
package com.hg.framework;

import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.AbstractInterstitialBackend;
import com.hg.framework.manager.InterstitialManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class InterstitialBackendMetaConfig extends AbstractInterstitialBackend implements IInterstitialBackendListener {
	
	private int rotationIndex = 0;
	private int maxAttempts = 0;
	/**
	 * Failures counted in the current request; reset by requestInterstitial.
	 */
	private int failedAttempts = 0;
	/**
	 * Set while a request is out; cleared by a received callback from any backend, or when the
	 * rotation gives up.
	 */
	private boolean rotationRequestPending = false;
	private ArrayList<String> backendNames;
	private ArrayList<String> weightedBackends;
	/**
	 * Backends that failed during the current request; selectNextBackend skips them until the next
	 * request clears the list.
	 */
	private ArrayList<String> failedBackends;
	private String currentBackend;
	
	/**
	 * A backend name is added to the pool once per weight unit, and the pool is then shuffled.
	 * With an empty pool no backend is chosen.
	 */
	public InterstitialBackendMetaConfig(String objectId, HashMap<String, String> configuration) {
		super(objectId, configuration);
		logTag = "IntersititialBackendMetaConfig";
		int i = 0;
		backendNames = new ArrayList<String>();
		weightedBackends = new ArrayList<String>();
		failedBackends = new ArrayList<String>();
		String item = FrameworkWrapper.getStringProperty("backend." + i, configuration, null);
		while (item != null) {
			int weight = FrameworkWrapper.getIntegerProperty(item + ".weight", configuration, 0);
			if (weight > 0) {
				backendNames.add(item);
				for (int j = 0; j < weight; j++) {
					weightedBackends.add(item);
				}
			}
			i++;
			item = FrameworkWrapper.getStringProperty("backend." + i, configuration, null);
		}
		rotationIndex = 0;
		if (!weightedBackends.isEmpty()) {
			Collections.shuffle(weightedBackends);
			currentBackend = weightedBackends.get(rotationIndex);
			rotationRequestPending = false;
			failedAttempts = 0;
			// With two or more pool entries, one retry is allowed after the first failure; a
			// single-entry pool allows none.
			maxAttempts = 2;
			if (maxAttempts > weightedBackends.size()) {
				maxAttempts = weightedBackends.size();
			}
		}
	}
	
	/**
	 * Advances rotationIndex by one, then scans forward to the end of the pool, without wrapping,
	 * for the first entry not marked failed. Example: pool [a, b, a], rotationIndex 0, failed {b}:
	 * the index moves to 1, b is skipped and a at index 2 is chosen. rotationIndex itself moves
	 * only one step. With no match, currentBackend becomes empty and false is returned.
	 */
	private boolean selectNextBackend() {
		if (weightedBackends == null) {
			return false;
		}
		rotationIndex++;
		// Past the last entry the rotation starts again at the first.
		if (rotationIndex >= weightedBackends.size()) {
			rotationIndex = 0;
		}
		for (int i = rotationIndex; i < weightedBackends.size(); i++) {
			currentBackend = weightedBackends.get(i);
			// no backend from the failed backends
			if (failedBackends == null || !failedBackends.contains(currentBackend)) {
				return true;
			}
		}
		currentBackend = "";
		return false;
	}

	@Override
	protected InterstitialManager.InterstitialRequestStatus startBackendRequest() {
		return null;
	}

	@Override
	protected boolean doShowInterstitial() {
		return false;
	}

	@Override
	protected boolean isBackendReady() {
		return false;
	}

	@Override
	public void init() {
		super.init();
		// Registering lets NativeMessageHandler pass the child backends' callbacks to this object.
		InterstitialManager.registerBackendListener(this);
		for (String item : backendNames) {
			InterstitialManager.init(item);
		}
	}

	@Override
	public boolean isInterstitialReady() {
		if (currentBackend != null) {
			return InterstitialManager.isInterstitialReady(currentBackend);
		}
		return false;
	}

	@Override
	public void onFailedToReceiveInterstitial(String interstitialId, InterstitialManager.InterstitialErrors error) {
		// Failures from any backend other than the one asked last are ignored.
		if (interstitialId == null || !interstitialId.equals(currentBackend)) {
			return;
		}
		failedAttempts++;
		// Example with maxAttempts 2: the first failure makes failedAttempts 1 and another backend
		// is requested; the second makes it 2 and falls through to report the failure.
		if (failedAttempts < maxAttempts) {
			if (failedBackends != null) {
				failedBackends.add(currentBackend);
			}
			if (selectNextBackend()) {
				InterstitialManager.requestInterstitial(currentBackend);
				return;
			}
		}
		// Reached when attempts run out or no backend is left. The pending flag is cleared and
		// the failure is forwarded for this object.
		rotationRequestPending = false;
		InterstitialManager.fireOnFailedToReceiveInterstitial(adId, error);
	}

	@Override
	public void onInterstitialDismissed(String interstitialId) {
		// do nothing
	}

	@Override
	public void onInterstitialReceived(String interstitialId) {
		rotationRequestPending = false;
	}

	/**
	 * Leaving the application keeps this object registered and all lists in place, so later
	 * requests still go through the rotation; dispose unregisters it.
	 */
	@Override
	public void onLeaveApplication(String interstitialId) {
		// do nothing
	}

	@Override
	public void dispose() {
		InterstitialManager.unregisterBackendListener(this);
	}

	@Override
	public void onPresentInterstitial(String interstitialId) {
		// do nothing
	}

	@Override
	public void onRewardedInterstitialFinished(String interstitialId, int reward) {
	}

	@Override
	public void onRewardedInterstitialReceived(String interstitialId, int reward) {
		rotationRequestPending = false;
	}

	@Override
	public void requestInterstitial() {
		if (rotationRequestPending) {
			return;
		}
		if (failedBackends == null) {
			failedBackends = new ArrayList<String>();
		}
		else {
			failedBackends.clear();
		}
		failedAttempts = 0;
		rotationRequestPending = false;
		// Each request advances the rotation, so with more than one pool entry the first request
		// starts at index 1 rather than at the entry picked by the constructor.
		if (selectNextBackend()) {
			rotationRequestPending = true;
			InterstitialManager.requestInterstitial(currentBackend);
		}
		else {
			InterstitialManager.fireOnFailedToReceiveInterstitial(adId, InterstitialManager.InterstitialErrors.INTERSTITIAL_ERROR_NO_FILL);
		}
	}

	@Override
	public void showInterstitial() {
		// When the current backend has nothing ready, a dismissal is reported for this object
		// instead of showing anything.
		if (currentBackend != null && InterstitialManager.isInterstitialReady(currentBackend)) {
			InterstitialManager.showInterstitial(currentBackend);
		}
		else {
			InterstitialManager.fireOnInterstitialDismissed(adId);
		}
	}
}
