/*
 * When the boot-completed broadcast arrives, re-creates the timer alarm stored in preferences, if
 * one exists, and starts BootService to restore the kiosk lock. Other actions are ignored.
 */
package com.landeria.student.kiosk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landeria.student.mdm.TimerObject;
import com.landeria.student.utils.TimerHelper;

public class BootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.d("BootReceiver","device booted");
            Log.d("BootReceiver","BootService device booted");
            Log.d("Timer","BootReceiver set alarm again");
            TimerObject timerObject = TimerHelper.getTimerObjectFromPref(context);
            // A null timer means none was saved; only the alarm step is skipped, and BootService
            // still starts.
            if (timerObject!= null ){
                Log.d("Timer", timerObject.toJSONString());
                TimerHelper.createActionAlarmFromTimerObject(context, timerObject);
            }
            else
                Log.d("Timer","timer object null");
            Intent bootserviceIntent = new Intent(context,BootService.class);
            context.startService(bootserviceIntent);
        }
    }


}
