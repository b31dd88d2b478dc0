/*
 * Robolectric tests that send push command JSON to GCMServiceBindNew and check its effects. These
 * include stored preferences, broadcasts, started services and activities, alarms, notifications,
 * and the response posted to the TestHost server under the command's CommandUUID. Most tests go
 * through push, which runs onHandleIntent on a worker thread while the main looper is pumped. The
 * service waits for the kiosk binding, which only the main looper delivers. The helpers broadcast,
 * response and startedServices read back outcomes from the application shadow and the server's
 * request log.
 */
package com.landeria.student.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.util.Log;

import com.landeria.student.App;
import com.landeria.student.TestHost;
import com.landeria.student.alarm.CommandAlarm;
import com.landeria.student.kiosk.KioskBindService;
import com.landeria.student.mdm.GCMReceiver;
import com.landeria.student.mdm.MDMReceiver;
import com.landeria.student.utils.ErrorLogService;
import com.landeria.student.utils.FileStorage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GCMServiceBindNewTest {
    /**
     * The rule copies the server data, starts the server on loopback, points the app at it and
     * supplies the kiosk binding, all before each test.
     */
    @Rule
    public final TestHost host = new TestHost();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
    }

    /**
     * Runs one push command through GCMServiceBindNew, as the push receiver hands it on: on a
     * worker thread, as an IntentService does, while the main looper delivers the kiosk binding
     * that it waits for.
     */
    private void push(String content) throws Exception {
        final Intent intent = new Intent(app, GCMServiceBindNew.class).putExtra("content", content);
        final GCMServiceBindNew service = Robolectric.buildIntentService(GCMServiceBindNew.class, intent).create().get();
        // A one-slot array lets the anonymous Runnable pass back a throwable, since a captured
        // local must be effectively final.
        final Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // onHandleIntent is called directly rather than through IntentService's own
                    // thread, so the test decides which thread runs it.
                    service.onHandleIntent(intent);
                } catch (Throwable t) {
                    // Catching Throwable also catches AssertionError and other Errors, so no
                    // failure on the worker is lost.
                    failure[0] = t;
                }
            }
        });
        worker.start();
        // waitFor idles the main looper between 20 ms sleeps, and that is what delivers the
        // binding the worker waits for. It fails with an AssertionError after 500 rounds, about 10
        // seconds.
        TestHost.waitFor(() -> !worker.isAlive());
        // The failure is rethrown on the test thread, so the test fails with the worker's cause.
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }

    private boolean broadcast(String action) {
        // getBroadcastIntents keeps every intent the application has sent in this test, so a match
        // may come from an earlier push.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) return true;
        }
        return false;
    }

    /** The server's record of the response to command uuid. */
    private String response(int uuid) throws Exception {
        // The whole request log is URL-decoded before splitting, so encoded bodies read as plain
        // JSON. The closing quote in the match keeps UUID 5 from matching 55.
        for (String line : URLDecoder.decode(host.requests(), "UTF-8").split("\n")) {
            if (line.startsWith("POST /api/response ") && line.contains("\"CommandUUID\":\"" + uuid + "\"")) return line;
        }
        // An empty string makes the callers' contains checks fail rather than throw.
        return "";
    }

    /** The services started so far, by class name, and the last intent of each. */
    private Map<String, Intent> startedServices() {
        Map<String, Intent> started = new HashMap<>();
        Intent intent;
        // getNextStartedService removes each intent it returns, so this both reads and empties the
        // queue, and a later call sees only services started since then. When one class was
        // started several times, only its last intent is kept.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.put(intent.getComponent().getClassName(), intent);
        }
        return started;
    }

    @Test
    public void pushRunsCommandAndAnswersServer() throws Exception {
        Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("content", "{\"requestType\":\"setDeviceName\",\"CommandUUID\":5,\"value\":\"Tablet 09\"}");
        // The receiver is called directly with a RECEIVE intent and must start GCMServiceBindNew,
        // whose started intent is then run by hand.
        new GCMReceiver().onReceive(app, received);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMServiceBindNew.class.getName(), started.getComponent().getClassName());

        // Unlike push, handleIntent runs here on the test thread itself, and this command finishes
        // without the looper being pumped.
        Robolectric.buildIntentService(GCMServiceBindNew.class, started).create().handleIntent();
        assertEquals("Tablet 09", prefs.getString("DEVICENAME", null));
        assertTrue(response(5).contains("\"Status\":\"Acknowledged\""));
    }

    @Test
    public void base64InstallCountIsStoredAndBroadcast() throws Exception {
        // The content is Base64 of the JSON rather than the JSON itself, so the service must
        // accept both forms. NO_WRAP keeps the encoding on one line.
        push(Base64.encodeToString("{\"requestType\":\"setInstallNum\",\"value\":3}".getBytes(), Base64.NO_WRAP));
        assertEquals(3, prefs.getInt("SETINSTALLNUM", 0));
        // Index 0 relies on this being the first broadcast sent in the test.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("SETINSTALLNUM", sent.getAction());
        assertEquals(3, sent.getIntExtra("installNum", 0));
    }

    @Test
    public void longCommandIsFetchedFromServerWhenAdmin() throws Exception {
        push("{\"requestType\":\"getLongCommand\",\"CommandUUID\":1}");
        // Without an active device admin the command is refused with this description, and nothing
        // is fetched or stored.
        assertTrue(response(1).contains("\"ErrorDescription\":\"device admin disabled\""));
        assertFalse(prefs.contains("DEVICENAME"));

        // Making MDMReceiver the active admin lets the fetch go ahead. UUID 1 is then requested
        // from the server, whose data gives the name Tablet 01.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, MDMReceiver.class));
        push("{\"requestType\":\"getLongCommand\",\"CommandUUID\":1}");
        assertTrue(host.requests().contains("GET /api/long_command/1.json"));
        assertEquals("Tablet 01", prefs.getString("DEVICENAME", null));
        // a long command the server can't give is no success
        push("{\"requestType\":\"getLongCommand\",\"CommandUUID\":2}");
        // UUID 2 has no long command file in the server data, so the answer must carry an error
        // status.
        assertTrue(response(2).contains("\"Status\":\"Error\""));
    }

    @Test
    public void reportLogCapturesAndSendsLog() throws Exception {
        // A marker line written before the command, which must turn up in the uploaded log.
        Log.i("ReportLogTest", "chalk-and-slate");
        push("{\"requestType\":\"ReportLog\",\"CommandUUID\":8}");
        // ReportLog only starts ErrorLogService and answers at once. The started intent is kept so
        // that the service can be run by hand below.
        Intent started = startedServices().get(ErrorLogService.class.getName());
        assertTrue(response(8).contains("Start Logging"));

        Robolectric.buildIntentService(ErrorLogService.class, started).create().handleIntent();
        assertTrue(host.requests().contains("POST /api/log "));
        // The upload is form-encoded, and this search is on the raw log, so the colon and space
        // after the tag appear as %3A and +.
        assertTrue(host.requests().contains("ReportLogTest%3A+chalk-and-slate"));
        // The default of true means this passes only if LOGGING was written back as false after
        // the upload.
        assertFalse(prefs.getBoolean("LOGGING", true));
    }

    @Test
    public void wifiProfilesAreAddedAndRemoved() throws Exception {
        // Adds the school network, tries to remove cafe, which was never added, then removes
        // school. Only the middle removal should fail.
        push("{\"requestType\":\"installProfile\",\"CommandUUID\":11,\"extra\":{\"type\":\"wifi\",\"ssid\":\"school\",\"password\":\"secret12\",\"securityType\":\"WPA\"}}");
        push("{\"requestType\":\"removeProfile\",\"CommandUUID\":12,\"extra\":{\"type\":\"wifi\",\"ssid\":\"cafe\"}}");
        push("{\"requestType\":\"removeProfile\",\"CommandUUID\":13,\"extra\":{\"type\":\"wifi\",\"ssid\":\"school\"}}");
        assertTrue(response(11).contains("Acknowledged"));
        assertTrue(response(12).contains("remove policy fail"));
        assertTrue(response(13).contains("Acknowledged"));
    }

    @Test
    public void timedLockSchedulesStartEndAndReminder() throws Exception {
        // Start one hour ahead (3600000 ms). The end is 2400000 ms later, that is 40 minutes.
        long start = System.currentTimeMillis() + 3600000L;
        push("{\"requestType\":\"lockapp\",\"CommandUUID\":20,\"extra\":{\"isMultiple\":true,\"package\":[],\"isTimer\":true,"
                + "\"timestampStart\":" + start + ",\"timestampEnd\":" + (start + 2400000L) + ",\"repeatType\":0}}");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // A timed lock schedules three alarms. Two are then fired by hand: id 2 with title and
        // message posts a notification, and id 1 starts GCMServiceBindNew with an unlockapp
        // command.
        assertEquals(3, alarms.getScheduledAlarms().size());

        new CommandAlarm().onReceive(app, new Intent().putExtra("id", 2).putExtra("title", "Class").putExtra("message", "soon"));
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        // Drains the queue first, so the next call sees only what the id 1 alarm starts.
        startedServices();
        new CommandAlarm().onReceive(app, new Intent().putExtra("id", 1));
        assertTrue(startedServices().get(GCMServiceBindNew.class.getName()).getStringExtra("content").contains("unlockapp"));

        push("{\"requestType\":\"cancel_notification\"}");
        // cancel_notification has no CommandUUID and must leave no alarm scheduled.
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void adhocAppIsDownloadedAndInstalled() throws Exception {
        // The manifesturl points at a file on the test server, and adhoc 1 makes the service fetch
        // the APK from there.
        push("{\"requestType\":\"installapp\",\"CommandUUID\":40,\"extra\":[{\"manifesturl\":\"" + host.url("/files/app.apk") + "\",\"adhoc\":\"1\"}]}");
        assertTrue(response(40).contains("install request delivered"));
        // The download finishes later, so the test waits for a started activity. peek leaves it in
        // the queue for getNextStartedActivity below.
        TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent must carry the APK MIME type and point at a non-empty downloaded
        // file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void teacherMessageIsDialogOnLauncherElseNotification() throws Exception {
        // The message is URL-encoded, where %20 is a space, and must be shown decoded, as the
        // dialog check below shows.
        push("{\"requestType\":\"PushMessage\",\"CommandUUID\":30,\"extra\":{\"title\":\"Maths\",\"message\":\"Open%20page%203\"}}");
        // The launcher has not been marked resumed, so the message must become a notification.
        TestHost.waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).size() == 1);

        // Marks the launcher as resumed, which turns the next message into a dialog instead.
        App.launcherResumed();
        push("{\"requestType\":\"PushMessage\",\"CommandUUID\":31,\"extra\":{\"title\":\"Maths\",\"message\":\"Open%20page%204\"}}");
        TestHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Open page 4", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void classLockToAppsThenUnlock() throws Exception {
        // A multi-app lock with one package must set the isMultiple flag, the whitelist,
        // allowedApp and isLockRunning, and the MULTIPLEAPPINCLASS state, and send MultipleAPP.
        push("{\"requestType\":\"lockapp\",\"CommandUUID\":50,\"extra\":{\"isMultiple\":true,\"package\":[{\"name\":\"com.example.maths\"}]}}");
        assertTrue(prefs.getBoolean("isMultiple", false));
        assertTrue(App.getWhiteLaunchList().contains("com.example.maths"));
        assertTrue(App.allowedApp.contains("com.example.maths") && App.isLockRunning);
        assertEquals("MULTIPLEAPPINCLASS", App.getCurrentState(app));
        assertTrue(broadcast("com.avrio.eschooltab.MultipleAPP"));

        push("{\"requestType\":\"unlockapp\",\"CommandUUID\":51}");
        // unlockapp undoes each of these: the flag goes false, the whitelist is empty, the state
        // is UNLOCKINCLASS, and UnLockAPP is sent.
        assertFalse(prefs.getBoolean("isMultiple", true));
        assertTrue(App.getWhiteLaunchList().isEmpty());
        assertEquals("UNLOCKINCLASS", App.getCurrentState(app));
        assertTrue(broadcast("com.avrio.eschooltab.UnLockAPP"));
        assertTrue(response(51).contains("Acknowledged"));
    }

    @Test
    public void singleLockRefusesAppNotInstalled() throws Exception {
        // A single-app lock naming a package that is not installed is refused, and isSingle stays
        // unset.
        push("{\"requestType\":\"lockapp\",\"CommandUUID\":52,\"extra\":{\"isMultiple\":false,\"package\":\"com.example.none\"}}");
        assertTrue(response(52).contains("no such app"));
        assertFalse(prefs.getBoolean("isSingle", false));
        // a browser is installed, but with nothing to launch
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.sec.android.app.sbrowser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        shadowOf(app.getPackageManager()).installPackage(browser);
        // Only com.sec.android.app.sbrowser is installed, with no launchable activity, and the
        // command names com.android.browser. The answer must still be no such app.
        push("{\"requestType\":\"lockapp\",\"CommandUUID\":56,\"extra\":{\"isMultiple\":false,\"package\":\"com.android.browser\"}}");
        assertTrue(response(56).contains("no such app"));
    }

    @Test
    public void dismissEndsClassAndTellsServer() throws Exception {
        // hasLoggedIn is set first so that the test can see dismiss clear it.
        prefs.edit().putBoolean("hasLoggedIn", true).commit();
        push("{\"requestType\":\"dismiss\",\"CommandUUID\":53}");
        assertTrue(host.requests().contains("\"requestType\":\"studentExit\""));
        assertFalse(prefs.getBoolean("hasLoggedIn", true));
        assertTrue(broadcast("com.avrio.eschooltab.Dismiss"));
    }

    @Test
    public void blackListReplacesCustomList() throws Exception {
        // The black list comes as Base64 of comma-separated package names. These two names must
        // give a stored set of size two.
        String list = Base64.encodeToString("com.example.game,com.example.chat".getBytes(), Base64.NO_WRAP);
        push("{\"requestType\":\"blackList\",\"CommandUUID\":54,\"extra\":{\"black_list\":\"" + list + "\"}}");
        assertEquals(2, prefs.getStringSet("customBlackList", null).size());
        assertTrue(App.getBlackList().contains("com.example.game") && App.getBlackList().contains("com.example.chat"));
        assertTrue(broadcast("com.avrio.schooltab.BLOCKAPP"));
    }

    @Test
    public void kioskThatCannotBeBoundIsAnsweredAsError() throws Exception {
        // Binding to KioskBindService is made to fail, so even an empty black list command must be
        // answered with a service connection error.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, KioskBindService.class));
        push("{\"requestType\":\"blackList\",\"CommandUUID\":55,\"extra\":{\"black_list\":\"\"}}");
        assertTrue(response(55).contains("service connection error"));
    }

    @Test
    public void cloudViewOpensInLauncherThenCloses() throws Exception {
        // UUID 55 is also used in another test. Each test has its own copy of the server data and
        // log, so response finds only this test's line.
        push("{\"requestType\":\"cloudview\",\"CommandUUID\":55,\"extra\":{\"URL\":\"https://class.example/lesson\",\"control\":true}}");
        assertTrue(prefs.getBoolean("isCloudView", false));
        assertEquals("CLOUDVIEW", App.getCurrentState(app));
        // The launcher must be started with the URL and isCloudView extras.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals("https://class.example/lesson", launcher.getStringExtra("URL"));
        assertTrue(launcher.getBooleanExtra("isCloudView", false));

        push("{\"requestType\":\"closecloudview\",\"CommandUUID\":56}");
        assertTrue(broadcast("CLOSECLOUDVIEW"));
        // closecloudview must send CLOSECLOUDVIEW and clear isCloudView.
        assertFalse(prefs.getBoolean("isCloudView", true));
    }

    @Test
    public void deviceInformationReportsBatteryAndStorage() throws Exception {
        // A sticky battery broadcast with level 40 out of scale 50. 40 / 50 × 100 gives 80.0,
        // which the response must report.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 50));
        push("{\"requestType\":\"DeviceInformation\",\"CommandUUID\":57}");
        assertTrue(response(57).contains("\"batteryLevel\":\"80.0\"") && response(57).contains("\"totalSpace\""));
    }

    @Test
    public void cameraPolicyFollowsCommand() throws Exception {
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, MDMReceiver.class));
        // value true disables the camera through the device policy manager, which needs the active
        // admin set above.
        push("{\"requestType\":\"disableCameraPolicy\",\"CommandUUID\":58,\"value\":true}");
        // A null admin asks whether any active admin has disabled the camera.
        assertTrue(dpm.getCameraDisabled(null));
        assertTrue(prefs.getBoolean("hideCamera", false));
        assertTrue(broadcast("com.avrio.eschooltab.HideCamera"));
    }

    @Test
    public void wifiRestartIsAnsweredOnceConnected() throws Exception {
        push("{\"requestType\":\"miracast\",\"CommandUUID\":59,\"value\":0}");
        // After the command, App.connected must be true, and only then does the acknowledgement
        // follow.
        assertTrue(App.connected);
        assertTrue(response(59).contains("Acknowledged"));

        // with no network the worker is freed after its wait, for the next command
        App.connected = false;
        Intent intent = new Intent(app, GCMServiceBindNew.class).putExtra("content", "{\"requestType\":\"miracast\",\"CommandUUID\":62,\"value\":0}");
        GCMServiceBindNew service = Robolectric.buildIntentService(GCMServiceBindNew.class, intent).create().get();
        // Nothing pumps the main looper here, unlike in push. join waits up to 60 s for the
        // service's own wait to end.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        worker.join(60000);
        assertFalse(worker.isAlive());
        // The command that never saw a connection must be answered with an error.
        assertTrue(response(62).contains("\"Status\":\"Error\""));
    }

    @Test
    public void photoForStudentIsDownloadedAndOffered() throws Exception {
        // The photo is fetched from the test server, saved and offered in a notification, and the
        // response must say it was downloaded.
        push("{\"requestType\":\"downloadPhoto\",\"CommandUUID\":60,\"extra\":{\"title\":\"Art\",\"URL\":\"" + host.url("/files/photo.png") + "\"}}");
        assertTrue(response(60).contains("Image Downloaded"));
        // A new FileStorage with the same sub-folder resolves to the folder the service wrote to.
        assertTrue(new FileStorage(app, "downloads").getFileByName("photo.png").length() > 0);
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void infoRefreshStoresSchoolAndReportsDevice() throws Exception {
        // the registration notice comes before any command
        push("registered sccessfully");
        // The notice alone must already send an updateInfo request to the server.
        assertTrue(host.requests().contains("\"requestType\":\"updateInfo\""));
        // updateInfo stores the value as SCHOOLNAME and sends SetSchoolName and DeviceConfig.
        push("{\"requestType\":\"updateInfo\",\"CommandUUID\":61,\"value\":\"North School\"}");
        assertEquals("North School", prefs.getString("SCHOOLNAME", null));
        assertTrue(host.requests().contains("\"requestType\":\"updateInfo\""));
        assertTrue(broadcast("com.avrio.eschooltab.SetSchoolName") && broadcast("com.avrio.eschooltab.DeviceConfig"));
        assertTrue(response(61).contains("Acknowledged"));
    }

    @Test
    public void textMessageIsNotified() throws Exception {
        // A message command must post exactly one notification and be acknowledged.
        push("{\"requestType\":\"message\",\"CommandUUID\":62,\"extra\":{\"content\":\"Bring your book\"}}");
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertTrue(response(62).contains("Acknowledged"));
    }

    @Test
    public void screenLocksOnlyWithDeviceAdmin() throws Exception {
        // lockscreen, like getLongCommand, needs the active device admin. It is refused first,
        // then acknowledged once MDMReceiver is admin.
        push("{\"requestType\":\"lockscreen\",\"CommandUUID\":63}");
        assertTrue(response(63).contains("device admin disabled"));
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(new ComponentName(app, MDMReceiver.class));
        push("{\"requestType\":\"lockscreen\",\"CommandUUID\":64}");
        assertTrue(response(64).contains("Acknowledged"));
    }

    @Test
    public void uninstallOfMissingAppIsRefused() throws Exception {
        // Uninstalling a package that is not installed must be answered no such app.
        push("{\"requestType\":\"uninstallapp\",\"CommandUUID\":65,\"extra\":{\"package\":\"com.example.none\"}}");
        assertTrue(response(65).contains("no such app"));
    }

    @Test
    public void policyProfileBlocksStoreAndSettings() throws Exception {
        // Each policy name sets a flag, black-lists a package and sends a broadcast:
        // disableInstallAppPolicy covers the store and disableSettingsPolicy covers settings. The
        // profile_id is added to PROFILE_LIST.
        push("{\"requestType\":\"installProfile\",\"CommandUUID\":66,\"profile_id\":\"p1\",\"extra\":{\"type\":\"policy\","
                + "\"policies\":[\"disableInstallAppPolicy\",\"disableSettingsPolicy\"]}}");
        assertTrue(prefs.getBoolean("isInstallDisable", false) && prefs.getBoolean("isSettingsDisable", false));
        assertTrue(App.getBlackList().contains("com.android.vending") && App.getBlackList().contains("com.android.settings"));
        assertTrue(broadcast("com.avrio.eschooltab.HideGooglePlay") && broadcast("com.avrio.eschooltab.HideSettings"));
        assertTrue(prefs.getStringSet("PROFILE_LIST", null).contains("p1"));
        assertTrue(response(66).contains("Acknowledged"));
        // a second profile is kept on disk too, for the next start
        push("{\"requestType\":\"installProfile\",\"CommandUUID\":67,\"profile_id\":\"p2\",\"extra\":{\"type\":\"policy\",\"policies\":[]}}");
        // Reads the preferences XML on disk to show that the saved set includes p2. Each set
        // member is written as the text of its own element, hence >p2<.
        assertTrue(new String(Files.readAllBytes(new File(app.getDataDir(), "shared_prefs/ESCHOOLTAB.xml").toPath())).contains(">p2<"));
    }

    @Test
    public void byodFlagIsStoredAndBroadcast() throws Exception {
        // The flag is the string 1, and it must be stored as isBYOD true and followed by the
        // SetByod broadcast.
        push("{\"requestType\":\"setBYOD\",\"CommandUUID\":67,\"flag\":\"1\"}");
        assertTrue(prefs.getBoolean("isBYOD", false));
        assertTrue(broadcast("com.avrio.eschooltab.SetByod"));
    }
}
