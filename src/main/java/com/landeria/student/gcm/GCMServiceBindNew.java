/*
 * Receives push messages for a managed student tablet, turns each into a JSON command, carries it
 * out and posts a status reply for that command to the management server. onHandleIntent runs once
 * per message on the IntentService worker thread: on first use it binds to KioskBindService and
 * connects a location client, then decodes the payload as plain or Base64 JSON, may swap it for a
 * long command fetched by id, and dispatches on requestType. The command in jsonObj and its
 * commandUUID are shared fields, so the helpers read their arguments from them, and those that
 * reply do so through response() for the command being handled. Lock-type helpers write mode flags
 * to the ESCHOOLTAB preferences and wait up to five seconds for the kiosk binding. They then stop
 * the kiosk lock, launch the target activity and restart the lock with the new allowed apps.
 * Location results, dialogs and launcher reloads run on the main thread through callbacks and the
 * handler.
 */
package com.landeria.student.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.TaskStackBuilder;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.StaticPackageList;
import com.landeria.student.alarm.CommandAlarm;
import com.landeria.student.kiosk.BlockNotificationBarService;
import com.landeria.student.kiosk.KioskBindService;
import com.landeria.student.mdm.InstallAppManager;
import com.landeria.student.mdm.MDMFunctions;
import com.landeria.student.mdm.MDMReceiver;
import com.landeria.student.mdm.ProfileListHelper;
import com.landeria.student.mdm.TimerObject;
import com.landeria.student.mdm.WelcomeActivity;
import com.landeria.student.mdm.WifiConfigurator;
import com.landeria.student.students.DownloadDialog;
import com.landeria.student.students.LauncherSwipeActivity;
import com.landeria.student.students.MessageActivity;
import com.landeria.student.students.StreamVideoActivity;
import com.landeria.student.students.WaitForClassActivity;
import com.landeria.student.utils.CommonUtils;
import com.landeria.student.utils.DownloadFileTask;
import com.landeria.student.utils.ErrorLogService;
import com.landeria.student.utils.FileStorage;
import com.landeria.student.utils.TimerHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each push arrives as an intent queued to onHandleIntent. The location connection and listener
 * callbacks and the download-task callback are on the same object, so they write the same
 * preferences and reply with the same commandUUID.
 */
public class GCMServiceBindNew extends IntentService implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, DownloadFileTask.OnTaskFinishListener {

    /**
     * Status values written into the Status field of every reply that response() builds.
     */
    private final static String ACKNOWLEDGED = "Acknowledged";
    private final static String ERROR = "Error";

    /**
     * Flags for downloadFile: IMAGE_FILE also asks the media scanner to index the saved file, and
     * OTHER_FILE adds no extra step.
     */
    private static final int IMAGE_FILE = 0;
    private static final int OTHER_FILE = 1;

    /**
     * Fetched again for each intent and used to check that MDMReceiver is an active device admin
     * before the lock, wipe and passcode commands.
     */
    private DevicePolicyManager mDPM;
    /**
     * The command being handled. It is a field rather than a local because blackList, wipe,
     * installApp, uninstallApp, lockApp, cloudView and updateInfo read their arguments from it. It
     * keeps its value between the intents of one service life.
     */
    private JSONObject jsonObj;

    /**
     * action is not read in this class. requestType picks the branch in onHandleIntent and may be
     * replaced by the requestType of a fetched long command.
     */
    private String action, requestType;
    /**
     * Both point at the ESCHOOLTAB preferences and are refreshed on every intent. Several helpers
     * open a fresh editor on the same file instead of using this one.
     */
    private SharedPreferences prefs;
    // set on the main thread when the binding arrives; commands wait for it 5 s at most
    private volatile KioskBindService kService;
    /**
     * isBound tracks the kiosk binding so that onDestroy unbinds only a live connection.
     * locationServiceConnected is not set anywhere in this class.
     */
    private boolean isBound, locationServiceConnected;
    /**
     * Id sent back in every reply, or 0 when the command's CommandUUID is missing or JSON null.
     * Helpers read it from here, and the single worker thread of an IntentService finishes one
     * intent before the next one overwrites it.
     */
    private int commandUUID;
    private SharedPreferences.Editor editor;
    /**
     * Cast from getApplication on each intent. Its launcher reference decides which context shows
     * dialogs.
     */
    private App myApp;

    /**
     * Latest intent handed to onHandleIntent; it is only stored.
     */
    private Intent intent;

    /**
     * Built and connected once per service life. onConnected then reads the last known location
     * and asks for one fresh fix.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Rebuilt on each intent with low-power priority and a 500 ms interval. startLocationUpdates
     * passes whichever request is current to the fused provider.
     */
    private LocationRequest locationRequest;

    /**
     * Created on the first intent only; onDestroy unbinds it and sets it back to null.
     */
    private ServiceConnection sConnection;

    /**
     * Read from the intent's origin extra with a default of gcm, and echoed in the origin field of
     * each reply.
     */
    private String origin; // where the command sent from

    /**
     * Resolves download targets under the downloads folder. It is created in onCreate, which runs
     * before any intent is handled.
     */
    FileStorage fileStorage;

    /**
     * True when the intent carries an Extra key. It is only logged and does not change decoding.
     */
    private boolean isPushy = false;

    /**
     * Copied from the command's IsSchedule key when that key is present. While it is non-null,
     * response() adds it to every reply.
     */
    String isSchedule = null;

    /**
     * The name passed to the superclass names the worker thread that runs onHandleIntent.
     */
    public GCMServiceBindNew() {
        super("GCMServiceBind");

    }

    /**
     * The service object is constructed on the main thread, so this handler is tied to the main
     * looper. Runnables posted to it can safely show dialogs and reload the launcher, which the
     * worker thread must not touch.
     */
    private Handler handler = new Handler();

