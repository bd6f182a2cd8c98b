/*
 * Checks MainGroup's save round trip for slot 1. The host starts to the main menu and plays slot 1
 * until its accumulator has moved. A focus loss followed by pause and stop must then write
 * pasture1.save into the files directory. Afterwards slot 1 has a timestamp, slot 2 has none and
 * no pasture1.copy remains, and deleteSave removes the file and clears hasAnySave. tearDown stops
 * the host whatever the outcome, so the render thread and the director's pause state do not carry
 * into the next test.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

import app.game.Pasture;

/** MainGroup's save slots: a stop with a game running saves it, deleteSave removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = AndroidManagedDialogs.class)
public class MainGroupSaveTest {

	private MainGroupHost host;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void aSlotIsSavedOnStopAndDeleted() {
		host = MainGroupHost.start();
		File save = new File(host.group.getFilesDir(), "pasture1.save");
		assertFalse(host.group.hasAnySave());
		Pasture game = host.play(1);
		// A positive accumulator shows the game has already run frames before the stop arrives.
		host.waitFor(() -> game.getAccumulator() > 0, 120000);

		// a stop with the game running saves it on the render thread, though the window lost its
		// focus before (as on a device) and no frame is drawn
		host.group.onWindowFocusChanged(false);
		host.controller.pause().stop();
		// The save is written off the test thread, so the file is waited for rather than checked
		// at once.
		host.waitFor(save::exists, 120000);
		assertTrue(host.group.hasAnySave());
		assertTrue(host.group.getSaveTimestamp(1) > 0);
		assertEquals(0, host.group.getSaveTimestamp(2));
		assertFalse(new File(host.group.getFilesDir(), "pasture1.copy").exists());

		host.group.deleteSave(1);
		assertFalse(save.exists());
		assertFalse(host.group.hasAnySave());
	}
}
