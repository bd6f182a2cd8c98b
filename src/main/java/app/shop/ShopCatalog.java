/*
 * Defines the shop's star, remove-ads and free-stars items and registers them with
 * ProgressRegistry, adding some through addGroup and others through register with two extra
 * integers. Direct star items add a fixed amount to the "TutorialValue" preference of a save slot
 * when performed. Masked bundle items queue purchases instead: load bumps a four-bit counter
 * inside the current slot's "PendingItems" integer, and perform later finds a slot whose counter
 * for that bundle is non-zero, decrements it and credits the stars. The remove-ads and free-stars
 * items recompute their owned flag in onEquip from preferences, purchase state and remote config.
 */
package app.shop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import app.config.BackendRegistry;
import app.config.RemoteConfig;
import app.game.Pasture;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.offline.pid.R;
import com.hg.framework.FrameworkWrapper;

import java.util.HashMap;
import java.util.Map;

public class ShopCatalog {

	/**
	 * The remove-ads item goes through register when ads are enabled and through addGroup
	 * otherwise; the free-stars item is added only when "use.virtual.currency" is true, with false
	 * passed as the fallback argument.
	 */
	public static void registerItems(MainGroup _mainGroup) {
		ProgressRegistry reg = ProgressRegistry.getInstance();
		
		reg.addGroup(new DirectStarsItem(200));
		reg.addGroup(new DirectStarsItem(450));
		reg.addGroup(new DirectStarsItem(1000));
		reg.addGroup(new DirectStarsItem(2500));
		reg.addGroup(new DirectStarsItem(7500));
		reg.addGroup(new DirectStarsItem(20000));
		reg.addGroup(new DirectStarsItem(50000));
		reg.register(new MaskedBundleItem(500), 4, 1);
		reg.register(new MaskedBundleItem(1000), 4, 2);
		reg.register(new MaskedBundleItem(2000), 4, 3);
		reg.register(new MaskedBundleItem(5000), 4, 4);
		reg.register(new MaskedBundleItem(10000), 4, 5);
		reg.register(new MaskedBundleItem(15000), 4, 6);
		if (_mainGroup.areAdsEnabled())
			reg.register(new RemoveAdsItem(), 4, 10);
		else
			reg.addGroup(new RemoveAdsItem());
		// register FreeStarsItem only when using virtual currency
		if(FrameworkWrapper.getBooleanProperty("use.virtual.currency", BackendRegistry.getProperties(), false)) 
			reg.register(new FreeStarsItem(), 4, 0);
	}

	// each bundle owns four bits of a slot's "PendingItems" value, used as a counter of pending purchases
	static final Map<String, Integer> starBundleValues = new HashMap<String, Integer>(){
		{
		// Each mask is 15 shifted left four bits per bundle: 15 is 0xF, 240 is 0xF0, up to
		// 15728640 which is 0xF00000, so a counter holds 0 to 15 and the six masks never overlap.
		put("bundle_stars_01", 15);
		put("bundle_stars_02", 240);
		put("bundle_stars_03", 3840);
		put("bundle_stars_04", 61440);
		put("bundle_stars_05", 983040);
		put("bundle_stars_06", 15728640);
		}
	};
	
	/**
	 * Queued star bundle: starAmount is what perform adds to the slot's "TutorialValue", and name
	 * is the key perform uses in starBundleValues, so it has to be one of the six listed names.
	 */
	public static class MaskedBundleItem extends TextShopItem {

		private int starAmount;
		private int tier = 0;
		private String fallbackPayload = null;
		
