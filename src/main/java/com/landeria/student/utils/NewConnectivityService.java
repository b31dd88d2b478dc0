/*
 * A started service that keeps a connectivity receiver registered from onCreate until onDestroy.
 * Each connectivity broadcast first refreshes App.connected through NetworkUtil. Wi-Fi is
 * restarted through WifiConfigurator only when the device is not connected and wifi_on is true,
 * which defaults to false.
 */
package com.landeria.student.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.landeria.student.App;
import com.landeria.student.mdm.WifiConfigurator;

/**
 * While the preference wifi_on is set, watches the connection: App.connected follows it, and a
 * lost connection restarts Wi-Fi.
 */
public class NewConnectivityService extends Service {

    private BroadcastReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Called for its effect on App.connected; the status text it returns is dropped.
                // This must run before the check below, which reads the value just written.
                NetworkUtil.getConnectivityStatusString(context);
                if (!App.connected && App.getApp().getPreference().getBoolForKey("wifi_on", false)) {
                    WifiConfigurator.getInstance(context).reStart();
                }
            }
        };
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means the service can only be started, not bound.
        return null;
    }
}
