/*
 * Drives the kiosk service directly to show that an app outside the allowed list, seen in the
 * foreground, is replaced by the welcome screen. Usage data is faked first. The service is then
 * set up through its setters before startLock, and stopLock is called once an activity launch has
 * been recorded.
 */
package com.landeria.student.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;

import com.landeria.student.App;
import com.landeria.student.TestHost;
import com.landeria.student.mdm.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KioskBindServiceTest {
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void appOutsideClassListIsSentBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        // Daily usage stats and a MOVE_TO_FOREGROUND event stamped now make the game the current
        // foreground app for anything reading UsageStatsManager.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.game").setFirstTimeStamp(0).setLastTimeStamp(now).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.game")
                .setClass("com.example.game.Main").setTimeStamp(now).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());

        KioskBindService kiosk = host.kiosk;
        // a package with nothing to launch leaves no lock intent
        kiosk.setIntent("com.example.service");
        assertNull(App.lockintent);
        // Only maths is allowed, so the foreground game falls outside the class list.
        kiosk.setAllowedApps(new ArrayList<>(Collections.singletonList("com.example.maths")));
        // With no blacklist, the allowed list is what leaves the game out.
        kiosk.setBlackList(null);
        kiosk.setIntent("com.landeria.student");
        kiosk.setRunning(true);
        kiosk.startLock();
        // The lock loop runs asynchronously, so the test polls until it records an activity start.
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Stopping here keeps the loop from queuing more launches behind the one checked below.
        kiosk.stopLock();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), back.getComponent().getClassName());
        // The launch must carry fromLock set to true.
        assertTrue(back.getBooleanExtra("fromLock", false));
    }
}
