/*
 * With "wifi_on" stored and the connectivity service started, Wi-Fi is turned off and the active
 * network removed. A connectivity broadcast must then mark App.connected false and turn Wi-Fi back
 * on.
 */
package com.landeria.student.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.landeria.student.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NewConnectivityServiceTest {
    @Test
    public void lostConnectionRestartsWifiWhileKeepingItOn() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Stored before the service starts so it is in force when the broadcast is handled.
        App.getApp().getPreference().setBoolForKey("wifi_on", true);
        // create() followed by startCommand with flags 0 and start id 1, as the platform does for
        // a started service.
        Robolectric.buildService(NewConnectivityService.class).create().startCommand(0, 1);

        wifi.setWifiEnabled(false);
        // A null active network stands for having no connection at all.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertFalse(App.connected);
        assertTrue(wifi.isWifiEnabled());
    }
}
