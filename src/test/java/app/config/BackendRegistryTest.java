/*
 * Robolectric tests of the start-up wiring in BackendRegistry. One builds the real MainGroup
 * activity and drains the main looper until the GL view exists. The others run the registry
 * against a TestHost activity: one checks the offline flags, the other checks that starting
 * interstitials on the UI thread throws nothing.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.offline.pid.R;
import com.hg.framework.FrameworkWrapper;
import com.hg.framework.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackendRegistryTest {

	@Test
	public void startPathReachesThePlayCallback() {
		// MainGroup.onCreate: initBackends, then the licence listener shows more games, whose
		// back-end presses play at once; the play callback starts the GL view.
		MainGroup group = Robolectric.buildActivity(MainGroup.class).create().get();
		// Idling the main looper runs the callbacks posted during onCreate; without it the
		// GLSurface view would not yet be there.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(group.findViewById(R.id.GLSurface));
	}

	@Test
	public void offlineSetupSwitchesOffWhatDefaultsToOn() {
		Robolectric.buildActivity(TestHost.class).setup();
		BackendRegistry.initBackends();
		// Unset, these read as true; the offline setup must have turned them off.
		assertFalse(BackendRegistry.isGooglePlayServicesEnabled());
		assertFalse(BackendRegistry.isBillingBackendEnabled());
		// The property is checked as the string false, the form it has in the properties map.
		assertEquals("false", BackendRegistry.getProperties().get("use.rewarded.video"));
	}

	@Test
	public void interstitialsStartWithAdsConsentThoughTheRewardedOneIsNeverCreated() {
		Robolectric.buildActivity(TestHost.class).setup();
		// The old consent handling reports full consent, so each init queues its back-end's start.
		FrameworkWrapper.setUseOldConsentHandling(true);
		try {
			// The queued starts run on the UI thread; one for a back-end never created is skipped.
			BackendRegistry.initInterstitials();
			// No assertion follows: the test passes when draining the queued starts throws
			// nothing.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			// The flag is reset in finally, so later tests start with the new consent handling
			// even if the init throws.
			FrameworkWrapper.setUseOldConsentHandling(false);
		}
	}
}
