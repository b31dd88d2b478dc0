/*
 * Schedules timed class commands with AlarmManager and carries them out when they fire. setAlarm
 * packs the command, title and message into a broadcast to this receiver, using the id as the
 * PendingIntent request code, so each id has a single alarm slot that a later setAlarm replaces.
 * onReceive then either posts the reminder notification or hands a command to GCMServiceBindNew,
 * marked with origin alarm.
 */
package com.landeria.student.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landeria.student.App;
import com.landeria.student.gcm.GCMServiceBindNew;

/**
 * The timed class lock. Alarm 0 runs its command through GCMServiceBindNew, alarm 1 ends the
 * class with an unlock, alarm 2 shows the reminder. repeatType: 1 daily, 2 weekly, else once.
 */
public class CommandAlarm extends BroadcastReceiver {

    /**
     * Sent for id 1 in place of any stored command extra.
     */
    private static final String UNLOCK = "{\"requestType\":\"unlockapp\",\"CommandUUID\":0}";

    public void setAlarm(Context context, int id, long triggerAtMillis, int repeatType, String command, String title, String message) {
        Intent intent = new Intent(context, CommandAlarm.class);
        intent.putExtra("id", id);
        intent.putExtra("command", command);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Example: repeatType 2 gives 7 x 86400000 = 604800000 ms between firings.
        long interval = repeatType == 1 ? AlarmManager.INTERVAL_DAY : repeatType == 2 ? 7 * AlarmManager.INTERVAL_DAY : 0;
        if (interval > 0) {
            // From API 19, repeating alarms are inexact, so a repeat may fire later than the
            // scheduled time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, interval, pending);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
        }
    }

    public void cancelAlarm(Context context, int id) {
        // PendingIntent matching ignores extras, so a bare intent with the same component and
        // request code finds the alarm setAlarm made.
        PendingIntent pending = PendingIntent.getBroadcast(context, id, new Intent(context, CommandAlarm.class), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        // Also cancels the PendingIntent itself, so the next getBroadcast builds a fresh one.
        pending.cancel();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 when the extra is missing. It matches no branch, so the broadcast does nothing.
        int id = intent.getIntExtra("id", -1);
        if (id == 2) {
            App.sendNoti(intent.getStringExtra("title"), intent.getStringExtra("message"), context);
        } else if (id == 0 || id == 1) {
            Intent command = new Intent(context, GCMServiceBindNew.class);
            command.putExtra("content", id == 0 ? intent.getStringExtra("command") : UNLOCK);
            command.putExtra("origin", "alarm");
            context.startService(command);
        }
    }
}
