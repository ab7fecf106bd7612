/*
 * Robolectric tests of the daily reward from end to end. The first covers the first countdown, the
 * alarm and notification at its deadline, collecting the reward in the shop dialog and the next
 * countdown. The second covers how DRBroadcastReceivers handles a shutdown, a boot and an early
 * alarm, by calling its onReceive directly.
 */
package com.norbetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.telvoza.helpers.TelvoZa;
import com.telvoza.receivers.DRBroadcastReceivers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyRewardTest {

    /**
     * The action that AlarmService.startAlarm builds: the package name followed directly by its
     * suffix.
     */
    static final String ALARM = "com.norbetroopali_notifikaciju";

    static ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // peekNextScheduledAlarm returns the earliest pending alarm without removing it.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theCountdownEndsInANotificationAndCollectingStartsTheNext() throws Exception {
        ActivityController<HomeActivity> home = AppHost.startHome();
        AppHost.run(1100);
        // After 1.1 s of a 24-hour countdown, the chronometer shows the hours and minutes left.
        assertEquals("23:59", ((TextView) home.get().findViewById(R.id.chronometer)).getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // The deadline is on the elapsed-realtime clock.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());

        home.pause().stop();
        AppHost.showWindow(home.get(), false);
        // Robolectric does not fire alarms by itself, so the clock is moved past the deadline and
        // the alarm's PendingIntent is sent by hand while home is in the background.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(24 * 60));
        alarm.operation.send();
        AppHost.run(100);
        // Exactly one notification is posted, titled with the app's string.
        assertEquals(1, notifications().size());
        assertEquals(home.get().getString(R.string.notification_title),
                notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        home.restart().resume();
        AppHost.showWindow(home.get(), true);
        AppHost.run(100);
        // Back in front, home shows the collect button because the reward is available.
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.collectReward).getVisibility());

        home.get().findViewById(R.id.headerContainer).performClick();
        AppHost.run(100);
        Dialog shop = ShadowDialog.getLatestDialog();
        // While the reward waits, the shop hides its countdown.
        assertEquals(View.INVISIBLE, shop.findViewById(R.id.timeLeft).getVisibility());
        shop.findViewById(R.id.reward).performClick();
        // Collecting gives 50 coins and clears availability at once.
        assertEquals(50, AppHost.prefs().getInt("coins_earned", 0));
        assertFalse(TelvoZa.getInstance().isDailyRewardAvailable(home.get()));
        AppHost.run(500);
        // Half a second later, the shop's timer shows the full new day, with seconds.
        assertEquals("23:59:59", ((TextView) shop.findViewById(R.id.timeLeft)).getText().toString());
        // The next alarm lies 24 h after now, within 1.2 s to allow for tick and run delays.
        assertEquals(SystemClock.elapsedRealtime() + 24 * 60 * 60 * 1000L, nextAlarm().getTriggerAtMs(), 1200);
    }

    static void receive(String action) {
        new DRBroadcastReceivers().onReceive(RuntimeEnvironment.getApplication(), new Intent(action));
    }

    @Test
    public void theReceiverKeepsTheTimeLeftOverAShutdownAndRefusesAnEarlyAlarm() throws Exception {
        // Only the singletons are reset, and no activity starts, so the receiver works from the
        // preferences alone.
        AppHost.freshProcess();
        // The wall clock runs for real here, so what it gives is compared to within a second.
        long now = System.currentTimeMillis();
        // commit() writes synchronously, so the receiver reads this value.
        AppHost.prefs().edit().putLong("deadline_alarm", SystemClock.elapsedRealtime() + 600000).commit();
        receive(Intent.ACTION_SHUTDOWN);
        // Shutdown stores the deadline less the elapsed time, 600,000 ms; the value is exact
        // because the Robolectric clock has not moved.
        assertEquals(600000, AppHost.prefs().getLong("time_to_notification", 0));
        assertEquals(now, AppHost.prefs().getLong("shutdown_time", 0), 1000);

        // Off for 200 s: the deadline after the boot is what was left less that.
        AppHost.prefs().edit().putLong("shutdown_time", now - 200000).commit();
        // Boot takes the 200,000 ms spent off from the 600,000 ms that were left, so the new
        // deadline is now plus 400,000 ms on the elapsed clock, and the alarm is armed for it.
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(SystemClock.elapsedRealtime() + 400000, AppHost.prefs().getLong("deadline_alarm", 0), 1000);
        assertEquals(AppHost.prefs().getLong("deadline_alarm", 0), nextAlarm().getTriggerAtMs());
        // Boot resets shutdown_time to 0.
        assertEquals(0, AppHost.prefs().getLong("shutdown_time", -1));

        // A clock set back before the shutdown: the whole time that was left.
        AppHost.prefs().edit().putLong("shutdown_time", now + 100000).commit();
        receive(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(SystemClock.elapsedRealtime() + 600000, AppHost.prefs().getLong("deadline_alarm", 0));

        // The alarm arrives 600 s early: no notification is posted, and the alarm is set again for
        // the same deadline.
        receive(ALARM);
        assertTrue(notifications().isEmpty());
        assertNotNull(nextAlarm());
        assertEquals(SystemClock.elapsedRealtime() + 600000, nextAlarm().getTriggerAtMs());
    }
}
