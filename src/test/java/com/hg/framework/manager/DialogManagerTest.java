/*
 * Checks DialogManager's request path from both ends. A backend created by class name with an
 * options map shows a real AlertDialog, and a press on its button reaches the registered listener.
 * Requests that no backend can satisfy come back false and produce no button events. The listener
 * records each press as backendId:buttonId, and tearDown removes it so presses do not carry into
 * another test.
 */
package com.hg.framework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import app.config.BackendRegistry;

import com.hg.framework.TestHost;
import com.hg.framework.listener.IDialogBackendListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
	private final ArrayList<String> pressed = new ArrayList<String>();
	private final IDialogBackendListener listener = new IDialogBackendListener() {
		@Override
		public void onDialogButtonPressed(String backendId, int buttonId) {
			pressed.add(backendId + ":" + buttonId);
		}
	};

	@Before
	public void setUp() {
		Robolectric.buildActivity(TestHost.class).setup();
		DialogManager.registerBackendListener(listener);
	}

	@After
	public void tearDown() {
		DialogManager.unregisterBackendListener(listener);
	}

	@Test
	public void requestShowsTheBackendsDialogAndItsButtonReachesTheListener() {
		HashMap<String, String> options = new HashMap<String, String>();
		options.put("info.title", "Info");
		options.put("info.back.button", "Back");
		options.put("info.disable.policy", "true");
		// create builds the TestInfo backend from the named class and these options, and returns
		// true when that works. init is then called on it before any request.
		assertTrue(DialogManager.create("TestInfo", "com.hg.framework.dialog.DialogBackendInfo", options));
		DialogManager.init("TestInfo");

		assertTrue(DialogManager.requestDialog("TestInfo", DialogRequestType.DIALOG_REQUEST_TYPE_FORCED.ordinal()));
		// The dialog is shown through the main looper, so it only exists after idling.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// Clicking the negative button reports button id 1 for TestInfo, as the expected
		// "[TestInfo:1]" shows. That report is also delivered through the looper.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[TestInfo:1]", pressed.toString());
	}

	@Test
	public void offlineDialogsAreRefused() {
		// This test registers the configured backends first, so DefaultDialog names a registered
		// backend while MyRateMe stays uncreated.
		BackendRegistry.initBackends();
		// The dummy default dialog and ids never created (as MainGroup.requestDialogOfType asks for)
		// both answer false, which the scenario code takes as "not shown".
		assertFalse(DialogManager.requestDialog("DefaultDialog", DialogRequestType.DIALOG_REQUEST_TYPE_DEFAULT.ordinal()));
		assertFalse(DialogManager.checkShowDialog("DefaultDialog", DialogRequestType.DIALOG_REQUEST_TYPE_FORCED.ordinal()));
		assertFalse(DialogManager.requestDialog("MyRateMe", DialogRequestType.DIALOG_REQUEST_TYPE_FORCED.ordinal()));
		// Refused requests never show a dialog, so no press is recorded.
		assertEquals("[]", pressed.toString());
	}
}
