/*
 * Routes callbacks coming from native code to the Java listeners of the matching manager.
 * fireNativeCallback turns objectIndex into a FrameworkWrapperPlatform.CallbackObjects constant
 * and hands off to a per-manager dispatcher. The dispatcher turns methodIndex into that manager's
 * CallbackMethods constant and calls the matching method on each registered backend listener.
 * Out-of-range indices are dropped silently at both steps, and string arguments arrive in data and
 * are parsed per case.
 */
package com.hg.framework;

import com.hg.framework.listener.IAdBackendListener;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.listener.IDialogBackendListener;
import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.listener.IMoreGamesBackendListener;
import com.hg.framework.listener.IVirtualCurrencyBackendListener;
import com.hg.framework.manager.AdError;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.InterstitialManager;
import com.hg.framework.manager.MoreGamesManager;
import com.hg.framework.manager.VirtualCurrencyManager;
import com.hg.framework.manager.billing.BillingError;

public class NativeMessageHandler {
	/**
	 * A constant without a case returns on the first listener, so no listener is notified.
	 */
	private static void dispatchAdCallback(int methodIndex, String objectId, String[] data, byte[] bytes) {
		if (methodIndex < 0 || methodIndex >= AdManager.CallbackMethods.values().length) {
			return;
		}
		AdManager.CallbackMethods method = AdManager.CallbackMethods.values()[methodIndex];
		for (IAdBackendListener listener : AdManager.getBackendListeners()) {
			switch (method) {
			case CALLBACK_ON_DISMISS_AD:
				listener.onDismissAd(objectId);
				break;
			case CALLBACK_ON_LEAVE_APPLICATION:
				listener.onLeaveApplication(objectId);
				break;
			case CALLBACK_ON_PRESENT_AD:
				listener.onPresentAd(objectId);
				break;
			case CALLBACK_ON_PRESS_REMOVE_AD_BUTTON:
				listener.onPressRemoveAdButton(objectId);
				break;
			case CALLBACK_ON_REQUEST_AD_FAILURE:
				// data[0] is an AdError ordinal; an index outside AdError throws before this
				// listener is called.
				listener.onRequestAdFailure(objectId, AdError.values()[Integer.valueOf(data[0]).intValue()]);
				break;
			case CALLBACK_ON_REQUEST_AD_SUCCESS:
				listener.onRequestAdSuccess(objectId);
				break;
			default:
				return;
			}
		}
	}
	
	/**
	 * Purchase success and restore consume the purchase after notifying the listener, once per
	 * listener, because the call sits inside the loop. Here an unhandled constant breaks instead
	 * of returning, so the loop simply goes on.
	 */
	private static void dispatchBillingCallback(int methodIndex, String objectId, String[] data, byte[] bytes) {
		if (methodIndex < 0 || methodIndex >= BillingManager.CallbackMethods.values().length) {
			return;
		}
		BillingManager.CallbackMethods method = BillingManager.CallbackMethods.values()[methodIndex];
		for (IBillingBackendListener listener : BillingManager.getBackendListeners()) {
			boolean confirm = false;
			String confirmSku = null;
			switch (method) {
			case CALLBACK_CREATE_NATIVE_ITEM_INFORMATION:
				// data holds sku, price and title (BillingManager.fireCreateNativeItemInformation).
				listener.onCreateNativeItemInformation(objectId, data[0], data[2], data[1]);
				break;
			case CALLBACK_ON_INAPP_PURCHASE_SUPPORTED:
				// Only the value 1 means supported; a non-numeric value throws
				// NumberFormatException.
				listener.onInAppPurchaseSupported(objectId, Integer.valueOf(data[0]) == 1);
				break;
			case CALLBACK_ON_RECEIVED_ITEM_INFORMATION:
				listener.onReceivedItemInformation(objectId);
				break;
			case CALLBACK_ON_REQUEST_PURCHASE_FAILURE:
				// data[1] is read as a BillingError ordinal.
				listener.onRequestPurchaseFailure(objectId, data[0], BillingError.values()[Integer.valueOf(data[1]).intValue()]);
				break;
			case CALLBACK_ON_REQUEST_PURCHASE_SUCCESS:
				// data[0] is also the sku passed to consumePurchase below; data[1] is parsed as an
				// integer.
				listener.onRequestPurchaseSuccess(objectId, data[0], Integer.valueOf(data[1]));
				confirm = true;
				confirmSku = data[0];
				break;
			case CALLBACK_ON_TRANSACTION_RESTORED:
				listener.onTransactionRestored(objectId, data[0], Integer.valueOf(data[1]));
				confirm = true;
				confirmSku = data[0];
				break;
			default:
				break;
			}
			if (confirm) {
				BillingManager.consumePurchase(objectId, confirmSku);
			}
		}
	}
	
