/*
 * Runs scheduled lock commands delivered by TimerReceiver. Each intent binds KioskBindService,
 * whose binder supplies kService. When the action is ACTION_UNLOCK, the connection callback calls
 * unlockApp once the bind completes. The lock methods first save the lock mode in the "ESCHOOLTAB"
 * preferences. Only if kService is bound do they stop the kiosk lock, launch the allowed app or
 * home screen, reconfigure the service and restart the lock, then report the state through
 * App.setCurrentState. onDestroy unbinds the connection.
 */
package com.landeria.student.mdm;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.landeria.student.App;
import com.landeria.student.StaticPackageList;
import com.landeria.student.kiosk.KioskBindService;
import com.landeria.student.students.LauncherSwipeActivity;
import com.landeria.student.utils.TimerHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimerCommandService extends IntentService {
    /**
     * Set true by onServiceConnected and false on disconnect; onDestroy unbinds only when it is
     * true.
     */
    private boolean isBound;
    /**
     * Null until the bind completes. Each lock and unlock method saves preferences first, then
     * returns early while this is still null.
     */
    private KioskBindService kService;
    /**
     * Created anew for each handled intent; multipleAppLock posts its launcher reload through it.
     */
    private Handler handler;
    public static final String TIME_CMD_EXTRA = "time_command_extra";
    private App myApp;
    public static final String ACTION_UNLOCK = "unlock";

    /**
     * Rebuilt by createServiceConnection for each intent, so the callback knows that intent's
     * action.
     */
    private ServiceConnection sConnection;

    /**
     * The callback captures the action. Only ACTION_UNLOCK triggers work on connect; any other
     * action just stores the service reference.
     */
    private void createServiceConnection(final String action){
        sConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder boundService) {
                Log.d("KioskBindService", "bound from GCMServiceBind");
                isBound = true;
                kService = ((KioskBindService.KioskBinder) boundService).getService();
                if(ACTION_UNLOCK.equals(action)){
                    unlockApp();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                isBound = false;
                Log.d("KioskBindService", "unbound from GCMServiceBind");
            }
        };
    }


    public TimerCommandService() {
        super("TimerCommandService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d("Timer", "handle intent");
        handler = new Handler();
        myApp = (App) getApplication();
        if(intent!=null){
            Log.d("Timer", "action: " + intent.getAction());
            String action = intent.getAction();
            // The connection is built before bindService so the callback already holds the action.
            // Binding is asynchronous, so onHandleIntent returns before unlockApp runs.
            createServiceConnection(action);
            bindService(new Intent(this, KioskBindService.class), sConnection, Context.BIND_AUTO_CREATE);
            // The timer entry for this action is removed right after the bind is requested,
            // without waiting for the connection.
            TimerHelper.removeActionTimer(action, this);

        }
    }

    /**
     * Chooses the lock mode from the command's isMultiple field. A missing field throws
     * JSONException to the caller.
     */
    public void lockApp(boolean singleOrMultiple, JSONObject commandObj) throws JSONException {
        if(commandObj.getBoolean("isMultiple")) multipleAppLock(commandObj);
        else singleAppLock(commandObj);
    }

    /**
     * Builds the allow list from the command's package array, saves it with the lock mode and
     * applies it to the kiosk service. For example, one entry naming the stock camera package
     * gives three entries: the fixed first package, the alternative camera package, then the stock
     * name. Entries found in App.getBlackList are then removed, including the fixed first one if
     * it is listed.
     */
    public void multipleAppLock(final JSONObject commandObj) throws JSONException {
        Log.d("GCMBindService", "multiple app locks");
        ArrayList<String> whiteApps = new ArrayList<>();
        whiteApps.add("com.avrio.eschooltab");
        JSONArray appArray = commandObj.getJSONArray("package");
        for(int i = 0; i < appArray.length(); i++){
            String appName = appArray.getJSONObject(i).getString("name");
            // The generic browser and camera names also allow an alternative package for that app,
            // added before the generic name itself.
            if (appName.equals("com.android.browser")){
                whiteApps.add("com.sec.android.app.sbrowser");
            } else if (appName.equals("com.android.camera")) {
                whiteApps.add("com.sec.android.app.camera");
            }
            whiteApps.add(appName);

            Log.d("GCMBindService", "locking:" + appName);
        }
        // removeAll drops every occurrence, so a blacklisted name repeated in the command is fully
        // removed.
        whiteApps.removeAll(App.getBlackList());

        Intent intent = new Intent(this, LauncherSwipeActivity.class);
        intent.putStringArrayListExtra("whiteList",whiteApps);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.setWhiteLaunchList(whiteApps);

        SharedPreferences sharedPreferences = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isDismiss", false);
        editor.putBoolean("isMultiple", true);
        editor.putBoolean("isSingle", false);
        editor.putBoolean("isCloudView", false);
        editor.putBoolean("isBlackScreen", false);
        editor.putBoolean("byCommand", true);
        Set<String> temp = new HashSet<String>();
        temp.addAll(whiteApps);
        Log.d("GCMBindService", "mlock locking:" + temp.toString());
        editor.putStringSet("whiteList", temp);

        // Preferences are committed before the kService check, so the stored mode changes even
        // when the service is not yet bound.
        editor.commit();
        if(kService==null) {
            Log.d("Timer", "kService == null");
            return;
        }

        // The lock is stopped before the launcher opens and restarted only after the new allow
        // list is in place.
        kService.stopLock();
        startActivity(intent);
        kService.setBlackList(null);
        kService.setIntent("com.landeria.student");
        kService.setAllowedApps(whiteApps);
        kService.setRunning(true);
        kService.startLock();

            Intent multipleAppIntent = new Intent("com.avrio.eschooltab.MultipleAPP");
            multipleAppIntent.putStringArrayListExtra("whiteList", whiteApps);
            sendBroadcast(multipleAppIntent);
            Log.d("GCMBindService", "broadcast MULTIPLEAPPSTATE...");
            // The reload runs through the handler after the broadcast. It is skipped when the
            // launcher is null or finishing, or, on API 17 and up where isDestroyed exists,
            // destroyed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("GCMBindService","handler");
                    if(myApp.getLaucher() != null) {
                        if(myApp.getLaucher().isFinishing()){
                            Log.d("Launcher finishing",myApp.getLaucher().isFinishing()+"");
                        }
                        else if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                                myApp.getLaucher().isDestroyed()){
                            Log.d("Launcher destroy",myApp.getLaucher().isDestroyed()+"");
                        }
                        else {
                            myApp.getLaucher().reloadLauncher();
                        }
                        Log.d("GCMBindService", "Update App List");
                    }else{
                        Log.d("GCMBindService","launcher null");
                    }
                }
            });

            App.setCurrentState("MULTIPLEAPPINCLASS", commandObj.toString(), this);
    }

    /**
     * Locks the device to one app. The requested package is used if it is installed and has a
     * launch intent. Otherwise, for the generic browser or camera name only, the first launchable
     * name from StaticPackageList.browserList or cameraList replaces it. For example, a browser
     * command on a device without the stock browser locks to the first launchable entry of
     * browserList, and any url field becomes the launch intent's data. If no package qualifies, or
     * the chosen one is blacklisted, nothing is saved or changed.
     */
    public void singleAppLock(final JSONObject commandObj) throws JSONException {
        String packageName = commandObj.getString("package");
        List<ApplicationInfo> list = getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        boolean containsAllowedApps = false;
        for(ApplicationInfo info : list){
            if(packageName.equals(info.packageName)) {
                if(getPackageManager().getLaunchIntentForPackage(info.packageName)!=null) {
                    containsAllowedApps = true;
                    break;
                }
            }
        }

        Log.d("GCMBindService", "Contains allowedApp " + containsAllowedApps);
        if (!containsAllowedApps) {
            if (packageName.equals("com.android.browser")) {
                StaticPackageList.browserAdd();
                String packageToLock = null;
                for(String appName : StaticPackageList.browserList){
                    for (ApplicationInfo info : list) {
                        if (appName.equals(info.packageName) && getPackageManager().getLaunchIntentForPackage(appName) != null) {
                            packageToLock = appName;
                            containsAllowedApps = true;
                            break;
                        }
                    }
                    // The inner break only leaves the installed-app loop; this check stops the
                    // search at the first match in list order.
                    if(containsAllowedApps) break;
                }
                if(packageToLock!=null) packageName = packageToLock;
            } else if (packageName.equals("com.android.camera")) {
                StaticPackageList.cameraAdd();
                String packageToLock = null;
                for(String appName : StaticPackageList.cameraList){
                    for (ApplicationInfo info : list) {
                        if (appName.equals(info.packageName) && getPackageManager().getLaunchIntentForPackage(appName) != null) {
                            packageToLock = appName;
                            containsAllowedApps = true;
                            break;
                        }
                    }
                    if(containsAllowedApps) break;
                }
                if(packageToLock!=null) packageName = packageToLock;
            }
        }
        if(containsAllowedApps) {
            // A blacklisted package ends the command before any state is written.
            if(App.getBlackList().contains(packageName)) return;

            //Update local app state
            SharedPreferences sharedPreferences = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isDismiss", false);
            editor.putBoolean("isMultiple", false);
            editor.putBoolean("isSingle", true);
            editor.putBoolean("byCommand", true);
            editor.putBoolean("isCloudView", false);
            editor.putBoolean("isBlackScreen", false);
            editor.putString("lockedApp", packageName);
            editor.commit();
            //Start kiosk lock
            if (kService == null) {
                Log.d("Timer", "kService == null");
                return;
            }

            ArrayList<String> whiteList = new ArrayList<>();
            whiteList.add(packageName);
            kService.setAllowedApps(whiteList);

            kService.setBlackList(null);

            //start single app
            kService.stopLock();
            // This launch intent was already found non-null during the search above.
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            if(commandObj.has("url")) {
                intent.setData(Uri.parse(commandObj.getString("url")));
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // The kiosk service is given the exact intent used to launch, including any url data.
            kService.setIntent(intent);
            kService.setRunning(true);
            kService.startLock();
            App.setCurrentState("SINGLEAPP", packageName, this);
        }
    }

    /**
     * Clears every lock-mode flag and the white launch list. If the kiosk service is bound, it
     * then sends the device to the home screen and restarts the lock with no allowed apps and
     * cloud view off. It then flags a reload, broadcasts the unlock and device-config actions,
     * records UNLOCKINCLASS and refreshes device info on a new thread.
     */
    public void unlockApp() {
        Log.d("Timer", "unlock called");
        SharedPreferences sharedPreferences = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("isDismiss", false);
        editor.putBoolean("isMultiple", false);
        editor.putBoolean("isSingle", false);
        editor.putBoolean("isCloudView", false);
        editor.putBoolean("isBlackScreen", false);
        editor.putBoolean("byCommand", true);
        editor.commit();
        App.setWhiteLaunchList(new ArrayList<String>());
        Log.d("studentLogin unlockApp", "onStop, byCommand: " + sharedPreferences.getBoolean("byCommand", true));

        Log.d("isbound", isBound + "");
        // Without a bound service, only the preference and launch-list changes above take effect.
        if(kService==null) {
            Log.d("Timer", "kService == null");
            return;
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_HOME);
        launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        kService.stopLock();
        startActivity(launcher);
        kService.setAllowedApps(new ArrayList<String>());
        kService.setBlackList(null);
        kService.setIntent("com.landeria.student");
        kService.setCloudViewRunning(false);
        kService.setRunning(true);
        kService.startLock();
        App.isReloadNeeded = true;

        sendBroadcast(new Intent("com.avrio.eschooltab.UnLockAPP"));
        App.setCurrentState("UNLOCKINCLASS", "", this);
        // App.updateInfo runs on its own thread, so this method does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                App.updateInfo(TimerCommandService.this);
            }
        }).start();

        sendBroadcast(new Intent("com.avrio.eschooltab.DeviceConfig"));
    }

    public void checkServerTime() {
    }

    @Override
    public void onDestroy() {
        // unbindService can throw if the connection is not registered. Any exception is ignored so
        // destruction continues.
        if(isBound) {
            try {
                unbindService(sConnection);
            } catch (Exception e){}
        }
        sConnection = null;
        super.onDestroy();
    }

}
