/*
 * Holds the platform side of the framework's native callbacks: the enums whose ordinals identify
 * callback targets, the pending GDPR dialog listeners, a log bridge and the startup call. startup
 * hands each manager the ordinal of its CallbackObjects constant, and NativeMessageHandler turns
 * such an index back into the constant to pick a dispatcher. For the GDPR dialog, the FRAMEWORK
 * and CALLBACK_ON_GDPR_BUTTON_CLICKED ordinals (both 0) go out with the request and come back
 * through NativeMessageHandler to fireGDPRCallback.
 */
package com.hg.framework;

import android.util.Log;

import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.AnalyticsManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.CloudStorageManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.ExpansionFileManager;
import com.hg.framework.manager.InputManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.LicenseVerificationManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.MultiplayerManager;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.VirtualCurrencyManager;

import java.util.ArrayList;
import java.util.Iterator;

public class FrameworkWrapperPlatform {

	public static enum CallbackMethods {
		CALLBACK_ON_GDPR_BUTTON_CLICKED
	}
	
	/**
	 * Reordering these constants changes every ordinal, so the index handed to each manager and
	 * the one NativeMessageHandler decodes must come from the same order.
	 */
	public static enum CallbackObjects {
		FRAMEWORK,
		LICENSE_VERIFICATION_MANAGER,
		AD_MANAGER,
		ANALYTICS_MANAGER,
		BILLING_MANAGER,
		CLOUD_STORAGE_MANAGER,
		DIALOG_MANAGER,
		EXPANSION_FILE_MANAGER,
		INPUT_MANAGER,
		INTERSTITIAL_MANAGER,
		MORE_GAMES_MANAGER,
		MULTIPLAYER_MANAGER,
		SOCIAL_GAMING_MANAGER,
		VIRTUAL_CURRENCY_MANAGER
	}
	
	public static interface Backends {
		
	}
	
	public interface GDPRDialogListener extends SocialGamingCallback {
		public void onGDPRButtonClicked(boolean personalizedAdsAllowed);
	}
	
	/**
	 * Listeners wait here until the next GDPR button callback; each GDPRDialogListener is called
	 * once and then dropped.
	 */
	private static ArrayList<SocialGamingCallback> listeners = new ArrayList<SocialGamingCallback>();
	
	public static void displayGDPRDialog(GDPRDialogListener listener, boolean immediate, boolean dismissible) {
		// The same listener is not queued twice when the dialog is shown repeatedly.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		FrameworkWrapper.displayGDPRDialog(CallbackObjects.FRAMEWORK.ordinal(), CallbackMethods.CALLBACK_ON_GDPR_BUTTON_CLICKED.ordinal(), immediate, dismissible);
	}
	
	public static void fireGDPRCallback(boolean personalizedAdsAllowed) {
		Iterator<SocialGamingCallback> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			SocialGamingCallback listener = iterator.next();
			if (listener instanceof GDPRDialogListener) {
				((GDPRDialogListener)listener).onGDPRButtonClicked(personalizedAdsAllowed);
				// Removal goes through the iterator so the list can shrink while it is being
				// walked.
				iterator.remove();
			}
		}
	}
	
	public static void nativeLog(int priority, String message) {
		// Priorities 0 to 4 map to verbose, debug, info, warning and error; any other value logs
		// nothing.
		switch (priority) {
		case 0:
			Log.v("HG-Framework", message);
			break;
		case 1:
			Log.d("HG-Framework", message);
			break;
		case 2:
			Log.i("HG-Framework", message);
			break;
		case 3:
			Log.w("HG-Framework", message);
			break;
		case 4:
			Log.e("HG-Framework", message);
			break;
		}
	}
	
	public static void startup() {
		LicenseVerificationManager.configure(CallbackObjects.LICENSE_VERIFICATION_MANAGER.ordinal());
		AdManager.configure(CallbackObjects.AD_MANAGER.ordinal());
		AnalyticsManager.configure(CallbackObjects.ANALYTICS_MANAGER.ordinal());
		BillingManager.configure(CallbackObjects.BILLING_MANAGER.ordinal());
		CloudStorageManager.configure(CallbackObjects.CLOUD_STORAGE_MANAGER.ordinal());
		DialogManager.configure(CallbackObjects.DIALOG_MANAGER.ordinal());
		ExpansionFileManager.configure(CallbackObjects.EXPANSION_FILE_MANAGER.ordinal());
		InputManager.configure(CallbackObjects.INPUT_MANAGER.ordinal());
		InterstitialManager.configure(CallbackObjects.INTERSTITIAL_MANAGER.ordinal());
		MoreGamesManager.configure(CallbackObjects.MORE_GAMES_MANAGER.ordinal());
		MultiplayerManager.configure(CallbackObjects.MULTIPLAYER_MANAGER.ordinal());
		SocialGamingManager.configure(CallbackObjects.SOCIAL_GAMING_MANAGER.ordinal());
		VirtualCurrencyManager.configure(CallbackObjects.VIRTUAL_CURRENCY_MANAGER.ordinal());
	}	
}
