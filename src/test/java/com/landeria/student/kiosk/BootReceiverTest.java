/*
 * Checks that a boot-completed broadcast brings the kiosk lock back. The receiver starts
 * BootService, and the test then runs that service's intent itself and waits for the lock flag.
 * Both tests share the boot helper. The first stores no class list and expects installed apps to
 * be allowed; the second stores a class list first and expects the lock to keep to it.
 */
package com.landeria.student.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.landeria.student.App;
import com.landeria.student.TestHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    @Rule
    public final TestHost host = new TestHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installGame() {
        // Registers a launchable activity for a sample package, so the unrestricted case has an
        // app to allow and the class-lock case has one to exclude.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.game", "com.example.game.Main"));
    }

    private void boot() throws Exception {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric records started services without running them, so the intent is taken from
        // the shadow and run through the service here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(BootService.class, started).create().handleIntent();
        // Lock start-up may finish after handleIntent returns, so the flag is polled.
        TestHost.waitFor(() -> App.isLockRunning);
    }

    @Test
    public void bootRestartsKioskWithAllAppsAllowed() throws Exception {
        boot();
        assertTrue(App.allowedApp.contains("com.example.game"));
        // The device's own package must also be in the saved launcher list, not only in
        // allowedApp.
        assertTrue(App.getApp().getPreference().getStringSetForKey("launcher_list", null).contains(app.getPackageName()));
    }

    @Test
    public void bootKeepsClassLock() throws Exception {
        // isMultiple together with a whiteList is the stored class-lock state that boot must
        // reuse.
        App.getApp().getPreference().setBoolForKey("isMultiple", true);
        App.getApp().getPreference().setStringSetForKey("whiteList", new HashSet<>(Arrays.asList("com.example.maths", "com.example.words")));
        boot();
        assertTrue(App.allowedApp.containsAll(Arrays.asList("com.example.maths", "com.example.words")));
        assertFalse(App.allowedApp.contains("com.example.game"));
    }
}
