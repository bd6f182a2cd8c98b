package app.config;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.VirtualCurrencyManager;

import java.util.HashMap;

/**
 * Holds the framework properties and the backend setup used to create the managers.
 */
public class BackendRegistry {
	/**
	 * All methods here are static and unsynchronised, so they are expected to be called from a
	 * single thread.
	 */
	private static HashMap<String, String> properties = new HashMap<String, String>();
	
	public static HashMap<String, String> getProperties()
	{
		return properties;
	}
	
	static DummyBackendSetup instance;
	public static void ensureInitialized() {
		// Setup runs only once; later calls reuse the same instance and the same properties.
		if(instance != null) {
			return;
		}
		instance = new DummyBackendSetup();
		instance.setupProperties();
	}
	
	/**
	 * Sets the properties, then creates the ad, billing, dialog, more-games and optional managers'
	 * backends. Their init calls are left to the callers; interstitials and virtual currency are
	 * created later, by initInterstitials and initVirtualCurrency.
	 */
	public static void initBackends()
	{
		ensureInitialized();
		instance.createAdManager();
		instance.createBillingManager();
		instance.createDialogManager();
		instance.createMoreGamesManager();
		instance.createOptionalManagers();
	}
	
	public static void initInterstitials()
	{
		ensureInitialized();
		instance.createInterstitialManager();
		InterstitialManager.init("DefaultInterstitials");
		// "AdColonyInterstitialsRewarded" is initialised here but is never created in this class.
		InterstitialManager.init("AdColonyInterstitialsRewarded");
	}
	
	public static void initVirtualCurrency()
	{
		ensureInitialized();
		instance.createVirtualCurrencyManager();
		VirtualCurrencyManager.init("DefaultVirtualCurrency");
	}
	
	public static boolean isBillingBackendEnabled() {
		// Billing and Play services default to enabled when the property is unset; the other flags
		// default to off.
		return FrameworkWrapper.getBooleanProperty("use.billing.backend", properties, true);
	}
	
	public static boolean isFreeVersion() {
		return FrameworkWrapper.getBooleanProperty("free.version", properties, false);
	}
	
	public static boolean isNoTrackingPrivacy() {
		return FrameworkWrapper.getBooleanProperty("privacy.noTracking", properties, false);
	}
	
	public static boolean isOfflineVersion() {
		return FrameworkWrapper.getBooleanProperty("offline.version", properties, false);
	}
	
	public static void setProperty(String name, String value)
	{
		properties.put(name, value);
	}
	
	public static boolean isGooglePlayServicesEnabled()
	{
		return FrameworkWrapper.getBooleanProperty("use.google.play.services", properties, true);
	}
}