	private static void dispatchDialogCallback(int methodIndex, String objectId, String[] data, byte[] bytes) {
		if (methodIndex < 0 || methodIndex >= DialogManager.CallbackMethods.values().length) {
			return;
		}
		DialogManager.CallbackMethods method = DialogManager.CallbackMethods.values()[methodIndex];
		for (IDialogBackendListener listener : DialogManager.getBackendListeners()) {
			switch (method) {
			case CALLBACK_ON_DIALOG_BUTTON_PRESSED:
				// data[0] is the pressed button's number, parsed again for each listener.
				listener.onDialogButtonPressed(objectId, Integer.valueOf(data[0]));
				break;
			default:
				return;
			}
		}
	}
	
	/**
	 * The GDPR result goes to FrameworkWrapperPlatform, which holds its own listener list, not to
	 * backend listeners. Example: objectIndex 0 and methodIndex 0 with data {"1"} reach
	 * fireGDPRCallback(true); any other string gives false.
	 */
	private static void dispatchFrameworkCallback(int methodIndex, String objectId, String[] data, byte[] bytes) {
		if (methodIndex < 0 || methodIndex >= FrameworkWrapperPlatform.CallbackMethods.values().length) {
			return;
		}
		FrameworkWrapperPlatform.CallbackMethods method = FrameworkWrapperPlatform.CallbackMethods.values()[methodIndex];
		switch (method) {
		case CALLBACK_ON_GDPR_BUTTON_CLICKED:
			FrameworkWrapperPlatform.fireGDPRCallback("1".equals(data[0]));
			break;
		}
	}

	private static void dispatchInterstitialCallback(int methodIndex, String objectId, String[] data, byte[] bytes) {
		if (methodIndex < 0 || methodIndex >= InterstitialManager.CallbackMethods.values().length) {
			return;
		}
		InterstitialManager.CallbackMethods method = InterstitialManager.CallbackMethods.values()[methodIndex];
		// A copy is walked: a listener may unregister itself (InterstitialBackendMetaConfig.onLeaveApplication).
		for (IInterstitialBackendListener listener : new java.util.ArrayList<IInterstitialBackendListener>(InterstitialManager.getBackendListeners())) {
			switch (method) {
			case CALLBACK_DEFAULT_INTERSTITIAL_RECEIVED:
				listener.onInterstitialReceived(objectId);
				break;
			case CALLBACK_DISMISS_INTERSTITIAL:
				listener.onInterstitialDismissed(objectId);
				break;
			case CALLBACK_FAILED_INTERSTITIAL:
				// data[0] is an InterstitialErrors ordinal; an out-of-range value throws before
				// the listener runs.
				listener.onFailedToReceiveInterstitial(objectId, InterstitialManager.InterstitialErrors.values()[Integer.valueOf(data[0]).intValue()]);
				break;
			case CALLBACK_LEAVE_APPLICATION:
				listener.onLeaveApplication(objectId);
				break;
			case CALLBACK_PRESENT_INTERSTITIAL:
				listener.onPresentInterstitial(objectId);
				break;
			case CALLBACK_REWARDED_INTERSTITIAL_FINISHED:
				listener.onRewardedInterstitialFinished(objectId, Integer.valueOf(data[0]));
				break;
			case CALLBACK_REWARDED_INTERSTITIAL_RECEIVED:
				listener.onRewardedInterstitialReceived(objectId, Integer.valueOf(data[0]));
				break;
			default:
				return;
			}
		}		
	}
	
