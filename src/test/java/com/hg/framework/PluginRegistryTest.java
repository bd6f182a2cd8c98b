/*
 * Checks PluginRegistry's two routing paths. For activity results, each registered listener gets
 * its own request code, a result reaches only the listener of that code, and neither an
 * unregistered code nor an unknown one reaches anyone. For lifecycle calls, a listener registered
 * after create sees start through stop of a TestHost and nothing once unregistered.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PluginRegistryTest {

	@Test
	public void activityResultsGoToTheListenerOfTheirRequestCodeOnly() {
		final ArrayList<String> results = new ArrayList<String>();
		IActivityResultListener first = new IActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				results.add("first " + resultCode);
			}
		};
		IActivityResultListener second = new IActivityResultListener() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				results.add("second " + resultCode);
			}
		};
		int firstCode = PluginRegistry.registerActivityResultListener(first);
		int secondCode = PluginRegistry.registerActivityResultListener(second);
		try {
			PluginRegistry.onActivityResult(secondCode, Activity.RESULT_OK, null);
			PluginRegistry.onActivityResult(firstCode, Activity.RESULT_CANCELED, null);
			PluginRegistry.unregisterActivityResultListener(firstCode);
			PluginRegistry.onActivityResult(firstCode, Activity.RESULT_OK, null);
			PluginRegistry.onActivityResult(secondCode + 1000, Activity.RESULT_OK, null);
			// -1 and 0 are RESULT_OK and RESULT_CANCELED; the two results sent after unregistering
			// add no entries.
			assertEquals("[second -1, first 0]", results.toString());
		} finally {
			PluginRegistry.unregisterActivityResultListener(secondCode);
		}
	}

	@Test
	public void hostActivityLifecycleReachesRegisteredListeners() {
		final ArrayList<String> calls = new ArrayList<String>();
		IActivityLifecycleListener listener = new IActivityLifecycleListener() {
			public void onCreate() { calls.add("create"); }
			public void onStart() { calls.add("start"); }
			public void onRestart() { calls.add("restart"); }
			public void onResume() { calls.add("resume"); }
			public void onPause() { calls.add("pause"); }
			public void onStop() { calls.add("stop"); }
			public void onDestroy() { calls.add("destroy"); }
		};
		// Created before the listener registers, so onCreate is not expected in the calls.
		ActivityController<TestHost> host = Robolectric.buildActivity(TestHost.class).create();
		PluginRegistry.registerActivityLifecycleListener(listener);
		try {
			host.start().resume().pause().stop();
			PluginRegistry.unregisterActivityLifecycleListener(listener);
			host.destroy();
			assertEquals("[start, resume, pause, stop]", calls.toString());
		} finally {
			// Runs even if a lifecycle call throws before the listener is unregistered in the try
			// block.
			PluginRegistry.unregisterActivityLifecycleListener(listener);
		}
	}
}
