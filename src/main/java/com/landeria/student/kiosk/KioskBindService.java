/*
 * Keeps a tablet locked to approved apps as a bound Android service. It holds allow and block
 * package sets and runs polling threads that push a chosen activity back to the front. Clients
 * bind, get the instance through KioskBinder, then set the lists and a lock intent. They set the
 * matching running flag before starting a thread, because each loop runs only while its flag in
 * App is true. Almost all state is mirrored into static fields of App, and the loops read those
 * copies. The foreground app comes from usage events; if usage access yields no stats, the loops
 * only sleep.
 */
package com.landeria.student.kiosk;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.landeria.student.App;
import com.landeria.student.StaticPackageList;
import com.landeria.student.mdm.WelcomeActivity;
import com.landeria.student.students.StreamVideoActivity;
import com.landeria.student.students.blackscreen.BlackScreen;
import com.landeria.student.students.cloudview.CloudViewActivity;
import com.landeria.student.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class KioskBindService extends Service {


    private boolean singleApp= false;

    /**
     * Handed to every binding client by onBind; its getService returns this instance.
     */
    private final IBinder binder = new KioskBinder();

    /**
     * Both are written only by getTopActivity: currentClass gets the foreground activity class,
     * and currentActivity gets its package name.
     */
    private String currentClass;
    private String currentActivity;
    /**
     * At most one reference per mode; stopLock joins the lock, cloud view and black screen
     * threads.
     */
    private Thread lockThread;
    private Thread lockCloudViewThread;
    private Thread blackThread;
    private Thread streamThread;

    private Runnable lockRunnable;
    private Runnable lockCloudViewRunnable;
    private Runnable blackRunnable;
    private Runnable streamRunnable;
    /**
     * Intent relaunched when the lock finds the wrong app in front. LockRunnable reads this field,
     * while the stream, cloud view and black screen loops read the copy in App.lockintent.
     */
    private Intent lockintent;
    /**
     * Component whose class the stream and cloud view loops accept as correct, published through
     * App.name.
     */
    private ComponentName name;

    /**
     * Local copies of the mode flags; the loops test the App statics, not these.
     */
    private boolean isLockRunning;
    private boolean isCloudViewRunning;
    private boolean isBlackScreen;
    private boolean isComp;

    private HashSet<String> allowedApp;
    private HashSet<String> blackList;
    private App myApp;

    /**
     * Companion packages allowed together with Google Classroom when the user has stored no
     * selection of their own.
     */
    public final static String[] googleClassroomRelated = {"com.google.android.apps.classroom",
            "com.google.android.apps.docs.editors.docs",
            "com.google.android.apps.docs",
            "com.google.android.apps.docs.editors.sheets",
            "com.google.android.apps.docs.editors.slides",
            "com.android.chrome",
            "com.sec.android.app.sbrowser",
            "com.lenovo.browser",
            "com.android.browser",
            "com.google.android.gms"};

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("KioskBinder","return binder");
        return binder;

    }
    //Classroom google docs  google gms
    public void setAllowedApps(ArrayList<String> _apps) {

        SharedPreferences preference = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        Log.d("KioskBindService","Set allow");
        try {

            allowedApp = new HashSet<String>(_apps);
        } catch (Exception e) {

            e.printStackTrace();
        }

        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = this.getPackageManager();
        // The flags also include packages that were uninstalled but kept their data and packages
        // with disabled components.
        packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.GET_DISABLED_COMPONENTS);
        // An empty list means no restriction: every installed package becomes allowed. For
        // example, passing an empty ArrayList yields a set of all installed package names.
        if(allowedApp.isEmpty()){
            CommonUtils.LogI("blackscreen","allowedApp.isEmpty");
            for (ApplicationInfo packageInfo : packages) {

                allowedApp.add(packageInfo.packageName);

            }
        }

        // The companions are added only when Classroom itself is allowed. A stored user selection
        // under the StaticPackageList-prefixed key replaces the default array, so the two sources
        // are never merged.
        if(allowedApp.contains("com.google.android.apps.classroom")) {
            if (preference.contains(StaticPackageList.class.getSimpleName() + ".google_classroom")) {
                Set<String> userSelectedGoogleClassroom = preference.getStringSet(StaticPackageList.class.getSimpleName() + ".google_classroom", new HashSet<String> ());
                allowedApp.addAll(userSelectedGoogleClassroom);

            }else {
                allowedApp.addAll(Arrays.asList(googleClassroomRelated));
            }
        }

        // Contacts and both phone packages end up allowed whatever the caller passed.
        if (!allowedApp.contains("com.android.contacts")) {
            allowedApp.add("com.android.contacts");
        }
        if (!allowedApp.contains("com.sec.phone")) {
            allowedApp.add("com.sec.phone");
        }
        if (!allowedApp.contains("com.android.phone")) {
            allowedApp.add("com.android.phone");
        }

        App.allowedApp = allowedApp;


    }

    /**
     * A null argument keeps the current set. If no set exists yet, it is seeded from the
     * customBlackList preference. The preference toggles below then either add or remove fixed
     * packages, so calling this again after a preference change brings the set in line with it.
     */
    public void setBlackList(HashSet<String> _blackList) {
        if(_blackList != null){
            this.blackList = _blackList;
        }

        if(blackList == null){
            blackList = new HashSet<>();
            Set<String> customList = App.getApp().getPreference().getStringSetForKey("customBlackList",new HashSet<>());
            blackList.addAll(customList);
        }


        SharedPreferences  preference = getSharedPreferences("ESCHOOLTAB", MODE_PRIVATE);
        boolean isInstallDisable = preference.getBoolean("isInstallDisable", false);
        // With installs disabled, eight store and installer packages are added. Otherwise the same
        // eight are removed, even if the caller listed them.
        if(isInstallDisable){
            blackList.add("com.android.packageinstaller");
            blackList.add("com.android.vending");
            blackList.add("com.sec.android.app.samsungapps");
            blackList.add("com.qihoo.secstore");
            blackList.add("com.hiapk.marketpho");
            blackList.add("com.xiaomi.market");
            blackList.add("com.wandoujia.phoenix2");
            blackList.add("com.google.android.packageinstaller");

        }else{
            if(blackList.contains("com.android.vending")){
                blackList.remove("com.android.vending");
            }
            if(blackList.contains("com.android.packageinstaller")){
                blackList.remove("com.android.packageinstaller");
            }

            if(blackList.contains("com.google.android.packageinstaller")){
                blackList.remove("com.google.android.packageinstaller");
            }

            if(blackList.contains("com.sec.android.app.samsungapps")){
                blackList.remove("com.sec.android.app.samsungapps");
            }

            if(blackList.contains("com.hiapk.marketpho")){
                blackList.remove("com.hiapk.marketpho");
            }

            if(blackList.contains("com.xiaomi.market")){
                blackList.remove("com.xiaomi.market");
            }

            if(blackList.contains("com.wandoujia.phoenix2")){
                blackList.remove("com.wandoujia.phoenix2");
            }


            if(blackList.contains("com.qihoo.secstore")){
                blackList.remove("com.qihoo.secstore");
            }


        }
        // The settings app follows the isSettingsDisable preference in both directions.
        // LockRunnable applies the same rule again on each pass.
        boolean isSettingsDisable = preference.getBoolean("isSettingsDisable", false);
        if(isSettingsDisable){
            if(!blackList.contains("com.android.settings")){
                blackList.add("com.android.settings");
            }
        }else{
            if(blackList.contains("com.android.settings")){
                blackList.remove("com.android.settings");
            }
        }

        // A stored camera selection replaces the default cameraArray. For example, if the defaults
        // are A and B and the user chose B and C, then hiding adds B and C and drops A, while
        // showing removes A, B and C.
        boolean hideCamera = preference.getBoolean("hideCamera", false);
        if(hideCamera){
            if (preference.contains(StaticPackageList.class.getSimpleName() + ".camera")) {
                blackList.removeAll(Arrays.asList(StaticPackageList.cameraArray));
                Set<String> userSelectedCamera = preference.getStringSet(StaticPackageList.class.getSimpleName() + ".camera", new HashSet<String> ());
                blackList.addAll(userSelectedCamera);

            }else {
                blackList.addAll(Arrays.asList(StaticPackageList.cameraArray));
            }
        }else{
            if (preference.contains(StaticPackageList.class.getSimpleName() + ".camera")) {
                blackList.removeAll(Arrays.asList(StaticPackageList.cameraArray));
                Set<String> userSelectedCamera = preference.getStringSet(StaticPackageList.class.getSimpleName() + ".camera", new HashSet<String> ());
                blackList.removeAll(userSelectedCamera);
            }else{
                blackList.removeAll(Arrays.asList(StaticPackageList.cameraArray));
            }
        }
        // Published twice: as App.blackListService, and by clearing App's own list before
        // refilling it, so no earlier entries survive.
        App.blackListService = blackList;

        App.getBlackList().clear();
        App.updateBlackList(blackList);

    }


    /**
     * Must be set true before startLock, because LockRunnable checks App.isLockRunning before its
     * first pass and would end at once.
     */
    public void setRunning(boolean isRunning) {

        isLockRunning = isRunning;
        App.isLockRunning = isLockRunning;
    }

    public void setCloudViewRunning(boolean isRunning) {
        isCloudViewRunning = isRunning;
        App.isCloudViewRunning = isCloudViewRunning;
    }

    public void setBlackScreenRunning(boolean isRunning) {
        isBlackScreen = isRunning;
        App.isBlackScreen = isBlackScreen;
    }

    /**
     * The lock target becomes the app's BlackScreen activity, started in a new task because a
     * service has no task of its own.
     */
    public void setBlackScreenIntent() {
        lockintent = new Intent(this, BlackScreen.class);
        lockintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.lockintent = lockintent;
    }

    /**
     * App.isStreaming is the flag StreamRunnable loops on.
     */
    public void setStreamRunning(boolean isRunning) {
        isBlackScreen = isRunning;
        App.isStreaming = isBlackScreen;
    }

    /**
     * The stream URL travels as the URL extra for StreamVideoActivity.
     */
    public void setStreamIntent(String url) {
        lockintent = new Intent(this, StreamVideoActivity.class);
        lockintent.putExtra("URL", url);
        lockintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.lockintent = lockintent;
    }

    /**
     * Stored as given in both places; LockRunnable starts it only if it names a package or a
     * component.
     */
    public void setIntent(Intent intent) {
        lockintent = intent;
        App.lockintent = intent;
    }

    /**
     * The package's launch intent may be null. For this app's own package it is replaced by a
     * plain HOME intent. Because setFlags overwrites, the CLEAR_TASK flag set below is replaced by
     * NEW_TASK.
     */
    public void setIntent(String packageName) {
        lockintent = getPackageManager().getLaunchIntentForPackage(packageName);
        Log.d("GCMBindService blackscreen","packageName "+ packageName);
        if (packageName.equals("com.landeria.student")) {
            lockintent = new Intent(Intent.ACTION_MAIN);
            lockintent.addCategory(Intent.CATEGORY_HOME);

            lockintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }


        // a package with nothing to launch leaves no lock intent
        if (lockintent != null) lockintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.lockintent = lockintent;
    }


    /**
     * The domain goes in as the URL extra and control as a boolean extra for CloudViewActivity.
     */
    public void setCloudViewIntent(String domain, boolean control) {
        lockintent = new Intent(this, CloudViewActivity.class);
        lockintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockintent.putExtra("URL", domain);
        lockintent.putExtra("control", control);
        App.lockintent = lockintent;
    }


    /**
     * Every call starts a new thread; the field keeps only the newest one.
     */
    public void startLock() {
        Log.d("kiosk","start lock");
        lockRunnable = new LockRunnable();
        lockThread = new Thread(lockRunnable);
        lockThread.start();
    }

    /**
     * The flags are cleared first so each loop sees false at its next check. Each join then blocks
     * the caller until that thread finishes its current pass or sleep, which is why the flags must
     * change before the joins.
     */
    public void stopLock(){
        isLockRunning = false;
        isCloudViewRunning = false;
        isBlackScreen = false;

        App.isLockRunning = false;
        App.isCloudViewRunning = false;
        App.isBlackScreen = false;
        App.isStreaming = false;
        if (lockThread != null) {
            try {
                lockThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            lockThread = null;
        }
        if (lockCloudViewThread != null) {
            try {
                lockCloudViewThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            lockCloudViewThread = null;
        }
        if (blackThread != null) {
            try {
                blackThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            blackThread = null;
        }
    }

    /**
     * App.name must be published before the thread starts, because the loop compares the
     * foreground class against it.
     */
    public void startCloudViewLock() {
        name = new ComponentName(this, CloudViewActivity.class);
        App.name = name;
        lockCloudViewRunnable = new CloudViewRunnable();
        lockCloudViewThread = new Thread(lockCloudViewRunnable);
        lockCloudViewThread.start();
    }

    /**
     * Asks for daily stats from the epoch to now. An empty or null result is read as missing usage
     * access. Before Lollipop the answer is always true.
     */
    private boolean isUsageStatEnabled() {
        boolean isEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
            List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());

            if (statsList == null || statsList.isEmpty()) {
                isEnabled = false;
            }
        }

        return isEnabled;
    }

    /**
     * Once cleared, LockRunnable falls back to WelcomeActivity when it finds a blocked app.
     */
    public void clearLockIntent() { lockintent = null; App.lockintent = null;}

    /**
     * Fills currentActivity and currentClass. From Lollipop on, it scans usage events from the
     * last ten seconds, 1000 * 10 ms. If there is no foreground event in that window, for example
     * when the user has stayed in one app for a minute, the empty Event gives null names. In that
     * case the last known values are reused, and before anything is known it uses this app's
     * launcher activity and package.
     */
    private void getTopActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
            if (mUsageStatsManager != null) {

                UsageEvents.Event foregroundEvent = new UsageEvents.Event();
                UsageEvents usageEvents = mUsageStatsManager.queryEvents(System.currentTimeMillis() - 1000 * 10, System.currentTimeMillis());
                if (usageEvents != null) {
                    // keep the last foreground event of the past ten seconds
                    while (usageEvents.hasNextEvent()) {

                        UsageEvents.Event data = new UsageEvents.Event();
                        usageEvents.getNextEvent(data);
                        if (data.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            foregroundEvent = data;
                        }
                    }

                    // When no MOVE_TO_FOREGROUND event was seen, foregroundEvent is still the
                    // freshly built Event, so both getters return null and the fallbacks below
                    // apply.
                    currentActivity = foregroundEvent.getPackageName();
                    currentClass = foregroundEvent.getClassName();
                    if (currentClass == null) {
                        if (lastCurrentClass == null) {
                            lastCurrentClass = "com.landeria.student.students.LauncherSwipeActivity";
                        }
                        currentClass = lastCurrentClass;
                    } else {
                        lastCurrentClass = currentClass;
                    }

                    if (currentActivity == null) {
                        if (lastCurrentActivity == null) {
                            lastCurrentActivity = "com.landeria.student";
                        }
                        currentActivity = lastCurrentActivity;
                    } else {
                        lastCurrentActivity = currentActivity;
                    }

                }

            }
        } else {
            // Before Lollipop, the top task's top activity is used. Any exception is swallowed,
            // leaving the previous values in place.
            try {
                // Check if SDK_INT less than API 5.0, use old API to get top task
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                if (taskInfo.size() > 0) {
                    ComponentName topActivity = taskInfo.get(0).topActivity;

                    currentActivity = topActivity.getPackageName();
                    currentClass = topActivity.getClassName();
                }
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Compares process names to the package name, ignoring case. The last match wins, and 0 is
     * returned when no process matches.
     */
    private int getPid(String packageName){
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> mRunningProcesses = am.getRunningAppProcesses();
        int processPID = 0;
        for(int i=0;i<mRunningProcesses.size(); i++){
            ActivityManager.RunningAppProcessInfo info = mRunningProcesses.get(i);
            if(info.processName.equalsIgnoreCase(packageName)){
                processPID = info.pid;
            }
        }
        return  processPID;
    }

    @Override
    public void onCreate() {
        Log.d("KioskBindService", "onCreate");
    }


    @Override
    public void onDestroy() {
        Log.d("KioskBindService", "onDestroy");

        super.onDestroy();
    }

    /**
     * Starts the black screen loop; the caller sets App.isBlackScreen true first or the loop never
     * runs.
     */
    public void startBlackScreen() {
        name = new ComponentName(this, BlackScreen.class);
        App.name = name;
        blackRunnable = new BlackScreenRunnable();
        blackThread = new Thread(blackRunnable);
        blackThread.start();
    }

    /**
     * Publishes StreamVideoActivity as App.name before the stream loop starts reading it.
     */
    public void startStreaming() {
        name = new ComponentName(this, StreamVideoActivity.class);
        App.name = name;
        streamRunnable = new StreamRunnable();
        streamThread = new Thread(streamRunnable);
        streamThread.start();
    }



    /**
     * Remembered across polls so that getTopActivity can fill in names when no recent event
     * exists.
     */
    String lastCurrentClass, lastCurrentActivity;

    CountDownTimer cdt = null;



    /**
     * Each pass reads the foreground app and refreshes the lists. If the app is blocked, or is not
     * in the allowed set, it starts the lock intent or WelcomeActivity, then sleeps 500 ms.
     */
    class LockRunnable implements Runnable {

        @Override
        public void run() {
            while (App.isLockRunning) {

                getTopActivity();

                if(!isUsageStatEnabled()){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Reread from App on every pass so that a later setAllowedApps call takes
                    // effect without restarting the thread.
                    allowedApp = App.allowedApp;
                    if(currentActivity!=null) {
                        App.getApp().updateLauncherList();
                        Set<String> launchlist =  App.getApp().getPreference().getStringSetForKey("launcher_list",new HashSet<>());
                        if(blackList==null){
                            blackList=new HashSet<>();
                        }

                        // Every launcher whose package name does not contain this app's package is
                        // blacklisted, so only this app's home screen survives.
                        for(String backapp:launchlist) {
                            if(!backapp.contains("com.landeria.student")) {
                                if (!blackList.contains(backapp)) {

                                    blackList.add(backapp);

                                }

                            }

                        }
                        // if currentActivity is another launcher, kill its process
                        if(!currentActivity.contains("com.landeria.student")&&launchlist.contains(currentActivity)){

                            android.os.Process.killProcess(getPid(currentActivity));
                            // Settings is blocked after a foreign launcher was found in front,
                            // whatever the preference says.
                            if (!blackList.contains("com.android.settings")) {
                                blackList.add("com.android.settings");
                            }

                        }else if(App.getApp().getPreference().getBoolForKey("isSettingsDisable",false)){
                            if (!blackList.contains("com.android.settings")) {
                                blackList.add("com.android.settings");
                            }
                        }else{//remove setting from blacklist if is not disabled
                            if(blackList.contains("com.android.settings")){
                                blackList.remove("com.android.settings");
                            }
                        }

                        // Blocked means blacklisted or not allowed. For example, with only
                        // Classroom allowed, a game package in front triggers a relaunch even when
                        // no blacklist names it.
                        if (blackList.contains(currentActivity)||!App.allowedApp.contains(currentActivity)) {
                            Log.d("KioskBindService", "kill");
                            boolean isStartActivity = false;
                            if(lockintent!=null) {
                                Log.d("KioskBindService", "lock Intent: " + lockintent.toString());
                                Log.d("KioskBindService", "lock Intent: " + lockintent.getPackage());
                                // Only an intent that names a package or a component is started.
                                // The HOME intent that setIntent builds for this app names
                                // neither, so it falls through to WelcomeActivity.
                                if (lockintent.getPackage() != null || lockintent.getComponent() != null) {
                                    try {
                                        lockintent.putExtra("fromLock", true);
                                        lockintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(lockintent);
                                        isStartActivity = true;
                                    } catch (Exception e) {
                                        Log.d("e", e.toString());
                                    }
                                }

                                // Reached when the intent names nothing or startActivity threw;
                                // WelcomeActivity becomes the fallback target.
                                if (!isStartActivity) {
                                    Log.d("KioskBindService", "start hktmdm");
                                    Intent intent = new Intent(KioskBindService.this, WelcomeActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    intent.addCategory(Intent.CATEGORY_HOME);
                                    intent.addCategory(Intent.ACTION_MAIN);
                                    intent.putExtra("fromLock", true);
                                    startActivity(intent);
                                }
                            }else{
                                Intent intent = new Intent(KioskBindService.this, WelcomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.addCategory(Intent.ACTION_MAIN);
                                intent.putExtra("fromLock", true);
                                startActivity(intent);
                                Log.d("KioskBindService", "null lock Intent" );
                            }
                        }
                    }
                    // This pause runs only when usage access is available; without it, the 500 ms
                    // sleep above is the whole pass.
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }
            }
            Log.d("KioskBindService", "");
        }
    }





    /**
     * Relaunches App.lockintent and waits 500 ms whenever the foreground class differs from
     * App.name's class. When the stream activity is already in front, the next check follows
     * without a pause.
     */
    class StreamRunnable implements Runnable {

        @Override
        public void run() {

            while (App.isStreaming) {

                getTopActivity();
                if(!isUsageStatEnabled()){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }else {
                    // currentClass is not null here on Lollipop and later, because getTopActivity
                    // always substitutes a remembered or default class.
                    if (!currentClass.equals(App.name.getClassName())) {
                        if (App.lockintent != null) {
                            startActivity(App.lockintent);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Works like the stream loop, but also accepts StreamVideoActivity in front, so a stream
     * started during a cloud view session is not pushed aside.
     */
    class CloudViewRunnable implements Runnable {

        @Override
        public void run() {

            while (App.isCloudViewRunning) {

                getTopActivity();
                if(!isUsageStatEnabled()){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    if (!currentClass.equals(App.name.getClassName()) && !currentClass.equals(StreamVideoActivity.class.getName())) {
                        if (App.lockintent != null) {
                            CommonUtils.LogI("CloudView called","CloudView called");
                            startActivity(App.lockintent);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }




    /**
     * Checks the foreground class against BlackScreen directly rather than App.name. Any other
     * class brings App.lockintent back, followed by a 500 ms wait.
     */
    class BlackScreenRunnable implements Runnable {

        @Override
        public void run() {
            CommonUtils.LogI("Black","Black Screen Running, isBlackScreen:" + App.isBlackScreen);
            while (App.isBlackScreen) {

                getTopActivity();
                if(!isUsageStatEnabled()){
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    CommonUtils.LogI("Black","Black Screen Running, currentActivity:" + currentActivity + " correct: " +getPackageName());
                    CommonUtils.LogI("Black","Black Screen Running, currentClass:" + currentClass);
                    if (!currentClass.equals(BlackScreen.class.getName())) {
                        if (App.lockintent != null) {
                            startActivity(App.lockintent);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }








    /**
     * Binding clients call getService to reach the service's public setters and start and stop
     * methods directly.
     */
    public class KioskBinder extends Binder {
        public KioskBindService getService() {
            Log.d("KioskBinder","return service");
            return KioskBindService.this;
        }
    }



    /**
     * START_REDELIVER_INTENT asks the system to restart the service after it is killed and deliver
     * the last start intent again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return Service.START_REDELIVER_INTENT;
    }



}
