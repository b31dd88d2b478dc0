package com.landeria.student.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.landeria.student.App;
import com.landeria.student.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimerReceiverTest {
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void expiryAlarmUnlocksClassAndReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isMultiple", true).commit();
        new TimerReceiver().onReceive(app, new Intent(TimerCommandService.ACTION_UNLOCK).putExtra("hour", 10).putExtra("minute", 30));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimerCommandService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(TimerCommandService.class, started).create().handleIntent();
        TestHost.waitFor(() -> "UNLOCKINCLASS".equals(App.getCurrentState(app)));
        assertFalse(prefs.getBoolean("isMultiple", true));
        assertTrue(App.isLockRunning && App.allowedApp.contains("com.android.contacts"));
        host.awaitRequest("\"requestType\":\"updateInfo\"");
    }
}
