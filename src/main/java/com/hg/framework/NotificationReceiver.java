/*
 * Takes a ready-built Notification and an int id from the broadcast intent and posts it through
 * the NotificationManager; a broadcast without the notification is ignored.
 */
package com.hg.framework;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts the notification that scheduleNotification built, when its alarm goes off, under the
 * identifier it was scheduled with.
 */
public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Notification notification = intent.getParcelableExtra("com.hg.framework.NOTIFICATION_DATA");
		if (notification == null) {
			return;
		}
		// A missing id defaults to 0, and posting again under the same id replaces the
		// notification shown under it.
		int identifier = intent.getIntExtra("com.hg.framework.NOTIFICATION_IDENTIFIER", 0);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(identifier, notification);
	}
}
