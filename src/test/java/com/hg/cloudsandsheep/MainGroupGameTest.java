/*
 * Runs a game through MainGroupHost's activity controller and checks MainGroup's work around it.
 * That work is the gift alarm armed on stop and the notification it posts, the option that turns
 * the alarm off, the in-game gift notice shown on return, and two cheat menu items. Lifecycle
 * steps are chained on host.controller. host.idle, waitFor and runFor let queued work and frames
 * run before the checks.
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

import app.game.Pasture;
import app.notification.GiftNotification;
import app.notification.Notification2;
import app.shop.ItemData;
import app.shop.ProgressRegistry;

/** MainGroup's jobs around a running game: the gift notification and the cheats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = AndroidManagedDialogs.class)
public class MainGroupGameTest {

	/**
	 * Stopped in tearDown so the next test starts from a new host.
	 */
	private MainGroupHost host;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	@Test
	public void giftNotificationIsScheduledOnStopAndPostedByTheAlarm() {
		host = MainGroupHost.start();
		// play(0) starts a game; the gift logic below needs one running.
		host.play(0);
		// a start with a game running arms the notification for the next stop
		host.controller.pause().stop().restart().resume();
		// This second stop schedules the alarm armed by the restart before it.
		host.controller.pause().stop();
		host.idle();

		AlarmManager alarms = (AlarmManager) host.group.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull(alarm);
		// 72000 seconds is 20 hours ahead on the elapsed-time clock, with a 1 second tolerance.
		assertEquals(SystemClock.elapsedRealtime() + 72000 * 1000L, alarm.triggerAtTime, 1000);
		// The pending alarm is also recorded in the activity's preferences under alarm.
		assertFalse(host.group.getPreferences(Context.MODE_PRIVATE).getString("alarm", "").isEmpty());

		// Firing the alarm posts the notification and clears the stored entry to an empty string.
		shadowOf(alarms).fireAlarm(alarm);
		host.idle();
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("System notification gift", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("System notification gift desc", posted.extras.getString(Notification.EXTRA_TEXT));
		// Posted on the game's own channel, so Android 8 and later show it.
		assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));
		assertEquals("", host.group.getPreferences(Context.MODE_PRIVATE).getString("alarm", null));
	}

	@Test
	public void noGiftNotificationWhenTheOptionIsOff() {
		// Notifications are off before start, so the same stop sequence schedules nothing.
		MainGroupHost.options().edit().putBoolean("SystemNotifications", false).commit();
		host = MainGroupHost.start();
		host.play(0);
		host.controller.pause().stop().restart().resume();
		host.controller.pause().stop();
		host.idle();
		AlarmManager alarms = (AlarmManager) host.group.getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void aReturnToTheGameShowsTheGiftNoticeOnceIn20Hours() {
		host = MainGroupHost.start();
		Pasture game = host.play(0);
		host.controller.pause().stop().restart().resume();
		// Allows up to 60 seconds of play for the return notice to reach the top of the game's
		// notification stack.
		host.waitFor(() -> game.notificationManager.stack.getFirst() instanceof GiftNotification, 60000);
		Notification2 gift = game.notificationManager.stack.getFirst();
		// A second return right away must not push another notice: the same one stays on top
		// through a second of play.
		host.controller.pause().stop().restart().resume();
		host.runFor(1000);
		assertSame(gift, game.notificationManager.stack.getFirst());
	}

	@Test
	public void happyPointsCheatAddsTwentyFiveHundredToTheRunningGame() {
		host = MainGroupHost.start();
		Pasture game = host.play(0);
		// Read before the cheat, so the check holds whatever points the game began with.
		int before = game.happyPoints.getPoints();
		assertTrue(shadowOf(host.group).clickMenuItem(com.hg.cloudsandsheep.offline.pid.R.id.cheat_happypoints));
		// The cheat applies at once, without idling, and leaves the same game scene running.
		assertEquals(before + 2500, game.happyPoints.getPoints());
		assertSame(game, host.group.getGameScene());
	}

	@Test
	public void unlockAllCheatOwnsTheItemsOfKindsZeroAndFour() {
		host = MainGroupHost.start();
		host.play(0);
		ProgressRegistry registry = ProgressRegistry.getInstance();
		// grass seeds (kind 0) and a new sheep (kind 4)
		ItemData seeds = registry.findItem(14), sheep = registry.findItem(18);
		assertFalse(seeds.isOwned());
		assertFalse(sheep.isOwned());
		// Unlock all marks both items owned at once.
		assertTrue(shadowOf(host.group).clickMenuItem(com.hg.cloudsandsheep.offline.pid.R.id.cheat_unlockall));
		assertTrue(seeds.isOwned());
		assertTrue(sheep.isOwned());
	}
}
