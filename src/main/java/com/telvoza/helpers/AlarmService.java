/*
 * Arms and cancels the broadcast to DRBroadcastReceivers that marks the daily reward's deadline.
 * Both paths build their PendingIntent from an action string, so an alarm is found again by its
 * action.
 */
package com.telvoza.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telvoza.receivers.DRBroadcastReceivers;

/**
 * Sets and cancels the alarm that tells DRBroadcastReceivers the daily reward's deadline has come.
 */
public class AlarmService {

    /** The deadline is on the SystemClock.elapsedRealtime() clock. */
    public static void startAlarm(Context context, long deadline) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // WAKEUP wakes the device at the deadline. Setting an alarm with an equal PendingIntent
        // replaces the pending one, so a new deadline moves the alarm rather than adding another.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, deadline,
                alarmIntent(context, context.getApplicationContext().getPackageName() + "opali_notifikaciju"));
    }

    public static void stopAlarm(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel matches on the intent's action and class, so action must be the string that
        // startAlarm used.
        alarmManager.cancel(alarmIntent(context, action));
    }

    private static PendingIntent alarmIntent(Context context, String action) {
        // The explicit class limits delivery to this app's receiver.
        Intent intent = new Intent(action).setClass(context, DRBroadcastReceivers.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
