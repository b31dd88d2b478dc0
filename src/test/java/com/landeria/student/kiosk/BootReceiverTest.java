package com.landeria.student.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.landeria.student.App;
import com.landeria.student.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void bootRestartsKioskWithAllAppsAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildIntentService(BootService.class, started).create().handleIntent();
        TestHost.waitFor(() -> App.isLockRunning);
        assertTrue(App.allowedApp.contains("com.android.contacts"));
        assertTrue(App.getApp().getPreference().getStringSetForKey("launcher_list", null).contains(app.getPackageName()));
    }
}