		public MaskedBundleItem(int starAmount) {
			this.starAmount = starAmount;

			owned = true;
			switch (starAmount) {
			case 500:
				frameName = "purchases_500.png";
				titleResId = R.string.T_SHOP_NAME_STARS_200;
				descResId = R.string.T_SHOP_DESC_STARS_200;
				id = 1001;
				name = "bundle_stars_01";
				tier = 0;
				break;
			case 1000:
				frameName = "purchases_1000.png";
				titleResId = R.string.T_SHOP_NAME_STARS_450;
				descResId = R.string.T_SHOP_DESC_STARS_450;
				id = 1002;
				name = "bundle_stars_02";
				tier = 0;
				break;
			case 2000:
				frameName = "purchases_2000.png";
				titleResId = R.string.T_SHOP_NAME_STARS_1000;
				descResId = R.string.T_SHOP_DESC_STARS_1000;
				id = 1003;
				name = "bundle_stars_03";
				tier = 0;
				break;
			case 5000:
				frameName = "purchases_5000.png";
				titleResId = R.string.T_SHOP_NAME_STARS_2500;
				descResId = R.string.T_SHOP_DESC_STARS_2500;
				id = 1004;
				name = "bundle_stars_04";
				tier = 4;
				break;
			case 10000:
				frameName = "purchases_10000.png";
				titleResId = R.string.T_SHOP_NAME_STARS_7500;
				descResId = R.string.T_SHOP_DESC_STARS_7500;
				id = 1005;
				name = "bundle_stars_05";
				tier = 5;
				break;
			case 15000:
				frameName = "purchases_15000.png";
				titleResId = R.string.T_SHOP_NAME_STARS_20000;
				descResId = R.string.T_SHOP_DESC_STARS_20000;
				id = 1006;
				name = "bundle_stars_06";
				tier = 6;
				break;
			// An amount outside the listed cases sets no id or name here and keeps tier at 0.
			default:
				frameName = "purchases_allitems.png";
				titleResId = R.string.T_SHOP_NAME_STARS_200;
				descResId = R.string.T_SHOP_DESC_STARS_200;
			}
		}

		/**
		 * Returns the tier set in the constructor: 0, 4, 5 or 6 for the listed amounts.
		 */
		@Override
		public int getMaxProgress() {
			return tier;
		}
		
		/**
		 * Searches slots 0 to 2, starting at the current one and wrapping, for the first whose
		 * counter for this bundle is non-zero; the payload is not read.
		 */
		@Override
		public void perform(MainGroup mg, String payload) {
			String suffix = name;
			int addValue = starBundleValues.get(suffix);
			int controlValue = 0, slot = mg.getCurrentSlot();
			SharedPreferences prefs = mg.getPreferences(Context.MODE_PRIVATE);
			String key = "PendingItems";
			// first we cycle through all slots to check if any of them lists a pending stars item
			do {
				key = "PendingItems" + slot;
				controlValue = prefs.getInt(key, 0);
				if((controlValue & addValue) > 0) break; // found a slot with pending items of this type
				slot = (slot + 1) % 3; // there are always 3 slots
			} while(slot != mg.getCurrentSlot()); // check all three slots in succession
			// After a full cycle with no match, controlValue holds the last slot checked, so this
			// test fails and nothing is written.
			if((controlValue & addValue) < 1) return; // no pending item of this type found
			// decrement the pending counter held in this bundle's four bits
			int bit = addValue / 15;
			// Binary decrement inside the nibble: trailing clear bits are set until the lowest set
			// bit is reached, which the XOR below clears. Example with mask 240 and stored 32
			// (count 2): bit starts at 16, 32 lacks 16 so controlValue becomes 48 and bit 32; 48
			// has 32, the loop stops, and 32 ^ 48 stores 16 (count 1). The non-zero check above
			// keeps the loop inside the four bits.
			while((controlValue & bit) == 0) {
				controlValue |= bit;
				bit <<= 1;
			}
			// each masked item represents a certain number of stars/tutorialKeys
			String tutorialKey = "TutorialValue" + slot;
			// Stars go to the slot where the pending purchase was found, which can differ from the
			// current slot.
			int tempValue = prefs.getInt(tutorialKey, 0) + starAmount;
			Editor edit = prefs.edit();
			edit.putInt(tutorialKey, tempValue);
			// key still names the matched slot from the search loop, so the decrement lands on
			// that slot's value.
			edit.putInt(key, bit ^ controlValue);
			edit.commit();
			// Saves the game only when a game scene exists; the preferences are committed either
			// way.
			Pasture gs = mg.getGameScene();
			if (gs != null)
				gs.getGroup().saveGame();
		}

