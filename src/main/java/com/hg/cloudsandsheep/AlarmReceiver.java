/*
 * Schedules local notifications for later delivery through AlarmManager and posts them when the
 * alarm fires. scheduleNotification builds the finished Notification up front, with a tap intent
 * that relaunches the launcher activity, and packs it into a broadcast PendingIntent aimed back at
 * this receiver; onReceive only unpacks and posts it. The ids of scheduled alarms are kept as a
 * semicolon-terminated string under the "alarm" preference, so cancelAllAlarms can rebuild
 * matching PendingIntents and cancel them, while onReceive removes an id once its notification is
 * shown. Both static methods do their work on the UI thread of the activity from
 * MainGroup.getMainGroup().
 */
package com.hg.cloudsandsheep;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The first two keys carry the id and the built Notification from scheduleNotification to
     * onReceive; the last two go on the activity launch when the notification is tapped.
     */
    public static final String NOTIFICATION_IDENTIFIER = "com.hg.cloudsandsheep.NOTIFICATION_IDENTIFIER";
    public static final String NOTIFICATION_DATA = "com.hg.cloudsandsheep.NOTIFICATION_DATA";
    private static final String STARTED_FROM_NOTIFICATION = "com.hg.cloudsandsheep.STARTED_FROM_NOTIFICATION";
    private static final String NOTIFICATION_PAYLOAD = "com.hg.cloudsandsheep.NOTIFICATION_PAYLOAD";

    public static void scheduleNotification(final String contentTitle, final String contentText, final String soundName,
                                            final int iconResourceId, final boolean isRepeating, final int delay, final String payload) {

        MainGroup.getMainGroup().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int notificationId = 0;

                // Wall-clock due time, used for the id and the time shown on the notification;
                // delay is in seconds, so 30 gives now plus 30000 ms.
                long future = System.currentTimeMillis() + delay * 1000L;

                if (contentText != null) {
                    // Mixing text and due time gives the same text different ids at different
                    // times; e.g. text "Hi" due at 5000 hashes the string "Hi5000".
                    notificationId = (contentText + future).hashCode();
                }

                Context c = MainGroup.getMainGroup().getApplicationContext();

                // Targets the exact component of the running activity, with launcher action and
                // category, so a tap opens the game like a normal launch that also carries the
                // extras below.
                String packageName = MainGroup.getMainGroup().getComponentName().flattenToString();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(ComponentName.unflattenFromString(packageName));
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.putExtra(STARTED_FROM_NOTIFICATION, true);
                if (payload != null) {
                    intent.putExtra(NOTIFICATION_PAYLOAD, payload);
                }
                PendingIntent pendingIntent;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // The notification ID is used as request code, so each scheduled notification
                    // keeps its own payload extra.
                    pendingIntent = PendingIntent.getActivity(c, notificationId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getActivity(c, notificationId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // The channel FrameworkWrapper.startup creates when the game starts.
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(c, c.getPackageName() + ".notificationChannel").setContentTitle(contentTitle).setContentText(contentText)
                        .setSmallIcon(iconResourceId).setAutoCancel(true).setContentIntent(pendingIntent);

                int notificationDefaults = 5;
                if (soundName != null && !soundName.equals("")) {
                    Uri alarmSound = Uri.parse("android.resource://" + c.getPackageName() + "/raw/" + soundName);
                    notificationBuilder.setSound(alarmSound);
                    notificationDefaults = 4;
                }
                notificationBuilder.setDefaults(notificationDefaults);
                notificationBuilder.setWhen(future);
                Notification notification = notificationBuilder.build();

                // The broadcast carries the whole built Notification as a Parcelable, so onReceive
                // needs nothing else to post it.
                Intent notificationIntent = new Intent(c.getApplicationContext(), AlarmReceiver.class);
                notificationIntent.putExtra(AlarmReceiver.NOTIFICATION_IDENTIFIER, notificationId);
                notificationIntent.putExtra(AlarmReceiver.NOTIFICATION_DATA, notification);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Same request code as the tap intent but a broadcast rather than an activity
                    // PendingIntent, so the two do not replace each other; scheduling the same id
                    // again only updates this one's extras.
                    pendingIntent = PendingIntent.getBroadcast(c, notificationId, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(c, notificationId, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // Elapsed time since boot, unlike the wall-clock value above, so changing the
                // device clock does not move the alarm; the WAKEUP type wakes the device to
                // deliver it.
                long futureInMillis = SystemClock.elapsedRealtime() + delay * 1000L;
                AlarmManager alarmManager = (AlarmManager) c
                        .getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);

                // Entries look like "1234;-987;", and an id already listed is not added twice.
                String entry = notificationId + ";";
                SharedPreferences sharedPreferences = MainGroup.getMainGroup().getPreferences(0);
                String s = sharedPreferences.getString("alarm", "");

                if (!s.contains(entry)) {
                    SharedPreferences.Editor e = sharedPreferences.edit();
                    e.putString("alarm", s + entry);
                    e.commit();
                }
            }
        });
    }

    public static void cancelAllAlarms() {

        final Activity activity = MainGroup.getMainGroup();
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Context c = MainGroup.getMainGroup().getApplicationContext();

                NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();

                AlarmManager alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

                SharedPreferences sharedPreferences = MainGroup.getMainGroup().getPreferences(0);
                // Splitting "12;34;" yields "12" and "34"; an empty stored value yields one empty
                // string, which is skipped below.
                String[] arr = sharedPreferences.getString("alarm", "").split(";");

                for (int i = 0; i < arr.length; i++) {
                    try {
                        if (arr[i].length() == 0) {
                            continue;
                        }
                        int notificationId = Integer.parseInt(arr[i]);

                        // No extras are needed: PendingIntents match by request code and the
                        // intent's component and filter fields, not extras, so this finds the one
                        // made in scheduleNotification.
                        Intent notificationIntent = new Intent(activity.getApplicationContext(), AlarmReceiver.class);
                        PendingIntent pendingIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            pendingIntent = PendingIntent.getBroadcast(activity, notificationId, notificationIntent,
                                    PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(activity, notificationId, notificationIntent, 0);
                        }
                        pendingIntent.cancel();
                        alarmManager.cancel(pendingIntent);
                    } catch (NumberFormatException nfe) {
                        // An entry that is not an int is logged and skipped; the list is still
                        // cleared afterwards.
                        Log.e("cc", "Error Unscheduling alarm: " + arr[i]);
                    }
                }
                SharedPreferences.Editor e = sharedPreferences.edit();
                e.putString("alarm", "");
                e.commit();
            }
        });
    }

    /**
     * Posts the carried Notification under the id it was scheduled with; a missing id extra gives
     * 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION_DATA);
        int notificationId = intent.getIntExtra(NOTIFICATION_IDENTIFIER, 0);
        notificationManager.notify(notificationId, notification);

        Activity activity = MainGroup.getMainGroup();

        // The stored list is trimmed only while the activity exists; otherwise the id stays until
        // cancelAllAlarms clears the list.
        if (activity != null) {
            String entry = notificationId + ";";
            SharedPreferences sharedPreferences = activity.getPreferences(0);
            String s = sharedPreferences.getString("alarm", "");

            if (s.contains(entry)) {
                s = s.replace(entry, "");

                SharedPreferences.Editor e = sharedPreferences.edit();
                e.putString("alarm", s);
                e.commit();
            }
        }
    }
}
