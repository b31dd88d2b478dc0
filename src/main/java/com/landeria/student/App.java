/*
 * Holds the process-wide state of the kiosk launcher and makes every call to the MDM server.
 * onCreate stores the instance in a static field, and static helpers such as apiDevice,
 * showAlertDialog and launcherDestroyed reach the preferences and the launcher through it, so they
 * need onCreate to have run first. A device API request starts from request(), which sets
 * requestType and UDID, then gets its own fields added, and leaves through callAPI and post as a
 * JSON POST; sendToServerHttpConn sends form fields through the same post. Downloads write into
 * private files named by LauncherSwipeActivity's constants. The launcher lifecycle callbacks keep
 * launcherVisible and the launcher reference up to date, and showAlertDialog uses that reference
 * to pick its window.
 */
package com.landeria.student;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.landeria.student.kiosk.AppEntry;
import com.landeria.student.mdm.ProfileListHelper;
import com.landeria.student.students.LauncherSwipeActivity;
import com.landeria.student.utils.CommonUtils;
import com.landeria.student.utils.NetworkUtil;
import com.landeria.student.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The application: kiosk state shared by the services, the black and white lists, the app state
 * machine in "ESCHOOLTAB", and every call to the MDM server. The server's base URL is the
 * preference MDM_DOMAIN, or R.string.mdm_domain when that is not set.
 */
public class App extends Application {

    public static final boolean DEBUG = false;
    /**
     * Set once in onCreate. When it is true, deviceId uses the stored UUID in place of the serial.
     */
    public static boolean isEmulatorBuild;

    // Kiosk state, polled by KioskBindService's threads
    public static volatile boolean isLockRunning, isCloudViewRunning, isBlackScreen, isStreaming;
    public static volatile Intent lockintent;
    public static volatile ComponentName name;
    /**
     * Volatile makes a newly assigned set visible to the polling threads. It does not order
     * changes made to the contents of the set.
     */
    public static volatile HashSet<String> allowedApp = new HashSet<>();
    public static volatile HashSet<String> blackListService = new HashSet<>();
    public static volatile boolean isReloadNeeded, cloudViewRecover, connected;

    // Launcher pages and the quick-bar icons
    public static ArrayList<ArrayList<AppEntry>> appList;
    public static ArrayList<Object> textViewPageList;
    public static Map<String, Drawable> cacheAppIcons = new HashMap<>();

    /**
     * A fixed id, so each pending-install notification replaces the last one instead of stacking,
     * and can be cancelled by this id. The counter below starts at 1, so the two ids meet only
     * after 65535 ordinary notifications.
     */
    public static final int INSTALL_NOTIFICATION_ID = 65536;
    /**
     * Id of the next ordinary notification. It grows by one on each post, so these notifications
     * never replace each other.
     */
    private static int notificationId = 1;

    /**
     * Null until onCreate runs. Every static method that goes through it depends on that.
     */
    private static App app;
    /**
     * A single final set. updateBlackList grows it, removeFromBlackList shrinks it, and
     * getBlackList hands out this same object rather than a copy.
     */
    private static final Set<String> blackList = new HashSet<>();
    private static ArrayList<String> whiteLaunchList = new ArrayList<>();
    /**
     * Replaced wholesale by setWhiteList. updateInfo sends it as the apps array.
     */
    private static ArrayList<String> installedApps = new ArrayList<>();
    /**
     * True only from launcherResumed until the next pause, stop or destroy callback.
     */
    private static boolean launcherVisible;

