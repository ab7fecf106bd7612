/*
 * Keeps the daily-reward deadline across reboots and fires the reward notification. On shutdown it
 * stores the wall-clock time and the milliseconds left until deadline_alarm, because
 * deadline_alarm is an elapsedRealtime value and that clock restarts at boot. On boot it rebuilds
 * deadline_alarm from those values, subtracting the time the device was off, then restarts the
 * alarm and any countdown. The action made of the package name plus a suffix is the alarm firing:
 * it reschedules if the deadline is still ahead and otherwise notifies. All state lives in
 * TelvoZa's preferences.
 */
package com.telvoza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.telvoza.helpers.AlarmService;
import com.telvoza.helpers.TelvoZa;

public class DRBroadcastReceivers extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        TelvoZa.getInstance().displayLog(context,"DRBRoadcastReceiver","onReceived akcija... "+intent.getAction());
        if(intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)||intent.getAction().equalsIgnoreCase("com.htc.intent.action.QUICKBOOT_POWERON"))
        {

            TelvoZa.getInstance().displayLog(context,"DRBRoadcastReceiver","usao u boot copmleted");
            long shutdownTime=TelvoZa.getInstance().getPref(context).getLong("shutdown_time",0);
            TelvoZa.getInstance().displayLog(context,"DRBRoadcastReceiver","ShutdownTime je "+shutdownTime);
            // A shutdown_time of 0 means no shutdown was recorded. Resetting it to 0 below ensures
            // each recorded shutdown is used only once.
            if (shutdownTime>0)
            {
                long diff=System.currentTimeMillis()-shutdownTime;
                if (diff>0) //Kontrola da bi se poništio reset ukoliko se vreme vrati na pre trenutka gašenja
                {
                    if (!TelvoZa.getInstance().getPref(context).getBoolean("isDailyRewardAvailable", false))
                    {
                        long deadlineWhenDown=TelvoZa.getInstance().getPref(context).getLong("time_to_notification",0);
                        // For example, 600000 ms left at shutdown and 240000 ms powered off leaves
                        // 360000 ms. If the device was off longer than the time left, the result
                        // is negative and the deadline is already past.
                        long remainingTime=deadlineWhenDown-diff;
                        TelvoZa.getInstance().getPref(context).edit().putLong("deadline_alarm",SystemClock.elapsedRealtime()+remainingTime).apply();
                        TelvoZa.getInstance().startAlarmFromReceiver(context);
                        TelvoZa.getInstance().displayLog(context,"DRBRoadcastReceiver","Startovan je servis koji se opaljuje na time tick");
                        resetCountDownTimer(context);
                    }
                }
                else
                {
                    // The wall clock reads earlier than the shutdown, so the time off cannot be
                    // measured and the full stored remainder is used.
                    long deadlineWhenDown=TelvoZa.getInstance().getPref(context).getLong("time_to_notification",0);
                    TelvoZa.getInstance().getPref(context).edit().putLong("deadline_alarm",SystemClock.elapsedRealtime()+deadlineWhenDown).apply();
                    TelvoZa.getInstance().startAlarmFromReceiver(context);
                    TelvoZa.getInstance().displayLog(context,"DRBRoadcastReceiver","Startovan je servis koji se opaljuje na time tick, a kaznjen je zbog promene vremena");
                    resetCountDownTimer(context);
                }
            }
            TelvoZa.getInstance().getPref(context).edit().putLong("shutdown_time", 0).apply();
        }
        else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_SHUTDOWN))
        {
            //Snimi trenutak kada se ugasi uredjaj
            TelvoZa.getInstance().getPref(context).edit().putLong("shutdown_time",System.currentTimeMillis()).apply();

            TelvoZa.getInstance().displayLog(context,"DRBRoadcastReceiver","u SHUT_DOWN snimljeno:"+System.currentTimeMillis());

            //snimanje m.s do notifikacije kada je kraj
            long endTime=TelvoZa.getInstance().getPref(context).getLong("deadline_alarm",0);
            TelvoZa.getInstance().getPref(context).edit().putLong("time_to_notification",endTime-SystemClock.elapsedRealtime()).apply();
        }
        else if(intent.getAction().equalsIgnoreCase(context.getApplicationContext().getPackageName()+"opali_notifikaciju"))
        {
            if (!TelvoZa.getInstance().getPref(context.getApplicationContext()).getBoolean("isDailyRewardAvailable", false))
            {
                long endTime=TelvoZa.getInstance().getPref(context).getLong("deadline_alarm",0);
                // The alarm fired before the deadline, so it is stopped and set again for the same
                // end time. Otherwise the notification is shown.
                if (endTime>SystemClock.elapsedRealtime())
                {
                    AlarmService.stopAlarm(context,context.getApplicationContext().getPackageName()+"opali_notifikaciju");
                    AlarmService.startAlarm(context,endTime);
                }
                else
                {
                    TelvoZa.getInstance().fireNotification(context);
                }
            }
        }
    }

    /**
     * Only a countdown that already existed is restarted. When rewardTimer is null, nothing is
     * started.
     */
    void resetCountDownTimer(Context context)
    {
        if (TelvoZa.getInstance().rewardTimer!=null)
        {
            TelvoZa.getInstance().rewardTimer.cancel();
            TelvoZa.getInstance().rewardTimer=null;
            TelvoZa.getInstance().startCountDownTimer(context);
        }
    }

}
