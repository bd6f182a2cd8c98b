/*
 * Registers dummy backends for the framework managers and turns optional features off through
 * properties. BackendRegistry calls setupProperties once from ensureInitialized, the ad, billing,
 * dialog, more-games and optional create methods from initBackends, and the last two create
 * methods from initInterstitials and initVirtualCurrency.
 */
package app.config;

import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.VirtualCurrencyManager;

/**
 * Sets up the dummy backends for all framework managers.
 */
public class DummyBackendSetup extends BackendSetup {
	@Override
	public void setupProperties() {
        // global framework properties
		super.setupProperties();
		
		// These run after the super call, so each put replaces any value of the same name set
		// there. The values are stored as the strings "true" or "false" and read back by
		// BackendRegistry, so isBillingBackendEnabled returns false even though its own default is
		// true.
		BackendRegistry.setProperty("use.virtual.currency", String.valueOf(false));
		BackendRegistry.setProperty("use.rewarded.video", String.valueOf(false));
		BackendRegistry.setProperty("use.google.play.services", String.valueOf(false));
		BackendRegistry.setProperty("offline.version", String.valueOf(true));
		BackendRegistry.setProperty("premium.version", String.valueOf(true));
		BackendRegistry.setProperty("use.billing.backend", String.valueOf(false));
	}

	@Override
	public void createAdManager() {
		AdManager.create("MyAds", "com.hg.framework.dummy.AdBackendDummy", null);
	}

	/**
	 * Left empty, so no optional manager is created.
	 */
	@Override
	public void createOptionalManagers() {
	}

	@Override
	public void createBillingManager() {
		BillingManager.create("MyBilling", "com.hg.framework.dummy.BillingBackendDummy", null);
	}

	@Override
	public void createDialogManager() {
		DialogManager.create("DefaultDialog", "com.hg.framework.dummy.DialogBackendDummy", null);
	}

	@Override
	public void createMoreGamesManager() {
		MoreGamesManager.create("MyMoreGames", "com.hg.framework.dummy.MoreGamesBackendDummy", null);
	}
	
	/**
	 * This is not an override. The id must match the one BackendRegistry.initInterstitials passes
	 * to InterstitialManager.init right after this call.
	 */
	public void createInterstitialManager() {
		InterstitialManager.create("DefaultInterstitials", "com.hg.framework.dummy.InterstitialBackendDummy", null);
	}
	
	public void createVirtualCurrencyManager() {
		VirtualCurrencyManager.create("DefaultVirtualCurrency", "com.hg.framework.dummy.VirtualCurrencyBackendDummy", null);
	}
}
