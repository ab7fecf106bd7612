/*
 * Runs the daily reward as one shared instance. initTelvoZa stores the notification's text, icon
 * and sound, and starts the first countdown, which writes a deadline to the preferences and arms
 * an alarm. Screens register as DRObserver in onResume and leave in onStop, which cancels the
 * CountDownTimer once the last one leaves. When the timer ends or the alarm's notification fires,
 * the availability flag is set, and rewardCollected sets a new deadline. The time left is always
 * recomputed from the stored deadline, so a timer can be dropped and rebuilt.
 */
package com.telvoza.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;

import com.norbetro.helpers.PreferencesManager;

import java.util.ArrayList;

/**
 * The daily reward: a countdown to a deadline kept in the preferences (on the elapsed-realtime
 * clock), an alarm that posts a notification when it comes, and the observers that show the time
 * left while they are registered.
 */
public class TelvoZa {

    private static final String DEADLINE = "deadline_alarm";
    private static final String AVAILABLE = "isDailyRewardAvailable";
    private static final String CHANNEL_ID = "daily_reward";
    private static TelvoZa instance;

    /**
     * Non-null only while a countdown ticks; onFinish and the cancel paths set it back to null,
     * which is how onResume tells whether to start one.
     */
    public CountDownTimer rewardTimer;
    private final ArrayList<DRObserver> observers = new ArrayList<>();
    /**
     * The application context stored by initTelvoZa. onResume passes it on, so initTelvoZa must
     * run first.
     */
    private Context context;

    public static TelvoZa getInstance() {
        if (instance == null) {
            instance = new TelvoZa();
        }
        return instance;
    }

    /**
     * Keeps what the notification needs in the preferences, since the alarm may come when the app
     * is not running. On the very first start the first countdown of the given minutes begins.
     */
    public void initTelvoZa(Context context, int notificationId, int minutes, int iconRes, String title,
                            String message, String message2, int soundRes) {
        this.context = context.getApplicationContext();
        SharedPreferences pref = getPref(context);
        pref.edit().putInt("notification_id", notificationId).putInt("notification_icon", iconRes)
                .putString("notification_title", title).putString("notification_message", message)
                .putString("notification_message2", message2).putInt("notification_sound", soundRes).apply();
        // Runs only on a first start: with a stored deadline the running countdown is kept, and
        // with the reward waiting no new countdown begins.
        if (!pref.contains(DEADLINE) && !isDailyRewardAvailable(context)) {
            startNewCountdown(context, minutes);
        }
    }

    public SharedPreferences getPref(Context context) {
        return PreferencesManager.getInstance(context.getApplicationContext()).getPref();
    }

    public boolean isDailyRewardAvailable(Context context) {
        return getPref(context).getBoolean(AVAILABLE, false);
    }

    /** Starts the next countdown once the reward has been taken. */
    public void rewardCollected(Context context, int minutes) {
        // The new deadline is stored before the old timer is cancelled and a new one started,
        // because startCountDownTimer reads it back. apply() updates the in-memory preferences at
        // once, so that read sees it.
        startNewCountdown(context, minutes);
        if (rewardTimer != null) {
            rewardTimer.cancel();
            rewardTimer = null;
        }
        if (!observers.isEmpty()) {
            startCountDownTimer(context);
        }
    }

    private void startNewCountdown(Context context, int minutes) {
        // The long literal keeps the product in long: 1440 minutes give 86,400,000 ms, and counts
        // above 35,791 minutes would overflow an int.
        long deadline = SystemClock.elapsedRealtime() + minutes * 60000L;
        getPref(context).edit().putBoolean(AVAILABLE, false).putLong(DEADLINE, deadline).apply();
        AlarmService.startAlarm(context, deadline);
    }

    public void onResume(DRObserver observer) {
        // Registering the same observer twice adds it only once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        // A second screen joins the running timer instead of starting another.
        if (rewardTimer == null) {
            startCountDownTimer(context);
        }
    }

    public void onStop(DRObserver observer) {
        observers.remove(observer);
        if (observers.isEmpty() && rewardTimer != null) {
            rewardTimer.cancel();
            rewardTimer = null;
        }
    }

    /** Ticks the time left to the observers each second; at the end the reward is available. */
    public void startCountDownTimer(final Context context) {
        // With no stored deadline, the default 0 gives a negative time left, so the reward is
        // marked ready at once. A deadline 5,000 ms ahead gives a 5 s timer.
        long timeLeft = getPref(context).getLong(DEADLINE, 0) - SystemClock.elapsedRealtime();
        if (isDailyRewardAvailable(context) || timeLeft <= 0) {
            rewardReady(context);
            return;
        }
        rewardTimer = new CountDownTimer(timeLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Iterates over a copy, so an observer that unregisters inside its callback does
                // not disturb the loop.
                for (DRObserver observer : new ArrayList<>(observers)) {
                    observer.onTimeTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Cleared so that a later onResume starts a fresh timer.
                rewardTimer = null;
                rewardReady(context);
            }
        }.start();
    }

    private void rewardReady(Context context) {
        // Every registered observer gets onTimeFinish, whether the timer ended or the deadline had
        // already passed.
        getPref(context).edit().putBoolean(AVAILABLE, true).apply();
        for (DRObserver observer : new ArrayList<>(observers)) {
            observer.onTimeFinish();
        }
    }

    public void startAlarmFromReceiver(Context context) {
        // Rearms the alarm with the stored deadline; a missing deadline gives 0, which lies in the
        // past.
        AlarmService.startAlarm(context, getPref(context).getLong(DEADLINE, 0));
    }

    /** The reward is available: posts the notification that opens the game. */
    public void fireNotification(Context context) {
        SharedPreferences pref = getPref(context);
        // Marked available first, so the next screen to register sees the reward even if the
        // notification is dismissed.
        pref.edit().putBoolean(AVAILABLE, true).apply();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The sound resource id stored by initTelvoZa becomes an android.resource URI.
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + pref.getInt("notification_sound", 0));
        Notification.Builder builder;
        // From Android O a notification needs a channel, and the sound is set on the channel;
        // earlier versions take the sound on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, pref.getString("notification_title", ""),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context).setSound(sound);
        }
        // Tapping the notification opens the app's launcher activity.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(pref.getInt("notification_icon", 0))
                .setContentTitle(pref.getString("notification_title", ""))
                .setContentText(pref.getString("notification_message", ""))
                .setTicker(pref.getString("notification_message2", ""))
                .setContentIntent(open)
                .setAutoCancel(true);
        // Reusing the stored id replaces an earlier reward notification instead of adding a second
        // one.
        manager.notify(pref.getInt("notification_id", 1), builder.build());
    }

    public void displayLog(Context context, String tag, String message) {
        Log.d(tag, message);
    }
}