	private static void dispatchMoreGamesCallback(int methodIndex, String objectId, String[] data, byte[] bytes) {
		if (methodIndex < 0 || methodIndex >= MoreGamesManager.CallbackMethods.values().length) {
			return;
		}
		MoreGamesManager.CallbackMethods method = MoreGamesManager.CallbackMethods.values()[methodIndex];
		for (IMoreGamesBackendListener listener : MoreGamesManager.getBackendListeners()) {
			switch (method) {
			case CALLBACK_ON_PLAY_BUTTON_CLICKED:
				listener.onPlayButtonClicked(objectId);
				break;
			default:
				return;
			}
		}		
	}
	
	/**
	 * The overloads without data pass null, so they suit only callbacks whose case reads nothing
	 * from data; a case that reads data[0] would throw NullPointerException.
	 */
	public static void fireNativeCallback(int objectIndex, int methodIndex, String objectId) {
		fireNativeCallback(objectIndex, methodIndex, objectId, null, null);
	}

	public static void fireNativeCallback(int objectIndex, int methodIndex, String objectId, String[] data) {
		fireNativeCallback(objectIndex, methodIndex, objectId, data, null);
	}

	public static void fireNativeCallback(int objectIndex, int methodIndex, String objectId, String[] data, byte[] bytes) {
		// Valid indices run from 0 to 13, one per CallbackObjects constant. For example, 9 selects
		// INTERSTITIAL_MANAGER, while -1 or 14 are ignored.
		if (objectIndex < 0 || objectIndex >= FrameworkWrapperPlatform.CallbackObjects.values().length) {
			return;
		}
		FrameworkWrapperPlatform.CallbackObjects object = FrameworkWrapperPlatform.CallbackObjects.values()[objectIndex];
		switch (object) {
		case AD_MANAGER:
			dispatchAdCallback(methodIndex, objectId, data, bytes);
			break;
		case BILLING_MANAGER:
			dispatchBillingCallback(methodIndex, objectId, data, bytes);
			break;
		case FRAMEWORK:
			dispatchFrameworkCallback(methodIndex, objectId, data, bytes);
			break;
		case INTERSTITIAL_MANAGER:
			dispatchInterstitialCallback(methodIndex, objectId, data, bytes);
			break;
		case VIRTUAL_CURRENCY_MANAGER:
			dispatchVirtualCurrencyCallback(methodIndex, objectId, data, bytes);
			break;
		case MORE_GAMES_MANAGER:
			dispatchMoreGamesCallback(methodIndex, objectId, data, bytes);
			break;
		case DIALOG_MANAGER:
			dispatchDialogCallback(methodIndex, objectId, data, bytes);
			break;
		// Objects such as LICENSE_VERIFICATION_MANAGER or SOCIAL_GAMING_MANAGER have no dispatcher
		// here, so their callbacks are dropped.
		default:
			break;
		}
	}

	private static void dispatchVirtualCurrencyCallback(int methodIndex, String objectId, String[] data, byte[] bytes) {
		if (methodIndex < 0 || methodIndex >= VirtualCurrencyManager.CallbackMethods.values().length) {
			return;
		}
		VirtualCurrencyManager.CallbackMethods method = VirtualCurrencyManager.CallbackMethods.values()[methodIndex];
		// For a currency update, data[0] is parsed as an integer; a constant without a case
		// returns before any listener is called.
		for (IVirtualCurrencyBackendListener listener : VirtualCurrencyManager.getBackendListeners()) {
			switch (method) {
			case CALLBACK_CURRENCY_UPDATE:
				listener.onCurrencyUpdate(objectId, Integer.valueOf(data[0]));
				break;
			case CALLBACK_OFFERWALL_CLOSED:
				listener.onOfferwallClosed(objectId);
				break;
			default:
				return;
			}
		}		
	}
}
