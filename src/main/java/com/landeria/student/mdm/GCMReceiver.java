/*
 * Forwards each incoming push message to GCMServiceBindNew by retargeting the received intent. It
 * starts that service through startWakefulService, so a wake lock keeps the device awake while the
 * command is handled.
 */
package com.landeria.student.mdm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.landeria.student.gcm.GCMServiceBindNew;

public class GCMReceiver extends WakefulBroadcastReceiver {

    public GCMReceiver(){

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GCMReceiver", "MDM Command Received");
        intent.setComponent(new ComponentName(context, GCMServiceBindNew.class));
        startWakefulService(context, intent);
    }
}
