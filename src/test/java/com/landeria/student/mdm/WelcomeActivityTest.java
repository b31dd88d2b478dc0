/*
 * Walks the welcome screen through first-run enrolment and two side entries. The main test follows
 * one chain. Launch starts push registration, and the registration id is sent to the server.
 * Agreeing stores the policy flag and opens the alias dialog and the device-admin request.
 * Entering an alias posts an enrolment and leaves the app waiting. A register_success push marks
 * registration done, and resuming the screen then moves to the launcher. The other tests cover the
 * version-change flag and a wrong-alias restart.
 */
package com.landeria.student.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.TestHost;
import com.landeria.student.gcm.GCMServiceBindNew;
import com.landeria.student.gcm.RegistrationIntentService;
import com.landeria.student.students.LauncherSwipeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLDecoder;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public final TestHost host = new TestHost();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
    }

    @Test
    public void firstRunAgreesEnrolsAndGoesToLauncher() throws Exception {
        // setup() runs create, start and resume, which is where the registration service is
        // started.
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // Robolectric does not run the registration service, so it is run here; the id it stores
        // must match the one the server received.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        String regId = prefs.getString("reg_id", "");
        assertTrue(host.requests().contains("\"gcm_regid\":\"" + regId + "\""));

        welcome.get().findViewById(R.id.agree_button).performClick();
        assertTrue(prefs.getBoolean("AGREE_POLICY", false));
        // the alias and enrolment screen, over the device-admin request
        Intent alias = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), alias.getComponent().getClassName());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(app).getNextStartedActivity().getAction());

        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, alias).setup().get();
        ((EditText) dialog.findViewById(R.id.correct_alias_edit)).setText("class3a-07");
        dialog.findViewById(R.id.enter_alias).performClick();
        // Waits for the enrolment POST request line.
        host.awaitRequest("POST /api/enroll ");
        // The captured form body is URL-encoded, so it is decoded before its fields are matched.
        String enrol = URLDecoder.decode(host.requests(), "UTF-8");
        // The device_id sent is the push registration id stored earlier.
        assertTrue(enrol.contains("alias=class3a-07") && enrol.contains("device_id=" + regId));
        // waitingReg stays true until the server confirms through a push.
        assertTrue(prefs.getBoolean("waitingReg", false));

        // The push payload reaches the push service directly as a content extra, with requestType
        // register_success.
        Robolectric.buildIntentService(GCMServiceBindNew.class, new Intent(app, GCMServiceBindNew.class)
                .putExtra("content", "{\"requestType\":\"register_success\",\"CommandUUID\":2}")).create().handleIntent();
        assertTrue(prefs.getBoolean("REG_DONE", false));
        // Pausing and resuming makes the activity check REG_DONE again; with it set, the activity
        // starts the launcher and finishes.
        welcome.pause().resume();
        assertEquals(LauncherSwipeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());
    }

    @Test
    public void versionChangeIsHandledOnce() {
        // A fresh install stores the build's own version, so no change is reported; storing
        // VERSION_CODE 0 forces a mismatch.
        assertFalse(App.isVersionChanged(app));
        prefs.edit().putInt("VERSION_CODE", 0).commit();
        assertTrue(App.isVersionChanged(app));
        // Opening with VERSION_CHANGE true makes the activity store the current version, which
        // clears the flag.
        Robolectric.buildActivity(WelcomeActivity.class, new Intent(app, WelcomeActivity.class).putExtra("VERSION_CHANGE", true)).setup();
        assertFalse(App.isVersionChanged(app));
    }

    @Test
    public void wrongAliasAsksForItAgain() {
        // With aliasWrong, the activity reopens the alias dialog and finishes itself instead of
        // running the normal flow.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(app, WelcomeActivity.class).putExtra("aliasWrong", true)).setup().get();
        assertEquals(DialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
