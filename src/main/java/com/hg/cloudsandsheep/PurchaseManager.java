/*
 * Connects the game's shop to the billing backend registered as "MyBilling" and turns its
 * callbacks into game effects. scheduleInit starts the chain; initBilling registers a
 * BillingListener and asks whether in-app purchases are supported, and a positive answer leads to
 * restorePurchases, which registers the shop items and requests restored transactions and item
 * texts. A purchase keeps its product id in pending until the backend reports success or failure;
 * success and restore both end in markPurchased, which records ownership and applies the item on
 * the GL thread through grantItem.
 */
package com.hg.cloudsandsheep;

import android.os.Handler;
import android.widget.Toast;

import com.hg.cloudsandsheep.offline.pid.R;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.AdManager;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.billing.BillingError;

import app.shop.TextShopItem;
import app.shop.ProgressRegistry;
import app.shop.ShopCatalog;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

public class PurchaseManager {

	/**
	 * Static, so shared by all PurchaseManager objects; dispose unregisters it and sets it to
	 * null.
	 */
	private static IBillingBackendListener listener;

    /**
     * Item ids bought or restored in this session, held only in memory and filled by the listener
     * callbacks.
     */
    HashSet<String> possessions = new HashSet<>();
    /**
     * Product ids with a purchase request in flight, so purchase ignores repeats until success or
     * failure removes them.
     */
    HashSet<String> pending = new HashSet<>();

	Handler h;
    boolean inAppSupported = false;
    MainGroup activity;

    public PurchaseManager(MainGroup activity) {
        this.activity = activity;

    }

    void initBilling() {
        BillingManager.init("MyBilling");

        listener = new BillingListener();
        BillingManager.registerBackendListener(listener);
        // new Handler() binds to the calling thread's Looper, which is why scheduleInit runs this
        // method on the UI thread.
        h = new Handler();

        try {
            // If this throws NullPointerException, an unsupported result is fired here instead of
            // letting the exception escape.
            BillingManager.requestInAppPurchaseSupported("MyBilling");
        } catch (NullPointerException e) {
            BillingManager.fireOnInAppPurchaseSupported("MyBilling", false);
        }

    }

    public boolean isInAppPurchaseSupported() {
        return inAppSupported;
    }

    public boolean isPurchased(String itemId) {
        return possessions.contains(itemId);
    }

    /**
     * Only the description reaches the shop item; the title is not used.
     */
    void setItemInfo(String id, String title, String description) {
        TextShopItem group = ProgressRegistry.getInstance().findGroup(id);
        if (group == null) {
            // discard unknown items
            return;
        }

        group.setText(description);
    }

	void restorePurchases() {
        // Registering the items first lets restored transactions find them in grantItem; scene
        // changes go to the GL thread, as in grantItem and refreshShop.
        ShopCatalog.registerItems(activity);
        if (activity != null && activity.getGameScene() != null) {
            if (activity.getGameScene().shopBar != null) {
                activity.runOnGlThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.getGameScene().shopBar.openSlots();
                    }
                });
            }
        }
		BillingManager.requestRestorePurchases("MyBilling");
        queryItemInformation();
	}

	private class BillingListener implements IBillingBackendListener {

		@Override
		public void onCreateNativeItemInformation(String backendId, String itemId, String title, String description) {
			setItemInfo(itemId, title, description);
		}
        @Override
        public void onInAppPurchaseSupported(String backendId, boolean supported) {
            inAppSupported = supported;
            if (supported) {
                restorePurchases();
            }
        }

		@Override
		public void onReceivedItemInformation(String backendId) {
		}

		@Override
		public void onRequestPurchaseFailure(String backendId, String itemId, BillingError reason) {
            pending.remove(itemId);
            refreshShop(itemId);
            if (itemId.equals("remove_ads")) {
                AdManager.stopRemoveAdButtonAnimation("MyAds", true);
            }
        }

		@Override
		public void onRequestPurchaseSuccess(String backendId, String itemId, int quantity) {
            // The callbacks supply no order id, so an empty one reaches the item.
            markPurchased(itemId, "", false);
		}

		@Override
		public void onTransactionRestored(String backendId, String itemId, int quantity) {
            markPurchased(itemId, "", true);
		}
	}

	/**
	 * Setup waits 50 ms on a Timer thread, then moves to the UI thread where initBilling must run.
	 */
	public void scheduleInit() {
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initBilling();
					}
				});
			}
		};
		Timer timer = new Timer();
		timer.schedule(task, 50);
	}


    public void onResume() {
    }

    public void onPause() {
    }

    public void dispose() {
        BillingManager.dispose("MyBilling");

        if (listener != null) {
            BillingManager.unregisterBackendListener(listener);
            listener = null;
        }
    }

    /** Asks billing again for the purchases made, when it is supported; they come back as restored. */
    public void refresh() {
        if (inAppSupported) {
            BillingManager.requestRestorePurchases("MyBilling");
        }
    }

    public void queryItemInformation() {
        BillingManager.requestItemInformation("MyBilling");
    }

    public void purchase(String product) {
        if (pending.contains(product)) {
            return;
        }
        pending.add(product);

        BillingManager.requestPurchase("MyBilling", product);
    }

	/**
	 * quantity is not read; an unknown id triggers one more item registration and lookup, and an
	 * id still unknown grants nothing.
	 */
	public void grantItem(final String itemId, int quantity, final String orderId) {

		TextShopItem group = ProgressRegistry.getInstance().findGroup(itemId);
		if (group == null) {
			ShopCatalog.registerItems(activity);
			group = ProgressRegistry.getInstance().findGroup(itemId);
		}
		if (group != null) {
			final TextShopItem fGroup = group;
			activity.runOnGlThread(new Runnable() {

				@Override
				public void run() {
					fGroup.perform(activity, orderId);
					if (activity.getGameScene() != null) {
						if (activity.getGameScene().scrollBar != null) {
							activity.getGameScene().scrollBar.refreshItems();
						}
					}
				}
			});
		}
	}

    public void refreshShop(String itemId) {
        activity.runOnGlThread(new Runnable() {

            @Override
            public void run() {
                if (activity.getGameScene() != null && activity.getGameScene().scrollBar != null) {
                    activity.getGameScene().scrollBar.refreshItems();
                }
            }
        });
    }

	/**
	 * Only new purchases show the success toast; restored ones are granted silently.
	 */
	private void markPurchased(final String itemId, String orderId, boolean restored) {

		pending.remove(itemId);
		possessions.add(itemId);

		if (!restored) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, activity.getResources().getString(R.string.T_SHOP_SUCCESS), Toast.LENGTH_LONG).show();
				}
			});
		}
		grantItem(itemId, 1, orderId);
	}
}
