/*
 * Receives timer broadcasts and hands each one to TimerCommandService, keeping a wake lock through
 * startWakefulService. A system time-change broadcast (TIME_SET) only shows the first toast and
 * log and is not forwarded.
 */
package com.landeria.student.mdm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;
import android.widget.Toast;

public class TimerReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Timer received", Toast.LENGTH_SHORT).show();
        Log.d("Timer", "Timer received");
        if(intent.getAction().equals("android.intent.action.TIME_SET")){
            return;
        }
        Toast.makeText(context, "Timer action todo", Toast.LENGTH_SHORT).show();
        // Missing hour and minute extras read as 0. The two values are logged back to back, so
        // hour 8 and minute 30 appear as 830.
        Log.d("Timer", "Timer action received" + intent.getIntExtra("hour", 0) + intent.getIntExtra("minute", 0));

        // The received intent is reused, so its action and extras reach TimerCommandService
        // unchanged.
        intent.setComponent(new ComponentName(context, TimerCommandService.class));
        startWakefulService(context, intent);

    }
}
