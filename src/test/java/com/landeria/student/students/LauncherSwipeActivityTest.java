/*
 * Robolectric tests that drive the launcher activity when it is started as the home screen. The
 * "ESCHOOLTAB" shared preferences stand for the tablet's stored state, and a TestHost rule answers
 * the HTTP requests the app makes. Each test writes preferences first: registration flags, class
 * whitelist, pending installs or cloud-view URL. It then builds the activity through home() or
 * registeredLauncher() and checks what followed: started activities and services, stored
 * preferences, request bodies the host received, and the package names on the app grid. The
 * preferences are committed before setup() because the tests expect the launcher to act on them as
 * it is created.
 */
package com.landeria.student.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.NotificationManager;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.landeria.student.App;
import com.landeria.student.TestHost;
import com.landeria.student.R;
import com.landeria.student.gcm.RegistrationIntentService;
import com.landeria.student.kiosk.AppEntry;
import com.landeria.student.mdm.WelcomeActivity;
import com.landeria.student.utils.LogReader;
import com.landeria.student.utils.NewConnectivityService;
import com.landeria.student.view.SafeViewPager;
import com.soundcloud.android.crop.Crop;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class LauncherSwipeActivityTest {
    /**
     * Host whose data directory holds canned API responses (one test edits deviceConfig.json in
     * it); its requests() text is searched for JSON fragments the app sent, and awaitRequest()
     * blocks until a matching body arrives.
     */
    @Rule
    public final TestHost server = new TestHost();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Same preference file the app reads; commit() is used on every edit in these tests so the
        // write has finished before the activity is built.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
    }

    /**
     * Only builds the controller; nothing is created until the caller runs setup(). The MAIN
     * action with the HOME category is the intent a home-screen launch carries.
     */
    private ActivityController<LauncherSwipeActivity> home() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        return Robolectric.buildActivity(LauncherSwipeActivity.class, home);
    }

    /** The class names of the activities started so far. */
    static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity() removes each intent as it returns it, so a call to started()
        // also empties the queue. Tests call it once and drop the result to discard launch-time
        // starts before the action they check. An intent without a component contributes its
        // action instead, so an implicit ACTION_VIEW shows up as "android.intent.action.VIEW".
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    @Test
    public void unregisteredTabletGoesToWelcome() {
        // No REG_DONE flag is stored, so the launcher is expected to finish at once and forward to
        // the welcome screen.
        LauncherSwipeActivity launcher = home().setup().get();
        assertTrue(launcher.isFinishing());
        assertTrue(started(launcher).contains(WelcomeActivity.class.getName()));
    }

    @Test
    public void registeredTabletShowsLauncherAndSyncsDeviceConfig() throws Exception {
        Path config = server.data.resolve("api/device/deviceConfig.json");
        // Rewrites the canned config so the profile is BYOD and carries a photo URL served by the
        // same host; that download is what later produces the circle and square photo files.
        Files.write(config, new String(Files.readAllBytes(config))
                .replace("\"is_byod\":\"0\"", "\"is_byod\":\"1\"")
                .replace("\"picture\":\"\"", "\"picture\":\"" + server.url("/files/photo.png") + "\"").getBytes());
        prefs.edit().putBoolean("REG_DONE", true).putBoolean("AGREE_POLICY", true).commit();
        // Taken before launch so threads left by earlier tests or by the runner do not upset the
        // later comparisons.
        long queues = volleyThreads();
        ActivityController<LauncherSwipeActivity> home = home().setup();
        LauncherSwipeActivity launcher = home.get();
        // The launcher is expected to register itself with the App singleton while it is created.
        assertSame(launcher, App.getApp().getLaucher());
        // Polled because the device config arrives on network threads, after setup() has already
        // returned.
        TestHost.waitFor(() -> "Tablet 01".equals(prefs.getString("DEVICENAME", null)));
        assertTrue(server.requests().contains("\"requestType\":\"deviceConfig\""));
        // the profile's class id goes to "class" and its class number to "studno"
        TestHost.waitFor(() -> "12".equals(prefs.getString("studno", null)));
        assertEquals("3A", prefs.getString("class", null));
        // the profile photo, square and in a circle
        TestHost.waitFor(() -> launcher.getFileStreamPath(LauncherSwipeActivity.CIRCLEPHOTO).exists());
        assertTrue(launcher.getFileStreamPath(LauncherSwipeActivity.SQUAREPHOTO).exists());
        // the static app list's request queue ends with the launcher
        assertTrue(volleyThreads() > queues);
        // Running the full teardown must stop the dispatcher threads the launcher started; the
        // count has to drop back to the value taken before launch.
        home.pause().stop().destroy();
        TestHost.waitFor(() -> volleyThreads() == queues);
    }

    private static long volleyThreads() {
        // Counts live threads that are Volley NetworkDispatcher instances; starting a RequestQueue
        // starts such threads, so the count rises while a queue is running.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    private LauncherSwipeActivity registeredLauncher() {
        // Both flags are stored before setup so the launcher treats the tablet as registered and
        // shows its screen instead of forwarding to the welcome screen.
        prefs.edit().putBoolean("REG_DONE", true).putBoolean("AGREE_POLICY", true).commit();
        return home().setup().get();
    }

    @Test
    public void endOfBlackScreenReturnsToCloudViewOfSentUrl() throws Exception {
        LauncherSwipeActivity launcher = registeredLauncher();
        // another app's lock broadcast is not taken
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // The package has to be known to the package manager, or createPackageContext() would
        // throw.
        shadowOf(launcher.getPackageManager()).installPackage(other);
        // The broadcast goes out from the other package's context, and the test expects the
        // launcher to ignore it.
        launcher.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("ENDBLACKSCREEN")
                .putExtra("isCloudView", true).putExtra("URL", "https://other.example"));
        // Runs the posted receiver callbacks; without this the fragment lookup would run before
        // the broadcast was handled.
        ShadowLooper.idleMainLooper();
        assertNull(launcher.getSupportFragmentManager().findFragmentByTag("cloudview"));

        // Sent from the launcher's own context, so it is handled. "control" set to true is
        // expected to make the cloud view show its control bar.
        launcher.sendBroadcast(new Intent("ENDBLACKSCREEN").putExtra("isCloudView", true)
                .putExtra("control", true).putExtra("URL", "https://class.example/lesson"));
        ShadowLooper.idleMainLooper();
        Fragment cloudView = launcher.getSupportFragmentManager().findFragmentByTag("cloudview");
        WebView page = (WebView) cloudView.getView().findViewById(R.id.webview);
        assertEquals("https://class.example/lesson", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://class.example/lesson", prefs.getString("LAST_CLOUDVIEW_URL", null));
        assertEquals(View.VISIBLE, cloudView.getView().findViewById(R.id.controlbar).getVisibility());
    }

    @Test
    public void tenTapsOnDeviceNameOpenLog() {
        LauncherSwipeActivity launcher = registeredLauncher();
        // Empties the queue of launch-time starts so the list taken after the taps holds only what
        // they opened.
        started(launcher);
        // Exactly ten clicks; the assertion below expects one start of the log screen and nothing
        // else.
        for (int i = 0; i < 10; i++) launcher.findViewById(R.id.deviceNameText).performClick();
        List<String> opened = started(launcher);
        assertEquals(Collections.singletonList(LogReader.class.getName()), opened);
        // The log screen is expected to show this line in logcat's "I/tag: message" form.
        Log.i("LogReaderTest", "chalk-and-slate");
        LogReader log = Robolectric.buildActivity(LogReader.class).setup().get();
        // The log screen's content view is a ScrollView whose first child is the TextView holding
        // the log text.
        ScrollView screen = (ScrollView) ((ViewGroup) log.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) screen.getChildAt(0)).getText().toString().contains("I/LogReaderTest: chalk-and-slate"));
    }

    @Test
    public void pagerIgnoresTouchesWhileDisabled() {
        LauncherSwipeActivity launcher = registeredLauncher();
        SafeViewPager pager = (SafeViewPager) launcher.findViewById(R.id.launcher_pager);
        // Arguments are downTime 0, eventTime 0, action, x 10, y 10 and metaState 0. The same
        // event is sent twice: consumed while the pager is enabled, refused once it is disabled.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        pager.setEnabled(true);
        assertTrue(pager.onTouchEvent(down));
        pager.setEnabled(false);
        assertFalse(pager.onTouchEvent(down));
    }

    @Test
    public void pendingInstallsNotifyUntilNoneAreLeft() {
        // A stored pending-install count of 2 makes the launcher post notification id 65536 when
        // it starts.
        prefs.edit().putInt("SETINSTALLNUM", 2).commit();
        registeredLauncher();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(65536));
        // Once AppInstallActivity has been set up, the test expects that notification to be
        // cancelled.
        Robolectric.buildActivity(AppInstallActivity.class).setup();
        assertNull(shadowOf(notifications).getNotification(65536));
    }

    @Test
    public void tokenRefreshGetsFreshRegistrationId() throws Exception {
        LauncherSwipeActivity launcher = registeredLauncher();
        // Polled because the first registration id is written off the main thread after launch.
        TestHost.waitFor(() -> prefs.contains("reg_id"));
        Intent refresh = null;
        Intent service;
        // Drains every started service and keeps the last RegistrationIntentService intent, which
        // must carry the flag that deletes the old token.
        while ((service = shadowOf(launcher).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) refresh = service;
        }
        assertTrue(refresh.getBooleanExtra("EXTRA_REFRESH_GCM_TOKEN_DELETE_OLD", false));
        String old = prefs.getString("reg_id", null);
        // handleIntent() runs the service's work on the test thread, so the new id is stored
        // before the checks below.
        Robolectric.buildIntentService(RegistrationIntentService.class, refresh).create().handleIntent();
        assertNotNull(prefs.getString("reg_id", null));
        assertNotEquals(old, prefs.getString("reg_id", null));
    }

    @Test
    public void enteringClassLogsInAndWaitsForTeacher() throws Exception {
        LauncherSwipeActivity launcher = registeredLauncher();
        ((Spinner) launcher.findViewById(R.id.sspinner_class_year)).setSelection(2);
        ((Spinner) launcher.findViewById(R.id.sspinner_class_letter)).setSelection(1);
        // Clears launch-time starts so the next started activity is the one the click opened.
        started(launcher);
        launcher.findViewById(R.id.senterClass1).performClick();
        server.awaitRequest("\"classroom\":\"3B\"");
        TestHost.waitFor(() -> prefs.getBoolean("hasLoggedIn", false));
        Intent waiting = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WaitForClassActivity.class.getName(), waiting.getComponent().getClassName());
        assertEquals("3", waiting.getStringExtra("CLASS_YEAR"));
        assertEquals("B", waiting.getStringExtra("CLASS_LABEL"));
    }

    @Test
    public void studentProfileIsStoredAndSent() throws Exception {
        // isBYOD is stored before launch because the profile form is used in that mode.
        prefs.edit().putBoolean("isBYOD", true).commit();
        LauncherSwipeActivity launcher = registeredLauncher();
        ((EditText) launcher.findViewById(R.id.student_name_edit)).setText("Ann Lee");
        ((EditText) launcher.findViewById(R.id.class_name_edit)).setText("4c");
        ((EditText) launcher.findViewById(R.id.class_no_edit)).setText("7");
        launcher.findViewById(R.id.update_student_info).performClick();
        // Checked before the request arrives: the typed "4c" is stored upper-cased as "4C" as soon
        // as the button is clicked.
        assertEquals("4C", prefs.getString("class", null));
        server.awaitRequest("\"requestType\":\"updateStudentInfo\"");
        assertTrue(server.requests().contains("\"name\":\"Ann Lee\"") && server.requests().contains("\"classno\":\"7\""));
    }

    @Test
    public void preferencesKeepWifiOn() {
        LauncherSwipeActivity launcher = registeredLauncher();
        launcher.findViewById(R.id.setting_btn).performClick();
        // The settings button shows a dialog; the latest one shown is that dialog.
        Dialog preferences = ShadowDialog.getLatestDialog();
        ((RadioButton) preferences.findViewById(R.id.wifi_on)).setChecked(true);
        ((RadioButton) preferences.findViewById(R.id.big_rb)).setChecked(true);
        preferences.findViewById(R.id.ok).performClick();
        assertTrue(prefs.getBoolean("wifi_on", false));
        assertEquals(24, prefs.getInt("font_size", 0));
        boolean keeping = false;
        Intent service;
        while ((service = shadowOf(launcher).getNextStartedService()) != null) {
            // The result is OR-ed so later service intents cannot reset a match already found.
            keeping |= service.getComponent().getClassName().equals(NewConnectivityService.class.getName());
        }
        assertTrue(keeping);
    }

    /** Installs launchable apps that keep the platform's default icon. */
    private static void install(String... packages) {
        // For each package name p, an activity p + ".Main" is registered with the package manager
        // and reported by LauncherApps for the current user.
        Context app = RuntimeEnvironment.getApplication();
        for (String name : packages) {
            ComponentName main = new ComponentName(name, name + ".Main");
            LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(
                    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main),
                    new IncrementalStatesInfo(false, 1, 0), Process.myUserHandle());
            // LauncherActivityInfo is built by reflection, calling the constructor that takes a
            // Context and the internal info object.
            shadowOf(app.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(),
                    ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                            ClassParameter.from(Context.class, app),
                            ClassParameter.from(LauncherActivityInfoInternal.class, internal)));
        }
    }

    private static Set<String> grid() {
        Set<String> shown = new HashSet<>();
        // Takes the union over all pages of App.appList, so page order and position are lost and
        // repeated packages collapse to one entry.
        for (List<AppEntry> page : App.appList) for (AppEntry entry : page) shown.add(entry.getPackageName());
        return shown;
    }

    @Test
    public void freshStartShowsInstalledApps() {
        install("com.example.a", "com.example.b", "com.example.c");
        // a reload asked for before any state is stored
        App.isReloadNeeded = true;
        registeredLauncher();
        // Grid loading is posted to the main looper, so it must be run before the grid is read.
        ShadowLooper.idleMainLooper();
        assertEquals(new HashSet<>(Arrays.asList("com.example.a", "com.example.b", "com.example.c")), grid());
    }

    @Test
    public void freshStartInClassShowsClassApps() {
        install("com.example.a", "com.example.b", "com.example.c");
        // In class mode, with isMultiple set, the grid is limited to whiteList. Package c is
        // installed but absent from the list, so it must not appear.
        prefs.edit().putBoolean("isMultiple", true)
                .putStringSet("whiteList", new HashSet<>(Arrays.asList("com.example.a", "com.example.b"))).commit();
        registeredLauncher();
        ShadowLooper.idleMainLooper();
        assertEquals(new HashSet<>(Arrays.asList("com.example.a", "com.example.b")), grid());
    }

    @Test
    public void videoCloudViewLocksToTheVideoApp() {
        install("com.example.a");
        // The stored cloud-view URL is a YouTube watch link.
        prefs.edit().putBoolean("isCloudView", true).putString("URL", "https://www.youtube.com/watch?v=abc").commit();
        registeredLauncher();
        ShadowLooper.idleMainLooper();
        // The allowed set is expected to gain the YouTube app's package and to exclude the other
        // installed app.
        assertTrue(App.allowedApp.contains("com.google.android.youtube"));
        assertFalse(App.allowedApp.contains("com.example.a"));
    }

    @Test
    public void cameraPhotoGoesToCrop() {
        LauncherSwipeActivity launcher = registeredLauncher();
        // Clears launch-time starts so the next intent is the crop request.
        started(launcher);
        // the camera gives back its picture, with no link to it
        launcher.onActivityResult(Crop.REQUEST_PICK, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        Intent crop = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        // The Uri's last segment names the saved file under the app's files directory, and that
        // file must not be empty.
        assertTrue(launcher.getFileStreamPath(crop.getData().getLastPathSegment()).length() > 0);
    }
}