		/**
		 * Records a pending purchase in the current slot only, using the payload rather than name
		 * as the key into starBundleValues.
		 */
		@Override
		protected void load(MainGroup mg, String payload) {
			String suffix = payload;
			int slot = mg.getCurrentSlot();
			SharedPreferences prefs = mg.getPreferences(Context.MODE_PRIVATE);
			String key = "PendingItems" + slot;
			int startValue = starBundleValues.get(suffix); // bit mask of this bundle's pending counter
            int tmp = prefs.getInt(key, 0);
            // counter already at its maximum:
            if((tmp & startValue) == startValue) 
                return;
            // increment the pending counter
            int cur = startValue / 15;
            // Binary increment: set low bits are cleared until a clear bit is found, which the put
            // below sets. Example with mask 240 and stored 16 (count 1): cur 16 is set, so tmp
            // becomes 0 and cur 32; 32 is clear, the loop stops and 0 | 32 stores 32 (count 2).
            // The saturation check above guarantees a clear bit inside the nibble, so a counter
            // stops at 15 instead of spilling into the next bundle.
            while((tmp & cur) == cur) {
                tmp ^= cur;
                cur <<= 1;
            }
            Editor edit = prefs.edit();
            edit.putInt(key, tmp | cur);
            edit.commit();
		}
	}
	
	/**
	 * Star pack credited at once: perform adds starAmount to the target slot's "TutorialValue",
	 * and load does nothing, so no purchase is queued.
	 */
	public static class DirectStarsItem extends TextShopItem {
		
		private int starAmount;
		private int tier = 0;
		private String fallbackPayload = null;
		
		public DirectStarsItem(int starAmount) {
			this.starAmount = starAmount;

			owned = false;
			switch (starAmount) {
			case 200:
				frameName = "purchases_200.png";
				titleResId = R.string.T_SHOP_NAME_STARS_200;
				descResId = R.string.T_SHOP_DESC_STARS_200;
				id = 1001;
				name = "bundle_stars_200";
				tier = 0;
				break;
			case 450:
				frameName = "purchases_450.png";
				titleResId = R.string.T_SHOP_NAME_STARS_450;
				descResId = R.string.T_SHOP_DESC_STARS_450;
				id = 1002;
				name = "bundle_stars_450";
				tier = 1;
				break;
			case 1000:
				frameName = "purchases_1000.png";
				titleResId = R.string.T_SHOP_NAME_STARS_1000;
				descResId = R.string.T_SHOP_DESC_STARS_1000;
				id = 1003;
				name = "bundle_stars_1000";
				tier = 2;
				break;
			case 2500:
				frameName = "purchases_2500.png";
				titleResId = R.string.T_SHOP_NAME_STARS_2500;
				descResId = R.string.T_SHOP_DESC_STARS_2500;
				id = 1004;
				name = "bundle_stars_2500";
				tier = 3;
				break;
			case 7500:
				frameName = "purchases_7500.png";
				titleResId = R.string.T_SHOP_NAME_STARS_7500;
				descResId = R.string.T_SHOP_DESC_STARS_7500;
				id = 1005;
				name = "bundle_stars_7500";
				tier = 4;
				break;
			case 20000:
				frameName = "purchases_20000.png";
				titleResId = R.string.T_SHOP_NAME_STARS_20000;
				descResId = R.string.T_SHOP_DESC_STARS_20000;
				id = 1006;
				name = "bundle_stars_20000";
				tier = 5;
				break;
			case 50000:
				frameName = "purchases_50000.png";
				titleResId = R.string.T_SHOP_NAME_STARS_50000;
				descResId = R.string.T_SHOP_DESC_STARS_50000;
				id = 1007;
				name = "bundle_stars_50000";
				tier = 6;
				break;
			default:
				frameName = "purchases_allitems.png";
				titleResId = R.string.T_SHOP_NAME_STARS_200;
				descResId = R.string.T_SHOP_DESC_STARS_200;
			}
		}

		@Override
		public int getMaxProgress() {
			return tier;
		}