    /**
     * Builds the connection whose callbacks set kService on the main thread. Helpers that need the
     * service poll kService from the worker thread, 50 times at 100 ms intervals.
     */
    private void createServiceConnection() {
        sConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("KioskBindService", "bound from GCMServiceBind");
                isBound = true;
                kService = ((KioskBindService.KioskBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                isBound = false;
                Log.d("KioskBindService", "unbound from GCMServiceBind");
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("GCMServiceBind", "GCM handling onCreate");
        // Created here rather than per intent because onCreate runs once, before the first
        // onHandleIntent.
        fileStorage = new FileStorage(this, "downloads");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        System.gc();
        // one binding and one location client serve all the intents of this service's life
        if (sConnection == null) {
            // Binding is asynchronous. bindService returns at once and onServiceConnected fires
            // later on the main thread, which is why the helpers wait for kService instead of
            // using it straight away.
            isBound = false;
            Intent bindIntent = new Intent(this, KioskBindService.class);
            createServiceConnection();
            bindService(bindIntent, sConnection, Context.BIND_AUTO_CREATE);
        }

        myApp = ((App) getApplication());

        origin = intent.getExtras().getString("origin", "gcm");

        // google play services for getting location
        if (mGoogleApiClient == null) {
            // connect returns at once. When the connection completes, onConnected starts the
            // location read.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }

        this.intent = intent;
        // Rebuilt for every intent even though the client connects only once; startLocationUpdates
        // uses the request current at connection time.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        locationRequest.setInterval(500);
        locationRequest.setFastestInterval(500);

        String content = null;
        mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Refreshed per intent. The branches below, and updateInfo, cloudView, closecloudView and
        // dismiss, write through this editor.
        prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        editor = prefs.edit();

        Log.d("new gcm", intent.getExtras().toString());
        Log.d("new gcm", "messageType: " + messageType);
        Log.d("new gcm", "extra.isEmpty(): " + extras.isEmpty());

        if (intent.getExtras().containsKey("Extra")) {
            Log.d("new gcm", intent.getExtras().getString("Extra"));
            isPushy = true;
        } else {
            isPushy = false;
        }

        // Intents with no extras carry no command and end here without a reply.
        if (!extras.isEmpty()) {
            content = intent.getExtras().getString("content");
            if (content == null) {
                content = "";
            }
            if (App.DEBUG) {
                App.sendNoti("HKTE", content, this);
            }
            byte[] decodedByte = null;

            // This notice is matched against the raw content before any JSON is parsed. updateInfo
            // therefore sees jsonObj as an earlier intent of this service life left it, or null on
            // the first intent.
            if (content.equals("registered sccessfully")) {
                try {
                    updateInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // the command is either plain JSON or Base64-encoded JSON
            try {
                // Example: content {"requestType":"lockscreen"} parses at once, decodedByte stays
                // null and content is kept. Text that is not JSON is Base64-decoded, and content
                // is cleared so the decoded bytes replace it below. If decoding also fails, the
                // original text stays, the second parse throws, and the intent ends without a
                // reply.
                jsonObj = new JSONObject(content);
                content = jsonObj.toString();
            } catch (Exception e) {
                try {
                    decodedByte = Base64.decode(content, Base64.DEFAULT);
                    Log.d("mdmd", content);
                    content = null;
                } catch (Exception e1) {
                }
            }

            // Runs only when Base64 decoding succeeded. The bytes are read as UTF-8 and become the
            // content parsed below.
            try {
                if (decodedByte != null)
                    content = new String(decodedByte, "UTF-8");
                if (App.DEBUG)
                    App.sendNoti("eschooltab", content, this);
                Log.d("mdmd", content);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // From here on, any JSONException ends the command with no further reply. Examples are
            // a missing requestType or a field that a branch requires. Replies a branch has
            // already sent still stand.
            if (content != null) {
                try {
                    jsonObj = new JSONObject(content);

                    CommonUtils.LogI("in GCM Service", "is pushy " + isPushy);

                    CommonUtils.LogI("in GCM Service", "JOSN: " + jsonObj.toString());

                    if (jsonObj.has("IsSchedule")) {
                        isSchedule = jsonObj.getString("IsSchedule");
                    }

                    // requestType is required. The chain below compares it with exact,
                    // case-sensitive strings, and unknown values match no branch and get no reply.
                    requestType = jsonObj.getString("requestType");

                    if (!jsonObj.isNull("CommandUUID")) {
                        commandUUID = jsonObj.getInt("CommandUUID");
                    } else {
                        commandUUID = 0;
                    }

                    // A long command is a stub whose CommandUUID names a full command stored on
                    // the server. Example: CommandUUID 42 fetches the MDM domain plus
                    // /api/long_command/42.json. The reply for the stub goes out with the stub's
                    // id, and only then are requestType and commandUUID replaced by the fetched
                    // command's. An empty fetch makes the re-read of requestType throw, so only
                    // the error reply is sent. Without admin rights the stub stays in jsonObj and
                    // matches no branch.
                    if (requestType.equals("getLongCommand")) {
                        boolean isAdmin = mDPM.isAdminActive(new ComponentName(this, MDMReceiver.class));
                        if (isAdmin) {
                            jsonObj = getLongCommand(jsonObj);
                            if (jsonObj.length() > 0) {
                                response(commandUUID, ACKNOWLEDGED, 0, "no_error");
                            } else {
                                response(commandUUID, ERROR, 0, "long command not fetched");
                            }
                        } else {
                            response(commandUUID, ERROR, 0, "device admin disabled");
                        }
                        requestType = jsonObj.getString("requestType");

                        if (!jsonObj.isNull("CommandUUID")) {
                            commandUUID = jsonObj.getInt("CommandUUID");
                        } else {
                            commandUUID = 0;
                        }
                    }

                    // Lock, wipe and passcode commands need MDMReceiver to be an active device
                    // admin. Otherwise only an error reply is sent.
                    if (requestType.equals("lockscreen")) { // Lock Screen

                        boolean isAdmin = mDPM.isAdminActive(new ComponentName(this, MDMReceiver.class));
                        if (isAdmin) {
                            MDMFunctions.lockScreen(mDPM);
                            response(commandUUID, ACKNOWLEDGED, 0, "no_error");
                        } else {
                            response(commandUUID, ERROR, 0, "device admin disabled");
                        }

                    } else if (requestType.equals("aliasWrong")) {
                        // Marks registration as failed and reopens WelcomeActivity with the
                        // aliasWrong extra. No reply is sent for this command.
                        editor.putBoolean("aliasWrong", true);
                        editor.putBoolean("waitingReg", false);
                        editor.putBoolean("byCommand", true);
                        editor.putBoolean("REG_DONE", false);
                        editor.commit();

                        Intent reg = new Intent(this, WelcomeActivity.class);
                        reg.putExtra("aliasWrong", true);
                        reg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(reg);

                    } else if (requestType.equals("cancel_notification")) { // cancel timer alarms

                        // Cancels the three timer alarms that lockApp schedules. No reply is sent.
                        resetTimer();

                    } else if (requestType.equals("blackList")) { // black list
                        blackList();

                    } else if (requestType.equals("wipe")) { // wipe device
                        wipe();

                    } else if (requestType.equals("clearPasscode")) { // clear passcode
                        clearPasscode();

                    } else if (requestType.equals("installapp")) { // install app.
                        installApp();

                    } else if (requestType.equals("new_blackscreen")) { // new command: black screen

                    } else if (requestType.equals("uninstallapp")) { // uninstall app
                        uninstallApp();

                    } else if (requestType.equals("lockapp")) { // class lock.
                        lockApp(false, null);

                    } else if (requestType.equals("unlockapp")) { // unlock app
                        boolean isTimer = false;
                        if (jsonObj.has("extra")) {
                            JSONObject extraObj = jsonObj.getJSONObject("extra");
                            if (extraObj.has("isTimer")) {
                                isTimer = extraObj.getBoolean("isTimer");
                            }
                        }
                        unlockApp(isTimer);

                    } else if (requestType.equals("cloudview")) { // cloudview
                        // URL is required. A download query flag starts an app download, default=1
                        // turns the command into a single-app lock on a browser, and any other URL
                        // goes to cloudView. Both checks are plain substring tests on the whole
                        // URL.
                        JSONObject extraObj = jsonObj.getJSONObject("extra");
                        String url = extraObj.getString("URL");

                        CommonUtils.LogI("browser", "browser extraObj: " + extraObj.toString());

                        if (url.contains("dowaloadApk=1")) {
                            InstallAppManager.downloadApp(url, "app", getApplicationContext());
                        }

                        if (url.contains("default=1")) {
                            // Example: browsers A (not default) and B (default) resolve the probe
                            // intent. browserName takes A, then B, and the loop stops at B. With
                            // no entry flagged default the loop ends on the last entry, and with
                            // no match at all a fixed package name is used.
                            PackageManager pm = getPackageManager();
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse("http://www.google.com"));
                            List<ResolveInfo> activities = pm.queryIntentActivities(browserIntent, 0);
                            String browserName = "";
                            CommonUtils.LogI("browser", "browser Number: " + activities.size());
                            if(activities.size() > 0) {

                                for (ResolveInfo resolveInfo : activities) {
                                    browserName = resolveInfo.activityInfo.packageName;
                                    if (resolveInfo.isDefault) {
                                        browserName = resolveInfo.activityInfo.packageName;
                                        break;
                                    }

                                    CommonUtils.LogI("browser", "browserName: " + browserName);
                                }
                            }else{
                                browserName = "com.google.android.browser";
                            }

                            //modify url to lock single app
                            Log.d("LEO", url);
                            // singleAppLock reads package and url from this object. The browser
                            // therefore opens the URL and becomes the only app the kiosk lock
                            // allows.
                            extraObj.put("package", browserName);
                            extraObj.put("url", url);
                            singleAppLock(extraObj);

                        } else {
                            cloudView();
                        }
                    } else if (requestType.equals("register_success")) { // reg sussess
                        // Confirms registration and shows a welcome notification before
                        // acknowledging.
                        editor.putBoolean("REG_DONE", true);
                        editor.commit();
                        App.sendNoti("HKTE", "Welcome!", this);
                        response(commandUUID, ACKNOWLEDGED, 0, "no error");
                    } else if (requestType.equals("message")) {
                        JSONObject extraObj = jsonObj.getJSONObject("extra");
                        App.sendNoti("HKTE", extraObj.getString("content"), this);
                        response(commandUUID, ACKNOWLEDGED, 0, "no error");
                    } else if (requestType.equals("updateInfo")) {
                        // updateInfo sends its own acknowledgement. The registration-pending flags
                        // are removed after it returns.
                        updateInfo();
                        editor.remove("aliasWrong");
                        editor.remove("waitingReg");
                        editor.commit();
                    } else if (requestType.equals("get_location")) {

                    } else if (requestType.equals("dismiss")) {
                        dismiss();
                    } else if (requestType.equals("app_list")) {

                    } else if (requestType.equals("disableCameraPolicy")) {
                        // value is required. It is stored as hideCamera, and the matching hide or
                        // show broadcast is sent before acknowledging. Unlike disableCamera, this
                        // branch does not change App's blacklist or wait for the kiosk binding.
                        boolean value = jsonObj.getBoolean("value");
                        MDMFunctions.disableCamera(mDPM, value, this);
                        editor.putBoolean("hideCamera", value);
                        editor.putBoolean("byCommand", true);
                        editor.commit();
                        if (value) {
                            sendBroadcast(new Intent("com.avrio.eschooltab.HideCamera"));
                        } else {
                            sendBroadcast(new Intent("com.avrio.eschooltab.ShowCamera"));
                        }
                        response(commandUUID, ACKNOWLEDGED, 0, "no error");
                    } else if (requestType.equals("hideCameraIcon")) { // hide camera lock/ unlock

                    } else if (requestType.equals("disableInstallAppPolicy")) { // disable google play

                    } else if (requestType.equals("disableSettingsPolicy")) { // disable setting

                    } else if (requestType.equals("hidePlayStoreAppIcon")) { // hide google play

                    } else if (requestType.equals("schoolname")) {
                        // Stores the name without a reply. registeredalready below does the same
                        // and also marks registration done.
                        String schoolname = jsonObj.getString("value");
                        editor.putString("SCHOOLNAME", schoolname);
                        editor.commit();
                    } else if (requestType.equals("registeredalready")) {
                        String schoolname = jsonObj.getString("value");
                        // A value of error, compared ignoring case, means the alias was rejected:
                        // the registration flags are reset and WelcomeActivity is reopened. Any
                        // other value is taken as the school name, registration is marked done,
                        // and updateInfo sends the acknowledgement.
                        if (schoolname.equalsIgnoreCase("error")) {
                            editor.putBoolean("REG_DONE", false);
                            editor.putBoolean("aliasWrong", true);
                            editor.putBoolean("waitingReg", false);
                            editor.putBoolean("byCommand", true);
                            editor.commit();

                            Intent reg = new Intent(this, WelcomeActivity.class);
                            reg.putExtra("aliasWrong", true);
                            reg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(reg);
                        } else {
                            editor.putString("SCHOOLNAME", schoolname);
                            editor.putBoolean("REG_DONE", true);
                            editor.putBoolean("aliasWrong", false);
                            editor.commit();
                            updateInfo();
                        }
                    } else if (requestType.equals("setBYOD")) { // byod
                        // Only the string 1 enables BYOD. Any other flag value, such as 0 or true,
                        // stores false.
                        String value = jsonObj.getString("flag");
                        boolean isBYOD = value.equals("1");
                        editor.putBoolean("isBYOD", isBYOD);
                        editor.commit();
                        sendBroadcast(new Intent("com.avrio.eschooltab.SetByod"));
                        response(commandUUID, ACKNOWLEDGED, 0, "no error");

                    } else if (requestType.equals("setWallpaper")) { // wallpaper

                    } else if (requestType.equals("setSchoolLogo")) { // school logo url

                    } else if (requestType.equals("setDeviceName")) { // set device name
                        Log.d("bendebug", "SET DEVICE NAME");
                        String devicename = jsonObj.getString("value");
                        CommonUtils.LogI("", "setDeviceName: " + devicename);
                        editor.putString("DEVICENAME", devicename);
                        editor.commit();
                        sendBroadcast(new Intent("com.avrio.eschooltab.SetDeviceName"));
                        response(commandUUID, ACKNOWLEDGED, 0, "no error");
                    } else if (requestType.equals("setWifi")) { // set wifi
                        // Adds the network without a reply. The installProfile wifi branch below
                        // does the same but reports whether addNetwork succeeded.
                        String ssid = jsonObj.getString("SSID");
                        String pwd = jsonObj.getString("Password");
                        String secuType = jsonObj.getString("securityType");

                        WifiConfigurator wifiConfigurator = WifiConfigurator.getInstance(this);
                        wifiConfigurator.addNetwork(ssid, pwd, secuType);
                    } else if (requestType.equals("installProfile")) {

                        JSONObject extraObj = jsonObj.getJSONObject("extra");

                        // The profile id is recorded before the profile is applied, so it stays
                        // listed even when applying fails.
                        if (jsonObj.has("profile_id")) {
                            String pId = jsonObj.getString("profile_id");
                            ProfileListHelper.addToProfileList(this, pId);
                        }

                        // wifi profile json
                        if (extraObj.getString("type").equals("wifi")) {
                            // ssid, password and securityType are all required. A missing one
                            // throws, and no reply is sent.
                            String ssid = extraObj.getString("ssid");

                            String pwd = extraObj.getString("password");

                            String secuType = extraObj.getString("securityType");

                            WifiConfigurator wifiConfigurator = WifiConfigurator.getInstance(this);
                            boolean suc = wifiConfigurator.addNetwork(ssid, pwd, secuType);

                            if (suc) {
                                response(commandUUID, ACKNOWLEDGED, 0, "no error");
                            } else {
                                response(commandUUID, ERROR, 0, "add wifi policy fail");
                            }

                        }

                        // policy profile json
                        else if (extraObj.getString("type").equals("policy")) {
                            // Each policy name in the array switches its restriction on. The local
                            // flags only carry the value passed to each helper, and
                            // disableGameCenter is set but not applied. Example:
                            // ["hideCameraIcon","disableNotibar"] hides the camera and starts the
                            // notification-bar blocker. disableCamera sends its own
                            // acknowledgement, so a list that names hideCameraIcon yields two
                            // replies with this commandUUID.
                            boolean disInstallApp = false;
                            boolean hideCamera = false;
                            boolean disableSettings = false;
                            boolean isDisableNotiBar = false;
                            boolean disableGameCenter = false;

                            JSONArray arr = extraObj.getJSONArray("policies");

                            ArrayList<String> arrList = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                arrList.add(arr.getString(i));
                            }

                            if (arrList.contains("disableInstallAppPolicy")) {
                                disInstallApp = true;
                                disableInstallApp(disInstallApp);
                            }

                            if (arrList.contains("hideCameraIcon")) {
                                hideCamera = true;
                                disableCamera(hideCamera);
                            }

                            if (arrList.contains("disableSettingsPolicy")) {
                                disableSettings = true;
                                disableSettings(disableSettings);
                            }

                            // respSuc turns false only when disableNotiBar reports that overlay
                            // permission is missing. That case replies ERROR with error code 1.
                            boolean respSuc = true;

                            if (arrList.contains("disableNotibar")) {
                                isDisableNotiBar = true;
                                if (!disableNotiBar(isDisableNotiBar)) {
                                    respSuc = false;
                                }

                            }

                            if (arrList.contains("disableGameCenter")) {
                                disableGameCenter = true;
                            }

                            // noPolicy lifts the install, camera, settings and notification-bar
                            // restrictions after any named ones were applied, so it wins when it
                            // is listed with them.
                            if (arrList.contains("noPolicy")) {
                                disInstallApp = false;
                                disableInstallApp(disInstallApp);
                                hideCamera = false;
                                disableCamera(hideCamera);
                                disableSettings = false;
                                disableSettings(disableSettings);
                                isDisableNotiBar = false;
                                if (!disableNotiBar(isDisableNotiBar)) {
                                    respSuc = false;
                                }

                            }

                            if (respSuc) {
                                response(commandUUID, ACKNOWLEDGED, 0, "no error");
                            } else {
                                response(commandUUID, ERROR, 1, "no permission to block notification");
                            }

                        }

                    } else if (requestType.equals("removeProfile")) {
                        JSONObject extraObj = jsonObj.getJSONObject("extra");
                        if (jsonObj.has("profile_id")) {
                            String pId = jsonObj.getString("profile_id");
                            ProfileListHelper.removeFromProfileList(this, pId);
                        }
                        // wifi profilejson
                        if (extraObj.getString("type").equals("wifi")) {
                            String ssid = extraObj.getString("ssid");
                            WifiConfigurator wifiConfigurator = WifiConfigurator.getInstance(this);
                            boolean suc = wifiConfigurator.removeNetwork(ssid);
                            if (suc) {
                                response(commandUUID, ACKNOWLEDGED, 0, "no error");
                            } else {
                                response(commandUUID, ERROR, 0, "remove policy fail");
                            }
                        }

                        // policyprofile json
                        else if (extraObj.getString("type").equals("policy")) {
                            // Mirror of installProfile: each named policy is switched off, while
                            // noPolicy here switches all four restrictions on.
                            boolean disInstallApp = false;
                            boolean hideCamera = false;
                            boolean disableSettings = false;
                            boolean isDisableNotiBar = false;
                            boolean disableGameCenter = false;

                            JSONArray arr = extraObj.getJSONArray("policies");

                            ArrayList<String> arrList = new ArrayList<>();
                            for (int i = 0; i < arr.length(); i++) {
                                arrList.add(arr.getString(i));
                            }

                            if (arrList.contains("disableInstallAppPolicy")) {
                                disInstallApp = false;
                                disableInstallApp(disInstallApp);
                            }

                            if (arrList.contains("hideCameraIcon")) {
                                hideCamera = false;
                                disableCamera(hideCamera);
                            }

                            if (arrList.contains("disableSettingsPolicy")) {
                                disableSettings = false;
                                disableSettings(disableSettings);
                            }

                            boolean respSuc = true;

                            if (arrList.contains("disableNotibar")) {
                                isDisableNotiBar = false;
                                if (!disableNotiBar(isDisableNotiBar)) {
                                    respSuc = false;
                                }
                            }

                            if (arrList.contains("disableGameCenter")) {
                                disableGameCenter = false;
                            }

                            if (arrList.contains("noPolicy")) {
                                disInstallApp = true;
                                disableInstallApp(disInstallApp);
                                hideCamera = true;
                                disableCamera(hideCamera);
                                disableSettings = true;
                                disableSettings(disableSettings);
                                isDisableNotiBar = true;
                                if (!disableNotiBar(isDisableNotiBar)) {
                                    respSuc = false;
                                }
                            }

                            if (respSuc) {
                                response(commandUUID, ACKNOWLEDGED, 0, "no error");
                            } else {
                                response(commandUUID, ERROR, 1, "no permission to block notification");
                            }
                        }
                    } else if (requestType.equals("closecloudview")) { // close cloudview
                        closecloudView();
                    } else if (requestType.equals("setInstallNum")) {
                        // Stored under SETINSTALLNUM, then broadcast with action SETINSTALLNUM and
                        // the number as the installNum extra.
                        int installNum = jsonObj.getInt("value");
                        getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE).edit().putInt("SETINSTALLNUM", installNum).commit();
                        Log.d("GCMBindService", "installNum " + installNum);

                        Intent installintent = new Intent();
                        installintent.putExtra("installNum", installNum);
                        installintent.setAction("SETINSTALLNUM");
                        sendBroadcast(installintent);
                        response(commandUUID, ACKNOWLEDGED, 0, "no error");
                    } else if (requestType.equals("PushMessage")) {
                        JSONObject extraObj = jsonObj.getJSONObject("extra");

                        // getTopActivity is used only for this log line.
                        Log.d("GCM bind topact", "1. " + getTopActivity());

                        try {
                            String title = extraObj.getString("title");
                            if (title == null) {
                                title = "";
                            }

                            // Title and message arrive URL-encoded, so Hello%20class and
                            // Hello+class both decode to Hello class. A missing message or an
                            // invalid escape throws and is replied as bad message.
                            title = URLDecoder.decode(title, "UTF-8");
                            final String msg = URLDecoder.decode(extraObj.getString("message"), "UTF-8");

                            final String msgTitle = title;

                            // The dialog or notification is posted to the main thread. The
                            // acknowledgement below is sent before it runs, so it reports
                            // delivery, not display.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Context context;
                                    if (myApp.getLaucher() != null) {
                                        context = myApp.getLaucher();
                                    } else {
                                        context = getApplicationContext();
                                    }

                                    editor.putBoolean("messageShow", true);
                                    editor.commit();
                                    // A visible launcher gets an in-app dialog with an empty click
                                    // handler. Otherwise a notification opens MessageActivity with
                                    // the title and message.
                                    if (App.isLauncherVisible()) {
                                        App.showAlertDialog(getApplicationContext(), msgTitle, msg, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        }, null);
                                    } else {
                                        Intent msgIntent = new Intent(getApplicationContext(), MessageActivity.class);
                                        msgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        msgIntent.putExtra("TITLE", msgTitle);
                                        msgIntent.putExtra("MESSAGE", msg);
                                        App.sendNotificationCompact(msgTitle, msg, getApplicationContext(), createPendingIntent(msgIntent),false,0);
                                    }
                                }
                            });
                            response(commandUUID, ACKNOWLEDGED, 0, "no error");
                        } catch (Exception e) {
                            e.printStackTrace();
                            response(commandUUID, ERROR, 0, "bad message");
                        }
                    } else if (requestType.equals("DeviceInformation")) {
                        // Sizes and battery level are collected best effort. If any step throws,
                        // the map keeps what was already filled and the reply still says
                        // Acknowledged.
                        HashMap info = new HashMap();
                        try {
                            File f = Environment.getExternalStorageDirectory();
                            StatFs stat = new StatFs(f.getAbsolutePath());
                            long blockSize = stat.getBlockSize();
                            long freeBlocks = stat.getFreeBlocks();
                            long totalBlocks = stat.getBlockCount();

                            String totalSpace = Formatter.formatFileSize(getApplicationContext(), (totalBlocks * blockSize));
                            String totalAvaSpace = Formatter.formatFileSize(getApplicationContext(), (freeBlocks * blockSize));

                            // From API 18 the sizes are replaced by whole gibibytes, truncated:
                            // 32,000,000,000 bytes gives 29. Older versions keep the formatted
                            // text from Formatter, so the unit differs by platform level.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                totalSpace = (stat.getTotalBytes() / 1024 / 1024 / 1024) + "";
                                totalAvaSpace = (stat.getAvailableBytes() / 1024 / 1024 / 1024) + "";
                            }

                            // Registering a null receiver for the sticky battery broadcast returns
                            // its last intent without registering anything.
                            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                            Intent batteryStatus = getApplicationContext().registerReceiver(null, ifilter);

                            int level = batteryStatus.getIntExtra("level", -1);
                            int scale = batteryStatus.getIntExtra("scale", -1);

                            // Example: level 45 on a scale of 50 gives 90.0, which is sent as the
                            // text 90.0.
                            float batteryLevel = (level * 100) / (float) scale;

                            info.put("batteryLevel", (double) batteryLevel + "");
                            info.put("totalSpace", totalSpace);
                            info.put("totalAvaSpace", totalAvaSpace);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        response(commandUUID, ACKNOWLEDGED, 0, "no error", info);
                    } else if (requestType.equals("InstallAPK")) {
                        // Opens the package installer for the APK at download/app.apk under
                        // external storage. The reply is sent once the activity has been started.
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/download/app.apk")),
                                "application/vnd.android.package-archive");
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(installIntent);

                        response(commandUUID, ACKNOWLEDGED, 0, "no error");
                    } else if (requestType.equals("ReportLog")) {
                        Intent errorLogServive = new Intent(this, ErrorLogService.class);
                        // The LOGGING preference decides whether ErrorLogService is started. Both
                        // outcomes are acknowledged and differ only in the description.
                        if (!prefs.getBoolean("LOGGING", false)) {
                            startService(errorLogServive);
                            response(commandUUID, ACKNOWLEDGED, 0, "Start Logging");
                        } else {
                            response(commandUUID, ACKNOWLEDGED, 0, "Already Logging");
                        }
                    } else if (requestType.equals("downloadFile")) {
                        JSONObject extraObj = jsonObj.getJSONObject("extra");
                        String title, message, url;
                        // body is the fixed notification text used when the launcher is hidden.
                        // The reply says File Downloaded as soon as the dialog or notification is
                        // shown, before any download is done here.
                        String body = "1 file required to download";

                        try {
                            title = extraObj.getString("title");
                            if (title == null) {
                                title = "";
                            }

                            url = extraObj.getString("URL");

                            title = URLDecoder.decode(title, "UTF-8");
                            message = URLDecoder.decode(extraObj.getString("message"), "UTF-8");

                            Intent i = new Intent(getApplicationContext(), DownloadDialog.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("TITLE", title);
                            i.putExtra("MESSAGE", message);
                            i.putExtra("URL", url);

                            if (App.isLauncherVisible()) {
                                startActivity(i);
                                System.out.println("start download file dialog");
                            } else {
                                App.sendNotificationCompact("HKTE", body, getApplicationContext(), createPendingIntent(i), false, 0);
                                System.out.println("noti download file");
                            }

                            response(commandUUID, ACKNOWLEDGED, 0, "File Downloaded");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (requestType.equals("downloadPhoto")) {
                        JSONObject extraObj = jsonObj.getJSONObject("extra");
                        String title = "";
                        String message = "";

                        try {
                            title = extraObj.getString("title");
                            message = getResources().getString(R.string.image_downloaded);

                            String url = extraObj.getString("URL");
                            if (title == null) {
                                title = "";
                            }

                            final Intent iImageViewer;
                            // The file name is the text after the last slash, so .../pics/cat.jpg
                            // gives cat.jpg. The download runs synchronously on the worker thread,
                            // and an existing file is reused without a network call.
                            String filename = url.substring(url.lastIndexOf("/") + 1);

                            final File f = fileStorage.getFile(url, filename);

                            if (!f.exists()) {
                                // Download Photo
                                Uri uri = downloadFile(url, f, IMAGE_FILE);
                                // A failed download leaves iImageViewer null. The reply still says
                                // Image Downloaded.
                                if (uri != null) {
                                    iImageViewer = new Intent(Intent.ACTION_VIEW);
                                    iImageViewer.setDataAndType(uri, "image/*");
                                    iImageViewer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                } else {
                                    iImageViewer = null;
                                }
                            } else {
                                // open existing Photo
                                Uri uri = Uri.fromFile(f);
                                iImageViewer = new Intent(Intent.ACTION_VIEW);
                                iImageViewer.setDataAndType(uri, "image/*");
                                iImageViewer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            response(commandUUID, ACKNOWLEDGED, 0, "Image Downloaded");

                            Context context;
                            if (myApp.getLaucher() != null) {
                                context = myApp.getLaucher();
                            } else {
                                context = getApplicationContext();
                            }

                            // With the launcher visible, a dialog is shown even when iImageViewer
                            // is null. Otherwise a notification is posted only when there is a
                            // viewer intent to open.
                            if (App.isLauncherVisible()) {
                                App.showAlertDialog(context, title, message, null, iImageViewer);
                            } else {
                                if (iImageViewer != null) {
                                    App.sendNotificationCompact("HKTE", "1 Image was received", this, createPendingIntent(iImageViewer), false, 0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (requestType.equals("miracast")) { // restart wifi or open wifi display settings
                        // 0 restarts Wi-Fi; any other value opens the wireless display settings
                        // screen.
                        int val = jsonObj.getInt("value");
                        if (val == 0) {
                            WifiConfigurator wifiConfigurator = WifiConfigurator.getInstance(this);
                            wifiConfigurator.reStart();
                        } else {
                            Intent wifiDisplayIntent = new Intent("android.settings.WIFI_DISPLAY_SETTINGS");
                            wifiDisplayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(wifiDisplayIntent);
                        }

                        // the answer waits 30 s at most for the network
                        int wait = 0;
                        // Polls App.connected every 100 ms. The 301st check without a connection,
                        // about 30 s in, replies not connected. An interrupt ends the wait without
                        // any reply.
                        while (true) {
                            if (App.connected) {
                                response(commandUUID, ACKNOWLEDGED, 0, "no error");
                                break;
                            }
                            if (++wait > 300) {
                                response(commandUUID, ERROR, 0, "not connected");
                                break;
                            }
                            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Replaces the custom blacklist. It removes the previously stored custom packages from App's
     * blacklist, decodes the extra black_list field as Base64 text of comma-separated package
     * names, and adds those. Example: decoded text a.b,c.d gives two entries. If decoding fails
     * the new set stays empty, so the command only removes the old entries. The kiosk service
     * first gets an empty set, then BLOCKAPP is broadcast, then the new set is stored and handed
     * over.
     */
    public void blackList () {

        Set<String> oldCustomBL = App.getApp().getPreference().getStringSetForKey("customBlackList", new HashSet<String>());
        for (String pkg : oldCustomBL){
            App.getBlackList().remove(pkg);
        }
        // The old set is emptied and refilled in place, so the same object carries the new names
        // to the preference store and to the kiosk service.
        oldCustomBL.clear();

        try {
            JSONObject extraObj = jsonObj.getJSONObject("extra");
            String base64 = extraObj.getString("black_list");
            CommonUtils.LogI("", "black_list" + base64);

            String big = new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8");
            List<String> list = Arrays.asList(big.split(","));
            for (int i = 0; i < list.size(); i++) {
                CommonUtils.LogI("", "black_list" + list.get(i));
                oldCustomBL.add(list.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // App's blacklist changes before the binding wait, so it changes even when the wait times
        // out and an error is sent. The stored customBlackList is written only after the wait.
        App.getBlackList().addAll(oldCustomBL);


        int i = 0;
        while (kService == null && i < 50) {
            CommonUtils.LogI("KService is null", "kService == null");
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
            i++;
        }
        if (kService == null) {
            response(commandUUID, ERROR, 0, "service connection error");
            return;
        }

        // clear old list.
        kService.setBlackList(new HashSet<String>());
        sendBroadcast(new Intent("com.avrio.schooltab.BLOCKAPP"));
        App.getApp().getPreference().setStringSetForKey("customBlackList", oldCustomBL);
        // add back.
        HashSet<String> set = new HashSet<>();
        set.addAll(oldCustomBL);
        kService.setBlackList(set);
        response(commandUUID, ACKNOWLEDGED, 0, "no error");
    }

    /**
     * Records the requested state in isDisableNotiBar first, then starts or stops
     * BlockNotificationBarService. From API 23 that needs overlay permission. Without it the
     * method returns false, with the preference already written and the service left as it was.
     */
    private boolean disableNotiBar(boolean disableNoti) {
        SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Intent intent = new Intent(GCMServiceBindNew.this, BlockNotificationBarService.class);
        editor.putBoolean("isDisableNotiBar", disableNoti);
        editor.commit();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                return false;

            }
        }
        if (disableNoti) {
            startService(intent);
            Log.d("GCMBindService", "start block notibar");

        } else {
            Log.d("GCMBindService", "stop block notibar");
            stopService(intent);
        }
        return true;
    }

    /**
     * Returns the name of the foreground activity, or an empty string when none is found. From API
     * 21 it scans usage events from the last 10 s and keeps the class of the last
     * move-to-foreground event, which needs usage access. Earlier versions read the top task from
     * getRunningTasks.
     */
    private String getTopActivity() {
        String topClassName = "";

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager != null) {
                // We get usage events for the last 10 seconds
                UsageEvents usageEvents = usageStatsManager.queryEvents(System.currentTimeMillis() - (1000 * 10), System.currentTimeMillis());
                if (usageEvents != null) {
                    UsageEvents.Event event = new UsageEvents.Event();
                    while (usageEvents.hasNextEvent()) {
                        UsageEvents.Event data = new UsageEvents.Event();
                        usageEvents.getNextEvent(data);

                        // keep the last move-to-foreground event
                        if (data.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)
                            event = data;
                    }

                    // With no matching event, event is still the empty Event created above. Its
                    // class name is null and is replaced by an empty string.
                    topClassName = event.getClassName();

                    if (topClassName == null) {
                        topClassName = "";
                    }
                }
            }
        } else {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks.size() > 0) {
                ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
                topClassName = runningTaskInfo.topActivity.getClassName();
            }
        }
        return topClassName;
    }

    /**
     * Wraps the intent so that back navigation from it leads through the parent stack of
     * LauncherSwipeActivity. Every call uses request code 0 with FLAG_UPDATE_CURRENT, so a later
     * pending intent that matches an earlier one by action, data and component replaces the
     * earlier one's extras.
     */
    private PendingIntent createPendingIntent(Intent intent) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(GCMServiceBindNew.this);
        stackBuilder.addParentStack(new ComponentName(GCMServiceBindNew.this, LauncherSwipeActivity.class));
        stackBuilder.addNextIntent(intent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Adds the listed installer and app-store packages to App's blacklist or removes them, records
     * isInstallDisable, and broadcasts the matching hide or show action. It waits for the kiosk
     * binding first. On a timeout it sends an error and returns before anything, byCommand
     * included, is committed. No acknowledgement is sent on success; the profile branch replies
     * instead.
     */
    private void disableInstallApp(boolean disable) {
        Intent intent = new Intent(GCMServiceBindNew.this, KioskBindService.class);
        SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("byCommand", true);

        int i = 0;
        while (kService == null && i < 50) {
            CommonUtils.LogI("KService is null", "kService == null");
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
            i++;
        }
        if (kService == null) {
            response(commandUUID, ERROR, 0, "service connection error");
            return;
        }

        if (disable) {
            editor.putBoolean("isInstallDisable", true);
            editor.commit();
            intent = new Intent("com.avrio.eschooltab.HideGooglePlay");
            ArrayList<String> list = new ArrayList<>();
            list.add("com.android.packageinstaller");
            list.add("com.android.vending");
            list.add("com.sec.android.app.samsungapps");
            list.add("com.qihoo.secstore");
            list.add("com.hiapk.marketpho");
            list.add("com.xiaomi.market");
            list.add("com.wandoujia.phoenix2");
            list.add("com.google.android.packageinstaller");
            App.updateBlackList(list);
            kService.setBlackList(null);
        } else {
            editor.putBoolean("isInstallDisable", false);
            editor.commit();
            intent = new Intent("com.avrio.eschooltab.ShowGooglePlay");
            ArrayList<String> list = new ArrayList<>();
            list.add("com.android.packageinstaller");
            list.add("com.android.vending");
            list.add("com.sec.android.app.samsungapps");
            list.add("com.qihoo.secstore");
            list.add("com.hiapk.marketpho");
            list.add("com.xiaomi.market");
            list.add("com.wandoujia.phoenix2");
            list.add("com.google.android.packageinstaller");
            App.removeFromBlackList(list);
            kService.setBlackList(null);
        }

        sendBroadcast(intent);
    }

    /**
     * Unlike the install and settings helpers, this one changes the blacklist and sends its
     * broadcast before waiting for the kiosk binding, and it acknowledges success itself. The
     * packages come from the stored camera set when its preference key exists, and otherwise from
     * StaticPackageList.cameraArray.
     */
    private void disableCamera(boolean disableCamera) {
        SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hideCamera", disableCamera);
        editor.putBoolean("byCommand", true);
        editor.commit();

        if (disableCamera) {
            ArrayList<String> list = new ArrayList<>();
            if (prefs.contains(StaticPackageList.class.getSimpleName() + ".camera")) {
                list.removeAll(Arrays.asList(StaticPackageList.cameraArray));
                list.addAll(prefs.getStringSet(StaticPackageList.class.getSimpleName() + ".camera", new HashSet<String>()));
            } else {
                list.addAll(Arrays.asList(StaticPackageList.cameraArray));
            }
            App.updateBlackList(list);
            sendBroadcast(new Intent("com.avrio.eschooltab.HideCamera"));
        } else {
            ArrayList<String> list = new ArrayList<>();
            if (prefs.contains(StaticPackageList.class.getSimpleName() + ".camera")) {
                list.removeAll(Arrays.asList(StaticPackageList.cameraArray));
                list.addAll(prefs.getStringSet(StaticPackageList.class.getSimpleName() + ".camera", new HashSet<String>()));
            } else {
                list.addAll(Arrays.asList(StaticPackageList.cameraArray));
            }
            App.removeFromBlackList(list);
            sendBroadcast(new Intent("com.avrio.eschooltab.ShowCamera"));
        }

        int i = 0;
        while (kService == null && i < 50) {
            CommonUtils.LogI("KService is null", "kService == null");
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
            i++;
        }
        if (kService == null) {
            response(commandUUID, ERROR, 0, "service connection error");
            return;
        }

        kService.setBlackList(null);
        response(commandUUID, ACKNOWLEDGED, 0, "no error");
    }

    /**
     * Same pattern as disableInstallApp, applied to the system settings package. It waits for the
     * binding, then records isSettingsDisable, changes App's blacklist and broadcasts hide or show
     * settings, with no reply on success.
     */
    private void disableSettings(boolean disable) {
        Intent intent = new Intent(GCMServiceBindNew.this, KioskBindService.class);
        SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("byCommand", true);

        int i = 0;
        while (kService == null && i < 50) {
            CommonUtils.LogI("KService is null", "kService == null");
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
            i++;
        }
        if (kService == null) {
            response(commandUUID, ERROR, 0, "service connection error");
            return;
        }

        if (disable) {
            editor.putBoolean("isSettingsDisable", true);
            editor.commit();
            intent = new Intent("com.avrio.eschooltab.HideSettings");
            ArrayList<String> list = new ArrayList<>();
            list.add("com.android.settings");
            App.updateBlackList(list);
            kService.setBlackList(null);
        } else {
            editor.putBoolean("isSettingsDisable", false);
            editor.commit();
            intent = new Intent("com.avrio.eschooltab.ShowSettings");
            ArrayList<String> list = new ArrayList<>();
            list.add("com.android.settings");
            App.removeFromBlackList(list);
            kService.setBlackList(null);

        }

        sendBroadcast(intent);
    }

    /**
     * Reply without extra data.
     */
    private void response(int commandUUID, String status, int errorCode, String errorDescription) {
        response(commandUUID, status, errorCode, errorDescription, null);
    }

    /**
     * Sends one status reply to the server, and each top-level value is a string. Example:
     * commandUUID 42, Acknowledged, 0 and no error from a push give a response object with
     * CommandUUID "42", Status "Acknowledged", ErrorCode "0", ErrorDescription "no error", origin
     * "gcm" and the device UUID. IsSchedule and a nested extra object are added when set. The JSON
     * text is posted as the form field response to App's apiResponse address.
     */
    private void response(int commandUUID, String status, int errorCode, String errorDescription, HashMap extra) {
        HashMap map = new HashMap();
        map.put("CommandUUID", commandUUID + "");
        map.put("Status", status);
        // Device id: the Wi-Fi MAC address below API 23, Build.SERIAL from API 23, and App.getUUID
        // on emulator builds. dismiss derives the same id in the same way.
        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String androidId = wifiInf.getMacAddress();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            androidId = android.os.Build.SERIAL;
        }
        map.put("UUID", (App.isEmulatorBuild ? App.getUUID(getApplicationContext()) : androidId));
        map.put("ErrorCode", errorCode + "");
        map.put("ErrorDescription", errorDescription);
        map.put("origin", origin);
        if (isSchedule != null) {
            map.put("IsSchedule", isSchedule);
        }
        JSONObject json = new JSONObject(map);

        JSONObject jsonRoot = new JSONObject();

        JSONObject extraJson = new JSONObject();

        try {
            // The extra map becomes a nested extra object inside response. With null, no extra key
            // is written.
            if (extra != null) {

                extraJson = new JSONObject(extra);
                json.putOpt("extra", extraJson);
            }

            jsonRoot.putOpt("response", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String info = jsonRoot.toString();

        Log.d("GCMBindService", "info " + info);

        HashMap<String, String> data = new HashMap<>();

        data.put("response", info);

        CommonUtils.LogI("GCMBindService", "apiResponse: " + App
                .getApp().apiResponse());
        App.sendToServerHttpConn(GCMServiceBindNew.this, data, App
                .getApp().apiResponse());

    }

    /**
     * Runs once the location client connects. It replies to no command.
     */
    @Override
    public void onConnected(Bundle bundle) {
        startLocationUpdates();
    }

    /**
     * Stores the last known fix as text, or 0 and 0 when there is none, then asks for updates with
     * the current locationRequest. onLocationChanged removes the listener after the first fix, so
     * each call yields at most one fresh reading.
     */
    protected void startLocationUpdates() {

        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);

        CommonUtils.LogI("", "mLastLocation: " + mLastLocation);

        SharedPreferences.Editor editor = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE).edit();

        if (mLastLocation != null) {
            Log.d("GCMBindService", "location: " + mLastLocation);
            Log.d("GCMBindService", "location X:" + mLastLocation.getLongitude() + " Y:" + mLastLocation.getLatitude());
            editor.putString("Longitude", mLastLocation.getLongitude() + "");
            editor.putString("Latitude", mLastLocation.getLatitude() + "");
        } else {
            editor.putString("Longitude", "0");
            editor.putString("Latitude", "0");
        }
        editor.commit();

        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }
    }

    /**
     * Writes the fix under the same keys as startLocationUpdates, overwriting the last-known or
     * zero values, then removes the listener.
     */
    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();

        SharedPreferences.Editor editor = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE).edit();

        editor.putString("Longitude", lon + "");
        editor.putString("Latitude", lat + "");
        editor.commit();

        Log.d("GCMBindService", "location X:" + lon + " Y:" + lat);

        stopLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Does nothing before the client exists or while it is disconnected, so onDestroy can call it
     * in any state.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(
                        mGoogleApiClient, this);
            }
        }
    }

    /**
     * extra.sdcard is required, and true also wipes external storage. The reply is sent after the
     * wipe call returns.
     */
    private void wipe() throws JSONException {

        JSONObject extraObj = jsonObj.getJSONObject("extra");

        boolean isAdmin = mDPM.isAdminActive(new ComponentName(this, MDMReceiver.class));
        if (isAdmin) {
            if (extraObj.getBoolean("sdcard") == true) {
                MDMFunctions.wipeDeviceAndExtStorage(mDPM);

            } else {
                MDMFunctions.wipeDevice(mDPM);
            }
            response(commandUUID, ACKNOWLEDGED, 0, "no_error");
        } else {
            response(commandUUID, ERROR, 0, "device admin disabled");
        }

    }

    /**
     * Resets the device password through the policy manager with the require-entry flag, but only
     * when MDMReceiver is an active admin.
     */
    private void clearPasscode() throws JSONException {
        boolean isAdmin = mDPM.isAdminActive(new ComponentName(this, MDMReceiver.class));
        if (isAdmin) {
            mDPM.resetPassword("", DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
            response(commandUUID, ACKNOWLEDGED, 0, "no_error");
        } else {
            response(commandUUID, ERROR, 0, "device admin disabled");
        }
    }

    /**
     * Called both for commands and for the registration notice. When jsonObj holds a non-null
     * value, that value is the school name. The value error keeps the stored name, or a fixed
     * default when none is stored; any other value is stored. Either way the name is broadcast as
     * schName. App.updateInfo then runs, DeviceConfig is broadcast and an acknowledgement is sent.
     */
    public void updateInfo() throws JSONException {
        CommonUtils.LogI("GCMBindService updateInfo", "jsonObj: " + jsonObj);

        // no command has been read when the registration notice asks for it
        if (jsonObj != null && !jsonObj.isNull("value")) { // get school name
            String value = jsonObj.getString("value");
            Log.d("GCMBindService", "schoolName" + value);
            if (value.equals("error")) {
                value = prefs.getString("SCHOOLNAME", "");
                if (value.isEmpty()) {
                    value = "HKTE MDM";
                }
            } else {
                editor.putString("SCHOOLNAME", value);
                editor.commit();
            }
            Intent intent = new Intent("com.avrio.eschooltab.SetSchoolName");
            intent.putExtra("schName", value);
            sendBroadcast(intent);
        }

        Log.d("updateInfo", "GCMServiceBindNew updateInfo App.updateInfo");
        App.updateInfo(this);

        sendBroadcast(new Intent("com.avrio.eschooltab.DeviceConfig"));
        response(commandUUID, ACKNOWLEDGED, 0, "no error");

    }

    /**
     * Stops the kiosk lock without restarting it, then looks only at the first element of the
     * extra array. An adhoc value of 1 with a manifesturl downloads through InstallAppManager;
     * otherwise the store listing for package is opened. The acknowledgement goes out before
     * either step, so a later failure is not reported. An empty array replies app install fail.
     */
    public void installApp() throws JSONException {

        if (kService != null) {
            kService.stopLock();
        }
        JSONArray arr = jsonObj.getJSONArray("extra");
        if (arr.length() > 0) {
            response(commandUUID, ACKNOWLEDGED, 0, "install request delivered");

            if (arr.getJSONObject(0).has("manifesturl")
                    && arr.getJSONObject(0).has("adhoc") && arr.getJSONObject(0).getString("adhoc").equals("1")) {

                InstallAppManager.downloadApp(arr.getJSONObject(0).getString("manifesturl"), "app",
                        getApplicationContext());

            } else {
                String pkName = arr.getJSONObject(0).getString("package");
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + pkName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {

            response(commandUUID, ERROR, 0, "app install fail");
        }
    }

    /**
     * Opens the system uninstall screen only when package is installed, disabled apps included.
     * The acknowledgement means the screen was opened, not that the app was removed. A package
     * that is not installed replies with error code 1.
     */
    public void uninstallApp() throws JSONException {
        if (kService != null) {
            kService.stopLock();
        }
        JSONObject extraObj = jsonObj.getJSONObject("extra");
        String pkName = extraObj.getString("package");

        List<ApplicationInfo> installList = getPackageManager()
                .getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS);

        boolean contain = false;
        for (ApplicationInfo inApp : installList) {
            if (pkName.equals(inApp.packageName)) {
                contain = true;
                break;
            }
        }
        SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("byCommand", true);
        editor.commit();

        if (contain) {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + pkName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            response(commandUUID, ACKNOWLEDGED, 0, "no error");
            Log.d("GCMBindServicel", "uninstall");
        } else {
            response(commandUUID, ERROR, 1, "no such app");
        }

    }

    /**
     * fromBS true means a lock is being restored from saved state and obj is used; otherwise the
     * extra object of jsonObj is used. isMultiple is required in both cases. A timer lock
     * schedules alarms instead of locking now. Otherwise the multiple or single lock helper runs
     * and sends the reply.
     */
    public void lockApp(boolean fromBS, JSONObject obj) throws JSONException {
        JSONObject newJsonObj = !fromBS ? jsonObj.getJSONObject("extra") : obj;
        boolean isMutiple = newJsonObj.getBoolean("isMultiple");
        boolean isTimer = false;
        if (newJsonObj.has("isTimer")) {
            isTimer = newJsonObj.getBoolean("isTimer");
        }

        // Captured before the timer branch sets isTimer to false in jsonObj's extra, so the unlock
        // timer below stores the object as it was received.
        String fromBSObjStr = newJsonObj.toString();
        if (isTimer) { // timer
            CommonUtils.LogI("in GCM ServiceBind", "this is timer lock");
            CommandAlarm command = new CommandAlarm();
            long timestampStart = newJsonObj.getLong("timestampStart"),
                    timestampEnd = newJsonObj.getLong("timestampEnd");
            int repeatType = newJsonObj.getInt("repeatType");
            // The start alarm carries the whole command with isTimer set to false, so if that
            // payload is fed back through lockApp it takes the immediate path instead of
            // scheduling again. The end alarm carries no payload. Ids 0, 1 and 2 are the ones
            // resetTimer cancels. Example: timestampStart 1,000,000,000 puts the reminder at
            // 999,400,000.
            jsonObj.getJSONObject("extra").put("isTimer", false);
            CommonUtils.LogI("is Timer", "jsonObj: " + jsonObj.toString());
            command.setAlarm(this, 0, timestampStart, repeatType, jsonObj.toString(), null, null);
            command.setAlarm(this, 1, timestampEnd, repeatType, "", null, null);
            // reminder ten minutes before the lock starts
            command.setAlarm(this, 2, timestampStart - 600000L,
                    repeatType, "",
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.timer_lock_msg));
            response(commandUUID, ACKNOWLEDGED, 0, "no error");
        } else if (isMutiple) { // multiple app lock
            multipleAppLock(newJsonObj);
        } else { // single app lock
            singleAppLock(newJsonObj);
        }

        // Add unlock timer
        if (newJsonObj.has("expirytime")) {
            // expirytime counts seconds from now, and only the hour and minute reach the
            // TimerObject. At 10:58:30 with expirytime 120 the unlock is set for 11:00, dropping
            // the 30 s. Without expirytime, any pending unlock timer is removed on every lock
            // path, the timer one included.
            Calendar c = Calendar.getInstance();
            //Set time in milliseconds
            c.setTimeInMillis(System.currentTimeMillis());
            c.add(Calendar.SECOND, newJsonObj.getInt("expirytime"));
            TimerObject timerObject = new TimerObject("unlock", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), fromBSObjStr);
            TimerHelper.createActionAlarmFromTimerObject(this, timerObject);
        } else {
            TimerHelper.removeActionTimer("unlock", this);
        }
    }

    /**
     * Shows the launcher in black-screen mode and restarts the kiosk lock with only this app
     * allowed. It is reached from cloudView when the URL contains blackscreen, after
     * ENDBLACKSCREEN has been set. That flag later sends closecloudView through unLockBlackScreen.
     */
    public void blackScreen() {
        Intent blackScreenIntent = new Intent(GCMServiceBindNew.this, LauncherSwipeActivity.class);
        blackScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        blackScreenIntent.putExtra("isBlackScreen", true);
        Log.d("black screen", "black screen command received ");

        SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isDismiss", false);
        editor.putBoolean("isMultiple", false);
        editor.putBoolean("isSingle", false);
        editor.putBoolean("byCommand", true);
        editor.putBoolean("isCloudView", false);
        editor.putBoolean("isBlackScreen", true);
        editor.commit();

        int i = 0;
        while (kService == null && i < 50) {
            CommonUtils.LogI("KService is null", "kService == null");
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
            i++;
        }
        if (kService == null) {
            response(commandUUID, ERROR, 0, "service connection error");
            return;
        }

        // The lock is stopped before the activity is launched, then started again with the new
        // allowed list and intent. Most of the other lock helpers follow a similar stop, launch,
        // configure and start order.
        kService.stopLock();

        startActivity(blackScreenIntent);

        ArrayList<String> list = new ArrayList<>();
        list.add("com.landeria.student");
        kService.setAllowedApps(list);
        kService.setIntent(blackScreenIntent);
        kService.setRunning(true);
        kService.startLock();

        response(commandUUID, ACKNOWLEDGED, 0, "no error");
    }

    /**
     * Leaves black-screen mode by restoring currentState, the APPCURRENTSTATE value passed from
     * closecloudView, but only when ENDBLACKSCREEN is set; otherwise it just acknowledges. The
     * restores reuse unlockApp, lockApp or the kiosk service directly and end with an
     * ENDBLACKSCREEN broadcast. unlockApp and lockApp send their own replies, so those paths reply
     * twice. Both flags are cleared at the end unless a branch returns early on a binding timeout.
     */
    public void unLockBlackScreen(String currentState) {
        String prevState = prefs.getString("APPPREVIOUSSTATE", "UNLOCKINCLASS");

        Log.d("GCMBindService blackscreen", "currentState:" + currentState);
        Log.d("GCMBindService blackscreen", "prevState:" + currentState);

        if (prefs.getBoolean("ENDBLACKSCREEN", false)) {
            Log.d("GCMBindService blackscreen", "currentState is black");

            // Saved state data: the lock object for MULTIPLEAPPINCLASS, the class year and label
            // for WAITTEACHER, and a package name for SINGLEAPP.
            String prevStateExtra = prefs.getString("APPSTATEEXTRA", "");

            Log.d("GCMBindService blackscreen", "prevStateInfo:" + prevStateExtra);

            if (currentState.equals("UNLOCKINCLASS")) {
                unlockApp(false);

                sendBroadcast(new Intent("ENDBLACKSCREEN"));

            } else if (currentState.equals("MULTIPLEAPPINCLASS")) {
                JSONObject object = null;
                try {
                    object = new JSONObject(prevStateExtra);
                    lockApp(true, object);

                    sendBroadcast(new Intent("ENDBLACKSCREEN"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentState.equals("DISMISS")) {
                unlockApp(false);

                sendBroadcast(new Intent("ENDBLACKSCREEN"));

            } else if (currentState.equals("WAITTEACHER")) {

                // Restores the waiting screen. The kiosk lock is restarted with no allowed apps
                // and this package as its intent, then WaitForClassActivity opens with the class
                // year and label and clears its task.
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(prevStateExtra);

                    String year = jsonObj.getString("CLASS_YEAR"),
                            label = jsonObj.getString("CLASS_LABEL");

                    Intent i = new Intent(this, WaitForClassActivity.class);
                    i.putExtra("CLASS_YEAR", year);
                    i.putExtra("CLASS_LABEL", label);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    int m = 0;
                    while (kService == null && m < 50) {
                        CommonUtils.LogI("KService is null", "kService == null");
                        try { Thread.sleep(100); } catch (InterruptedException e) { break; }
                        m++;
                    }
                    if (kService == null) {
                        response(commandUUID, ERROR, 0, "service connection error");
                        return;
                    }

                    kService.stopLock();

                    kService.setAllowedApps(new ArrayList<String>());
                    kService.setBlackList(null);
                    kService.setIntent("com.landeria.student");
                    kService.setRunning(true);
                    kService.startLock();

                    startActivity(i);

                    sendBroadcast(new Intent("ENDBLACKSCREEN"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (currentState.equals("SINGLEAPP")) {
                JSONObject object = new JSONObject();
                try {
                    Log.d("GCMBindService blackscreen", "return to single app lock " + prevStateExtra);
                    object.put("package", prevStateExtra);
                    object.put("isMultiple", false);
                    lockApp(true, object);

                    sendBroadcast(new Intent("ENDBLACKSCREEN"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (currentState.equals("ENDBLACKSCREEN")) {
                unlockApp(false);

                sendBroadcast(new Intent("ENDBLACKSCREEN"));
            } else if (currentState.equals("CLOUDVIEW")) {

                Log.d("GCMBindService blackscreen CLOUDVIEW", "return to cloudView " + prevStateExtra);
                // Reopens the last cloud view window with its saved URL and control flag, or the
                // fallback URL when none was saved. App.cloudViewRecover is set before the launch.
                String url = prefs.getString("LAST_CLOUDVIEW_URL", "https://yahoo.com");
                Log.d("GCMBindService blackscreen CLOUDVIEW", "return to LAST_CLOUDVIEW_URL: " + url);

                int m = 0;
                while (kService == null && m < 50) {
                    CommonUtils.LogI("KService is null", "kService == null");
                    try { Thread.sleep(100); } catch (InterruptedException e) { break; }
                    m++;
                }
                if (kService == null) {
                    response(commandUUID, ERROR, 0, "service connection error");
                    return;
                }

                boolean control = prefs.getBoolean("LAST_CLOUDVIEW_CONTROL", false);

                SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isDismiss", false);
                editor.putBoolean("isMultiple", false);
                editor.putBoolean("isSingle", false);
                editor.putBoolean("byCommand", true);
                editor.putBoolean("isCloudView", true);
                editor.putBoolean("isBlackScreen", false);
                editor.commit();

                App.cloudViewRecover = true;

                Intent i = new Intent(this, LauncherSwipeActivity.class);
                i.putExtra("control", control);
                i.putExtra("URL", url);
                i.putExtra("isCloudView", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                kService.stopLock();

                ArrayList<String> list = new ArrayList<>();
                list.add("com.landeria.student");
                kService.setAllowedApps(list);
                kService.setIntent(i);
                kService.setRunning(true);
                kService.startLock();

                Intent intent = new Intent("ENDBLACKSCREEN");
                intent.putExtra("isCloudView", true);
                intent.putExtra("control", control);
                intent.putExtra("URL", url);
                sendBroadcast(intent);

            } else {
                sendBroadcast(new Intent("ENDBLACKSCREEN"));
                unlockApp(false);
            }
            response(commandUUID, ACKNOWLEDGED, 0, "no error");

        } else {
            response(commandUUID, ACKNOWLEDGED, 0, "no error");
        }

        editor.putBoolean("ENDBLACKSCREEN", false);
        editor.putBoolean("isBlackScreen", false);
        editor.commit();
    }

    /**
     * Locks the device to one launchable app. The package from newJsonObj must be installed and
     * have a launch intent. The generic browser and camera names fall back to the first installed
     * launchable package from StaticPackageList's lists. A blacklisted package or no match replies
     * with error code 1. Otherwise the mode flags and lockedApp are stored, the kiosk lock is
     * restarted around the app launch, and state SINGLEAPP is recorded.
     */
    public void singleAppLock(JSONObject newJsonObj) throws JSONException {

        String pkName = newJsonObj.getString("package");

        List<ApplicationInfo> installList = getPackageManager().getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS);
        boolean contain = false;
        for (ApplicationInfo app : installList) {
            if (pkName.equals(app.packageName) && getPackageManager().getLaunchIntentForPackage(app.packageName) != null) {
                contain = true;
                break;
            }
        }
        Log.d("GCMBindService", "Contains allowedApp " + contain);

        // fall back to a known installed browser or camera package
        if (!contain) {
            // Example: com.android.browser is not installed, and the list holds X (absent) and Y
            // (installed and launchable). The outer loop passes X with no match, the inner loop
            // matches Y, and pkName becomes Y.
            if (pkName.equals("com.android.browser")) {
                StaticPackageList.browserAdd();
                for (String browserPkg : StaticPackageList.browserList) {
                    for (ApplicationInfo app : installList) {
                        if (browserPkg.equals(app.packageName) && getPackageManager().getLaunchIntentForPackage(browserPkg) != null) {
                            pkName = browserPkg;
                            contain = true;
                            break;
                        }
                    }
                    if (contain) {
                        break;
                    }
                }
            } else if (pkName.equals("com.android.camera")) {
                StaticPackageList.cameraAdd();
                for (String cameraPkg : StaticPackageList.cameraList) {
                    for (ApplicationInfo app : installList) {
                        if (cameraPkg.equals(app.packageName) && getPackageManager().getLaunchIntentForPackage(cameraPkg) != null) {
                            pkName = cameraPkg;
                            contain = true;
                            break;
                        }
                    }
                    if (contain) {
                        break;
                    }
                }
            }
        }

        if (contain) {
            Set<String> blList = App.getBlackList();
            // The blacklist check uses the package chosen after fallback, so a blacklisted
            // alternative is refused even when the named package was absent.
            if (blList.contains(pkName)) {
                response(commandUUID, ERROR, 1, "policy block this app");
                return;
            }
            SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isDismiss", false);
            editor.putBoolean("isMultiple", false);
            editor.putBoolean("isSingle", true);
            editor.putBoolean("byCommand", true);
            editor.putBoolean("isCloudView", false);
            editor.putBoolean("isBlackScreen", false);
            editor.putString("lockedApp", pkName);
            editor.commit();

            int i = 0;
            while (kService == null && i < 50) {
                CommonUtils.LogI("KService is null", "kService == null");
                try { Thread.sleep(100); } catch (InterruptedException e) { break; }
                i++;
            }
            if (kService == null) {
                response(commandUUID, ERROR, 0, "service connection error");
                return;
            }
            ArrayList<String> list = new ArrayList<>();
            list.add(pkName);

            kService.setAllowedApps(list);
            kService.setBlackList(null);
            kService.stopLock();
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(pkName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An optional url becomes the launch intent's data, which is how the cloudview
            // default=1 path opens its page. When url is absent, getString throws and the plain
            // launch is kept.
            if (newJsonObj != null) { // put url
                try {
                    if (newJsonObj.getString("url") != null) {
                        String url = newJsonObj.getString("url");
                        launchIntent.setData(Uri.parse(url));
                    }
                } catch (Exception e) {
                }
            }
            startActivity(launchIntent);

            kService.setIntent(launchIntent);
            kService.setRunning(true);

            kService.startLock();
            // The package name is recorded as state data, the same form the SINGLEAPP restore
            // paths put back under package.
            App.setCurrentState("SINGLEAPP", pkName, this);

            response(commandUUID, ACKNOWLEDGED, 0, "no error");

        } else {
            response(commandUUID, ERROR, 1, "no such app");
        }
    }

    /**
     * Builds an allow list from this app plus the name of each entry in the package array, drops
     * blacklisted packages, and saves the result as the launcher white list and the whiteList
     * preference. Example: entries named com.android.camera and x.y give this app, the extra
     * camera package the code adds, com.android.camera and x.y. The launcher is shown, the kiosk
     * lock is restarted with that list, MultipleAPP is broadcast, and a launcher reload is posted.
     */
    public void multipleAppLock(JSONObject stringObj) throws JSONException {
        Log.d("GCMBindService", "multiple app locks");

        ArrayList<String> mLockList = new ArrayList<>();
        mLockList.add("com.landeria.student");
        JSONArray arr = stringObj.getJSONArray("package");

        for (int i = 0; i < arr.length(); i++) {
            String pkName = arr.getJSONObject(i).getString("name");
            if (pkName.equals("com.android.browser")) {
                mLockList.add("com.sec.android.app.sbrowser");
            } else if (pkName.equals("com.android.camera")) {
                mLockList.add("com.sec.android.app.camera");
            }
            mLockList.add(pkName);

            Log.d("GCMBindService", "locking:" + pkName);
        }
        // removeAll drops every copy, so a blacklisted name is removed even if it appears twice or
        // was added as a browser or camera alternative.
        mLockList.removeAll(App.getBlackList());
        Intent intent = new Intent(GCMServiceBindNew.this, LauncherSwipeActivity.class);
        intent.putStringArrayListExtra("whiteList", mLockList);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.setWhiteLaunchList(mLockList);

        SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isDismiss", false);
        editor.putBoolean("isMultiple", true);
        editor.putBoolean("isSingle", false);
        editor.putBoolean("isCloudView", false);
        editor.putBoolean("isBlackScreen", false);
        editor.putBoolean("byCommand", true);
        Set<String> set = new HashSet<>();
        set.addAll(mLockList);
        Log.d("GCMBindService", "mlock locking:" + set.toString());
        editor.putStringSet("whiteList", set);
        editor.commit();

        int i = 0;
        while (kService == null && i < 50) {
            CommonUtils.LogI("KService is null", "kService == null");
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
            i++;
        }
        if (kService == null) {
            response(commandUUID, ERROR, 0, "service connection error");
            return;
        }

        kService.stopLock();
        startActivity(intent);

        kService.setBlackList(null);
        kService.setIntent("com.landeria.student");
        kService.setAllowedApps(mLockList);
        kService.setRunning(true);
        kService.startLock();

        Intent mulIntent = new Intent("com.avrio.eschooltab.MultipleAPP");
        mulIntent.putStringArrayListExtra("whiteList", mLockList);
        sendBroadcast(mulIntent);
        Log.d("GCMBindService", "broadcast MULTIPLEAPPSTATE...");
        // Runs on the main thread. The reload is skipped when the launcher is finishing or, from
        // API 17, already destroyed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("GCMBindService", "handler");
                if (myApp.getLaucher() != null) {
                    if (!myApp.getLaucher().isFinishing()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && myApp.getLaucher().isDestroyed()) {
                            Log.d("Launcher destroy", "" + myApp.getLaucher().isDestroyed());
                        } else {
                            myApp.getLaucher().reloadLauncher();
                        }
                    } else {
                        Log.d("Launcher finishing", "" + myApp.getLaucher().isFinishing());
                    }

                    Log.d("GCMBindService", "Update App List");
                } else {
                    Log.d("GCMBindService", "launcher null");
                }
            }
        });

        // The whole lock object, not only the list, is stored as state data, so the
        // MULTIPLEAPPINCLASS restores can parse it and pass it straight back to lockApp.
        App.setCurrentState("MULTIPLEAPPINCLASS", stringObj.toString(), this);
        response(commandUUID, ACKNOWLEDGED, 0, "no error");
    }

    /**
     * Returns to the unrestricted launcher while keeping the kiosk service running with an empty
     * allow list and this package as its intent. isTimer true also cancels the scheduled timer
     * alarms. On a binding timeout the preference and white-list resets above have already
     * happened, but the lock is untouched.
     */
    public void unlockApp(boolean isTimer) {
        SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isDismiss", false);
        editor.putBoolean("isMultiple", false);
        editor.putBoolean("isSingle", false);
        editor.putBoolean("isCloudView", false);
        editor.putBoolean("isBlackScreen", false);
        editor.putBoolean("byCommand", true);
        editor.commit();

        App.setWhiteLaunchList(new ArrayList<String>());

        Log.d("studentLogin unlockApp", "onStop, byCommand: " + prefs.getBoolean("byCommand", true));

        if (isTimer)
            try {
                resetTimer();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        int i = 0;
        while (kService == null && i < 50) {
            CommonUtils.LogI("KService is null", "kService == null");
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
            i++;
        }

        if (kService == null) {
            response(commandUUID, ERROR, 0, "service connection error");
            return;
        }

        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        kService.stopLock();
        startActivity(home);

        kService.setAllowedApps(new ArrayList<String>());
        kService.setBlackList(null);
        kService.setIntent("com.landeria.student");
        kService.setCloudViewRunning(false);
        kService.setRunning(true);
        kService.startLock();
        App.isReloadNeeded = true;
        sendBroadcast(new Intent("com.avrio.eschooltab.UnLockAPP"));

        App.setCurrentState("UNLOCKINCLASS", "", this);
        response(commandUUID, ACKNOWLEDGED, 0, "no error");

    }

    /**
     * Ends a cloud view. When ENDBLACKSCREEN is set, the close means leaving black-screen mode and
     * unLockBlackScreen handles it. Otherwise, when the current state is CLOUDVIEW, the previous
     * state from APPPREVIOUSSTATE and PREVAPPSTATEEXTRA is restored with the same calls
     * unLockBlackScreen uses, each followed by a CLOSECLOUDVIEW broadcast. Any other current state
     * just unlocks. The final acknowledgement follows the helpers' own replies.
     */
    private void closecloudView() {
        String appState = prefs.getString("APPCURRENTSTATE", "UNLOCKINCLASS");

        boolean isBlackScreen = prefs.getBoolean("ENDBLACKSCREEN", false);
        String prevStateExtra = prefs.getString("PREVAPPSTATEEXTRA", "");

        String prevState = prefs.getString("APPPREVIOUSSTATE", "UNLOCKINCLASS");

        Log.d("GCMBindService blackscreen", "CLOSED endBlackScreen: " + isBlackScreen);
        Log.d("GCMBindService blackscreen", "Current state: " + appState);

        if (isBlackScreen) {
            unLockBlackScreen(appState);
            return;
        } else {

            if (appState.equals("CLOUDVIEW")) {

                prevState = prefs.getString("APPPREVIOUSSTATE", "UNLOCKINCLASS");

                editor.putBoolean("isCloudView", false);
                editor.commit();

                Log.d("GCMBindService", "State:" + prevState);

                if (prevState.equals("UNLOCKINCLASS")) {
                    unlockApp(false);
                    sendBroadcast(new Intent("CLOSECLOUDVIEW"));

                } else if (prevState.equals("MULTIPLEAPPINCLASS")) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(prevStateExtra);
                        lockApp(true, object);

                        sendBroadcast(new Intent("CLOSECLOUDVIEW"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (prevState.equals("DISMISS")) {
                    unlockApp(false);

                    sendBroadcast(new Intent("CLOSECLOUDVIEW"));
                } else if (prevState.equals("WAITTEACHER")) {

                    JSONObject jsonObj = null;
                    try {
                        jsonObj = new JSONObject(prevStateExtra);

                        String year = jsonObj.getString("CLASS_YEAR");
                        String label = jsonObj.getString("CLASS_LABEL");

                        Intent i = new Intent(this, WaitForClassActivity.class);
                        i.putExtra("CLASS_YEAR", year);
                        i.putExtra("CLASS_LABEL", label);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        int m = 0;
                        while (kService == null && m < 50) {
                            CommonUtils.LogI("KService is null", "kService == null");
                            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
                            m++;
                        }
                        if (kService == null) {
                            response(commandUUID, ERROR, 0, "service connection error");
                            return;
                        }

                        kService.stopLock();

                        kService.setAllowedApps(new ArrayList<String>());
                        kService.setBlackList(null);
                        kService.setIntent("com.landeria.student");
                        kService.setRunning(true);
                        kService.setCloudViewRunning(false);
                        kService.startLock();

                        startActivity(i);

                        sendBroadcast(new Intent("CLOSECLOUDVIEW"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (prevState.equals("SINGLEAPP")) {
                    JSONObject object = new JSONObject();
                    try {
                        Log.d("GCMBindService", "return to single app lock " + prevStateExtra);
                        object.put("package", prevStateExtra);
                        object.put("isMultiple", false);
                        lockApp(true, object);

                        sendBroadcast(new Intent("CLOSECLOUDVIEW"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (prevState.equals("CLOSECLOUDVIEW")) {
                    unlockApp(false);

                    sendBroadcast(new Intent("CLOSECLOUDVIEW"));
                } else {
                    unlockApp(false);
                    sendBroadcast(new Intent("CLOSECLOUDVIEW"));
                }
                response(commandUUID, ACKNOWLEDGED, 0, "no error");

            } else {
                unlockApp(false);
                sendBroadcast(new Intent("CLOSECLOUDVIEW"));
                response(commandUUID, ACKNOWLEDGED, 0, "no error");
            }
        }

        Log.d("GCMBindService", "CLOSED CLOUDVIEW");
    }

    /**
     * Routes a cloudview URL by substring. blackscreen enters black-screen mode, and youtube.com
     * or youtu.be locks to the video app. On API 18 and below a stream vendor URL starts
     * StreamVideoActivity, and anything else opens the cloud view window in LauncherSwipeActivity.
     * ENDBLACKSCREEN is set only in the first case and cleared in the rest, which decides what
     * closecloudView does later.
     */
    private void cloudView() throws JSONException {
        JSONObject extraObj = jsonObj.getJSONObject("extra");
        String url = extraObj.getString("URL");

        if (url.contains("blackscreen")) {
            editor.putBoolean("ENDBLACKSCREEN", true);
            editor.commit();
            blackScreen();
        } else {
            editor.putBoolean("ENDBLACKSCREEN", false);
            editor.commit();

            if (url.contains("youtube.com") || url.contains("youtu.be")) {
                Log.d("GCMBindService", "cloudview youtube video");
                Log.d("GCMBindService", "cloudview youtube : " + extraObj.toString());

                int i = 0;
                while (kService == null && i < 50) {
                    CommonUtils.LogI("KService is null", "kService == null");
                    try { Thread.sleep(100); } catch (InterruptedException e) { break; }
                    i++;
                }
                if (kService == null) {
                    response(commandUUID, ERROR, 0, "service connection error");
                    return;
                }

                SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isDismiss", false);
                editor.putBoolean("isMultiple", false);
                editor.putBoolean("isSingle", true);
                editor.putBoolean("byCommand", true);
                editor.putBoolean("isCloudView", false);
                editor.putString("URL", url);

                String videoId = "";
                url = url.replace("?toolbar=1", "");

                if (url.contains("youtube.com")) {
                    videoId = url.substring(url.lastIndexOf("=") + 1);
                } else if (url.contains("youtu.be")) {
                    videoId = url.substring(url.lastIndexOf("/") + 1);
                }

                Log.d("videoId", videoId);
                Log.d("youtube url", url);

                Intent intent = null;

                if (videoId.contains("youtube") || videoId.contains("youtu")) {
                    // no video id found, just open the YouTube app
                    intent = getPackageManager().getLaunchIntentForPackage("com.google.android.youtube");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("force_fullscreen", true);
                }

                editor.commit();

                ArrayList<String> list = new ArrayList<>();
                list.add("com.google.android.youtube");

                // The lock allows only the video app and relaunches this intent. State SINGLEAPP
                // is recorded with that package after the reply.
                kService.stopLock();
                startActivity(intent);
                kService.setAllowedApps(list);
                kService.setBlackList(null);
                kService.setRunning(true);
                kService.setIntent(intent);
                kService.startLock();
                response(commandUUID, ACKNOWLEDGED, 0, "no error");
                App.setCurrentState("SINGLEAPP", "com.google.android.youtube", this);

            } else if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) && url.contains("vendor=com.avrio.stream")) {

                Log.d("GCMBindService", "avrio.stream");
                int i = 0;
                while (kService == null && i < 50) {
                    CommonUtils.LogI("KService is null", "kService == null");
                    try { Thread.sleep(100); } catch (InterruptedException e) { break; }
                    i++;
                }
                if (kService == null) {
                    response(commandUUID, ERROR, 0, "service connection error");
                    return;
                }

                Intent intent = new Intent(GCMServiceBindNew.this, StreamVideoActivity.class);
                intent.putExtra("URL", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isDismiss", false);
                editor.putBoolean("isMultiple", false);
                editor.putBoolean("isSingle", false);
                editor.putBoolean("byCommand", true);
                editor.putBoolean("isCloudView", false);
                editor.putBoolean("isBlackScreen", false);
                editor.putBoolean("isStreaming", true);
                editor.commit();

                int j = 0;
                while (kService == null && j < 50) {
                    Log.d("KService is null", "kService == null");
                    try { Thread.sleep(100); } catch (InterruptedException e) { break; }
                    j++;
                }
                if (kService == null) {
                    response(commandUUID, ERROR, 0, "service connection error");
                    return;
                }

                ArrayList<String> list = new ArrayList<>();

                kService.stopLock();
                startActivity(intent);

                // Streaming uses the kiosk service's streaming calls instead of startLock.
                // isStreaming is stored, and state STREAMINGSTATE is recorded.
                kService.setStreamIntent(url);
                kService.setStreamRunning(true);

                kService.startStreaming();

                String appState = prefs.getString("STREAMINGSTATE", "");
                if (appState.equals("STREAMINGSTATE")) {

                } else {
                    App.setCurrentState("STREAMINGSTATE", "", this);
                }

                response(commandUUID, ACKNOWLEDGED, 0, "no error");

            } else { // Cloudview Window

                // control is required here. Together with the URL it is passed to
                // LauncherSwipeActivity and stored, and these extras match the ones the CLOUDVIEW
                // restore in unLockBlackScreen builds.
                boolean control = extraObj.getBoolean("control");
                Intent i = new Intent(GCMServiceBindNew.this, LauncherSwipeActivity.class);
                i.putExtra("control", control);
                i.putExtra("URL", url);
                i.putExtra("isCloudView", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SharedPreferences prefs = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isDismiss", false);
                editor.putBoolean("isMultiple", false);
                editor.putBoolean("isSingle", false);
                editor.putBoolean("byCommand", true);
                editor.putBoolean("isCloudView", true);
                editor.putBoolean("isBlackScreen", false);
                editor.putString("URL", url);
                editor.putBoolean("cloudviewcontrol", control);
                editor.commit();

                int m = 0;
                while (kService == null && m < 50) {
                    CommonUtils.LogI("KService is null", "kService == null");
                    try { Thread.sleep(100); } catch (InterruptedException e) { break; }
                    m++;
                }
                if (kService == null) {
                    response(commandUUID, ERROR, 0, "service connection error");
                    return;
                }

                ArrayList<String> list = new ArrayList<>();
                list.add("com.landeria.student");
                kService.setAllowedApps(list);
                kService.setBlackList(null);
                kService.stopLock();
                startActivity(i);
                kService.setIntent(i);
                kService.setRunning(true);
                kService.startLock();
                // State CLOUDVIEW is recorded only when APPCURRENTSTATE does not already read
                // CLOUDVIEW.
                String appState = prefs.getString("APPCURRENTSTATE", "");
                if (appState.equals("CLOUDVIEW")) {

                } else {
                    App.setCurrentState("CLOUDVIEW", "", this);
                }

                response(commandUUID, ACKNOWLEDGED, 0, "no error");
            }
        }
    }

    /**
     * Ends the student's session. The device id is derived as in response(), App.studentExit is
     * called with it and hasLoggedIn is cleared. unlockApp then resets the mode flags, isDismiss
     * included, and sends its own reply before the Dismiss broadcast and this acknowledgement.
     */
    private void dismiss() {
        WifiManager wifiMan = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String androidId = wifiInf.getMacAddress();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            androidId = android.os.Build.SERIAL;
        }

        androidId = App.isEmulatorBuild ? App.getUUID(getApplicationContext()) : androidId;

        editor.putBoolean("isDismiss", true);
        editor.putBoolean("isMultiple", false);
        editor.putBoolean("isSingle", false);
        editor.putBoolean("byCommand", true);
        Log.d("GCMBindService", "studentExit from dismiss command");
        App.studentExit(androidId, this);
        editor.putBoolean("hasLoggedIn", false);
        editor.commit();

        unlockApp(false);
        sendBroadcast(new Intent("com.avrio.eschooltab.Dismiss"));
        response(commandUUID, ACKNOWLEDGED, 0, "no error");

    }

    /**
     * Unbinds only a live connection and catches any error from the unbind. Location updates are
     * removed before the client is disconnected, because removing them needs a connected client.
     */
    @Override
    public void onDestroy() {
        Log.d("GCMBindService", "onDestroy");
        if (isBound) {
            try {
                unbindService(sConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sConnection = null;
        stopLocationUpdates();
        if (mGoogleApiClient != null) mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    private Uri downloadFile(String urlString, File file, int imageFlag){
        urlString = urlString.replaceAll(" ", "%20");
        try {
            if (file.exists()){ //already download before
                return Uri.fromFile(file);
            }
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            urlConnection.setInstanceFollowRedirects(false);

            InputStream inputStream = urlConnection.getInputStream();
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                CommonUtils.CopyStream(inputStream, outputStream);
            } finally {
                outputStream.close();
                inputStream.close();
                urlConnection.disconnect();
            }
            // Image files are handed to the media scanner so the media store indexes them.
            if (imageFlag == IMAGE_FILE) {
                galleryAddPic(file);
            }
            return Uri.fromFile(file);
        }catch (Throwable e){
            e.printStackTrace();
            // a download cut off leaves no part of the file to be reused
            file.delete();
            return null;
        }
    }

    private void galleryAddPic(File f) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Completion callback from DownloadFileTask, where s names the finished task. Download tasks
     * reply with the current commandUUID and open the file, and deleteFile counts as success. An
     * unknown name, an IOException or a false result from FileStorage.openFile shows the toast.
     */
    @Override
    public void onTaskDone(String s, File f) {

        boolean success = false;
        try {
            CommonUtils.LogI("onTaskDone string", "s: " + s);
            if (s.equalsIgnoreCase("downloadFile")) {
                CommonUtils.LogI("onTaskDone string", "downloadFile");
                CommonUtils.LogI("onTaskDone string", "downloadFile f:" + f.getName());

                response(commandUUID, ACKNOWLEDGED, 0, "File Downloaded");

                success = FileStorage.openFile(this, f);

            } else if (s.equalsIgnoreCase("downloadPhoto")) {
                CommonUtils.LogI("onTaskDone string", "downloadPhoto");
                CommonUtils.LogI("onTaskDone string", "downloadFile f:" + f.getName());

                success = FileStorage.openFile(this, f);
                response(commandUUID, ACKNOWLEDGED, 0, "Photo Downloaded");

            } else if (s.equalsIgnoreCase("deleteFile")) {
                CommonUtils.LogI("onTaskDone string", "deleteFile");
                CommonUtils.LogI("onTaskDone string", "downloadFile f exist? " + f.exists());
                success = true;
            } else if (s.equalsIgnoreCase("openFile")) {
                CommonUtils.LogI("onTaskDone string", "openFile");
                CommonUtils.LogI("onTaskDone string", "downloadFile f:" + f.getName());

                success = FileStorage.openFile(this, f);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!success) {
            Toast.makeText(this, "No app can open this file!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancels alarm ids 0, 1 and 2: the start, end and reminder alarms that lockApp schedules.
     */
    public void resetTimer() throws JSONException {
        Log.i("", "reset() timer");
        CommandAlarm command = new CommandAlarm();
        command.cancelAlarm(this, 0);
        command.cancelAlarm(this, 1);
        command.cancelAlarm(this, 2);
    }

    /**
     * Fetches the full command named by the stub's CommandUUID from the MDM domain and parses the
     * body as JSON. The body is read line by line with the line breaks dropped. Any failure,
     * including a network error or invalid JSON, returns an empty object, which onHandleIntent
     * reports as not fetched. The request runs on the calling thread.
     */
    public JSONObject getLongCommand(JSONObject jsonObj) {
        JSONObject jsonCommandObj = new JSONObject();

        try {
            String commandUUID = jsonObj.getString("CommandUUID");

            String url = App.getApp().getMDMDomain() + "/api/long_command/" + commandUUID + ".json";

            try {
                URL objUrl = new URL(url);

                String content = "";
                try (BufferedReader in = new BufferedReader(
                        new InputStreamReader(objUrl.openStream()))) {
                    String inputLine;
                    while ((inputLine = in.readLine()) != null) {
                        content += inputLine;
                        CommonUtils.LogI("long command line", inputLine);
                    }
                }

                jsonCommandObj = new JSONObject(content);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonCommandObj;
    }

    /**
     * Three-argument form of the download-task callback; nothing is done for it here.
     */
    @Override
    public void onTaskDone(String s, File f, Context context) {
    }
}
