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

import com.hg.android.cocos2d.CCDirector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

import app.config.SpriteCache;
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

	/** Starts a game on the slot as the profile screen does: on the render thread, as the next scene. */
	private Pasture play(int slot) {
		final Pasture[] game = new Pasture[1];
		host.onGlThread(() -> {
			// the level sheets the loading scene requests before it hands over
			for (int sheets : new int[] {3, 5, 1, 6, 4, 13, 7, 8, 17})
				SpriteCache.getInstance().requestGroup(sheets);
			game[0] = host.group.startGame(slot);
			CCDirector.sharedDirector().replaceScene(game[0]);
		});
		host.waitFor(() -> host.runningScene() == game[0], 120000);
		return game[0];
	}

	@Test
	public void aSlotIsSavedOnStopAndDeleted() {
		host = MainGroupHost.start();
		File save = new File(host.group.getFilesDir(), "pasture1.save");
		assertFalse(host.group.hasAnySave());
		Pasture game = play(1);
		host.waitFor(() -> game.getAccumulator() > 0, 120000);

		// a stop with the game running saves it on the render thread
		host.controller.pause().stop();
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