    private PreferencesUtils preference;
    /**
     * Set by setLaucher and cleared by launcherDestroyed. showAlertDialog hosts its dialog here
     * while this activity is not finishing.
     */
    private LauncherSwipeActivity launcher;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the receiver is registered, so anything the receiver triggers already sees
        // this instance.
        app = this;
        preference = new PreferencesUtils(this);
        // also where the serial can't be read (API 26 on, Build.SERIAL is then "unknown" on every
        // device), so that the install's UUID stands for the device there too
        isEmulatorBuild = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.UNKNOWN.equals(Build.SERIAL);
        // keep App.connected with the network
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkUtil.getConnectivityStatusString(context);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Sets the connection state at start-up without waiting for a connectivity broadcast.
        NetworkUtil.getConnectivityStatusString(this);
    }

    public static App getApp() {
        // Returns null if called before the Application's onCreate.
        return app;
    }

    public PreferencesUtils getPreference() {
        return preference;
    }

    public LauncherSwipeActivity getLaucher() {
        // Null when no launcher has registered itself, or after launcherDestroyed.
        return launcher;
    }

    public void setLaucher(LauncherSwipeActivity launcher) {
        this.launcher = launcher;
    }

    public static void launcherResumed() {
        launcherVisible = true;
    }

    public static void launcherPaused() {
        launcherVisible = false;
    }

    public static void launcherStopped() {
        launcherVisible = false;
    }

    public static void launcherDestroyed() {
        launcherVisible = false;
        // Dropping the reference makes showAlertDialog fall back to the caller's context and an
        // overlay window.
        app.launcher = null;
    }

    public static boolean isLauncherVisible() {
        return launcherVisible;
    }

    /**
     * True when the installed version differs from the one last handled (WelcomeActivity stores
     * it). A first run has none and stores the installed one.
     */
    public static boolean isVersionChanged(Context context) {
        int current = versionCode(context);
        PreferencesUtils prefs = new PreferencesUtils(context);
        // On a first run the installed code is stored here, so the comparison below is false and a
        // fresh install is not treated as an upgrade.
        if (!prefs.isExist("VERSION_CODE")) {
            prefs.setIntForKey("VERSION_CODE", current);
        }
        // Example: stored 12 and installed 13 gives true. The stored value stays 12 until
        // WelcomeActivity writes the new one on VERSION_CHANGE, so every call until then also
        // returns true.
        return prefs.getIntForKey("VERSION_CODE", current) != current;
    }

    public static int versionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // A failed lookup gives 0, and isVersionChanged then compares against 0.
            return 0;
        }
    }

    /** One UUID per install, the device id on emulators. */
    public static String getUUID(Context context) {
        PreferencesUtils prefs = new PreferencesUtils(context);
        String uuid = prefs.getStringForKey("UUID", null);
        // Generated on the first call and stored, so later calls return the same value until the
        // app's preferences are cleared.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.setStringForKey("UUID", uuid);
        }
        return uuid;
    }

    // Black and white lists

    public static Set<String> getBlackList() {
        return blackList;
    }

    public static void updateBlackList(Collection<String> packages) {
        // This only adds. A package stays listed until removeFromBlackList names it, and a package
        // added twice is held once.
        blackList.addAll(packages);
    }

    public static void removeFromBlackList(Collection<String> packages) {
        blackList.removeAll(packages);
    }

    public static ArrayList<String> getWhiteLaunchList() {
        return whiteLaunchList;
    }

    public static void setWhiteLaunchList(ArrayList<String> list) {
        // Keeps the caller's list object itself, so later changes the caller makes to it show up
        // here.
        whiteLaunchList = list;
    }

    /** The installed apps, as updateInfo reports them. */
    public static void setWhiteList(ArrayList<String> list) {
        installedApps = list;
    }

    /** Stores the packages of every HOME app under "launcher_list". */
    public void updateLauncherList() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        Set<String> launchers = new HashSet<>();
        // Covers every activity that answers ACTION_MAIN with CATEGORY_HOME. A package with
        // several such activities is stored once.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(home, 0)) {
            launchers.add(info.activityInfo.packageName);
        }
        // Replaces the previously stored set rather than merging with it.
        preference.setStringSetForKey("launcher_list", launchers);
    }

    // App state

    public static void setCurrentState(String state, String extra, Context context) {
        PreferencesUtils prefs = new PreferencesUtils(context);
        // Each old value is read before it is overwritten, which keeps exactly one step of
        // history. Calling this twice with the same state leaves previous equal to current.
        prefs.setStringForKey("APPPREVIOUSSTATE", prefs.getStringForKey("APPCURRENTSTATE", null));
        prefs.setStringForKey("PREVAPPSTATEEXTRA", prefs.getStringForKey("APPSTATEEXTRA", null));
        prefs.setStringForKey("APPCURRENTSTATE", state);
        prefs.setStringForKey("APPSTATEEXTRA", extra);
    }

    public static String getCurrentState(Context context) {
        // Null until setCurrentState has run once.
        return new PreferencesUtils(context).getStringForKey("APPCURRENTSTATE", null);
    }

    // Server

    public String getMDMDomain() {
        // The stored preference wins over the resource. Each api* URL is rebuilt from this on
        // every call, so a new domain takes effect on the next request.
        return preference.getStringForKey("MDM_DOMAIN", getString(R.string.mdm_domain));
    }

    public String apiEnroll() {
        return getMDMDomain() + "/api/enroll";
    }

    public String apiResponse() {
        return getMDMDomain() + "/api/response";
    }

    public String apiStudentActivityUrl() {
        return getMDMDomain() + "/student/activity";
    }

    public String apiSchoolApp() {
        return getMDMDomain() + "/student/schoolapp";
    }

    private static String apiDevice() {
        return app.getMDMDomain() + "/api/device";
    }

    /** Form POST of the fields; the reply, or null when the server can't be reached. */
    public static String sendToServerHttpConn(Context context, Map<String, String> data, String url) {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : data.entrySet()) {
                // Fields are joined with '&' in the map's iteration order. Example: {a=1, b="x y"}
                // gives a=1&b=x+y, since URLEncoder turns a space into '+'.
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            return null;
        }
        // After encoding, the form is plain ASCII, so the platform charset used by getBytes yields
        // the same bytes as UTF-8.
        return post(url, "application/x-www-form-urlencoded", form.toString().getBytes());
    }

    /** JSON POST to the device API; the reply as JSON, null when the server can't be reached. */
    public static JSONObject callAPI(JSONObject content) {
        String reply = post(apiDevice(), "application/json", content.toString().getBytes());
        try {
            // An empty or non-JSON reply also gives null, so callers cannot tell it apart from a
            // network failure.
            return reply == null ? null : new JSONObject(reply);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Shared by both POST paths. It writes the body, reads the whole reply into memory and decodes
     * it as UTF-8. It runs on the calling thread. Any exception is logged and turned into null,
     * including the IOException that getInputStream throws for an HTTP error status.
     */
    private static String post(String url, String contentType, byte[] body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Allows 30000 ms to connect and 30000 ms for each read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.close();
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            CommonUtils.CopyStream(is, reply);
            is.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            CommonUtils.LogE("App", "POST " + url + " failed: " + e);
            return null;
        }
    }

    /** The id this app reports itself by: the install's UUID on emulators or with no readable serial, else the serial. */
    public static String deviceId(Context context) {
        return isEmulatorBuild ? getUUID(context) : Build.SERIAL;
    }

    /** A device API request of the type, from this device. */
    public static JSONObject request(String requestType, Context context) throws JSONException {
        // Callers add their own fields to this object. studentExit overwrites UDID afterwards.
        JSONObject json = new JSONObject();
        json.put("requestType", requestType);
        json.put("UDID", deviceId(context));
        return json;
    }

    public static void studentExit(String deviceId, Context context) {
        try {
            JSONObject json = request("studentExit", context);
            // Reports the id it is given, which need not be this device's own id. The server's
            // reply is ignored.
            json.put("UDID", deviceId);
            json.put("exitClass", "1");
            callAPI(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void updateInfo(Context context) {
        PreferencesUtils prefs = new PreferencesUtils(context);
        try {
            JSONObject json = request("updateInfo", context);
            // Sends the list last passed to setWhiteList, which is empty if the setter was never
            // called.
            json.put("apps", new JSONArray(installedApps));
            json.put("profiles", new JSONArray(ProfileListHelper.getProfileList(context)));
            json.put("isDefault", prefs.getBoolForKey("isDefault", false));
            // The location strings read "unknown" when no location has been stored.
            json.put("latitude", prefs.getStringForKey("Latitude", "unknown"));
            json.put("longitude", prefs.getStringForKey("Longitude", "unknown"));
            json.put("SSID", getCurrentSSID(context));
            json.put("myIP", wifiIpAddress(context));
            // The reply is ignored, so a failed update is not retried here.
            callAPI(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void updateStudentInfo(Context context) {
        PreferencesUtils prefs = new PreferencesUtils(context);
        try {
            JSONObject json = request("updateStudentInfo", context);
            // Missing preferences are sent as empty strings, and gender as 0.
            json.put("name", prefs.getStringForKey("studentName", ""));
            json.put("gender", prefs.getIntForKey("gender", 0));
            json.put("class", prefs.getStringForKey("class", ""));
            json.put("classno", prefs.getStringForKey("studno", ""));
            json.put("studentid", prefs.getStringForKey("studentID", ""));
            json.put("email", prefs.getStringForKey("stdEmail", ""));
            callAPI(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sends the square photo; once it is sent, deviceConfig runs again. */
    public static void updateStudentPhoto(Context context) {
        try {
            // This is the square photo written by downloadPhoto. A missing file throws into the
            // catch below, and nothing is sent.
            File photo = context.getFileStreamPath(LauncherSwipeActivity.SQUAREPHOTO);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream is = new FileInputStream(photo);
            CommonUtils.CopyStream(is, bytes);
            is.close();
            JSONObject json = request("updateStudentPhoto", context);
            // NO_WRAP keeps the Base64 text on one line inside the JSON string.
            json.put("photo", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            // photoChanged is cleared only when a reply parses, so a failed send leaves it set for
            // a later attempt.
            if (callAPI(json) != null) {
                new PreferencesUtils(context).setBoolForKey("photoChanged", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void adminEnable(Context context) {
        try {
            // Only reports the change; the reply is not used.
            callAPI(request("adminEnable", context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportIfAdminDisable(Context context) {
        try {
            callAPI(request("adminDisable", context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getCurrentSSID(Context context) {
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // Empty when there is no connection info. Otherwise the SSID comes back exactly as
        // WifiInfo gives it, which can include quotes.
        return info == null ? "" : info.getSSID();
    }

    public static String wifiIpAddress(Context context) {
        WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        // With no Wi-Fi address the int is 0, and the text becomes 0.0.0.0.
        return info == null ? "" : Formatter.formatIpAddress(info.getIpAddress());
    }

    // Downloads into the internal files the launcher reads

    /** Fetches the url into the stream and closes it; false when that fails. */
    public static boolean download(String url, OutputStream os) {
        try {
            // Only spaces are escaped. Example: "a b.png" becomes "a%20b.png".
            HttpURLConnection connection = (HttpURLConnection) new URL(url.replaceAll(" ", "%20")).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream is = connection.getInputStream();
            CommonUtils.CopyStream(is, os);
            is.close();
            // The caller's stream is closed only on success. After a failure it is left open.
            os.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void downloadBackground(String url, Context context) {
        try {
            // openFileOutput replaces the file before the fetch starts. A failure to open is
            // caught here; a failed fetch shows only in download's return value, which is not
            // checked.
            download(url, context.openFileOutput(LauncherSwipeActivity.BACKGROUND, MODE_PRIVATE));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void downalodLogo(String url, Context context) {
        try {
            download(url, context.openFileOutput(LauncherSwipeActivity.LOGO, MODE_PRIVATE));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The student photo, scaled to height x width when they are known, square and in a circle. */
    public static void downloadPhoto(String url, Context context, int height, int width) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The bytes are buffered in memory so they can be decoded as one bitmap. A failed fetch or
        // undecodable data returns early, leaving the existing photo files untouched.
        if (!download(url, bytes)) return;
        Bitmap photo = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        if (photo == null) return;
        if (height > 0 && width > 0) {
            // createScaledBitmap takes width before height. Example: height 200 and width 150 give
            // a 150x200 bitmap.
            photo = Bitmap.createScaledBitmap(photo, width, height, true);
        }
        // The new ARGB_8888 bitmap starts fully transparent, so everything outside the clipped
        // circle stays clear.
        Bitmap circle = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Path path = new Path();
        // The circle is centred with a radius of half the shorter side. Example: a 150x200 photo
        // gives radius 75 at (75, 100), touching the left and right edges.
        path.addCircle(photo.getWidth() / 2f, photo.getHeight() / 2f, Math.min(photo.getWidth(), photo.getHeight()) / 2f, Path.Direction.CCW);
        Canvas canvas = new Canvas(circle);
        canvas.clipPath(path);
        canvas.drawBitmap(photo, 0, 0, null);
        try {
            // The square file written here is the one updateStudentPhoto later sends.
            writePng(photo, context, LauncherSwipeActivity.SQUAREPHOTO);
            writePng(circle, context, LauncherSwipeActivity.CIRCLEPHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes name.part and renames it onto name, so that a reader finds no photo or the whole one. */
    private static void writePng(Bitmap bitmap, Context context, String name) throws IOException {
        FileOutputStream fos = context.openFileOutput(name + ".part", MODE_PRIVATE);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        context.getFileStreamPath(name + ".part").renameTo(context.getFileStreamPath(name));
    }

    // Notifications and dialogs

    public static void sendNoti(String title, String text, Context context) {
        // Posts with no tap action, badge 0 and a fresh counter id.
        sendNotificationCompact(title, text, context, null, false, 0);
    }

    /**
     * installApps posts the pending-install notification (id 65536, which AppInstallActivity
     * cancels); number is its badge.
     */
    public static void sendNotificationCompact(String title, String text, Context context, PendingIntent intent, boolean installApps, int number) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.wheel_anim)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setNumber(number)
                .setAutoCancel(true);
        if (intent != null) builder.setContentIntent(intent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ordinary notifications take the next counter id, so each one stays. The install
        // notification always reuses 65536 and replaces the previous one.
        manager.notify(installApps ? INSTALL_NOTIFICATION_ID : notificationId++, builder.build());
    }

    /**
     * Shows on the launcher when there is one; from any other context as an overlay window. OK
     * starts the intent when one is given.
     */
    public static void showAlertDialog(Context context, String title, String msg, final DialogInterface.OnClickListener listener, final Intent intent) {
        // A finishing launcher is passed over, so the dialog is not attached to an activity that
        // is going away.
        final Context host = app.launcher != null && !app.launcher.isFinishing() ? app.launcher : context;
        AlertDialog dialog = new AlertDialog.Builder(host)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) listener.onClick(dialogInterface, which);
                        // NEW_TASK lets a host that is not an activity, such as a service context,
                        // start the activity.
                        if (intent != null) host.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                })
                .create();
        // Any host other than the launcher gets a system window type. From Android O only
        // TYPE_APPLICATION_OVERLAY is accepted, and both types need the draw-over-other-apps
        // permission.
        if (host != app.launcher) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }

    /** Fills the dialog with R.layout.dialog_general and shows it. */
    public static void showGeneralDialog(Dialog dialog, String title, String msg, View.OnClickListener ok, View.OnClickListener cancel) {
        // The layout must contain message_title, message_content, okButton and cancelButton. A
        // null listener leaves its button doing nothing when tapped.
        dialog.setContentView(R.layout.dialog_general);
        ((TextView) dialog.findViewById(R.id.message_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.message_content)).setText(msg);
        ((Button) dialog.findViewById(R.id.okButton)).setOnClickListener(ok);
        ((Button) dialog.findViewById(R.id.cancelButton)).setOnClickListener(cancel);
        dialog.show();
    }
}