		@Override
		public void perform(MainGroup mg, String payload) {
			// fallbackPayload is used only when the payload is null; if both are null the purchase
			// is logged and dropped.
			String suffix = payload != null ? payload : fallbackPayload;
			if (suffix == null) {
				Log.e("C&S", "Bad payload!", new NullPointerException());
				return;
			}
			// An empty payload (the order id PurchaseManager passes) names no slot: the current one.
			int slot = mg.getCurrentSlot();
			if (suffix.length() > 0) {
				// The first character is dropped and the rest decoded as the slot number, so "s2"
				// gives slot 2; Integer.decode also accepts hex such as "0x2", and a non-numeric
				// rest logs and returns without crediting.
				suffix = suffix.substring(1);
				try {
					slot = Integer.decode(suffix);
				} catch (NumberFormatException e) {
					Log.e("C&S", "Bad purchase information!", e);
					return;
				}
			}
			SharedPreferences prefs = mg.getPreferences(Context.MODE_PRIVATE);
			String key = "TutorialValue" + slot;
			int tempValue = prefs.getInt(key, 0);
			tempValue += starAmount;
			Editor edit = prefs.edit();
			edit.putInt(key, tempValue);
			edit.commit();
			Pasture gs = mg.getGameScene();
			if (gs != null)
				gs.getGroup().saveGame();
		}

		@Override
		protected void load(MainGroup mg, String payload) {
		}
	}

	/**
	 * Removes ads when performed; its owned flag is refreshed on each onEquip.
	 */
	public static class RemoveAdsItem extends TextShopItem {

		public RemoveAdsItem() {
			owned = false;
			name = "remove_ads";
			frameName = "purchases_noadvertising.png";
			titleResId = R.string.T_SHOP_NAME_REMOVEADS;
			descResId = R.string.T_SHOP_DESC_REMOVEADS;
			id = 1010;
		}

		@Override
		public void onEquip(final Pasture gs) {
			// offered only while ads have not been removed and the item has not been purchased
			MainGroup mg = gs.getGroup();
			if(mg != null) {
                // getBoolean yields false when "CNS_A" has never been stored.
                boolean adsRemoved = mg.getPreferences(Context.MODE_PRIVATE).getBoolean("CNS_A", false);
                boolean purchased = mg.promoController.isPurchased(name);
                owned = !adsRemoved && !purchased;
            }
		}

		/**
		 * Ignores the payload and calls disableAds before hideAds.
		 */
		@Override
		public void perform(MainGroup mg, String payload) {
			mg.disableAds();
			mg.hideAds();
		}

		@Override
		protected void load(MainGroup mg, String payload) {
		}
	}

	
	/**
	 * Free-stars entry: perform does nothing, and start asks MainGroup for virtual currency offers
	 * instead.
	 */
	public static class FreeStarsItem extends TextShopItem {

		public FreeStarsItem() {
			owned = true;
			name = "";
			frameName = "purchases_free.png";
			titleResId = R.string.T_SHOP_NAME_STARS_FREE;
			descResId = R.string.T_SHOP_DESC_STARS_FREE;
			id = 1020;
		}

		/**
		 * Fixed value 7, where the star items return their tier.
		 */
		@Override
		public int getMaxProgress() {
			return 7;
		}

		/**
		 * owned is true only when virtual currency is on, read here with true as the fallback
		 * argument while registerItems passes false, and at least one offerwall weight is
		 * positive.
		 */
		@Override
		public void onEquip(final Pasture gs) {
			// check whether it makes sense to even allow this option
			owned = FrameworkWrapper.getBooleanProperty("use.virtual.currency", BackendRegistry.getProperties(), true) && (RemoteConfig.offerwallSponsorpayWeight > 0 || RemoteConfig.offerwallSupersonicWeight > 0);
		}

		@Override
		public void perform(MainGroup mg, String payload) {
		}

		@Override
		public void start(MainGroup mg) {
			mg.requestVirtualCurrencyOffers();
		}

		@Override
		protected void load(MainGroup mg, String payload) {
		}
	}
}
