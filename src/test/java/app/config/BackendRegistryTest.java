package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.hg.framework.TestHost;
import com.hg.framework.listener.ILicenseVerificationBackendListener;
import com.hg.framework.listener.IMoreGamesBackendListener;
import com.hg.framework.manager.MoreGamesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BackendRegistryTest {

	@Test
	public void startPathReachesThePlayCallback() {
		Robolectric.buildActivity(TestHost.class).setup();
		BackendRegistry.initBackends();

		// Registered and driven as MainGroup.onCreate/verifyLicense/showMoreGames do.
		final ArrayList<String> played = new ArrayList<String>();
		final IMoreGamesBackendListener moreGamesListener = new IMoreGamesBackendListener() {
			@Override
			public void onPlayButtonClicked(String backendId) {
				played.add(backendId);
			}
		};
		ILicenseVerificationBackendListener licenseListener = new ILicenseVerificationBackendListener() {
			@Override
			public void onLicenseVerified(String backendId) {
				MoreGamesManager.registerBackendListener(moreGamesListener);
				MoreGamesManager.init("MyMoreGames");
				MoreGamesManager.displayMoreGames("MyMoreGames");
			}
		};
		try {
			licenseListener.onLicenseVerified("");
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("[MyMoreGames]", played.toString());
		} finally {
			MoreGamesManager.unregisterBackendListener(moreGamesListener);
		}
	}

	@Test
	public void offlineSetupSwitchesOffWhatDefaultsToOn() {
		BackendRegistry.initBackends();
		// Unset, these read as true; the offline setup must have turned them off.
		assertFalse(BackendRegistry.isGooglePlayServicesEnabled());
		assertFalse(BackendRegistry.isBillingBackendEnabled());
		assertEquals("false", BackendRegistry.getProperties().get("use.rewarded.video"));
	}
}
