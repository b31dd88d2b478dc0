/*
 * Static wrappers around DevicePolicyManager and PowerManager for remote commands. They lock the
 * screen, factory-reset with or without external storage, turn the screen on and toggle the
 * camera. The policy calls need this app's device admin, MDMReceiver, to be active.
 */
package com.landeria.student.mdm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.PowerManager;

public class MDMFunctions {
    //lock screen command
    public static void lockScreen(DevicePolicyManager mDPM){
        mDPM.lockNow();
    }

    //wipe device command
    public static void wipeDevice(DevicePolicyManager mDPM){
        // Flag 0 erases internal data only.
        mDPM.wipeData(0);
    }

    //wipe device and ext storage
    public static void wipeDeviceAndExtStorage(DevicePolicyManager mDPM){
        mDPM.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
    }


    public static void wakeLock(Context context){
        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, instead of only
        // keeping an already lit screen on.
        PowerManager.WakeLock wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "eSchoolTab");
        wakeLock.acquire(0);
    }


    public static void disableCamera(DevicePolicyManager mDPM,  boolean disabled, Context context){
        // The camera policy is set on behalf of MDMReceiver, the admin component.
        ComponentName mAdminComponent = new ComponentName(context, MDMReceiver.class);
        mDPM.setCameraDisabled(mAdminComponent, disabled);
    }
}
