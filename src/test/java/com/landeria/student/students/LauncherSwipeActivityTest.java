package com.landeria.student.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.landeria.student.App;
import com.landeria.student.TestHost;
import com.landeria.student.mdm.WelcomeActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherSwipeActivityTest {
    private TestHost server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = TestHost.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ActivityController<LauncherSwipeActivity> home() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        return Robolectric.buildActivity(LauncherSwipeActivity.class, home);
    }

    /** The class names of the activities started so far. */
    static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    @Test
    public void unregisteredTabletGoesToWelcome() {
        LauncherSwipeActivity launcher = home().setup().get();
        assertTrue(launcher.isFinishing());
        assertTrue(started(launcher).contains(WelcomeActivity.class.getName()));
    }

    @Test
    public void registeredTabletShowsLauncherAndSyncsDeviceConfig() throws Exception {
        Path config = server.data.resolve("api/device/deviceConfig.json");
        Files.write(config, new String(Files.readAllBytes(config))
                .replace("\"is_byod\":\"0\"", "\"is_byod\":\"1\"")
                .replace("\"picture\":\"\"", "\"picture\":\"" + server.url("/files/photo.png") + "\"").getBytes());
        prefs.edit().putBoolean("REG_DONE", true).putBoolean("AGREE_POLICY", true).commit();
        LauncherSwipeActivity launcher = home().setup().get();
        assertSame(launcher, App.getApp().getLaucher());
        TestHost.waitFor(() -> "Tablet 01".equals(prefs.getString("DEVICENAME", null)));
        assertTrue(server.requests().contains("\"requestType\":\"deviceConfig\""));
        // the profile's class id goes to "class" and its class number to "studno"
        TestHost.waitFor(() -> "12".equals(prefs.getString("studno", null)));
        assertEquals("3A", prefs.getString("class", null));
        // the profile photo, square and in a circle
        TestHost.waitFor(() -> launcher.getFileStreamPath(LauncherSwipeActivity.CIRCLEPHOTO).exists());
        assertTrue(launcher.getFileStreamPath(LauncherSwipeActivity.SQUAREPHOTO).exists());
    }
}
