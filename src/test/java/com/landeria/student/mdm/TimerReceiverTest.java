/*
 * Covers the timer path: an alarm broadcast reaches TimerReceiver, which starts
 * TimerCommandService, and the service applies the unlock or lock it carries. Both tests use the
 * ESCHOOLTAB shared preferences that hold lock state. They idle or poll the main looper because
 * the kiosk changes are not complete when the calls return.
 */
package com.landeria.student.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.landeria.student.App;
import com.landeria.student.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class TimerReceiverTest {
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void expiryAlarmUnlocksClassAndReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
        // A class lock is set first so the unlock has something to clear; commit writes it before
        // the broadcast arrives.
        prefs.edit().putBoolean("isMultiple", true).commit();
        // The unlock action carries hour 10 and minute 30 as extras; the receiver hands the work
        // to the service rather than doing it inline.
        new TimerReceiver().onReceive(app, new Intent(TimerCommandService.ACTION_UNLOCK).putExtra("hour", 10).putExtra("minute", 30));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimerCommandService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(TimerCommandService.class, started).create().handleIntent();
        // Unlocking ends in UNLOCKINCLASS, yet the kiosk stays running with a default set that
        // includes contacts.
        TestHost.waitFor(() -> "UNLOCKINCLASS".equals(App.getCurrentState(app)));
        assertFalse(prefs.getBoolean("isMultiple", true));
        assertTrue(App.isLockRunning && App.allowedApp.contains("com.android.contacts"));
        // The state change is also reported to the server as an updateInfo request.
        host.awaitRequest("\"requestType\":\"updateInfo\"");
    }

    @Test
    public void timedLocksRunThroughTheKiosk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.example.LOCK");
        // get() returns the service without handling the intent, so the LOCK action is run through
        // onHandleIntent by hand.
        TimerCommandService service = Robolectric.buildIntentService(TimerCommandService.class, intent).create().get();
        service.onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
        // A multiple-app lock's JSON has isMultiple and a package array of name objects; each name
        // joins the allowed apps.
        service.multipleAppLock(new JSONObject("{\"isMultiple\":true,\"package\":[{\"name\":\"com.example.maths\"}]}"));
        ShadowLooper.idleMainLooper();
        assertTrue(App.allowedApp.contains("com.example.maths"));

        // a browser is installed, but with nothing to launch: no lock to it
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.sec.android.app.sbrowser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        shadowOf(app.getPackageManager()).installPackage(browser);
        // The request names com.android.browser while only the other browser package is installed,
        // and neither can be launched, so no single-app lock is recorded.
        service.singleAppLock(new JSONObject("{\"package\":\"com.android.browser\"}"));
        assertFalse(app.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE).getBoolean("isSingle", false));
    }
}
