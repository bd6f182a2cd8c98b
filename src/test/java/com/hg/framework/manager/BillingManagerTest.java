/*
 * Drives BillingManager only through its static calls, using the backends that
 * BackendRegistry.initBackends registers. A listener records every callback as one short string,
 * so each test can compare the whole sequence at once. setUp builds the TestHost activity, then
 * registers the backends, then adds the listener. tearDown removes the listener so presses from a
 * later test never land in an old list. The first test idles the main looper so anything posted
 * there runs before its assertions; the others assert straight after their calls.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.config.BackendRegistry;

import com.hg.framework.TestHost;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.billing.BillingError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
	/**
	 * Every callback below appends one entry here. Assertions compare its toString, e.g.
	 * "[supported false]", so both the order and the exact wording of each entry matter.
	 */
	private final ArrayList<String> events = new ArrayList<String>();
	private final IBillingBackendListener listener = new IBillingBackendListener() {
		@Override
		public void onCreateNativeItemInformation(String backendId, String itemId, String title, String description) {
			events.add("item " + itemId + " title=" + title + " description=" + description);
		}

		@Override
		public void onInAppPurchaseSupported(String backendId, boolean supported) {
			events.add("supported " + supported);
		}

		@Override
		public void onReceivedItemInformation(String backendId) {
			events.add("information");
		}

		@Override
		public void onRequestPurchaseFailure(String backendId, String itemId, BillingError error) {
			events.add("failure " + itemId);
		}

		@Override
		public void onRequestPurchaseSuccess(String backendId, String itemId, int isSandbox) {
			events.add("success " + itemId);
		}

		@Override
		public void onTransactionRestored(String backendId, String itemId, int isSandbox) {
			events.add("restored " + itemId);
		}
	};

	@Before
	public void setUp() {
		Robolectric.buildActivity(TestHost.class).setup();
		BackendRegistry.initBackends();
		BillingManager.registerBackendListener(listener);
	}

	@After
	public void tearDown() {
		BillingManager.unregisterBackendListener(listener);
	}

	@Test
	public void purchaseThroughTheDummyStaysUnpaid() {
		// init, the support query, a purchase and a restore all go to MyBilling. Of these, only
		// the support query produces an event, and it reports false.
		BillingManager.init("MyBilling");
		BillingManager.requestInAppPurchaseSupported("MyBilling");
		BillingManager.requestPurchase("MyBilling", "remove_ads");
		BillingManager.requestRestorePurchases("MyBilling");
		// Runs whatever the calls posted to the main looper, so a late success, failure or restore
		// callback would show up in events before the assertion.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[supported false]", events.toString());
		// With no success reported, remove_ads stays unpurchased.
		assertFalse(BillingManager.isItemPurchased("MyBilling", "remove_ads"));
	}

	@Test
	public void unknownBackendAnswersNotSupported() {
		// An id with no backend still gets an answer. The assertion follows without idling the
		// looper, so that answer is delivered during the call.
		BillingManager.requestInAppPurchaseSupported("NoSuchBilling");
		assertEquals("[supported false]", events.toString());
	}

	@Test
	public void reportedPurchaseOfANonConsumableCountsAsPurchased() {
		// Only this test's own call reports a purchase; the dummy never does.
		BillingManager.fireOnRequestPurchaseSuccess("MyBilling", "test_item", 1);
		// fireOnRequestPurchaseSuccess both marks test_item as purchased for MyBilling and
		// forwards the success to the listener; other_item is unaffected.
		assertTrue(BillingManager.isItemPurchased("MyBilling", "test_item"));
		assertFalse(BillingManager.isItemPurchased("MyBilling", "other_item"));
		assertEquals("[success test_item]", events.toString());
	}

	@Test
	public void itemInformationReachesTheListenerAsTitleAndPrice() {
		// The fire call takes the price before the title: "0.99" arrives in the listener's
		// description argument and "Title" in its title argument.
		BillingManager.fireCreateNativeItemInformation("MyBilling", "sku1", "0.99", "Title");
		assertEquals("[item sku1 title=Title description=0.99]", events.toString());
	}
}
