/*
 * The waiting-for-class screen marks the student as logged in when it starts. A home-key
 * close-system-dialogs broadcast must send a "studentExit" request with exitClass "1" and the
 * app's UUID, and then clear "hasLoggedIn".
 */
package com.landeria.student.students;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class WaitForClassActivityTest {
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void homePressLeavesClass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
        Robolectric.buildActivity(WaitForClassActivity.class, new Intent(app, WaitForClassActivity.class)
                .putExtra("CLASS_YEAR", "3").putExtra("CLASS_LABEL", "A")).setup();
        assertTrue(prefs.getBoolean("hasLoggedIn", false));

        // "homekey" is the reason value the platform puts in this broadcast when Home is pressed.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Blocks until the exit request reaches the host, so the checks below see its body.
        host.awaitRequest("\"requestType\":\"studentExit\"");
        assertTrue(host.requests().contains("\"exitClass\":\"1\""));
        // every tablet reports its own id, not the serial that API 26 on hides as "unknown"
        assertTrue(host.requests().contains("\"UDID\":\"" + App.getUUID(app) + "\""));
        assertFalse(prefs.getBoolean("hasLoggedIn", true));
    }
}
