/*
 * Registers one listener twice, fires a currency update and an offerwall close, unregisters once
 * and fires again. It then checks that each event fired before the unregister was recorded once
 * and that nothing after it was recorded.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;

import com.hg.framework.TestHost;
import com.hg.framework.listener.IVirtualCurrencyBackendListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VirtualCurrencyManagerTest {

	@Test
	public void backendEventsReachTheRegisteredListenersOnce() {
		Robolectric.buildActivity(TestHost.class).setup();
		final ArrayList<String> events = new ArrayList<String>();
		IVirtualCurrencyBackendListener listener = new IVirtualCurrencyBackendListener() {
			@Override
			public void onCurrencyUpdate(String backendId, int amount) {
				events.add(backendId + " +" + amount);
			}

			@Override
			public void onOfferwallClosed(String backendId) {
				events.add(backendId + " closed");
			}
		};
		VirtualCurrencyManager.registerBackendListener(listener);
		VirtualCurrencyManager.registerBackendListener(listener);
		// The finally unregisters even if a fire throws, so the listener does not stay attached to
		// the static manager.
		try {
			VirtualCurrencyManager.fireOnCurrencyUpdate("DefaultVirtualCurrency", 25);
			VirtualCurrencyManager.fireOnOfferwallClosed("DefaultVirtualCurrency");
		} finally {
			VirtualCurrencyManager.unregisterBackendListener(listener);
		}
		// Fired after the single unregister and absent from the expected list, so one unregister
		// removes a listener that was added twice.
		VirtualCurrencyManager.fireOnCurrencyUpdate("DefaultVirtualCurrency", 5);
		assertEquals("[DefaultVirtualCurrency +25, DefaultVirtualCurrency closed]", events.toString());
	}
}
