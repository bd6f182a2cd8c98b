/*
 * Keeps three static registries: result listeners keyed by a request code handed out here, and
 * lifecycle and input listener lists without duplicates. The activity calls the static on*
 * methods, and each passes the call on. Lifecycle calls go to a snapshot of the list in
 * registration order, and each result goes to at most one listener.
 */
package com.hg.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands the main activity's results and lifecycle on to the plugins that registered for them.
 * Each activity result listener gets its own request code.
 */
public class PluginRegistry {
	/**
	 * Request codes are handed out from here on; Activity request codes must fit in 16 bits.
	 */
	private static final int FIRST_REQUEST_CODE = 0x4000;

	/**
	 * Counts up from 0x4000 and never reuses a code: the first listener gets 0x4000 (16384) and
	 * the second 0x4001, even if the first has been unregistered.
	 */
	private static int nextRequestCode = FIRST_REQUEST_CODE;
	/**
	 * A listener stays registered after its result arrives, until its code is unregistered;
	 * registering the same listener twice gives it two codes.
	 */
	private static HashMap<Integer, IActivityResultListener> resultListeners = new HashMap<Integer, IActivityResultListener>();
	private static ArrayList<IActivityLifecycleListener> lifecycleListeners = new ArrayList<IActivityLifecycleListener>();
	private static ArrayList<IInputListener> inputListeners = new ArrayList<IInputListener>();

	/**
	 * @return the request code the listener is to start its activity with.
	 */
	public static int registerActivityResultListener(IActivityResultListener listener) {
		int requestCode = nextRequestCode++;
		resultListeners.put(requestCode, listener);
		return requestCode;
	}

	public static void unregisterActivityResultListener(int requestCode) {
		resultListeners.remove(requestCode);
	}

	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener) {
		// contains compares with equals, so a listener registered twice is still told only once
		// per call.
		if (!lifecycleListeners.contains(listener)) {
			lifecycleListeners.add(listener);
		}
	}

	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener) {
		// Removing a listener that is not registered does nothing.
		lifecycleListeners.remove(listener);
	}

	public static void registerInputListener(IInputListener listener) {
		if (!inputListeners.contains(listener)) {
			inputListeners.add(listener);
		}
	}

	public static void unregisterInputListener(IInputListener listener) {
		inputListeners.remove(listener);
	}

	/**
	 * Passes the result to the listener its request code belongs to; other codes are ignored.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener receives the full request code, so a listener holding several codes can
		// tell them apart.
		IActivityResultListener listener = resultListeners.get(requestCode);
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	// A copy is walked, so a listener may unregister itself while it is told.
	private static ArrayList<IActivityLifecycleListener> lifecycleListeners() {
		return new ArrayList<IActivityLifecycleListener>(lifecycleListeners);
	}

	public static void onStart() {
		// A listener added during the loop is first told on the next call, since the snapshot was
		// taken before the loop.
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onStart();
		}
	}

	public static void onRestart() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onRestart();
		}
	}

	public static void onResume() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onResume();
		}
	}

	public static void onPause() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onPause();
		}
	}

	public static void onStop() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onStop();
		}
	}

	public static void onDestroy() {
		for (IActivityLifecycleListener listener : lifecycleListeners()) {
			listener.onDestroy();
		}
	}
}
