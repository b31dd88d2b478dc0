/*
 * Robolectric tests of App's static helpers, run against the TestHost server rule. They read the
 * ESCHOOLTAB shared preferences directly to check what App stored. JUnit builds a new test
 * instance, and so a new rule, for each test, so each test gets its own server and its own copy of
 * the server data.
 */
package com.landeria.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.landeria.student.students.LauncherSwipeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Rule
    public final TestHost host = new TestHost();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This is the preferences file whose keys the assertions below check, so reading it here
        // shows exactly what App wrote.
        prefs = app.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
    }

    @Test
    public void newStateMovesCurrentToPrevious() {
        // Two calls in a row: the second moves the first state and its extra JSON to
        // APPPREVIOUSSTATE and PREVAPPSTATEEXTRA, and stores its own empty extra as the current
        // one.
        App.setCurrentState("WAITTEACHER", "{\"CLASS_YEAR\":\"3\",\"CLASS_LABEL\":\"A\"}", app);
        App.setCurrentState("CLOUDVIEW", "", app);
        assertEquals("CLOUDVIEW", App.getCurrentState(app));
        assertEquals("", prefs.getString("APPSTATEEXTRA", null));
        assertEquals("WAITTEACHER", prefs.getString("APPPREVIOUSSTATE", null));
        assertEquals("{\"CLASS_YEAR\":\"3\",\"CLASS_LABEL\":\"A\"}", prefs.getString("PREVAPPSTATEEXTRA", null));
    }

    @Test
    public void apiAnswersFromServerAndNullWhenUnreachable() throws Exception {
        JSONObject login = App.callAPI(new JSONObject().put("requestType", "studentLogin").put("classroom", "3A"));
        assertNotNull(login);
        // With the server stopped, the same request cannot connect, and callAPI answers null
        // rather than throwing.
        host.stop();
        assertNull(App.callAPI(new JSONObject().put("requestType", "studentLogin").put("classroom", "3A")));
    }

    @Test
    public void sentStudentPhotoLetsDeviceConfigRunAgain() throws Exception {
        try (FileOutputStream photo = app.openFileOutput(LauncherSwipeActivity.SQUAREPHOTO, Context.MODE_PRIVATE)) {
            // The bytes 1, 2, 3 encode in Base64 as AQID, which is the text the request log is
            // searched for below.
            photo.write(new byte[]{1, 2, 3});
        }
        prefs.edit().putBoolean("photoChanged", true).commit();
        App.updateStudentPhoto(app);
        assertTrue(host.requests().contains("\"photo\":\"AQID\""));
        // The default of true means this passes only if photoChanged is still present and set to
        // false, not if it was removed.
        assertFalse(prefs.getBoolean("photoChanged", true));
    }
}
