/*
 * Checks that a rotation interstitial backend hands each request to the one backend listed in its
 * configuration. A dummy backend is created as RotationOnly, then the rotation with backend.0
 * naming it at weight 1; both are initialised and the looper drained before the listener
 * registers. Each of two requests must then record an unknown-error failure under Rotation and one
 * under RotationOnly. The finally block unregisters, fires leave-application, disposes both and
 * turns consent handling back, since the manager's state is static and reaches later tests.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.InterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class InterstitialBackendMetaConfigTest {

	@Test
	public void everyRequestGoesToABackendOfTheRotation() {
		Robolectric.buildActivity(TestHost.class).setup();
		// Interstitial back-ends start only with ads consent; the old handling reports full consent.
		FrameworkWrapper.setUseOldConsentHandling(true);
		final ArrayList<String> failures = new ArrayList<String>();
		IInterstitialBackendListener listener = new IInterstitialBackendListener() {
			public void onInterstitialReceived(String id) {}
			public void onFailedToReceiveInterstitial(String id, InterstitialManager.InterstitialErrors error) {
				failures.add(id + ":" + error);
			}
			public void onInterstitialDismissed(String id) {}
			public void onLeaveApplication(String id) {}
			public void onPresentInterstitial(String id) {}
			public void onRewardedInterstitialFinished(String id, int amount) {}
			public void onRewardedInterstitialReceived(String id, int amount) {}
		};
		assertTrue(InterstitialManager.create("RotationOnly", "com.hg.framework.dummy.InterstitialBackendDummy", null));
		HashMap<String, String> configuration = new HashMap<String, String>();
		configuration.put("backend.0", "RotationOnly");
		configuration.put("RotationOnly.weight", "1");
		// backend.0 names the first backend of the rotation by its id, and RotationOnly.weight
		// gives it weight 1.
		assertTrue(InterstitialManager.create("Rotation", "com.hg.framework.InterstitialBackendMetaConfig", configuration));
		InterstitialManager.init("Rotation");
		InterstitialManager.init("RotationOnly");
		// Drains what init posted to the main looper before the listener and requests come in.
		shadowOf(Looper.getMainLooper()).idle();
		InterstitialManager.registerBackendListener(listener);
		try {
			// Two requests in a row: each must be handed to the single backend, whose failure
			// comes back under its own id and, with no backend left, is forwarded as the
			// rotation's own (never as its "no fill").
			for (int i = 0; i < 2; i++) {
				InterstitialManager.requestInterstitial("Rotation");
				// Drained after each request, so its callbacks arrive before the next request
				// starts.
				shadowOf(Looper.getMainLooper()).idle();
			}
			// For each request the rotation's failure is recorded before the backend's own.
			assertEquals("[Rotation:INTERSTITIAL_ERROR_UNKNOWN, RotationOnly:INTERSTITIAL_ERROR_UNKNOWN, "
					+ "Rotation:INTERSTITIAL_ERROR_UNKNOWN, RotationOnly:INTERSTITIAL_ERROR_UNKNOWN]", failures.toString());
		} finally {
			InterstitialManager.unregisterBackendListener(listener);
			InterstitialManager.fireOnLeaveApplication("Rotation");
			InterstitialManager.dispose("Rotation");
			InterstitialManager.dispose("RotationOnly");
			FrameworkWrapper.setUseOldConsentHandling(false);
		}
	}
}
