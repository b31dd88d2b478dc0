package com.landeria.student.students;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crittercism.app.Crittercism;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.StaticPackageList;
import com.landeria.student.gcm.RegistrationIntentService;
import com.landeria.student.kiosk.AppEntry;
import com.landeria.student.kiosk.AppLoader;
import com.landeria.student.kiosk.BlockNotificationBarService;
import com.landeria.student.kiosk.KioskBindService;
import com.landeria.student.mdm.MDMReceiver;
import com.landeria.student.mdm.WelcomeActivity;
import com.landeria.student.mdm.WifiConfigurator;
import com.landeria.student.students.blackscreen.BlackScreen;
import com.landeria.student.students.cloudview.CloudViewFragment;
import com.landeria.student.utils.CommonUtils;
import com.landeria.student.utils.LogReader;
import com.landeria.student.utils.NetworkUtil;
import com.landeria.student.utils.NewConnectivityService;
import com.landeria.student.utils.PreferencesUtils;
import com.landeria.student.view.SafeViewPager;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherSwipeActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<ArrayList<AppEntry>>, ViewPager.OnPageChangeListener {

    private static final String[] gender = { "Boy", "Girl" };
    /**
     * Both class arrays must stay in ascending order, because every spinner position is found with
     * Arrays.binarySearch on them. The year "3" lands at index 2 and the label "B" at index 1. A
     * value outside the array gives a negative result, and that result is passed straight to
     * setSelection.
     */
    private static String[] CLASS_NUMBER = { "1", "2", "3", "4", "5", "6", "7", "8", "9" };
    private static String[] CLASS_LABEL = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * Appended to App's MDM domain in configStaticApps to form the GET address for the
	 * per-category package lists.
	 */
	private static final String STATIC_APPS_URL_SUFFIX = "/api/3.0/s2/student/staticapp.json";
	public static final String TAG_STATIC_APP = "Static App";
    private TextView emailLabel;
    private TextView classnoLabel;
    /**
     * The "ESCHOOLTAB" preferences are the launcher's shared state: mode flags, class choice,
     * student profile, download URLs and timestamps. Broadcasts and other components change them
     * between lifecycle calls, which is why most methods read a flag again instead of trusting the
     * cached booleans.
     */
    private SharedPreferences prefs;
    /**
     * One editor shared by the UI thread and the deviceConfig worker. Each write is followed by a
     * synchronous commit, so the value is on disk before another component reads it.
     */
    private SharedPreferences.Editor editor;
    /**
     * 0 when the gender switch is off and 1 when it is on. setStudentInfo loads it from the
     * "gender" preference, and it is only saved when the update button is pressed.
     */
    private int genderNum = 0;
    private RelativeLayout layout;
    private String deviceNameText;
    /**
     * Cached copy of the "isBYOD" preference. deviceConfig compares it with the server value to
     * spot an off-to-on change and set needSetByod.
     */
    private boolean isBYOD;
    private ImageView photoCircleMain;
    private TextView studentNameMain;
    private TextView schoolName;
    private TextView deviceName;
    private DrawerLayout studentInfoDrawer;
    private Button updateStudentInfo;
    private Button cancelStudentInfo;
    private EditText studentNameEdit;
    private Switch genderEdit;
    private EditText classEdit;
    private EditText classnoEdit;
    private EditText studentIDEdit;
    private EditText studentEmailEdit;
    private TextView studentNameLabel;
    private TextView genderLabel;
    private TextView classLabel;
    private TextView studentIDLabel;

    private RelativeLayout drawRelativeLayout;
    private ImageView studentPhoto;

    private ImageView schoolLogo;
    private ImageView schoolLogobg;
    private ImageView eschooltablogo;
    private TextView versionNumberTxt;
    private ImageButton dialer;
    private TextView browserIcon;
    private TextView cameraIcon;
    private TextView googlePlayIcon;
    private TextView photoappIcon;
    private TextView settingsIcon;
    private boolean isDismiss;
    private RelativeLayout imageFrame;
    private RelativeLayout imageFrameMain;
    private TextView phoneIcon;
    private TextView contactsIcon;
    private TextView activitiesNum;
    private App myApp;
    /**
     * isDismiss, isMultiple, isSingle, isBlackScreen and isCloudView are cached copies of the
     * preferences of the same names. They are refreshed on service connect, in onResume and by
     * DismissReceiver, and can lag behind the stored values in between.
     */
    private boolean isMultiple;
    private boolean isSingle;
    private boolean isBlackScreen;
    private boolean isCloudView;
    AlertDialog deviceAdminDialog;
    /**
     * Package names that kService is told to allow in multiple-app and profile modes. They come
     * from App's white launch list, from the "whiteList" preference set or from a broadcast extra,
     * and the list may be null until one of those runs.
     */
    private ArrayList<String> allowedPackages;
    /**
     * This activity's own black list. onCreate builds it from the install, camera and settings
     * restrictions, multipleAppLock adds the "blackList" preference set, and it is merged into
     * App's list through App.updateBlackList.
     */
    private ArrayList<String> blackList;
    private Set<String> whiteSet;
    private Set<String> blackSet;
    /**
     * Result of the last app load: one inner list per pager page, in display order. The same
     * object is published as App.appList.
     */
    private ArrayList<ArrayList<AppEntry>> appEntriesList;
    /**
     * Themed context for the usage-access, overlay-permission and preference AlertDialog builders,
     * so those dialogs take the roundCornerAlertDialog style.
     */
    private ContextThemeWrapper ctw;
    /**
     * Page count from the last app load. onPageSelected passes it to the indicator, so it has to
     * match what the adapter was given.
     */
    private int totalPage;
    private TextView pendingInstallAppNum;
    private String lockedApp;
    private Spinner spinner_class_year;
    private Spinner spinner_class_letter;
    private String selectedYear;
    private String selectedClass;
    /**
     * Set once initLoader has run on pre-Lollipop devices, so later onResume calls do not start
     * the loader again; later refreshes use restartLoader instead.
     */
    private boolean loaderinit;
    private RelativeLayout activities_btn;
    private RelativeLayout setting_btn;
    private TableRow quickBarRow;

    private RelativeLayout cloudview;
    private RelativeLayout blackScreen;
    private boolean isInstallDisable;
	private boolean isSettingsDisable;
	private boolean isCameraHide;
    private Intent kioskIntent ;
    /**
     * True only between onServiceConnected and onServiceDisconnected. multipleAppLock and
     * startProfile skip every kService call while it is false.
     */
    private boolean isBound;
    /**
     * Null until the service connects. The methods called from onServiceConnected use it directly.
     * openCloudView and openBlackScreen check it for null, because onResume, onNewIntent and
     * broadcasts can reach them first.
     */
    private KioskBindService kService;
    private Button enterClassButton;

    /**
     * Tracks whether both receivers are registered, so regReceiver is not run twice and only the
     * first of onPause, onStop and onDestroy unregisters them. Unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private boolean hasRegReceiver = false;
    private DismissReceiver dismissReceiver;
    public TextView networkConnectivityFlag;
    AlertDialog checkStatAlertBuilt;
    /**
     * Overlay view that blockNotificationBar adds to the window manager. It is kept in a field so
     * that method can check whether it is already attached.
     */
    private BlockingView blockingView;
    /**
     * Pre-Lollipop only. After initLoader, the first package change seen in onResume just sets
     * this flag, and a later one restarts the loader.
     */
    private boolean reloadNeeded;
    /**
     * Read from the isGTSevenInch resource. It selects 18 apps per page, the school logo display,
     * the tablet paddings and the larger QR code.
     */
    private boolean isTablet;
    /**
     * Set by deviceConfig when the server turns BYOD on while the cached isBYOD was false, so the
     * drawer is rebuilt on the UI thread.
     */
    private boolean needSetByod;
    /**
     * Decoded logo file kept between WallPaperAndLogoTask runs. It is only read again when it is
     * null or when logoChange is set.
     */
    private Bitmap schoolLogoBitmap;
    private RelativeLayout installApp;
    AlertDialog.Builder checkStatAlert;
    private PackageChangedReceiver packageChangedReceiver;
    /**
     * Mirrors the "lastDeviceConfig" preference. deviceConfig drops any call that comes within
     * 3000 ms of the stored time.
     */
    private long lastDeviceConfigTime = 0;
    /**
     * Launcher text size in sp. The preference dialog sets it to 24, 18 or 13, and it is passed to
     * the pager adapter and used for quick bar labels, which phones scale down to 80%.
     */
    private int fontSize = 18;
    /**
     * Handed to PageIndicator, which calls onClicked with a page index to move the pager.
     */
    public OnIndicatorClickedListener listener = new OnIndicatorClickedListener();
    private SafeViewPager vPager;
    private LauncherPagerAdapter pagerAdapter;
    private TableRow indicatorHolder;
    private TableLayout quickBarTable;

    private Dialog pDialog;
    private GoogleCloudMessaging gcm;

    /**
     * Taps on the device name since the last LogReader launch. The tenth tap opens LogReader and
     * resets the count to 0.
     */
    private int counter =0;
    /**
     * Set when deviceConfig starts downloading a new background, so the next WallPaperAndLogoTask
     * reads the file again instead of reusing backgroundDrawable.
     */
    private boolean backgroundChanged = false;
    /**
     * Plays the same role as backgroundChanged, for the school logo and schoolLogoBitmap.
     */
    private boolean logoChange = false;
    private Drawable backgroundDrawable;
    /**
     * The last CloudViewFragment added by openCloudView. onNewIntent asks it to refresh, and
     * ENDBLACKSCREEN only rebuilds the cloud view when this is null.
     */
    Fragment cloudViewFragment;
    private static final int CHOP_PHOTO = 1125;
    /**
     * Request codes compared in onActivityResult. GET_SYS_ALERT_PERMISSION_CODE is passed when the
     * overlay permission screen opens, and DEVICE_ADMIN when the device admin request starts.
     */
    private static final int SELECT_PHOTO = 1123;
    private static final int DEVICE_ADMIN = 1113;
    private static final int GET_SYS_ALERT_PERMISSION_CODE = 3476;
    AlertDialog.Builder checkPermAlert;
    AlertDialog checkPermAlertBuilt;
    private Typeface HelveticaNeue_Light;
    private Typeface HelveticaNeue_CondensedBold;
    private Typeface fontAwesome;
    private ImageView qrCode;
    /**
     * File names inside the app's private files directory, shared by writePhotoToExternal,
     * readPhotoFromExternal and photoExist.
     */
    public static final String BACKGROUND = "background_est";
    public static final String LOGO = "school_logo";

	public static final String SQUAREPHOTO = "square_photo";
    public static final String CIRCLEPHOTO = "circle_photo";
    /**
     * Target size passed to App.downloadPhoto. It starts at 200, and setUpBYODDrawer replaces it
     * with photoCircleMain's current size in BYOD mode.
     */
    int photoHeight = 200;
    int photoWidth = 200;

    /**
     * Builds sConnection, which must exist before bindService is called in onCreate. When the
     * kiosk service connects, the mode flags are read again from preferences, because they may
     * have changed while unbound. Exactly one mode is then applied, in this order: cloud view,
     * dismiss, black screen, multiple apps, single app, profile restrictions (install, settings or
     * camera), otherwise unlock. With isCloudView and isSingle both true, only the cloud view
     * opens.
     */
    private void createServiceConnection() {
        sConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared here; kService still refers to the old service object.
                isBound = false;
                Log.d("Launcher Swipe activity", "unbound KioskBindService from launcher");

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("Launcher Swipe activity", "bound KioskBindService from launcher");

                isBound = true;
                // The cast relies on the service returning its own KioskBinder, which means it
                // runs in this process.
                KioskBindService.KioskBinder binder = (KioskBindService.KioskBinder) service;
                kService = binder.getService();

                isDismiss = prefs.getBoolean("isDismiss", false);
                isMultiple = prefs.getBoolean("isMultiple", false);
                isSingle = prefs.getBoolean("isSingle", false);
                isCloudView = prefs.getBoolean("isCloudView", false);
                isBlackScreen = prefs.getBoolean("isBlackScreen", false);
                isInstallDisable = prefs.getBoolean("isInstallDisable", false);
				isSettingsDisable = prefs.getBoolean("isSettingsDisable", false);
				isCameraHide = prefs.getBoolean("hideCamera", false);

                if (isCloudView) {
                    String url = prefs.getString("URL", "");
                    boolean control = prefs.getBoolean("cloudviewcontrol", false);
                    // Video links open in the YouTube app as a single-app lock instead of inside
                    // the cloud view. Both hosts are matched as substrings anywhere in the URL.
                    if (url.contains("youtube.com") || url.contains("youtu.be")) {
                        openYoutube(url);
                    } else {
                        openCloudView(url, control);
                    }
                } else if (isDismiss) {
                    unlock();
                } else if (isBlackScreen) {
                    openBlackScreen();
                } else if (isMultiple) {
                    multipleAppLock();
                } else if (isSingle) {
                    // Falls back to this app's own package when no locked app has been stored.
                    lockedApp = prefs.getString("lockedApp", "com.landeria.student");
                    singleAppLock(lockedApp);
                } else if (isInstallDisable|| isSettingsDisable||isCameraHide) {
                    startProfile();
                }else {
                    unlock();
                }
            }
        };
    }
    /**
     * Assigned in createServiceConnection and set to null in onDestroy after unbinding.
     */
    ServiceConnection sConnection;

    /**
     * Sets up the launcher screen in one pass. Registration status is checked early. Then
     * branding, the quick-launch icons, class spinners, buttons, the pager and the black list are
     * prepared from preferences. Finally the receivers are registered and the kiosk service is
     * started and bound. Order matters: setUpBYODDrawer must run before any code that uses
     * deviceName or the drawer views, and createServiceConnection must run before bindService.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("bendebug", "LauncherSwipeActivity onCreate");
        Log.d("bendebug", "The intent: " + getIntent().toString());
        Log.d("Launcher swipe activity", "The intent: " + getIntent().toString());
        setContentView(R.layout.swipe_launcher_act);

        // Created here, but only attached to the window manager by blockNotificationBar.
        blockingView = new BlockingView(this);
        cloudview = (RelativeLayout) findViewById(R.id.cloudview);
        blackScreen = (RelativeLayout) findViewById(R.id.blackscreen);

        // Request the permissions when any of them has not been granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // All five permissions are requested together, with request code 12345, whenever any
            // one of them is missing.
            ActivityCompat.requestPermissions(this,
                    new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,
                                  Manifest.permission.ACCESS_COARSE_LOCATION,
                                  Manifest.permission.READ_PHONE_STATE,
                                  Manifest.permission.CAMERA,
                                  Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    12345);
        }

        ctw = new ContextThemeWrapper(this, R.style.roundCornerAlertDialog);

        HelveticaNeue_Light = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
        HelveticaNeue_CondensedBold = Typeface.createFromAsset(getAssets(), "HelveticaNeue-CondensedBold.otf");
        fontAwesome = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        prefs = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // Can start WelcomeActivity and call finish(). finish() does not end onCreate, so the rest
        // of the setup below still runs.
        checkRegStatus();

        // The stored device name labels the crash reports; Build.SERIAL is used until the server
        // has sent a name.
        String devicename = prefs.getString("DEVICENAME", Build.SERIAL);
        Crittercism.setUsername(devicename);
        JSONObject metaData = new JSONObject();
        try {
            metaData.put("school", prefs.getString("SCHOOLNAME", ""));
            metaData.put("Serial", Build.SERIAL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Crittercism.setMetadata(metaData);

        fontSize = prefs.getInt("font_size", 18);

        // Any failure in this block, such as the application object not being an App, is swallowed
        // and setup continues.
        try {
            myApp = (App) getApplication();
            myApp.setLaucher(this);

            networkConnectivityFlag = (TextView) findViewById(R.id.network_connectivity);
            networkConnectivityFlag.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));
            NetworkUtil.getConnectivityStatusString(this);
        } catch (Exception e) {
            // blank
        }

        layout = (RelativeLayout) findViewById(R.id.launcher_swipe_layout);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent, so the layout params below are set by hand before the bar is
        // added to the root layout.
        View lView=inflater.inflate(R.layout.quick_bar, null);

        quickBarTable = (TableLayout) lView.findViewById(R.id.quick_bar_table);
        quickBarRow = (TableRow) quickBarTable.findViewById(R.id.quick_bar_row);

        final ImageButton wifiRescue = (ImageButton) findViewById(R.id.reset_wifi);
        wifiResetTime = 0;
        // The rescue button restarts the Wi-Fi configurator, dims its icon and restores the icon
        // five seconds later.
        wifiRescue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Date currentTime = new Date();
                long time = currentTime.getTime();
                // only allow operation once in 5 seconds
                if (time - wifiResetTime > 5 * 1000) {
                    WifiConfigurator.getInstance(LauncherSwipeActivity.this).reStart();
                    // Only stored when a restart actually happens, so ignored taps do not extend
                    // the wait. wifiResetTime starts at 0, so the first tap always passes. A tap
                    // 3000 ms after an accepted one fails the 5000 ms test and is ignored.
                    wifiResetTime = time;
                    // change icon, dim it to indicate that you are waiting for a wifi reset to finish
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        wifiRescue.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wifi_rescue_grey));
                    } else {
                        wifiRescue.setBackground(getResources().getDrawable(R.drawable.icon_wifi_rescue_grey));
                    }
                    // wait for 5 seconds and restore the icon
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // Views may only be changed on the main thread, so the sleeping worker
                            // posts the icon restore back with runOnUiThread. The restore still
                            // runs if the sleep is interrupted.
                            LauncherSwipeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        wifiRescue.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wifi_rescue));
                                    } else {
                                        wifiRescue.setBackground(getResources().getDrawable(R.drawable.icon_wifi_rescue));
                                    }
                                }
                            });

                        }
                    }).start();
                }
            }
        });
        // The listener stays attached while the button is hidden, so making the button visible
        // again is enough to use it.
        wifiRescue.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        // The quick bar is 400 dp wide, converted to pixels; at density 2.0 that is 800 px. The
        // row height of 80 is in raw pixels.
        int px = (int)(400 * density);
        TableLayout.LayoutParams rowParam = new TableLayout.LayoutParams(px, 80, 1.0f);
        quickBarRow.setGravity(Gravity.CENTER);
        quickBarRow.setHorizontalGravity(Gravity.CENTER);
        quickBarRow.setLayoutParams(rowParam);
        RelativeLayout.LayoutParams quickBarRowParam = new RelativeLayout.LayoutParams(px, RelativeLayout.LayoutParams.WRAP_CONTENT);
        quickBarRowParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        quickBarRowParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Leaves a 20 px gap above the bottom edge of the launcher layout.
        quickBarRowParam.setMargins(0, 0, 0, 20);
        lView.setLayoutParams(quickBarRowParam);
        quickBarTable.setStretchAllColumns(true);
		
        layout.addView(lView);

        isTablet = getResources().getBoolean(R.bool.isGTSevenInch);

		eschooltablogo = (ImageView) findViewById(R.id.simageView_1);
        eschooltablogo.setImageResource(R.drawable.logo_right);
        schoolLogo = (ImageView) findViewById(R.id.school_logo);
        schoolLogobg = (ImageView) findViewById(R.id.school_logo_bg);
        
        // A non-empty "bgurl" means a background was downloaded earlier, and the image is read
        // from the BACKGROUND file. If that file cannot be read, the layout keeps its XML
        // background rather than the default door image.
        if (!prefs.getString("bgurl", "").equals("")) {
        	Bitmap bgBitmap = readPhotoFromExternal(BACKGROUND);
            if (bgBitmap != null) {
				backgroundDrawable = new BitmapDrawable(getResources(), bgBitmap);
                if(backgroundDrawable !=null){
                    // setBackground needs API 16; older versions use the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) layout.setBackground(backgroundDrawable);
                    else
                        layout.setBackgroundDrawable(backgroundDrawable);
                }
            }
        } else{
        	layout.setBackgroundResource(R.drawable.bg_door_02_shading);
        }
       
        // The school logo only appears on tablets, and only when a logo URL has been stored and
        // its file decodes. Otherwise the built-in logo stays.
        if (isTablet) {
            if (!prefs.getString("logourl", "").equals("")) {
                schoolLogoBitmap = readPhotoFromExternal(LOGO);
                if (schoolLogoBitmap != null) {
                    schoolLogo.setImageBitmap(schoolLogoBitmap);
                    schoolLogo.setVisibility(View.VISIBLE);
                    eschooltablogo.setVisibility(View.GONE);
                    schoolLogobg.setVisibility(View.VISIBLE);
                }
            }
        } else {
            schoolLogo.setVisibility(View.GONE);
        }
        // Change the layout according to BYOD settings

        isBYOD = prefs.getBoolean("isBYOD", false);
        // Binds every drawer and header view, so it must run before later code touches
        // studentInfoDrawer, deviceName or the profile fields.
        setUpBYODDrawer(isBYOD);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        settingsIcon = (TextView) findViewById(R.id.setting_icon);
        googlePlayIcon = (TextView) findViewById(R.id.playstroe_icon);
        photoappIcon = (TextView) findViewById(R.id.photoapp_icon);
        browserIcon = (TextView) findViewById(R.id.browser_icon);
        cameraIcon = (TextView) findViewById(R.id.camera_icon);
        settingsIcon.setClickable(true);
        googlePlayIcon.setClickable(true);
        browserIcon.setClickable(true);
        photoappIcon.setClickable(true);
        cameraIcon.setClickable(true);
        settingsIcon.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));
        googlePlayIcon.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));
        photoappIcon.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));
        browserIcon.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));
        cameraIcon.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));
        photoappIcon.setVisibility(View.GONE);
        
        // Each quick-launch icon resolves a launch intent for a fixed package at click time. When
        // that package is not installed the intent is null and the tap does nothing.
        browserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.android.browser");
                if(i != null) {
                    startActivity(i);
                }
            }
        });
        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.sec.android.app.camera");
                if(i != null) {
                    startActivity(i);
                }
            }
        });
        settingsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.android.settings");
				if(i != null) {
					startActivity(i);
				}
            }
        });
        googlePlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                if(i != null) {
                    startActivity(i);
                }
            }
        });
        photoappIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = getPackageManager().getLaunchIntentForPackage("com.android.gallery");
                if(i != null) {
                    startActivity(i);
                }
            }
        });

        // The version label is optional; any failure leaves it unset.
        try {
            versionNumberTxt = (TextView) findViewById(R.id.version_number);
            versionNumberTxt.setTypeface(HelveticaNeue_Light);
            versionNumberTxt.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));
            String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            versionNumberTxt.setText("ver. " + versionName);
        } catch (Exception e) {
            // blank
        }

        // Read now for the white-list setup below. onServiceConnected reads them again once the
        // service is bound.
        isDismiss = prefs.getBoolean("isDismiss", false);
        isMultiple = prefs.getBoolean("isMultiple", false);
        isSingle = prefs.getBoolean("isSingle", false);
        isCloudView = prefs.getBoolean("isCloudView", false);

        spinner_class_year = (Spinner) findViewById(R.id.sspinner_class_year);
        spinner_class_year.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Spinner adapters that apply the condensed font. getDropDownView builds its row through
        // getView, so drop-down rows use the same layout and typeface as the closed spinner.
        final ArrayAdapter<String> adapter_year = new ArrayAdapter<String>(this, R.layout.class_entry, R.id.textView1, CLASS_NUMBER) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view.findViewById(R.id.textView1);
                textView.setTypeface(HelveticaNeue_CondensedBold);
                return view;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.textView1);
                textView.setTypeface(HelveticaNeue_CondensedBold);
                return view;
            }
        };
        adapter_year.setDropDownViewResource(R.layout.class_entry);
        spinner_class_year.setAdapter(adapter_year);

        // The stored class is two characters, year then letter, so "3B" gives the year "3". A
        // shorter value falls back to "1", and the default "1A" also gives "1".
        if(prefs.getString("class", "1A").length() > 1){
            selectedYear = "" + prefs.getString("class", "1A").charAt(0);
        }
        else
            selectedYear = "1";
        // binarySearch turns the year into its spinner position: "3" gives 2.
        spinner_class_year.setSelection(Arrays.binarySearch(CLASS_NUMBER, selectedYear));

        spinner_class_letter = (Spinner) findViewById(R.id.sspinner_class_letter);
        spinner_class_letter.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);

        final ArrayAdapter<String> adapter_label = new ArrayAdapter<String>(this, R.layout.class_label_entry, R.id.textView2, CLASS_LABEL) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view.findViewById(R.id.textView2);
                textView.setTypeface(HelveticaNeue_CondensedBold);
                return view;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(R.id.textView2);
                textView.setTypeface(HelveticaNeue_CondensedBold);
                return view;
            }
        };
        adapter_label.setDropDownViewResource(R.layout.class_label_entry);
        spinner_class_letter.setAdapter(adapter_label);

        // For "3B" the letter is "B", position 1 in CLASS_LABEL. A shorter value falls back to
        // "A".
        if(prefs.getString("class", "1A").length() > 1){
            selectedClass = "" + prefs.getString("class", "1A").charAt(1);
        }
        else
            selectedClass = "A";
        spinner_class_letter.setSelection(Arrays.binarySearch(CLASS_LABEL, selectedClass));

        // After a class login, the spinners show the class saved by onPause, onStop or onDestroy
        // rather than the one taken from the student profile.
        if (prefs.getBoolean("hasLoggedIn", false)) {
            String selectedYear = prefs.getString("currentSelectedClassYear", "1");
            String selectedLabel = prefs.getString("currentSelectedClassLabel", "A");
            spinner_class_year.setSelection(Arrays.binarySearch(CLASS_NUMBER, selectedYear));
            spinner_class_letter.setSelection(Arrays.binarySearch(CLASS_LABEL, selectedLabel));
        }

        enterClassButton = (Button) findViewById(R.id.senterClass1);

        // Once logged in, the class cannot be changed here: the spinners are locked and the enter
        // button is hidden.
        if (prefs.getBoolean("hasLoggedIn", false)) {
            enterClassButton.setVisibility(View.GONE);
            spinner_class_letter.setEnabled(false);
            spinner_class_letter.setClickable(false);
            spinner_class_year.setClickable(false);
            spinner_class_year.setEnabled(false);
        } else {
            enterClassButton.setVisibility(View.VISIBLE);
            spinner_class_letter.setEnabled(true);
            spinner_class_letter.setClickable(true);
            spinner_class_year.setClickable(true);
            spinner_class_year.setEnabled(true);
        }

        enterClassButton.setTypeface(HelveticaNeue_CondensedBold);
        // Enter-class flow: a loading dialog is shown and the studentLogin request runs in
        // doInBackground. onPostExecute then either marks the device as logged in and opens
        // WaitForClassActivity, or shows the no-connection dialog.
        enterClassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pDialog = new Dialog(LauncherSwipeActivity.this, R.style.roundCornerDialog);
                pDialog.setContentView(R.layout.loading_dialog);
                TextView loadingText = (TextView) pDialog.findViewById(R.id.loading_text);
                loadingText.setTypeface(HelveticaNeue_Light);
                pDialog.getWindow().setLayout(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
                pDialog.show();
                new AsyncTask<Void, Void, JSONObject>() {
                    @Override
                    protected JSONObject doInBackground(Void... params) {
                        String classYear = spinner_class_year.getSelectedItem().toString();
                        String classLabel = spinner_class_letter.getSelectedItem().toString();
                        JSONObject json = callAPIstudentLogin(classYear + classLabel, "0");
                        return json;
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {

                        // Any non-null response counts as success; its content is not examined.
                        if (result != null) {
                            String classYear = spinner_class_year.getSelectedItem().toString();
                            String classLabel = spinner_class_letter.getSelectedItem().toString();
                            Intent i = new Intent(LauncherSwipeActivity.this, WaitForClassActivity.class);
                            // Stored before switching activity, so the next onCreate or onResume
                            // locks the spinners.
                            editor.putBoolean("hasLoggedIn", true);
                            editor.commit();
                            // NEW_TASK together with CLEAR_TASK replaces the whole task, so the
                            // waiting screen is not stacked above the launcher.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra("CLASS_YEAR", classYear);
                            i.putExtra("CLASS_LABEL", classLabel);
                            startActivity(i);

                            // The dialog is left alone while the activity is finishing.
                            if (!isFinishing()) {
                                pDialog.dismiss();
                            }
                        } else {
                            if (!isFinishing()) {
                                showNoConnectionDialog();
                                pDialog.dismiss();
                            }
                        }
                    }
                }.execute();
            }
        });

        installApp = (RelativeLayout) findViewById(R.id.sapp_list_button);
        installApp.setClickable(true);
        installApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LauncherSwipeActivity.this, InHouseAppStoreActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });
        // The store entry stays hidden; its click handler remains attached.
        installApp.setVisibility(View.GONE);

        activities_btn = (RelativeLayout) findViewById(R.id.activities_btn);
        activities_btn.setClickable(true);
        activities_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LauncherSwipeActivity.this, StudentActivitiesActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        setting_btn = (RelativeLayout) findViewById(R.id.setting_btn);
        setting_btn.setClickable(true);
        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPreferenceDialog();
            }
        });
        // The settings button is only kept for MDM domains that contain the marker checked here.
        if (!App.getApp().getMDMDomain().contains("schoolmdm"))
        {
            setting_btn.setVisibility(View.GONE);
        }

        // Number of apps still to install, stored under "SETINSTALLNUM". Both badges show it when
        // it is above zero and are hidden otherwise; onStart and onResume repeat the same check.
        notinstalled = prefs.getInt("SETINSTALLNUM", 0);
        activitiesNum = (TextView) findViewById(R.id.stextView_12);
        CommonUtils.LogI("activitiesNum", "notinstalled: " + notinstalled);

        pendingInstallAppNum = (TextView) findViewById(R.id.stextView_11);
        if (notinstalled > 0) {
            activitiesNum.setText(notinstalled + "");
            activitiesNum.setVisibility(View.VISIBLE);

            pendingInstallAppNum.setText(notinstalled + "");
            pendingInstallAppNum.setVisibility(View.VISIBLE);

        } else {
            activitiesNum.setText("");
            activitiesNum.setVisibility(View.GONE);

            pendingInstallAppNum.setText("");
            pendingInstallAppNum.setVisibility(View.GONE);
        }

        vPager = (SafeViewPager) findViewById(R.id.launcher_pager);
        vPager.setOnPageChangeListener(this);
        indicatorHolder = (TableRow) findViewById(R.id.pageIndicator);
        pagerAdapter = new LauncherPagerAdapter(this, getSupportFragmentManager());

        // Setups the white list and black list when first start up
        allowedPackages = App.getWhiteLaunchList();
        if (blackList == null) {
            blackList = new ArrayList<>();
        }
        isInstallDisable = prefs.getBoolean("isInstallDisable", false);
        // Install restriction: app store and package installer packages are black-listed, so they
        // drop out of the launcher grid.
        if (isInstallDisable) {
            blackList.add("com.android.vending");
            blackList.add("com.android.packageinstaller");
            blackList.add("com.android.vending");
            blackList.add("com.sec.android.app.samsungapps");
            blackList.add("com.qihoo.secstore");
            blackList.add("com.hiapk.marketpho");
            blackList.add("com.xiaomi.market");
            blackList.add("com.wandoujia.phoenix2");
            blackList.add("com.google.android.packageinstaller");
            installApp.setVisibility(View.GONE);
        }

		isCameraHide =prefs.getBoolean("hideCamera", false);
		if(isCameraHide){
			blackList.add("com.android.camera");
			blackList.add("com.sec.android.app.camera");
		}
		
		isSettingsDisable =prefs.getBoolean("isSettingsDisable", false);
		if(isSettingsDisable){
			blackList.add("com.android.settings");
		}

        // The local list is handed to App, so both the Lollipop list builder and AppLoader filter
        // with these restrictions.
        App.updateBlackList(blackList);
        // App has no white launch list. In normal mode an empty list is used, the page indicator
        // is shown and the state is reported as UNLOCKINCLASS.
        if (allowedPackages == null) {
            if (isMultiple) {
                allowedPackages = new ArrayList<>();
            } else {
                indicatorHolder.setVisibility(View.VISIBLE);
                allowedPackages = new ArrayList<>();
                App.setCurrentState("UNLOCKINCLASS", "", LauncherSwipeActivity.this);
            }
        }


        if (!hasRegReceiver) {
            regReceiver();
        }

        kioskIntent = new Intent(this, KioskBindService.class);
        // The service is started as well as bound. A started service is not stopped when this
        // activity unbinds in onDestroy.
        startService(kioskIntent);

        createServiceConnection();
        bindService(kioskIntent, sConnection, Context.BIND_AUTO_CREATE);
        Log.d("Launcher swipe activity", "bind service oncreate");

    }

    /**
     * Opens WelcomeActivity in three cases: registration or policy agreement is missing (the
     * launcher also finishes); the alias is wrong while no registration is pending (REG_DONE is
     * cleared first); or the app version changed. The checks are independent, so one call can
     * start more than one WelcomeActivity. It runs from onCreate and again from onResume.
     */
    private void checkRegStatus() {
        if (!prefs.getBoolean("REG_DONE", false) || !prefs.getBoolean("AGREE_POLICY", false)) {
            Intent i = new Intent(this, WelcomeActivity.class);
            startActivity(i);
            Log.d("Launcher swipe activity", "finished reason: not registered");
            finish();
        }

        if (prefs.getBoolean("aliasWrong", false) && !prefs.getBoolean("waitingReg", false)) {
            editor.putBoolean("REG_DONE", false);
            editor.commit();
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("aliasWrong", true);
            startActivity(intent);
            Log.d("Launcher swipe activity", "finished reason: alias wrong");
        }

        if (App.isVersionChanged(this)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("VERSION_CHANGE", true);
            startActivity(intent);
            Log.d("Launcher swipe activity", "finished reason: version changed");
        }
    }

    /**
     * Rebuilds the app grid from App's current lists. On Lollipop and later the list is built
     * synchronously and the pager is re-enabled before returning. On older versions restartLoader
     * runs AppLoader, and onLoadFinished re-enables the pager later.
     */
    public void reloadLauncher() {
        // The pager is disabled until the app list has been reloaded
        if (vPager != null)
            vPager.setEnabled(false);
        Log.d("reloadLauncher", "caller" + Thread.currentThread().getStackTrace()[2].getMethodName());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            loadAppListLollipop();
        }
        else
            getLoaderManager().restartLoader(0, null, this);
    }


    @SuppressWarnings("deprecation")
	public void loadAppListLollipop(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LauncherApps mLauncherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);

            List<LauncherActivityInfo> apps  = mLauncherApps.getActivityList(null, android.os.Process.myUserHandle());

            ArrayList<AppEntry> entries = new ArrayList<>();
            appEntriesList = new ArrayList<>();

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            Log.d("loading launcher", "Density dpi: " + displayMetrics.densityDpi);

            // Icon size example: 48 dp at density 2.0 gives 96 px, and a ten-inch device at
            // density 1.5 also gives 64 × 1.5 = 96 px.
            int iconFinalSizeP = 48;
            if(getResources().getBoolean(R.bool.isTenInch)) {
                iconFinalSizeP = 64;
            }
            int iconFinalSize;

            float density = getResources().getDisplayMetrics().density;

            iconFinalSize = (int) (iconFinalSizeP * density);

            for (int i = 0; i < apps.size(); i++) {
                LauncherActivityInfo app = apps.get(i);

                ApplicationInfo info = app.getApplicationInfo();
                Bitmap bmp = CommonUtils.getBitmap(app.getIcon(displayMetrics.densityDpi));

                // Icons are scaled to a square, so a non-square icon is stretched to iconFinalSize
                // on both sides.
                Bitmap newBmp = Bitmap.createScaledBitmap(bmp, iconFinalSize, iconFinalSize, true);
                BitmapDrawable newDrawable = new BitmapDrawable(getResources(),newBmp);

                AppEntry entry = new AppEntry(this, info);
                entry.setIcon(newDrawable);
                entry.setLabel(app.getLabel().toString());
                entry.setAppPackageName(info.packageName);
                // Black-listed packages and this launcher itself never enter the grid. Any other
                // app is added when the white list contains it, or when the white list is empty,
                // which admits all; a null white list adds nothing. An app is added at most once,
                // because a list that contains it cannot be empty.
                if (!App.getBlackList().contains(info.packageName) && !info.packageName.equals("com.landeria.student")) {
                    if(App.getWhiteLaunchList()!=null&& App.getWhiteLaunchList().contains(entry.getPackageName())) entries.add(entry);
                    if(App.getWhiteLaunchList()!=null&& App.getWhiteLaunchList().isEmpty()) {
                        // An empty white list allows every app that is not black listed
                        entries.add(entry);
                        if(App.getBlackList().contains(entry.getPackageName())) {
                            entries.remove(entry);
                        }
                    }
                }

            }
            // Sorting uses AppEntry's own ordering, before the pages are cut.
            Collections.sort(entries);
            final int count = entries.size();
            if (isTablet) {
            	// Tablets show 18 apps per page. 40 apps give 40 / 18 + 1 = 3 pages of 18, 18 and
            	// 4. An exact multiple such as 36 drops the extra page, giving 2, and 0 apps give
            	// 0 pages.
            	totalPage = count / 18 + 1;
                if(count % 18 == 0)
                    totalPage -= 1;
            	int end;
            	int start = 0;
            	int c = 1;
            	for (int itr = 0; itr < totalPage; itr++) {
                    end = 18 * c;
                    if (end >= count) {
                        end = count;
                    }
                    Log.d("Launcher swipe activity", "Apploader tab:" + end);
                    // subList is a view of entries, so each page is copied into its own list.
                    // start advances by 18 and end is capped at count, so the last page holds the
                    // remainder.
                    ArrayList<AppEntry> tmp = new ArrayList<>(entries.subList(start, end));
                    start += 18;
                    c++;
                    appEntriesList.add(tmp);
                }
                Log.d("Launcher swipe activity", "Apploader tab page: " + appEntriesList.size());
            }
            else
            {
                // Phones show 20 apps per page, or 16 when density is below 1.6 (for example 1.0
                // or 1.5). 45 apps at density 2.0 give 45 / 20 + 1 = 3 pages of 20, 20 and 5, and
                // 40 apps give 2 pages. The count > 0 check keeps one empty page when there are no
                // apps.
                int defaultItemPerPage = 20;
                if(density< 1.6) defaultItemPerPage = 16;
            	totalPage = (count/defaultItemPerPage) + 1;
                if(count > 0 && count % defaultItemPerPage == 0)
                    totalPage -= 1;

                int end;
                int start = 0;
                int c = 1;
                for (int itr = 0; itr < totalPage; itr++) {
                    end = defaultItemPerPage * c;
                    if (end >= count) {
                        end = count;
                    }
                    Log.d("Launcher swipe activity", "Apploader Phone:" + end);
                    ArrayList<AppEntry> tmp = new ArrayList<>(entries.subList(start, end));
                    start += defaultItemPerPage;
                    c++;
                    appEntriesList.add(tmp);
                } Log.d("Launcher swipe activity", "Apploader Phone page: " + appEntriesList.size());
            }
            // Published for other components; it is the same list object the adapter receives.
            App.appList = appEntriesList;

            Log.d("Launcher swipe activity", "Apploader launcher page: " + App.appList.size());

            // Replaced with a fresh list before the adapter is given the new data.
            App.textViewPageList = new ArrayList<>();
            pagerAdapter.setData(appEntriesList, fontSize);
            // Setting the adapter again makes the pager rebuild its pages from the new data.
            vPager.setAdapter(pagerAdapter);

            // keep at most 6 pages off screen
            int limit = totalPage;
            // Every page stays alive up to a maximum of six: 3 pages give a limit of 3, and 9
            // pages a limit of 6.
            if (limit >= 6) limit = 6;
            vPager.setOffscreenPageLimit(limit);
            // Resetting the adapter shows the first page, so the indicator starts at page 0.
            updateIndicator(0, totalPage);
            vPager.setVisibility(View.VISIBLE);
            vPager.setEnabled(true);
        }
    }

    /**
     * Runs only when the notification bar has been disabled. Both flags are cleared, a one-shot
     * alarm relaunches the launcher one second later, and the process is ended with
     * System.exit(0). Anything the process had added to the window manager goes with it.
     */
    private void enableNotificationBar() {
        Log.d("DeviceConfig", "enable noti bar");
        if (prefs.getBoolean("isDisableNotiBar", false)) {
            Log.d("DeviceConfig", "enable noti bar byb restart");
            // commit writes synchronously, so the cleared flags are stored before System.exit ends
            // the process.
            prefs.edit().putBoolean("isDisableNotiBar", false).commit();
            prefs.edit().putBoolean("needEnableNotiBar", false).commit();

            // Restart the launcher one second after exiting
            Intent mStartActivity = new Intent(LauncherSwipeActivity.this, LauncherSwipeActivity.class);
            // Request code that identifies this PendingIntent; FLAG_ONE_SHOT lets it fire only
            // once.
            int mPendingIntentId = 1235;
            PendingIntent mPendingIntent = PendingIntent.getActivity(LauncherSwipeActivity.this, mPendingIntentId,
                mStartActivity, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager) getSystemService(LauncherSwipeActivity.ALARM_SERVICE);
            // RTC uses wall-clock time and does not wake a sleeping device.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mPendingIntent);
            System.exit(0);
        }
        Log.d("DeviceConfig", "noti bar not set disabled");
    }

    /**
     * Prepares a full-width overlay window at the top of the screen, 50 sp high (100 px at a
     * scaled density of 2.0). It is not focusable and not touch-modal, so touches outside it reach
     * the windows below. blockingView is added only when the argument is true and the view is not
     * yet attached, since adding an attached view to the window manager throws. A false argument
     * does nothing.
     */
    private void blockNotificationBar(boolean isDisableNotiBar) {
        WindowManager manager = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        localLayoutParams.gravity = Gravity.TOP;
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Draws over status bar
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        localLayoutParams.height = (int) (50 * getResources().getDisplayMetrics().scaledDensity);
        localLayoutParams.format = PixelFormat.TRANSPARENT;

        if (isDisableNotiBar) {
            Log.d("DeviceConfig", "Disable noti bar");
            if (blockingView.getWindowToken() == null && (blockingView.getParent() == null)) {
                Log.d("DeviceConfig", "Disable noti done");
                WindowManager myManager = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
                myManager.addView(blockingView, localLayoutParams);
            } else {
                Log.d("DeviceConfig", "Disable noti bar fail");
            }
        }
    }

    /**
     * On Lollipop and later, an empty or null list of daily usage stats from time 0 to now is
     * taken to mean usage access is not granted. A non-cancelable dialog then sends the user to
     * the usage access settings. The dialog is kept in checkStatAlertBuilt so onPause can dismiss
     * it.
     */
    private void checkUsageStatEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Use usage stat to determine
            UsageStatsManager usage = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
            List<UsageStats> stats = usage.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());

            if (stats == null || stats.isEmpty()) {
                checkStatAlert = new AlertDialog.Builder(ctw);
                checkStatAlert.setMessage("Please enabled the Usage data access option");
                checkStatAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
						Intent intentSettings = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
                        startActivity(intentSettings);
                    }
                });
                checkStatAlert.setCancelable(false);
                checkStatAlertBuilt = checkStatAlert.create();
                checkStatAlertBuilt.show();
            }
        }
    }
	
	/**
	 * On Marshmallow and later without the draw-over-apps permission, a non-cancelable dialog
	 * opens this package's overlay permission screen. Otherwise, including on every older device,
	 * the notification-bar blocking service starts when "isDisableNotiBar" is set, and
	 * NewConnectivityService is started or stopped to match "wifi_on".
	 */
	private void checkOverlayWindowsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(myApp)) {
            // ask for setting
            checkPermAlert = new AlertDialog.Builder(ctw);
            checkPermAlert.setMessage("Please enabled the draw over other apps option");
            checkPermAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
                    Intent intentSettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.landeria.student"));
                    startActivityForResult(intentSettings, GET_SYS_ALERT_PERMISSION_CODE);
                }
            });
            checkPermAlert.setCancelable(false);
            checkPermAlertBuilt = checkPermAlert.create();
            checkPermAlertBuilt.show();
        }else{
        	if (prefs.getBoolean("isDisableNotiBar", false)) {
                startService(new Intent(LauncherSwipeActivity.this, BlockNotificationBarService.class));
            }

            if (App.getApp().getPreference().getBoolForKey("wifi_on", false)) {
                startService(new Intent(LauncherSwipeActivity.this, NewConnectivityService.class));
            } else {
                stopService(new Intent(LauncherSwipeActivity.this, NewConnectivityService.class));
            }
        }
    }

    /**
     * The back key is consumed, so it cannot leave the launcher.
     */
    @Override
    public void onBackPressed(){}

    /**
     * The video id is the text after the last '=' for youtube.com links, and after the last '/'
     * otherwise. A youtu.be path ending in /abc123 and a query ending in v=abc123 both give
     * "abc123". The YouTube app then opens fullscreen, the kiosk lock restarts with that app as
     * the only allowed package, and the state is reported as SINGLEAPP.
     */
    private void openYoutube(String url) {
        String videoId;
        if (url.contains("youtube.com")) {
            videoId = url.substring(url.lastIndexOf("=") + 1);
        } else {
            videoId = url.substring(url.lastIndexOf("/") + 1);
        }

        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("force_fullscreen", true);
        ArrayList<String> allowedPackages = new ArrayList<>();
        allowedPackages.add("com.google.android.youtube");

        Log.d("LauncherSwipeActivity", "youtube stoplock");
        // The running lock is stopped before the video starts, and restarted only after the allow
        // list and the relaunch intent have been set.
        kService.stopLock();
        startActivity(intent);
        kService.setAllowedApps(allowedPackages);
        kService.setRunning(true);
        kService.setIntent(intent);
        kService.startLock();

        App.setCurrentState("SINGLEAPP", "com.google.android.youtube", LauncherSwipeActivity.this);
    }

    /**
     * Shown when the class login gets no response; its button only closes it.
     */
    private void showNoConnectionDialog() {
        final Dialog dialog = new Dialog(this, R.style.roundCornerDialog);
        dialog.setContentView(R.layout.no_connection_dialog);
        dialog.getWindow().setLayout(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);

        Button button = (Button) dialog.findViewById(R.id.no_conn_confirm);
        button.setTypeface(HelveticaNeue_Light);
        TextView text = (TextView) dialog.findViewById(R.id.no_conn_text);
        text.setTypeface(HelveticaNeue_Light);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Returns the device to the normal launcher. The service lock restarts with no black list, an
     * empty allow list and this app as its target, and the state is reported as UNLOCKINCLASS.
     */
    private void unlock() {
        Log.d("LauncherSwipeActivity", "unlock stoplock");
        kService.stopLock();
        kService.setBlackList(null);
        kService.setAllowedApps(new ArrayList<String>());
        kService.setIntent("com.landeria.student");
        kService.setRunning(true);
        kService.startLock();
        App.setCurrentState("UNLOCKINCLASS", "", LauncherSwipeActivity.this);
    }

    /**
     * Starts the BlackScreen activity in a new task, then switches the kiosk service into its
     * black-screen mode.
     */
    private void blackScreen() {
        Log.d("LauncherSwipeActivity", "blackScreen");
        kService.stopLock();
        Intent intent = new Intent(this, BlackScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        kService.setBlackScreenIntent();
        kService.setBlackScreenRunning(true);
        kService.startBlackScreen();
    }

    /**
     * Launches the given package, then restarts the lock with that package as both the only
     * allowed app and the service's target. The state is reported as SINGLEAPP with the package
     * name.
     */
    private void singleAppLock(final String appPackageName) {
        Log.d("LauncherSwipeActivity", "singleAppLock stoplock");
        kService.stopLock();

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackageName);

        startActivity(launchIntent);

        kService.setBlackList(null);
        ArrayList<String> allowedPackages = new ArrayList<>();
        allowedPackages.add(appPackageName);
        kService.setAllowedApps(allowedPackages);
        kService.setIntent(appPackageName);
        kService.setRunning(true);
        kService.startLock();

        App.setCurrentState("SINGLEAPP", appPackageName, LauncherSwipeActivity.this);
    }

    /**
     * Switches the service to its cloud-view lock for the given URL. The CLOUDVIEW state is only
     * reported when the stored state differs, so repeated calls do not send it again.
     */
    private void cloudView(String url, boolean control) {
        Log.d("LauncherSwipeActivity", "cloudview stoplock");
        kService.stopLock();
        kService.setBlackList(null);
        kService.setCloudViewIntent(url, control);
        kService.setCloudViewRunning(true);
        kService.startCloudViewLock();

        String currentState = prefs.getString("APPCURRENTSTATE", "");
        if (!currentState.equals("CLOUDVIEW")) {
            App.setCurrentState("CLOUDVIEW", "", LauncherSwipeActivity.this);
        }
    }

    private RequestQueue staticAppsQueue;

    /**
     * Fetches the per-category package lists from the MDM server. The response may hold "camera",
     * "google_classroom" and "browser" arrays, and each one present is stored as a string set
     * under "StaticPackageList." plus its name, such as "StaticPackageList.camera". Absent keys
     * keep the sets stored earlier, malformed JSON stops at the first error, and network errors
     * are ignored. Volley calls the listener on the main thread.
     */
    private void configStaticApps() {
        // one queue for the launcher's life, stopped in onDestroy
        if (staticAppsQueue == null) staticAppsQueue = Volley.newRequestQueue(LauncherSwipeActivity.this);
        final String url = App.getApp().getMDMDomain() + STATIC_APPS_URL_SUFFIX;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG_STATIC_APP, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("camera")) {
                        JSONArray array = jsonObject.getJSONArray("camera");
                        HashSet<String> cameraApps = getStringSetFromJSONArray(array);
                        Log.d(TAG_STATIC_APP, "Camera: " + cameraApps);
                        editor.putStringSet(StaticPackageList.class.getSimpleName() + ".camera", cameraApps);
                        editor.commit();
                    }
                    if (jsonObject.has("google_classroom")) {
                        JSONArray array = jsonObject.getJSONArray("google_classroom");
                        HashSet<String> classroomApps = getStringSetFromJSONArray(array);
                        Log.d(TAG_STATIC_APP, "Google Classroom: " + classroomApps);
                        editor.putStringSet(StaticPackageList.class.getSimpleName() + ".google_classroom", classroomApps);
                        editor.commit();
                    }
                    if (jsonObject.has("browser")) {
                        JSONArray array = jsonObject.getJSONArray("browser");
                        HashSet<String> browserApps = getStringSetFromJSONArray(array);
                        Log.d(TAG_STATIC_APP, "Browser: " + browserApps);
                        editor.putStringSet(StaticPackageList.class.getSimpleName() + ".browser", browserApps);
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        staticAppsQueue.add(stringRequest);
    }

    /**
     * Copies the array into a set, so duplicates collapse and order is lost: ["a","a","b"] gives
     * {a, b}.
     */
    private HashSet<String> getStringSetFromJSONArray(JSONArray array) throws JSONException {
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.getString(i));
        }
        return set;
    }

    // 7 days = 1000 * 60 * 60 * 24 * 7 msec
    private void refreshGCMToken() {

        // With no stored time, the first call stamps now and refreshes at once. After that, a
        // refresh happens once more than 7 days have passed: a stamp of 1,000,000,000 ms gives a
        // target of 1,604,800,000. The product 604,800,000 fits in an int, so it does not overflow
        // before the addition widens it to long. Each refresh stamps the time first, then starts
        // RegistrationIntentService with the delete-old flag.
        long lastUpdate = prefs.getLong("LAST_GCM_TOKEN_UPDATE", 0);
        if (lastUpdate > 0) {

            long now = System.currentTimeMillis();
            long target = lastUpdate + (1000 * 60 * 60 * 24 * 7);
            if(now > target)
            {
                editor.putLong("LAST_GCM_TOKEN_UPDATE", System.currentTimeMillis()).commit();

                Log.d("Launcher swipe activity", "Refresh GCM");

                Intent i = new Intent(LauncherSwipeActivity.this, RegistrationIntentService.class);
                i.putExtra("EXTRA_REFRESH_GCM_TOKEN_DELETE_OLD", true);
                startService(i);
            }else{

                // A stored time later than now, as happens when the clock is set back, is reset to
                // 0 so the next call refreshes immediately.
                if (lastUpdate > System.currentTimeMillis()) {
                    editor.putLong("LAST_GCM_TOKEN_UPDATE", 0).commit();
                    Log.d("Launcher swipe activity", "Invalid last GCM update time");
                }
                Log.d("Launcher swipe activity", (target - System.currentTimeMillis()) + " msec left for next GCM token update");

            }
        }
        else
        {
            Log.d("Launcher swipe activity", "First Time wait for GCM token update");
            editor.putLong("LAST_GCM_TOKEN_UPDATE", System.currentTimeMillis()).commit();

            Log.d("Launcher swipe activity", "Refresh GCM");

            Intent i = new Intent(LauncherSwipeActivity.this, RegistrationIntentService.class);
            i.putExtra("EXTRA_REFRESH_GCM_TOKEN_DELETE_OLD", true);
            startService(i);
        }
    }

    /**
     * Sends this device's record to the MDM server and applies the returned settings. It returns
     * at once while "photoChanged" is set, or when the last call was within 3000 ms of now in
     * either direction. Otherwise it refreshes the GCM token and static app lists, then runs the
     * request and parsing in an AsyncTask worker. View changes are posted back with runOnUiThread,
     * while preferences are written directly from the worker. It is called from onResume and from
     * the DeviceConfig broadcast.
     */
    private void deviceConfig() {
        if(prefs.getBoolean("photoChanged", false))return;
        Log.d("Launcher swipe activity", "deviceConfig called");
        Time now = new Time();
        now.setToNow();
        lastDeviceConfigTime = prefs.getLong("lastDeviceConfig", 0);

        Log.d("Launcher swipe activity", "deviceConfig last call time" + lastDeviceConfigTime);
        Log.d("Launcher swipe activity", "deviceConfig current time" + now.toMillis(false));

        // Math.abs also rejects a stored time up to 3 s in the future; a last call at 10,000 ms
        // and now at 12,500 ms returns early.
        if (Math.abs(lastDeviceConfigTime - now.toMillis(false)) < 3000) {
            Log.d("Launcher swipe activity", "deviceConfig call interval too close");
            return;
        }
        lastDeviceConfigTime = now.toMillis(false);
        // Stamped before the work starts, so a second trigger within 3 s is dropped even while the
        // first request is still running.
        editor.putLong("lastDeviceConfig", lastDeviceConfigTime).commit();

        refreshGCMToken();

        configStaticApps();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HashMap<String, String> contentMap = new HashMap<>();
                contentMap.put("requestType", "deviceConfig");

                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String wifimac = wifiManager.getConnectionInfo().getMacAddress();

                // The UDID is the Wi-Fi MAC on older devices, Build.SERIAL on Marshmallow and
                // later, and App's UUID on emulator builds. createQRCode and callAPIstudentLogin
                // use the same rule.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    wifimac = Build.SERIAL;
                }

                if (App.isEmulatorBuild) {
                    wifimac = App.getUUID(getApplicationContext());
                }

                Log.d("Launcher swipe activity", "deviceConfig WIFI:" + wifimac);
                contentMap.put("UDID", wifimac);
                contentMap.put("studentid", "0");
                contentMap.put("identifier", "");
                contentMap.put("exitClass", "0");

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    // register is a blocking network call, allowed here because doInBackground
                    // runs off the main thread. Any exception in this block leaves out the SSID,
                    // IP, token and location keys, but the request is still sent.
                    String reg_id = gcm.register("YOUR_GCM_SENDER_ID");
                    CommonUtils.LogI("reg_id check", "reg_id received");
                    editor.putString("reg_id", reg_id);
                    editor.commit();
                    // get from pref instead
                    String gcmToken = prefs.getString("reg_id", "");

                    String latitude = prefs.getString("Latitude", "unknown");
                    String longitude = prefs.getString("Longitude", "unknown");

                    contentMap.put("SSID", App.getCurrentSSID(getApplicationContext()));
                    contentMap.put("myIP", App.wifiIpAddress(getApplicationContext()));
                    contentMap.put("gcm_regid", gcmToken);
                    contentMap.put("latitude", latitude);
                    contentMap.put("longitude", longitude);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject contentJSONObject = new JSONObject(contentMap);

                // A null reply skips all parsing, so the current settings stay as they are.
                JSONObject json = App.callAPI(contentJSONObject);
                JSONObject settings = null;
                if (json != null) {
                    Log.d("Launcher swipe activity", "deviceConfig" + json.toString());

                    try {
                        // "data" and "DeviceName" are required. A missing one throws JSONException
                        // and skips everything up to the catch, but the BYOD part after it still
                        // runs.
                        settings = json.getJSONObject("data");

                        final String deviceNameText = settings.getString("DeviceName");

                        final String blockNotiBar;
                        if (settings.has("block_notification_bar")) {
                            blockNotiBar = settings.getString("block_notification_bar");
                        } else {
                            // Both missing settings default to "1", which keeps class selection
                            // enabled; block_notification_bar is only logged.
                            blockNotiBar = "1";
                        }
                        final String dynamicClassRoom;
                        if (settings.has("dynamic_classroom")) {
                            dynamicClassRoom = settings.getString("dynamic_classroom");
                        } else {
                            dynamicClassRoom = "1";
                        }
                        LauncherSwipeActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceName.setText(deviceNameText);
                                deviceName.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));
                                editor.putString("DEVICENAME", deviceNameText).commit();

                                Log.d("DeviceConfig", blockNotiBar);
                                Log.d("DeviceConfig", dynamicClassRoom);
                                // "0" hides class selection and stores isDynamicClassroom as
                                // false, which onResume reads to keep it hidden.
                                if (dynamicClassRoom.equals("0")) {
                                    Log.d("DeviceConfig", "Disable select classroom");
                                    spinner_class_letter.setVisibility(View.GONE);
                                    spinner_class_year.setVisibility(View.GONE);
                                    spinner_class_letter.setVisibility(View.GONE);
                                    spinner_class_year.setVisibility(View.GONE);
                                    enterClassButton.setVisibility(View.GONE);
                                    prefs.edit().putBoolean("isDynamicClassroom", false).commit();
                                } else {
                                    Log.d("DeviceConfig", "Enable select classroom");
                                    spinner_class_letter.setVisibility(View.VISIBLE);
                                    spinner_class_year.setVisibility(View.VISIBLE);
                                    spinner_class_letter.setVisibility(View.VISIBLE);
                                    spinner_class_year.setVisibility(View.VISIBLE);
                                    enterClassButton.setVisibility(View.VISIBLE);
                                    // Showing the selection again still respects a finished login:
                                    // the enter button stays hidden and the spinners stay locked.
                                    if (prefs.getBoolean("hasLoggedIn", false)) {
                                        enterClassButton.setVisibility(View.GONE);
                                        spinner_class_letter.setEnabled(false);
                                        spinner_class_year.setEnabled(false);
                                        spinner_class_letter.setClickable(false);
                                        spinner_class_year.setClickable(false);
                                    }

                                    prefs.edit().putBoolean("isDynamicClassroom", true).commit();
                                }
                                // While the cloud view or black screen is active, the enter button
                                // stays hidden whatever the server sent.
                                if (prefs.getBoolean("isCloudView", false)||prefs.getBoolean("isBlackScreen", false)){enterClassButton.setVisibility(View.GONE);}
                            }
                        });

                        // download bg
                        String bgUrl = settings.getString("photo1").replace("\\", "");
                        Log.d("Launcher swipe activity", "deviceConfig bg " + bgUrl);

                        // Backslashes are stripped from the URL above. A new background is
                        // downloaded when its URL differs from the stored "bgurl" or the file is
                        // missing, and backgroundChanged makes the next wallpaper task read the
                        // file again.
                        if (!bgUrl.equals(prefs.getString("bgurl", "")) || !photoExist(BACKGROUND)) {

                            Log.d("Launcher swipe activity", "deviceConfig need to download bg");
                            Log.d("Launcher swipe activity", "bgURL: " + bgUrl);

                            backgroundChanged = true;
                            App.downloadBackground(bgUrl, LauncherSwipeActivity.this);
                            editor.putString("bgurl", bgUrl);
                            editor.commit();
                        }

                        // download logo
                        String logoUrl = settings.getString("logo").replace("\\", "");
                        Log.d("Launcher swipe activity", "deviceConfig logo" + logoUrl);
                        // Unlike the background, the logo is checked by URL alone; a changed URL
                        // starts the download and marks logoChange.
                        if (!logoUrl.equals(prefs.getString("logourl", ""))) {
                            App.downalodLogo(logoUrl, LauncherSwipeActivity.this);
                            logoChange = true;
                            editor.putString("logourl", logoUrl);
                            editor.commit();
                        }

                        // "1" turns BYOD on. needSetByod is set only on an off-to-on change, so
                        // the drawer rebuild below happens for that change.
                        String byod = settings.getString("is_byod");
                        if (byod.equals("1")) {
                            prefs.edit().putBoolean("isBYOD", true).commit();
                            if (!isBYOD) {
                                needSetByod = true;
                            }
                            isBYOD = true;
                        } else {
                            prefs.edit().putBoolean("isBYOD", false).commit();
                            isBYOD = false;
                        }

                        // "quickbar" is required; without it, JSONException skips the rest of this
                        // try block.
                        JSONObject quickBar = settings.getJSONObject("quickbar");
                        boolean isQuickBarEnable = quickBar.getBoolean("isEnable");

                        if (isQuickBarEnable) {
                            // The row is cleared on the UI thread and given a hidden placeholder
                            // before buttons are added back.
                            LauncherSwipeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    quickBarRow.setVisibility(View.VISIBLE);
                                    quickBarRow.removeAllViews(); // remove all apps
                                    TextView temp = new TextView(LauncherSwipeActivity.this);
                                    temp.setVisibility(View.GONE);
                                    quickBarRow.addView(temp);
                                }
                            });

                            JSONArray apps = quickBar.getJSONArray("apps");
                            final HashSet<String> quickBarAppsPackageName = new HashSet<>();
                            // at most 4 apps in the quick bar
                            for (int i = 0; i < apps.length(); i++) {
                                // The chosen entries go into a HashSet, so duplicates collapse and
                                // display order follows the set's iteration order:
                                // ["a","b","a","c","d"] keeps a, b, a, c and ends as {a, b, c}.
                                if (i < 4) {
                                    quickBarAppsPackageName.add(apps.getString(i));
                                    Log.d("LauncherSwipeActivity", "quickBar apps = " + apps.getString(i));
                                }
                            }
                            // The installed-package list is searched on a separate thread. Each
                            // quick-bar package that is installed produces one button, posted to
                            // the UI thread, and the inner loop stops at the first match. Packages
                            // that are not installed produce nothing.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<ApplicationInfo> packages =
                                            getPackageManager().getInstalledApplications(PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES);

                                    for (String quickBarAppsPackageName1 : quickBarAppsPackageName) {
                                        CommonUtils.LogI("quickBar", "quickBarAppsPackageName: " + quickBarAppsPackageName1);
                                        // Read once for each quick-bar package, at the moment the
                                        // thread reaches it.
                                        final boolean isMulti = prefs.getBoolean("isMultiple", false);
                                        for (ApplicationInfo item : packages) {
                                            if (item.packageName.equals(quickBarAppsPackageName1)) {
                                                Log.d("LauncherSwipeActivity", item.packageName + " " + quickBarAppsPackageName1);

                                                // Tablets use the chosen font size with 15 px side
                                                // padding. Other devices use 80% of it, so 18
                                                // becomes (int) 14.4 = 14, with 11 px left padding.
                                                boolean isGTSevenInch = getResources().getBoolean(R.bool.isGTSevenInch);
                                                int iconPaddingRight = 11;
                                                int iconPaddingLeft = 11;
                                                int textsize = 18;
                                                if (isTablet) {
                                                    textsize = fontSize;
                                                    iconPaddingLeft = 15;
                                                    iconPaddingRight = 15;
                                                } else if (isGTSevenInch) {
                                                    textsize = fontSize;
                                                    iconPaddingLeft = 10;
                                                    iconPaddingRight = 10;
                                                } else {
                                                    textsize = (int) (fontSize * 0.8);
                                                    iconPaddingLeft = 11;

                                                }

                                                // The label and package name are loaded on this
                                                // worker thread, before the button is built on the
                                                // UI thread.
                                                final AppEntry appEntry = new AppEntry(LauncherSwipeActivity.this, item);
                                                appEntry.loadLabel(LauncherSwipeActivity.this);
                                                appEntry.loadPackageName(LauncherSwipeActivity.this);

                                                final int iconPaddingL = iconPaddingLeft;
                                                final int iconPaddingR = iconPaddingRight;
                                                final int textsizeF = textsize;

                                                LauncherSwipeActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        TextView temp = new TextView(LauncherSwipeActivity.this);

                                                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
                                                        layoutParams.setMargins(20, 0, 20, 0);
                                                        temp.setLayoutParams(layoutParams);
                                                        temp.setCompoundDrawablesWithIntrinsicBounds(null, appEntry.getIcon(), null, null);
                                                        temp.setText(appEntry.getLabel());
                                                        temp.setGravity(Gravity.CENTER);
                                                        temp.setMinLines(2);
                                                        temp.setMaxLines(2);
                                                        temp.setPadding(iconPaddingL, 8, iconPaddingR, 2);
                                                        temp.setTypeface(HelveticaNeue_Light);
                                                        temp.setMaxWidth(100);
                                                        temp.setTextSize(textsizeF);
                                                        temp.setTextColor(Color.rgb(0xFF, 0xFF, 0xFF));
                                                        temp.setClickable(true);
                                                        // The package name is kept in the tag and read back
                                                        // on click to build the launch intent.
                                                        temp.setTag(appEntry.getPackageName());

                                                        temp.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));
                                                        temp.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                Intent i = getPackageManager().getLaunchIntentForPackage(view.getTag().toString());
                                                                Log.d("LauncherSwipeActivity", "quick bar view Tag " + view.getTag().toString());
                                                                if (i != null) {
                                                                    try {
                                                                        // This launcher's own package is never started from
                                                                        // the quick bar, and launch failures are swallowed.
                                                                        if (!appEntry.getPackageName().equals("com.landeria.student")) {
                                                                            startActivity(i);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        // blank
                                                                    }
                                                                }
                                                            }
                                                        });
                                                        // In multiple-app mode a quick-bar app only appears
                                                        // if App's white launch list also contains it.
                                                        if (isMulti) {
                                                            if (App.getWhiteLaunchList().contains(quickBarAppsPackageName1)) {
                                                                quickBarRow.addView(temp);
                                                            }
                                                        }
                                                        else
                                                        {
                                                            quickBarRow.addView(temp);
                                                        }
                                                        Log.d("LauncherSwipeActivity", "added view to quick bar");
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    }
                                }
                            }).start();
                        } else {
                            LauncherSwipeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (quickBarRow != null)
                                        quickBarRow.setVisibility(View.GONE);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs even when parsing above failed partway, using whatever isBYOD held at
                    // that point.
                    if (isBYOD) {
                        if (needSetByod) {
                            LauncherSwipeActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    setUpBYODDrawer(true);
                                }
                            });
                        }
                        try {
                            if (settings != null && settings.has("student_profile")) {
                                JSONObject studentProfile = settings.getJSONObject("student_profile");
                                String isProfileUpdataLocked = studentProfile.getString("update_locked");
                                // "1" stores profileLocked and disables editing; setUpBYODDrawer
                                // applies the stored flag again on later rebuilds.
                                if (isProfileUpdataLocked.equals("1")) {
                                    editor.putBoolean("profileLocked", true);
                                    editor.commit();
                                    lockProfile();
                                } else {
                                    editor.putBoolean("profileLocked", false);
                                    editor.commit();
                                    unlockProfile();
                                }

                                String stuClass = studentProfile.getString("classid");
                                String stuNum = studentProfile.getString("classno");
                                String stuEmail = studentProfile.getString("email");
                                String stuID = studentProfile.getString("studentid");
                                String stuGender = studentProfile.getString("gender");
                                // The gender value must parse as an integer. Anything else throws,
                                // is caught below, and skips storing the profile.
                                int g = Integer.parseInt(stuGender);
                                String stuName = studentProfile.getString("name");

                                // The profile is committed to preferences first, then copied into
                                // the views on the UI thread.
                                storeStudentInfo(stuName, g, stuClass, stuID, stuEmail, stuNum);
                                String picURL = studentProfile.getString("picture").replace("\\", "");

                                LauncherSwipeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setStudentInfo();
                                    }
                                });
                                String photoURlSaved = prefs.getString("photourl", "");
                                Log.d("Launcher swipe activity", "deviceConfig old pic " + photoURlSaved);
                                Log.d("Launcher swipe activity", "deviceConfig new pic " + picURL);
                                Log.d("Launcher swipe activity", "photoURlSaved.equals(pictureURL): " +
                                        photoURlSaved.trim().equals(picURL.trim()));
                                Log.d("Launcher swipe activity", "photoURlSaved.equalsIgnoreCase(pictureURL) " +
                                        photoURlSaved.trim().equalsIgnoreCase(picURL.trim()));
                                Log.d("Launcher swipe activity", "photoURlSaved ==  pictureURL: " + photoURlSaved.trim().equals(picURL.trim()));

                                // The picture is downloaded unless the "1.5.3" flag is set and the
                                // trimmed URLs match, so the first run without that flag downloads
                                // once even for an unchanged URL. An empty URL downloads nothing
                                // but is still stored.
                                if (App.getApp().getPreference().getBoolForKey("1.5.3", false) && photoURlSaved.trim().equals(picURL.trim())) {
                                    Log.d("Launcher swipe activity", "deviceConfig no need to download pic ");
                                } else {
                                    Log.d("Launcher swipe activity", "deviceConfig need to download pic " + picURL.trim());
                                    Log.d("Launcher swipe activity", "deviceConfig need to photoHeight: " + photoHeight);
                                    Log.d("Launcher swipe activity", "deviceConfig need to photoWidth: " + photoWidth);
                                    if (!picURL.trim().isEmpty()) {
                                        App.downloadPhoto(picURL.trim(), LauncherSwipeActivity.this, photoHeight, photoWidth);
                                    }

                                    App.getApp().getPreference().setBoolForKey("1.5.3", true);
                                    editor.putString("photourl", picURL.trim());
                                    editor.commit();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * Binds the header and drawer views and fills them from preferences. It is called from
     * onCreate, onResume, the SetByod broadcast and deviceConfig, and each call replaces the
     * listeners set by the one before. With BYOD on, the drawer is unlocked and wired for editing,
     * photo picking and the QR code. With it off, the drawer is locked closed and, on tablets, the
     * header photo and name are hidden. The stored profileLocked flag is applied last.
     */
    private void setUpBYODDrawer(boolean isBYOD) {
        studentInfoDrawer = (DrawerLayout) findViewById(R.id.student_info_drawer);
        drawRelativeLayout = (RelativeLayout) studentInfoDrawer.findViewById(R.id.drawer_relative_layout);
         studentNameMain = (TextView) findViewById(R.id.student_name_main);
         photoCircleMain = (ImageView) findViewById(R.id.photo_circle_main);
        schoolName = (TextView) findViewById(R.id.school_name);
        deviceName = (TextView) findViewById(R.id.deviceNameText);
        updateStudentInfo = (Button) findViewById(R.id.update_student_info);
        cancelStudentInfo = (Button) findViewById(R.id.cancel_std_info);
        studentNameEdit = (EditText) findViewById(R.id.student_name_edit);
        genderEdit = (Switch) findViewById(R.id.genderswitch);
        classEdit = (EditText) findViewById(R.id.class_name_edit);
        studentIDEdit = (EditText) findViewById(R.id.stduent_id_edit);
        studentEmailEdit = (EditText) findViewById(R.id.email_edit);
        studentNameLabel = (TextView) findViewById(R.id.student_name_label);
        genderLabel = (TextView) findViewById(R.id.gender_label);
        classLabel = (TextView) findViewById(R.id.class_name_label);
        studentIDLabel = (TextView) findViewById(R.id.student_id_label);
        emailLabel = (TextView) findViewById(R.id.email_label);
        studentPhoto = (ImageView) findViewById(R.id.student_photo);
        imageFrameMain = (RelativeLayout) findViewById(R.id.photo_frame);
        imageFrame = (RelativeLayout) findViewById(R.id.photo_frame_drawer);

        qrCode = (ImageView) findViewById(R.id.qr_code);
        classnoEdit = (EditText) findViewById(R.id.class_no_edit);
        classnoLabel = (TextView) findViewById(R.id.class_no_label);

        // Configure next focus
        studentNameEdit.setNextFocusDownId(R.id.class_name_edit);
        classEdit.setNextFocusDownId(R.id.class_no_edit);
        classnoEdit.setNextFocusDownId(R.id.stduent_id_edit);

        updateStudentInfo.setTypeface(HelveticaNeue_CondensedBold);
        cancelStudentInfo.setTypeface(HelveticaNeue_CondensedBold);
        studentNameMain.setTypeface(HelveticaNeue_CondensedBold);
        schoolName.setTypeface(HelveticaNeue_CondensedBold);
        schoolName.setTextSize(20.0f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            genderEdit.setShowText(true);
        }

        // On means 1 and off means 0; the value is only saved when the update button is pressed.
        genderEdit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    genderNum = 1;
                } else {
                    genderNum = 0;
                }
            }
        });

        studentNameEdit.setTypeface(HelveticaNeue_Light);
        genderEdit.setTypeface(HelveticaNeue_Light);
        classEdit.setTypeface(HelveticaNeue_Light);
        studentIDEdit.setTypeface(HelveticaNeue_Light);
        studentEmailEdit.setTypeface(HelveticaNeue_Light);

        studentNameLabel.setTypeface(HelveticaNeue_Light);
        genderLabel.setTypeface(HelveticaNeue_Light);
        classLabel.setTypeface(HelveticaNeue_Light);
        studentIDLabel.setTypeface(HelveticaNeue_Light);
        emailLabel.setTypeface(HelveticaNeue_Light);
        classnoLabel.setTypeface(HelveticaNeue_Light);
        classnoEdit.setTypeface(HelveticaNeue_Light);

        setStudentInfo();
        String sName = prefs.getString("SCHOOLNAME", "");
        // The school name is shown on tablets only, and only when one has been stored.
        if (!sName.isEmpty() && isTablet) {
            schoolName.setText(sName);
            schoolName.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));
        }

        // "1" is shown until a device name has been stored.
        deviceNameText = prefs.getString("DEVICENAME", "1");
        deviceName.setText(deviceNameText);
        deviceName.setTypeface(HelveticaNeue_Light);
        deviceName.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));

        // Ten taps on the device name open the log reader
        deviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // counter is a field, so taps add up across rebuilds of this listener.
                counter++;
                if(counter==10) {
                    Intent i = new Intent(LauncherSwipeActivity.this, LogReader.class);
                    startActivity(i);
                    counter =0;
                }
            }});
        if (isBYOD) {

            // photoCircleMain's current size is taken for later photo downloads.
            photoHeight = photoCircleMain.getHeight();
            photoWidth = photoCircleMain.getWidth();
            // Placeholder text until a student name is stored.
            studentNameMain.setText(prefs.getString("studentName","Set Your Personal Informations by clicking the circle"));
            studentNameMain.setShadowLayer(4.0f, 1.0f, 1, Color.parseColor("#FF000000"));

            // The circle photo saved by makeCircleBitmap or by the crop result is shown in both
            // the header and the drawer.
            Bitmap photo = readPhotoFromExternal(CIRCLEPHOTO);

            if (photo != null) {
                photoCircleMain.setImageBitmap(photo);
                studentPhoto.setImageBitmap(photo);
            }
            if (isTablet) {
                studentNameMain.setVisibility(View.VISIBLE);
                photoCircleMain.setVisibility(View.VISIBLE);
                imageFrameMain.setVisibility(View.VISIBLE);
            } else {
                studentNameMain.setVisibility(View.GONE);
                photoCircleMain.setVisibility(View.GONE);
                imageFrameMain.setVisibility(View.GONE);
            }
            photoCircleMain.setClickable(true);
            photoCircleMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    studentInfoDrawer.openDrawer(drawRelativeLayout);
                }
            });

            studentNameMain.setClickable(true);
            studentNameMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    studentInfoDrawer.openDrawer(drawRelativeLayout);
                }
            });

            studentInfoDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View v, float arg1) {
                    // Move the main layout along with the drawer
                    float slideX = arg1 * drawRelativeLayout.getWidth();
                    // The slide offset runs from 0 to 1, so at 0.5 with a 600 px drawer the layout
                    // moves 300 px. setTranslationX exists from API 11; older versions use a
                    // zero-length TranslateAnimation that keeps its end position.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        layout.setTranslationX(slideX);
                    } else {
                        TranslateAnimation anim = new TranslateAnimation(slideX, slideX, 0.0f, 0.0f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        layout.startAnimation(anim);
                    }
                }

                @Override
                public void onDrawerClosed(View arg0) {
                }

                @Override
                public void onDrawerOpened(View arg0) {
                }

                @Override
                public void onDrawerStateChanged(int arg0) {
                }
            });

            // Saves the profile form. The class text is uppercased, and its first two characters
            // must be a digit and a letter. "3b" becomes "3B" and moves the spinners to positions
            // 2 and 1. "b3" clears the field and shows a hint. Text shorter than two characters
            // falls back to 1 and A. The uppercased text is stored in every case, then the drawer
            // closes and App.updateStudentInfo runs on a new thread.
            updateStudentInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = studentNameEdit.getText().toString();
                    int g = genderNum;
                    String cls = classEdit.getText().toString();
                    String studno = classnoEdit.getText().toString();
                    CharSequence c = cls.toUpperCase();
                    char year = '1', label = 'A';

                    if (c.length() < 2) {
                        // invalid cls info
                        year = '1';
                        label = 'A';
                    } else {
                        year = c.charAt(0);
                        label = c.charAt(1);
                    }

                    if (!Character.isDigit(year) || !Character.isLetter(label)) {
                        classEdit.setText("");
                        classEdit.setHint("Please enter a valid class");
                    } else {
                        String class_year = "" + year;
                        String class_letter = "" + label;
                        class_letter = class_letter.toUpperCase();

                        spinner_class_year.setSelection(Arrays.binarySearch(CLASS_NUMBER, class_year));
                        spinner_class_letter.setSelection(Arrays.binarySearch(CLASS_LABEL, class_letter));
                    }

                    String id = studentIDEdit.getText().toString();
                    String email = studentEmailEdit.getText().toString();
                    storeStudentInfo(name, g, c.toString(), id, email, studno);
                    studentNameMain.setText(prefs.getString("studentName", ""));

                    studentInfoDrawer.closeDrawer(drawRelativeLayout);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            App.updateStudentInfo(LauncherSwipeActivity.this);
                        }
                    }).start();

                }
            });

            cancelStudentInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    studentInfoDrawer.closeDrawer(drawRelativeLayout);
                }
            });

            // set the student photo from the gallery or the camera
            studentPhoto.setClickable(true);
            studentPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The picker offers a camera capture as an extra choice beside the image
                    // picker; the result returns under Crop.REQUEST_PICK.
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    Intent chooser = new Intent(Intent.ACTION_PICK);
                    chooser.setType("image/*");
                    chooser = Intent.createChooser(chooser, getString(R.string.chooserphoto));

                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ cameraIntent });
                    startActivityForResult(chooser, Crop.REQUEST_PICK);
                }
            });

            // Generates the QR code
            createQRCode();

            studentInfoDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            studentInfoDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (isTablet) {
                photoCircleMain.setVisibility(View.INVISIBLE);
                photoCircleMain.setClickable(false);
                studentNameMain.setVisibility(View.INVISIBLE);
                studentNameMain.setClickable(false);
                imageFrameMain.setVisibility(View.INVISIBLE);
                imageFrameMain.setClickable(false);
            }
        }
        if (prefs.getBoolean("profileLocked", false)) {
            lockProfile();
        } else {
            unlockProfile();
        }
    }

    /**
     * Disables every profile input, the photo and the save button; the drawer itself can still be
     * opened and closed.
     */
    private void lockProfile() {
        studentPhoto.setClickable(false);
        updateStudentInfo.setClickable(false);
        studentEmailEdit.setClickable(false);
        studentEmailEdit.setFocusable(false);
        studentEmailEdit.setFocusableInTouchMode(false);
        studentEmailEdit.setEnabled(false);

        studentNameEdit.setClickable(false);
        studentNameEdit.setFocusable(false);
        studentNameEdit.setFocusableInTouchMode(false);
        studentNameEdit.setEnabled(false);

        studentIDEdit.setClickable(false);
        studentIDEdit.setFocusable(false);
        studentIDEdit.setFocusableInTouchMode(false);
        studentIDEdit.setEnabled(false);

        classnoEdit.setClickable(false);
        classnoEdit.setFocusable(false);
        classnoEdit.setFocusableInTouchMode(false);
        classnoEdit.setEnabled(false);

        classEdit.setClickable(false);
        classEdit.setFocusable(false);
        classEdit.setFocusableInTouchMode(false);
        classEdit.setEnabled(false);

        genderEdit.setClickable(false);
        genderEdit.setEnabled(false);

    }

    /**
     * Turns each input back on, reversing lockProfile.
     */
    private void unlockProfile() {
        studentPhoto.setClickable(true);
        updateStudentInfo.setClickable(true);
        studentEmailEdit.setClickable(true);
        studentEmailEdit.setFocusable(true);
        studentEmailEdit.setFocusableInTouchMode(true);
        studentEmailEdit.setEnabled(true);

        studentNameEdit.setClickable(true);
        studentNameEdit.setFocusable(true);
        studentNameEdit.setFocusableInTouchMode(true);
        studentNameEdit.setEnabled(true);

        studentIDEdit.setClickable(true);
        studentIDEdit.setFocusable(true);
        studentIDEdit.setFocusableInTouchMode(true);
        studentIDEdit.setEnabled(true);

        classnoEdit.setClickable(true);
        classnoEdit.setFocusable(true);
        classnoEdit.setFocusableInTouchMode(true);
        classnoEdit.setEnabled(true);

        classEdit.setClickable(true);
        classEdit.setFocusable(true);
        classEdit.setFocusableInTouchMode(true);
        classEdit.setEnabled(true);

        genderEdit.setClickable(true);
        genderEdit.setEnabled(true);
    }

    /**
     * Renders a QR code from a JSON record holding the device identifier (same rule as
     * deviceConfig), the OS, a fixed domain, whether the device lacks a phone radio, and the
     * stored alias. The code is 130 px, 150 px on tablets or 180 px on ten-inch devices, drawn
     * pixel by pixel (180 × 180 = 32,400 setPixel calls). It is then resized to a square a quarter
     * of the screen height, such as 300 × 300 on a 1200 px tall screen.
     */
    private void createQRCode() {
        QRCodeWriter writer = new QRCodeWriter();
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String wifimac = manager.getConnectionInfo().getMacAddress();
        JSONObject jsonObject = new JSONObject();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wifimac = Build.SERIAL;
        }

        if (App.isEmulatorBuild) {
            wifimac = App.getUUID(getApplicationContext());
        }

        try {
            jsonObject.put("wifimac", wifimac);
            jsonObject.put("udid", wifimac); // udid same as wifimac
            jsonObject.put("os", "android");

            jsonObject.put("domain", "ios.schoolmdm.example");
            // A device without a telephony radio is reported as a tablet.
            if (((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                jsonObject.put("isTablet", true);
            } else {
                jsonObject.put("isTablet", false);
            }

            jsonObject.put("alias", prefs.getString("ALIAS", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String content = jsonObject.toString();

        try {
            int size = 130;

            if (getResources().getBoolean(R.bool.isTenInch)) {
                size = 180;
            } else if (isTablet) {
                size = 150;
            }
            CommonUtils.LogI("", "QR code dimension: " + size);


            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size);

            // RGB_565 is enough because only black and white pixels are written.
            Bitmap qrCodeBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    qrCodeBitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            // scaling down
            qrCodeBitmap = CommonUtils.getResizedBitmap(qrCodeBitmap, CommonUtils.getScreenHeight(getApplicationContext()) / 4, CommonUtils.getScreenHeight(getApplicationContext()) / 4);

            qrCode.setImageBitmap(qrCodeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles results from the device admin request, the photo picker and the crop screen. Every
     * path that changes the photo saves the square image as SQUAREPHOTO and the circle as
     * CIRCLEPHOTO, and sets "photoChanged", which makes deviceConfig return early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Launcher swipe activity", "onActivityResult " + requestCode + resultCode);
        Bitmap bitmap;

        switch (requestCode) {

            case DEVICE_ADMIN:

                // Checks the admin state again after the user accepted; the dialog reappears if
                // the admin is still inactive.
                if (resultCode == Activity.RESULT_OK) {
                    checkDeviceAdmin();
                }
                break;
            case SELECT_PHOTO:
                // The selected image is expected as a bitmap extra under "data".
                if (resultCode == Activity.RESULT_OK && data != null) {

                    Bundle bundle = data.getExtras();

                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        Bitmap croppedBitmap = bundle.getParcelable("data");

                        makeCircleBitmap(croppedBitmap);

                        // make a copy because image need to be draw able
                        Bitmap tm = croppedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        CommonUtils.LogI("bitmap cropped", "bitmap height: " + tm.getHeight());
                        CommonUtils.LogI("bitmap cropped", "bitmap width: " + tm.getWidth());
                        writePhotoToExternal(tm, SQUAREPHOTO);

                        editor.putBoolean("photoChanged", true);
                        editor.commit();
                    }
                }
                break;


            case Crop.REQUEST_CROP:

                if (resultCode == Activity.RESULT_OK) {
                    Log.d("Launcher swipe activity", "crop ok");
                    // The output URI is the one set in the REQUEST_PICK branch, a file in the
                    // cache directory, which is why ExifInterface can read its path.
                    Uri resultUri = Crop.getOutput(data);
                    if (resultUri != null) {

                        try {
                            ExifInterface exif = new ExifInterface(resultUri.getPath());
                            // Orientation 0 (tag missing), or any value other than 90, 180 and
                            // 270, leaves the matrix as the identity.
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                            Log.d("Launcher swipe activity", "photo orientation = " + orientation);
                            InputStream in = getContentResolver().openInputStream(resultUri);
                            Bitmap bm = BitmapFactory.decodeStream(in);
                            in.close();
                            // The image is scaled to 500 × 500 before rotating. Rotating a square
                            // keeps it 500 × 500, so the (0, 0, 500, 500) region covers the whole
                            // image.
                            bm = Bitmap.createScaledBitmap(bm, 500, 500, false);
                            Matrix mtx = new Matrix();
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                mtx.setRotate(90);
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                mtx.setRotate(180);
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                mtx.setRotate(270);
                            }

                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, 500, 500, true);
                            Bitmap rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, 500, 500, mtx, true);

                            makeCircleBitmap(rotatedBitmap);
                            // make a copy because image need to be draw able
                            Bitmap ttm = rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            editor.putBoolean("photoChanged", true);
                            editor.commit();

                            writePhotoToExternal(ttm, SQUAREPHOTO);
                            // The upload runs on its own thread so the network call stays off the
                            // main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    App.updateStudentPhoto(LauncherSwipeActivity.this);
                                }
                            }).start();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without an output URI, the bitmap extra is used and circled inline with
                        // the same radius rule as makeCircleBitmap. For 500 × 500 the radius is
                        // min(500, 250) = 250, so the circle touches all four edges.
                        Bundle extras = data.getExtras();
                        bitmap = (Bitmap) extras.get("data");

                        if (bitmap != null) {
                            Bitmap ttm = Bitmap.createScaledBitmap(bitmap, 500, 500, false);
                            ttm = ttm.copy(Bitmap.Config.ARGB_8888, true);

                            int width = ttm.getWidth();
                            int height = ttm.getHeight();
                            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                            Path path = new Path();
                            path.addCircle(
                                    // circle x
                                    (float) (width / 2),
                                    // circle y
                                    (float) (height / 2),
                                    // radius
                                    (float) Math.min(width, (height / 2)),
                                    Path.Direction.CCW);

                            Canvas canvas = new Canvas(output);
                            canvas.clipPath(path);

                            // Copy the bitmap within the circle shape
                            canvas.drawBitmap(ttm, 0, 0, null);

                            photoCircleMain.setImageBitmap(output);
                            studentPhoto.setImageBitmap(output);

                            writePhotoToExternal(output, CIRCLEPHOTO);
                            writePhotoToExternal(ttm, SQUAREPHOTO);
                            editor.putBoolean("photoChanged", true);
                            editor.commit();

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    App.updateStudentPhoto(LauncherSwipeActivity.this);
                                }
                            }).start();
                        }

                    }
                }
                break;
            case Crop.REQUEST_PICK:
                // Choose a picture
                Log.d("Launcher swipe activity", "photo pick " + resultCode);
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri == null) {
                        // the camera hands back its picture itself, with no link to it
                        writePhotoToExternal((Bitmap) data.getParcelableExtra("data"), "camera");
                        // The camera thumbnail is read back as a file URI, so the crop library
                        // gets a URI in both cases.
                        imageUri = Uri.fromFile(getFileStreamPath("camera"));
                    }
                    // The crop writes to "cropped" in the cache directory and returns under
                    // Crop.REQUEST_CROP; asSquare forces a square crop frame.
                    Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    new Crop(imageUri).output(outputUri).asSquare().start(LauncherSwipeActivity.this);

                }
                break;
        }
    }

    /**
     * Clips a photo to a circle on a transparent ARGB_8888 canvas, shows it in the header and the
     * drawer, and saves it as CIRCLEPHOTO. The center is the image middle and the radius is
     * min(width, height / 2), so a 300 × 200 image gives center (150, 100) and radius 100. A null
     * photo does nothing.
     */
    public void makeCircleBitmap(Bitmap photo) {
        if (photo != null) {
            Bitmap croppedCopy = photo.copy(Bitmap.Config.ARGB_8888, true);

            int width = croppedCopy.getWidth();
            int height = croppedCopy.getHeight();
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Path path = new Path();

            path.addCircle(
                    // circle x
                    (float) (width / 2),
                    // circle y
                    (float) (height / 2),
                    // radius
                    (float) Math.min(width, (height / 2)),
                    Path.Direction.CCW);

            Canvas canvas = new Canvas(output);
            canvas.clipPath(path);
            // Copy the bitmap within the circle shape
            canvas.drawBitmap(croppedCopy, 0, 0, null);

            // draw circled photo on screen
            photoCircleMain.setImageBitmap(output);
            studentPhoto.setImageBitmap(output);
            writePhotoToExternal(output, CIRCLEPHOTO);
        }
    }

    /**
     * Despite the name, the file goes to the app's private files directory through openFileOutput,
     * replacing any file of that name. PNG is lossless, so the quality value of 100 has no effect.
     * Any exception, including one from a null bitmap, is printed and swallowed.
     */
    public void writePhotoToExternal(Bitmap b, String imgName) {

        try {
            FileOutputStream fos = openFileOutput(imgName, MODE_PRIVATE);
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, cannot be read or does not decode.
     */
    private Bitmap readPhotoFromExternal(String imgName) {
        Bitmap originalbitmap = null;

        File someFile = getFileStreamPath(imgName);
        if (someFile.exists()) {
            try {
                FileInputStream fis = openFileInput(imgName);
                originalbitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return originalbitmap;
    }

    private boolean photoExist(String imgName) {
        File someFile = getFileStreamPath(imgName);
        if (someFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Commits every profile field at once; called from the UI thread and from the deviceConfig
     * worker.
     */
    private void storeStudentInfo(String stuName, int g, String cls, String id, String email, String studno) {
        editor.putString("studentName", stuName);
        editor.putInt("gender", g);
        editor.putString("class", cls);
        editor.putString("studentID", id);
        editor.putString("stdEmail", email);
        editor.putString("studno", studno);
        editor.commit();
    }

    /**
     * Copies the stored profile into the form and header, and works out spinner positions from the
     * stored class with fallbacks. "3b" gives 3 and B, "x" gives 1 and A, and "AB" gives 1 and B.
     * The spinners are only moved before a class login, so a logged-in class is kept.
     */
    private void setStudentInfo() {

        classnoEdit.setText(prefs.getString("studno", ""));
        studentNameEdit.setText(prefs.getString("studentName", ""));
        studentNameMain.setText(prefs.getString("studentName", "Set Your Personal Informations by clicking the circle"));
        genderNum = prefs.getInt("gender", 0);
        if (genderNum == 0) {
            genderEdit.setChecked(false);
        } else {
            genderEdit.setChecked(true);
        }

        classEdit.setText(prefs.getString("class", ""));
        studentIDEdit.setText(prefs.getString("studentID", ""));
        studentEmailEdit.setText(prefs.getString("stdEmail", ""));

        char year = '1';
        char label = 'A';

        if (prefs.getString("class", "").length() < 2) {
            year = '1';
            label = 'A';
        } else {
            year = prefs.getString("class", "").charAt(0);
            label = prefs.getString("class", "").charAt(1);
        }

        if (!Character.isDigit(year)) {
            year = '1';
        }

        if (!Character.isLetter(label)) {
            label = 'A';
        }

        String class_year = "" + year;
        String class_letter = "" + label;
        class_letter = class_letter.toUpperCase();

        if (spinner_class_letter != null && spinner_class_year != null && !prefs.getBoolean("hasLoggedIn", false)) {
            spinner_class_year.setSelection(Arrays.binarySearch(CLASS_NUMBER, class_year));
            spinner_class_letter.setSelection(Arrays.binarySearch(CLASS_LABEL, class_letter));
        }

        classnoEdit.setTextColor(Color.parseColor("#000000"));
        studentNameEdit.setTextColor(Color.parseColor("#000000"));
        classEdit.setTextColor(Color.parseColor("#000000"));
        studentIDEdit.setTextColor(Color.parseColor("#000000"));
        studentEmailEdit.setTextColor(Color.parseColor("#000000"));
    }

    private void dismiss() {
        setWallpaperAndLogo();

    }

    /**
     * Puts the launcher into multiple-app mode: desk background, no logos, no install entry,
     * drawer locked. When allowedPackages is empty it is filled from the "whiteList" preference
     * set, the "blackList" set is merged into blackList, and both lists are published to App. If
     * bound, the kiosk lock restarts with allowedPackages. Then the grid reloads, and finally
     * black-listed packages are removed from allowedPackages.
     */
    private void multipleAppLock() {
        layout.setBackgroundResource(R.drawable.bg_desk_01);
        eschooltablogo.setVisibility(View.GONE);
        schoolLogo.setVisibility(View.GONE);
        if(isTablet)
            schoolLogobg.setVisibility(View.GONE);

        indicatorHolder.setVisibility(View.VISIBLE);
        installApp.setVisibility(View.GONE);
        whiteSet = prefs.getStringSet("whiteList", new HashSet<String>());
        Log.d("LauncherSwipeActivity", "mlock whiteSet: " + whiteSet);
        if (allowedPackages == null) {
            allowedPackages = new ArrayList<>();
        }
        Log.d("LauncherSwipeActivity", "mlock allowedPackages.size(): " + allowedPackages.size());
        blackSet = prefs.getStringSet("blackList", new HashSet<String>());

        if (allowedPackages.size() == 0) {

            if (whiteSet != null) {
                for (String packageName : whiteSet) {
                    allowedPackages.add(packageName);
                }
            }

            if (blackSet != null) {
            	blackList.addAll(blackSet);
            } else {
                blackList = new ArrayList<>();
            }
            App.setWhiteLaunchList(allowedPackages);
            App.updateBlackList(blackList);
        }

        if (studentInfoDrawer.isDrawerOpen(drawRelativeLayout)) {
            studentInfoDrawer.closeDrawer(drawRelativeLayout);
        }
        studentInfoDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        photoCircleMain.setClickable(false);
        studentNameMain.setClickable(false);

        if (isBound) {
            Log.d("LauncherSwipeActivity", "mlock stoplock");
            kService.stopLock();
            kService.setBlackList(null);
            Log.d("LauncherSwipeActivity", "mlock allowedPackages: " + allowedPackages.toString());
            kService.setAllowedApps(allowedPackages);

            kService.setIntent("com.landeria.student");
            kService.setRunning(true);
            kService.startLock();
        }

        reloadLauncher();

        allowedPackages.removeAll(blackList);
    }

    /**
     * Posts a studentLogin request for a class such as "3B", with the device identifier chosen by
     * the same rule as deviceConfig. Returns App.callAPI's reply, or null when anything throws.
     */
    private JSONObject callAPIstudentLogin(String classroom, String studentid) {
        JSONObject jsonObj = null;
        try {
            JSONObject contentJSONObject = new JSONObject();
            contentJSONObject.put("requestType", "studentLogin");
            contentJSONObject.put("classroom", classroom);
            contentJSONObject.put("studentid", studentid);
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String wifimac = wifiManager.getConnectionInfo().getMacAddress();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                wifimac = Build.SERIAL;
            }

            if (App.isEmulatorBuild) {
                wifimac = App.getUUID(getApplicationContext());
            }
            contentJSONObject.put("WIFIMAC", wifimac);
            jsonObj = App.callAPI(contentJSONObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Refreshes the pending-install badges and posts a notification when apps are waiting to be
     * installed. It returns early in single-app mode unless cloud view or black screen is also
     * set.
     */
    @Override
    protected void onStart() {
        Log.d("Launcher swipe activity", "onStart");

        super.onStart();
        Log.d("onStart", "is Single " + prefs.getBoolean("isSingle", false));
        Log.d("onStart", "is CW " + prefs.getBoolean("isCloudView", false));
        Log.d("onStart", "is BS " + prefs.getBoolean("isBlackScreen", false));

        if (prefs.getBoolean("isSingle", false) && prefs.getBoolean("isCloudView", false) == false && prefs.getBoolean("isBlackScreen", false) == false) {
            Log.d("onStart", "done");
            return;
        }

        int notinstalled2 = prefs.getInt("SETINSTALLNUM", 0);
        if (notinstalled2 > 0) {
            activitiesNum.setText(notinstalled2 + "");
            activitiesNum.setVisibility(View.VISIBLE);

            pendingInstallAppNum.setText(notinstalled2 + "");
            pendingInstallAppNum.setVisibility(View.VISIBLE);
        } else {
            activitiesNum.setText("");
            activitiesNum.setVisibility(View.GONE);

            pendingInstallAppNum.setText("");
            pendingInstallAppNum.setVisibility(View.GONE);
        }

        // Notify the user about pending app installations
        if (notinstalled2 > 0) {
            Intent i = new Intent(this, StudentActivitiesActivity.class);
            i.putExtra("page", "app");
            Random r = new Random();
            // A random request code keeps each PendingIntent distinct from earlier ones;
            // FLAG_UPDATE_CURRENT refreshes the extras if two codes happen to match.
            PendingIntent pending = PendingIntent.getActivity(this, r.nextInt(), i, PendingIntent.FLAG_UPDATE_CURRENT);
            App.sendNotificationCompact("Apps Alert", "You Have " + notinstalled2 + " Apps to install", App.getApp(), pending, true, 1);
        }
    }

    private int notinstalled;
    /**
     * Time in ms of the last accepted Wi-Fi rescue tap; reset to 0 in onCreate.
     */
    private long wifiResetTime;

    /**
     * Registers dismissReceiver once per action filter. One receiver may be registered under
     * several filters, and a single unregisterReceiver call removes all of them. Each of these
     * registrations only accepts broadcasts from senders holding the JPUSH_MESSAGE permission.
     * packageChangedReceiver receives install, change and removal events, which carry a "package:"
     * data URI.
     */
    private void regReceiver() {
        dismissReceiver = new DismissReceiver();
        packageChangedReceiver = new PackageChangedReceiver();
        IntentFilter intentFilter = new IntentFilter("com.avrio.eschooltab.LockAPP");
        IntentFilter intentFilter2 = new IntentFilter("com.avrio.eschooltab.UnLockAPP");
        IntentFilter intentFilter3 = new IntentFilter("com.avrio.eschooltab.Dismiss");
        IntentFilter intentFilter4 = new IntentFilter("com.avrio.eschooltab.HideCamera");
        IntentFilter intentFilter5 = new IntentFilter("com.avrio.eschooltab.ShowCamera");
        IntentFilter intentFilter6 = new IntentFilter("com.avrio.eschooltab.HideGooglePlay");
        IntentFilter intentFilter7 = new IntentFilter("com.avrio.eschooltab.ShowGooglePlay");
        IntentFilter intentFilter8 = new IntentFilter("com.avrio.eschooltab.MultipleAPP");
        IntentFilter intentFilter9 = new IntentFilter("com.avrio.eschooltab.SetSchoolName");
        IntentFilter intentFilter10 = new IntentFilter("com.avrio.eschooltab.HideSettings");
        IntentFilter intentFilter11 = new IntentFilter("com.avrio.eschooltab.ShowSettings");
        IntentFilter intentFilter12 = new IntentFilter("com.avrio.eschooltab.SetByod");
        IntentFilter intentFilter13 = new IntentFilter("com.avrio.eschooltab.SetDeviceName");
        IntentFilter intentFilter14 = new IntentFilter("SETINSTALLNUM");
        IntentFilter intentFilter15 = new IntentFilter("com.avrio.schooltab.BLOCKAPP");
        IntentFilter intentFilter16 = new IntentFilter("DISABLENOTIFICATIONBAR");
        IntentFilter intentFilter17 = new IntentFilter("ENABLENOTIFICATIONBAR");
        // DeviceConfig
        IntentFilter intentFilter18 = new IntentFilter("com.avrio.eschooltab.DeviceConfig");
        IntentFilter intentFilter19 = new IntentFilter("CLOSECLOUDVIEW");
        IntentFilter intentFilter20 = new IntentFilter("ENDBLACKSCREEN");
        IntentFilter intentFilter21 = new IntentFilter("STARTBLACKSCREEN");

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("com.avrio.eschooltab.MultipleAPP");
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");

        registerReceiver(dismissReceiver, intentFilter, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter2, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter3, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter4, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter5, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter6, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter7, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter8, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter9, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter10, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter11, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);

        registerReceiver(dismissReceiver, intentFilter12, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter13, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter14, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter15, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter16, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter17, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter18, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter19, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter20, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);
        registerReceiver(dismissReceiver, intentFilter21, com.landeria.student.Manifest.permission.JPUSH_MESSAGE, null);

        registerReceiver(packageChangedReceiver, packageFilter);
        hasRegReceiver = true;
        Log.d("Launcher swipe activity ", "Reciever register");
    }

    /**
     * Refreshes the multiple-app view without touching the kiosk service. It uses the same layout
     * and visibility as multipleAppLock, takes allowedPackages from App's white list, locks the
     * drawer and reloads the grid.
     */
    private void reloadMultiplaeAppLock() {
        layout.invalidate();
        vPager.setVisibility(View.VISIBLE);
        layout.setBackgroundResource(R.drawable.bg_desk_01);
        eschooltablogo.setVisibility(View.GONE);
        schoolLogo.setVisibility(View.GONE);
        if(isTablet)
        schoolLogobg.setVisibility(View.GONE);
        indicatorHolder.setVisibility(View.VISIBLE);
        installApp.setVisibility(View.GONE);
        allowedPackages = App.getWhiteLaunchList();

        lockDrawer();
        reloadLauncher();
    }

    /**
     * Closes the drawer if it is open and keeps it closed; the header photo and name no longer
     * open it.
     */
    private void lockDrawer (){

        if (studentInfoDrawer.isDrawerOpen(drawRelativeLayout)) {
            studentInfoDrawer.closeDrawer(drawRelativeLayout);
        }
        studentInfoDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        photoCircleMain.setClickable(false);
        studentNameMain.setClickable(false);
    }

    /**
     * Applies the launcher state again each time the launcher comes to the front. Receivers are
     * registered again, and the cloud view and black screen are shown or removed to match the
     * stored flags. When none of single app, cloud view or black screen is set, the full refresh
     * runs: server config, admin and usage checks, class controls, registration check, mode
     * layout, drawer, badges, package changes, grid reload, default-launcher check and overlay
     * permission.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.launcherResumed();

        if (!hasRegReceiver) {
            regReceiver();
        }

        if (!prefs.getBoolean("isCloudView", false)){
            // The cloud view is removed only when both the preference and App's current state say
            // it is not active.
            if (App.getCurrentState(LauncherSwipeActivity.this)==null || !App.getCurrentState(LauncherSwipeActivity.this).equals("CLOUDVIEW")) {
                closeCloudView();
            }
        } else {
            cloudview.setVisibility(View.VISIBLE);
            cloudview.bringToFront();
        }

        if (!prefs.getBoolean("isBlackScreen", false)) {
            closeBlackScreen();
        } else {
            openBlackScreen();
        }

        if(!prefs.getBoolean("isSingle", false)&&!prefs.getBoolean("isCloudView", false)&&!prefs.getBoolean("isBlackScreen", false)){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // only init loader once
                if (loaderinit == false) {
                    getLoaderManager().initLoader(0, null, this);
                    loaderinit = true;
                    reloadNeeded = false;
                }
            }
            NetworkUtil.getConnectivityStatusString(this);

            Log.d("Launcher swipe activity", "deviceConfig called in onResume");
            // deviceConfig debounces itself, so quick resume cycles send at most one request per 3
            // s.
            deviceConfig();

            checkDeviceAdmin();
            checkUsageStatEnabled();
            editor.putBoolean("byCommand", false);
            editor.commit();

            if (prefs.getBoolean("hasLoggedIn", false)) {
                enterClassButton.setVisibility(View.GONE);
                spinner_class_letter.setEnabled(false);
                spinner_class_letter.setClickable(false);
                spinner_class_year.setClickable(false);
                spinner_class_year.setEnabled(false);
            } else {
                enterClassButton.setVisibility(View.VISIBLE);
                spinner_class_letter.setEnabled(true);
                spinner_class_letter.setClickable(true);
                spinner_class_year.setClickable(true);
                spinner_class_year.setEnabled(true);
            }

            Log.d("DeviceConfig", "Dynamic classroom " + prefs.getBoolean("isDynamicClassroom", true));
            // A missing key defaults to true, so class selection stays visible until a server
            // reply says "0".
            if (!prefs.getBoolean("isDynamicClassroom", true)) {
                spinner_class_letter.setVisibility(View.GONE);
                spinner_class_letter.setVisibility(View.GONE);
                spinner_class_year.setVisibility(View.GONE);
                spinner_class_year.setVisibility(View.GONE);
                enterClassButton.setVisibility(View.GONE);
            } else {
                spinner_class_letter.setVisibility(View.VISIBLE);
                spinner_class_letter.setVisibility(View.VISIBLE);
                spinner_class_year.setVisibility(View.VISIBLE);
                spinner_class_year.setVisibility(View.VISIBLE);
                enterClassButton.setVisibility(View.VISIBLE);
                if (prefs.getBoolean("hasLoggedIn", false)) {
                    enterClassButton.setVisibility(View.GONE);
                }
            }
            if (prefs.getBoolean("isCloudView", false)||prefs.getBoolean("isBlackScreen", false)){enterClassButton.setVisibility(View.GONE);}

            checkRegStatus();

            isDismiss = prefs.getBoolean("isDismiss", false);
            isMultiple = prefs.getBoolean("isMultiple", false);
            isSingle = prefs.getBoolean("isSingle", false);
            isBYOD = prefs.getBoolean("isBYOD", false);
            isDialing = false;

            // Dismiss hides the grid and the install entry. Multiple mode applies App's white list
            // again when it has one. Otherwise the normal grid and wallpaper are shown. The pager
            // is made visible again further down in every case.
            if (isDismiss) {
                vPager.setVisibility(View.GONE);
                installApp.setVisibility(View.GONE);
                indicatorHolder.setVisibility(View.GONE);
                setWallpaperAndLogo();
                if (isBYOD) {
                    studentInfoDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    photoCircleMain.setClickable(true);
                    studentNameMain.setClickable(true);

                }
            } else if (isMultiple) {
                if(App.getWhiteLaunchList()!=null&&!App.getWhiteLaunchList().isEmpty()) allowedPackages = App.getWhiteLaunchList();
                reloadMultiplaeAppLock();
                Log.d("Launcher swipe activity", "ismuliplelock on resume");
                Log.d("Launcher swipe activity", "ismuliplelock allowedPackages: " + allowedPackages.toString());
            } else {
                vPager.setVisibility(View.VISIBLE);
                indicatorHolder.setVisibility(View.VISIBLE);
                setWallpaperAndLogo();
                if (isBYOD) {
                    studentInfoDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    photoCircleMain.setClickable(true);
                    studentNameMain.setClickable(true);
                }
            }

            setUpBYODDrawer(isBYOD);

            int notinstalled = prefs.getInt("SETINSTALLNUM", 0);
            CommonUtils.LogI("notinstalled", "notinstalled: " + notinstalled);
            if (notinstalled > 0) {
                activitiesNum.setText(notinstalled + "");
                activitiesNum.setVisibility(View.VISIBLE);

                pendingInstallAppNum.setText(notinstalled + "");
                pendingInstallAppNum.setVisibility(View.VISIBLE);
            } else {
                activitiesNum.setText("");
                activitiesNum.setVisibility(View.GONE);

                pendingInstallAppNum.setText("");
                pendingInstallAppNum.setVisibility(View.GONE);
            }
            // Handles a package change recorded while paused. Before Lollipop, the first change
            // after initLoader only sets reloadNeeded and later ones restart the loader; newer
            // versions rebuild the list directly.
            if (prefs.getBoolean("hasPackageChanged", false)) {
                if (blackList == null) {
                    blackList = new ArrayList<>();
                }

                editor.putBoolean("hasPackageChanged", false);
                editor.commit();

                if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.LOLLIPOP) {
                    if (reloadNeeded) {
                        getLoaderManager().restartLoader(0, null, this);
                    } else {
                        reloadNeeded = true;
                    }
                } else {
                    loadAppListLollipop();
                }

                Log.d("Launcher swipe activity", "isPackageChanged true");
                editor.putBoolean("hasPackageChanged", false).commit();

            }

            // Read again because SetDeviceName broadcasts are not received while the receivers are
            // unregistered.
            deviceNameText = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE).getString("DEVICENAME", "");
            deviceName.setText(deviceNameText);

            if (prefs.getBoolean("hasLoggedIn", false)) {
                String selectedYear = prefs.getString("currentSelectedClassYear", "1");
                String selectedLabel = prefs.getString("currentSelectedClassLabel", "A");
                spinner_class_year.setSelection(Arrays.binarySearch(CLASS_NUMBER, selectedYear));
                spinner_class_letter.setSelection(Arrays.binarySearch(CLASS_LABEL, selectedLabel));
            }
            // Both branches show the grid and call reloadLauncher; the first one also clears
            // App.isReloadNeeded when the stored state is UNLOCKINCLASS.
            if (App.isReloadNeeded && "UNLOCKINCLASS".equals(App.getCurrentState(LauncherSwipeActivity.this))) {
                vPager.setVisibility(View.VISIBLE);
                indicatorHolder.setVisibility(View.VISIBLE);
                layout.invalidate();
                reloadLauncher();
                App.isReloadNeeded = false;
            }
            else
            {
                vPager.setVisibility(View.VISIBLE);
                indicatorHolder.setVisibility(View.VISIBLE);
                layout.invalidate();
                reloadLauncher();
            }
            Log.d("Launcher swipe activity", "onResume end");
            // The result is stored under "isDefault". When this launcher is not the preferred home
            // app, makePrefered fires the home intent.
            boolean isDefault = isMyLauncherDefault();
            new PreferencesUtils(this).setBoolForKey("isDefault", isDefault);
			
            if(!isDefault){
                makePrefered(this);
            }
			
			checkOverlayWindowsPermission();
        } else {
            Log.d("onResume", "done for lock");
        }
    }


    /**
     * Saves the class spinner choice, unregisters both receivers and dismisses any open permission
     * or admin dialog, so no window outlives the activity. Broadcasts sent while paused are
     * missed; onResume registers the receivers again.
     */
    @Override
    protected void onPause() {
        App.launcherPaused();
        Log.d("Launcher swipe activity", "onPause");

        try {
            String selectedYear = spinner_class_year.getSelectedItem().toString();
            String selectedLabel = spinner_class_letter.getSelectedItem().toString();
            editor.putString("currentSelectedClassYear", selectedYear);
            editor.putString("currentSelectedClassLabel", selectedLabel);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasRegReceiver) {
            unregisterReceiver(packageChangedReceiver);
            unregisterReceiver(dismissReceiver);
            hasRegReceiver = false;
        }

        if (checkStatAlertBuilt != null && checkStatAlertBuilt.isShowing() && !isFinishing()) {
            checkStatAlertBuilt.dismiss();
        }

        if(deviceAdminDialog!=null&&deviceAdminDialog.isShowing()&&!isFinishing()){
            deviceAdminDialog.dismiss();
        }

		if (checkPermAlertBuilt != null && checkPermAlertBuilt.isShowing() && !isFinishing()) {
            checkPermAlertBuilt.dismiss();
        }

        super.onPause();
    }

    /**
     * Same save and unregister as onPause. The hasRegReceiver check makes a second unregister a
     * no-op.
     */
    @Override
    protected void onStop() {
        App.launcherStopped();
        super.onStop();
        Log.d("Launcher swipe activity", "onStop");

        try {
            String selectedYear = spinner_class_year.getSelectedItem().toString();
            String selectedLabel = spinner_class_letter.getSelectedItem().toString();
            editor.putString("currentSelectedClassYear", selectedYear);
            editor.putString("currentSelectedClassLabel", selectedLabel);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasRegReceiver) {
            unregisterReceiver(packageChangedReceiver);
            unregisterReceiver(dismissReceiver);
            hasRegReceiver = false;
        }
    }

    /**
     * Final save and unregister, then unbinds the kiosk service and stops the Volley queue.
     * Unbinding does not stop the service, because it was also started.
     */
    @Override
    protected void onDestroy() {
        App.launcherDestroyed();
        super.onDestroy();
        Log.d("Launcher swipe activity", "onDestroy");

        try {
            String selectedYear = spinner_class_year.getSelectedItem().toString();
            String selectedLabel = spinner_class_letter.getSelectedItem().toString();
            editor.putString("currentSelectedClassYear", selectedYear);
            editor.putString("currentSelectedClassLabel", selectedLabel);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasRegReceiver) {
            unregisterReceiver(packageChangedReceiver);
            unregisterReceiver(dismissReceiver);
            hasRegReceiver = false;
        }
        if (sConnection != null) {
            unbindService(sConnection);
            Log.d("Launcher swipe activity", "ondestroy unbound");
        }
        sConnection = null;
        if (staticAppsQueue != null) staticAppsQueue.stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }

    /* ------------BEGIN APPLOADER AREA------------- */
    @Override
    public Loader<ArrayList<AppEntry>> onCreateLoader(int i, Bundle bundle) {
        Log.d("Launcher swipe activity", "AppLoader start....");
        // AppLoader gets copies of App's white and black lists, so later changes to App's lists do
        // not affect a load already running.
        return new AppLoader(this, new ArrayList<>(App.getWhiteLaunchList()), new ArrayList<>(App.getBlackList()));
    }

    /**
     * Counterpart of loadAppListLollipop for older versions. It removes this launcher from the
     * loaded list, caches icons for the five quick-launch icons, cuts the list into pages and
     * resets the pager.
     */
    @Override
    public void onLoadFinished(Loader<ArrayList<AppEntry>> loader, ArrayList<AppEntry> appEntrieList) {

        // remove this app from the list
        int pos = -1;
        // The index is found inside the loop and the element removed after it, because removing
        // from a list during a for-each over it throws ConcurrentModificationException.
        for(AppEntry a : appEntrieList){
            if(a.getPackageName().equals("com.landeria.student"))
            {
                pos = appEntrieList.indexOf(a);
            }
        }
        if(pos >-1) {
            appEntrieList.remove(pos);
        }

        Log.d("Launcher swipe activity", "Apploader loaded " + appEntrieList.size());
        final int count = appEntrieList.size();

        appEntriesList = new ArrayList<>();

        for (int i = 0; i < appEntrieList.size(); i++) {
            try {
                if (appEntrieList.get(i) != null && appEntrieList.get(i).getPackageName() != null) {
                    // Icons of the matching system apps are cached in App.cacheAppIcons and shown
                    // on the quick-launch views. This is skipped while the cache is null, and an
                    // exception skips only that entry.
                    if (appEntrieList.get(i).getPackageName().equals("com.android.settings") && App.cacheAppIcons != null) {
                        Log.d("Launcher swipe activity", "apploader icon: com.android.settings" );
                        App.cacheAppIcons.put("com.android.settings", appEntrieList.get(i).getIcon());
                        settingsIcon.setCompoundDrawablesWithIntrinsicBounds(null, App.cacheAppIcons.get("com.android.settings"), null, null);
                    }
                    if (appEntrieList.get(i).getPackageName().equals("com.android.gallery") && App.cacheAppIcons != null) {
                        App.cacheAppIcons.put("com.android.gallery", appEntrieList.get(i).getIcon());
                        photoappIcon.setCompoundDrawablesWithIntrinsicBounds(null, App.cacheAppIcons.get("com.android.gallery"), null, null);
                    }
                    if (appEntrieList.get(i).getPackageName().equals("com.android.browser") && App.cacheAppIcons != null) {
                        App.cacheAppIcons.put("com.android.browser", appEntrieList.get(i).getIcon());
                        browserIcon.setCompoundDrawablesWithIntrinsicBounds(null, App.cacheAppIcons.get("com.android.browser"), null, null);
                    }
                    if (appEntrieList.get(i).getPackageName().equals("com.android.vending") && App.cacheAppIcons != null) {
                        Log.d("Launcher swipe activity", "apploader icon: com.android.vending" );
                        App.cacheAppIcons.put("com.android.vending", appEntrieList.get(i).getIcon());
                        googlePlayIcon.setCompoundDrawablesWithIntrinsicBounds(null, App.cacheAppIcons.get("com.android.vending"), null, null);
                    }
                    if (appEntrieList.get(i).getPackageName().equals("com.android.camera") && App.cacheAppIcons != null) {
                        Log.d("Launcher swipe activity", "apploader icon: com.android.camera" );
                        App.cacheAppIcons.put("com.android.camera", appEntrieList.get(i).getIcon());
                        cameraIcon.setCompoundDrawablesWithIntrinsicBounds(null, App.cacheAppIcons.get("com.android.camera"), null, null);
                    }
                }
            } catch (Exception e) {
                // blank
            }
        }

        if (isTablet) {
            // Same tablet paging as loadAppListLollipop: 40 apps give pages of 18, 18 and 4, and
            // 36 apps give 2 pages.
            totalPage = count / 18 + 1;

            if(count%18 ==0) totalPage--;

            int end;
            int start = 0;
            int c = 1;


            for (int itr = 0; itr < totalPage; itr++) {
                end = 18 * c;

                if (end >= count) {
                    end = count;
                }

                Log.d("Launcher swipe activity", "Apploader tab:" + end);
                ArrayList<AppEntry> tmp = new ArrayList<>(appEntrieList.subList(start, end));
                start += 18;
                c++;
                appEntriesList.add(tmp);
            } Log.d("Launcher swipe activity", "Apploader tab page: " + appEntriesList.size());
        } else {

            float density = getResources().getDisplayMetrics().density;
            int defaultItemPerPage = 20;

            if(density < 1.6) defaultItemPerPage = 16;

            // For 45 apps at 20 per page: 45 / 20 + 1 = 3 pages, filled with 20, 20 and 5.
            totalPage = count/defaultItemPerPage + 1;
            int end;
            int start = 0;
            int c = 1;

            for (int itr = 0; itr < totalPage; itr++) {

                end = defaultItemPerPage * c;
                if (end >= count) {
                    end = count;
                }
                Log.d("Launcher swipe activity", "Apploader Phone:" + end);
                ArrayList<AppEntry> tmp = new ArrayList<>(appEntrieList.subList(start, end));
                start += defaultItemPerPage;
                c++;
                appEntriesList.add(tmp);
            }
            Log.d("Launcher swipe activity", "Apploader Phone page: " + appEntriesList.size());
        }
        App.appList = appEntriesList;

        Log.d("Launcher swipe activity", "Apploader launcher page: " + App.appList.size());

        App.textViewPageList = new ArrayList<>();
        pagerAdapter.setData(appEntriesList, fontSize);
        vPager.setAdapter(pagerAdapter);
        updateIndicator(0, totalPage);

        // keep at most 6 pages off screen
        int limit = totalPage;
        if (limit >= 6) limit = 6;
        vPager.setOffscreenPageLimit(limit);
        vPager.setEnabled(true);
    }

    /**
     * Rebuilds the page dots from scratch for the given current page and page count.
     */
    public void updateIndicator(int current, int pages){
        indicatorHolder.removeAllViews();
        PageIndicator.createIndicator(LauncherSwipeActivity.this, indicatorHolder, current, pages, listener);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AppEntry>> loader) {
        // The loader's data is going away, so the adapter is cleared.
        pagerAdapter.setData(null, fontSize);
    }

    /**
     * Shows the admin request dialog whenever MDMReceiver is not an active device admin. Called
     * from onResume and after the admin request returns OK.
     */
    public void checkDeviceAdmin() {
        DevicePolicyManager adminManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminReceiver = new ComponentName(this, MDMReceiver.class);
        if (!adminManager.isAdminActive(adminReceiver)) {
            createDeviceAdminSupportDialog();
        }
    }

    /**
     * Non-cancelable choice. Cancel shows a toast, finishes the launcher and opens this app's
     * details screen in system settings. Continue opens the system screen that activates
     * MDMReceiver as device admin, with a title and explanation, and the result comes back as
     * DEVICE_ADMIN.
     */
    private void createDeviceAdminSupportDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.device_admin_exp_title);
        builder.setMessage(R.string.device_admin_exp_with_action);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(LauncherSwipeActivity.this, R.string.uninstall_no_device_admin, Toast.LENGTH_LONG).show();
                finish();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });

        builder.setPositiveButton(R.string.continue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(LauncherSwipeActivity.this, MDMReceiver.class));
                String explanation = LauncherSwipeActivity.this.getResources().getString(R.string.device_admin_exp_title) + "\n" + LauncherSwipeActivity.this.getResources().getString(R.string.device_admin_exp);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
                startActivityForResult(intent, DEVICE_ADMIN);
            }
        });

        deviceAdminDialog = builder.create();
        deviceAdminDialog.show();
    }

    /**
     * The enable and disable Wi-Fi items are swapped to match whether NewConnectivityService is
     * running. Settings is hidden when disabled; otherwise BYOD is hidden when BYOD is off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        if (CommonUtils.isMyServiceRunning(NewConnectivityService.class, LauncherSwipeActivity.this)) {
            menu.findItem(R.id.enable_wifi_btn).setVisible(false);
            menu.findItem(R.id.disable_wifi_btn).setVisible(true);
        } else {
            menu.findItem(R.id.disable_wifi_btn).setVisible(false);
            menu.findItem(R.id.enable_wifi_btn).setVisible(true);
        }

        if (isSettingsDisable) {
            menu.findItem(R.id.settings).setVisible(false);
        } else if (!isBYOD) {
            menu.findItem(R.id.byod).setVisible(false);
        }


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs before each display of the menu. The menu is cleared and inflated again, so the
     * visibility set in onCreateOptionsMenu is replaced, and the settings and BYOD checks are
     * applied independently here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.main, menu);
        if (isSettingsDisable) {
            menu.findItem(R.id.settings).setVisible(false);
        }
        if (!isBYOD) {
            menu.findItem(R.id.byod).setVisible(false);
        }

        if (CommonUtils.isMyServiceRunning(NewConnectivityService.class, LauncherSwipeActivity.this)) {
            menu.findItem(R.id.enable_wifi_btn).setVisible(false);
            menu.findItem(R.id.disable_wifi_btn).setVisible(true);
        } else {
            menu.findItem(R.id.disable_wifi_btn).setVisible(false);
            menu.findItem(R.id.enable_wifi_btn).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Settings opens the system settings screen, and BYOD opens the drawer only in BYOD mode.
     * Unknown items return false so the platform can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:

                Intent i = new Intent(this, AboutActivity.class);
                startActivity(i);
                return true;

            case R.id.est_preference:

                createPreferenceDialog();

                return true;
            case R.id.settings:

                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                return true;

            case R.id.enable_wifi_btn:
                startService(new Intent(LauncherSwipeActivity.this, NewConnectivityService.class));

                return true;

            case R.id.disable_wifi_btn:

                stopService(new Intent(LauncherSwipeActivity.this, NewConnectivityService.class));

                return true;

            case R.id.byod:
                if (isBYOD) {
                    studentInfoDrawer.openDrawer(drawRelativeLayout);
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Shows the font and Wi-Fi preference dialog. OK stores the Wi-Fi choice in App's preference
     * store and the font size (24, 18 or 13) in "font_size". It then resets the pager adapter with
     * the new size, reloads the grid, and starts or stops NewConnectivityService to match.
     */
    private void createPreferenceDialog() {

        final Dialog preferenceDialog = new Dialog(LauncherSwipeActivity.this, R.style.roundCornerDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.preference, null);
        preferenceDialog.setContentView(dialogView);
        preferenceDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final RadioGroup fontGroup = (RadioGroup) dialogView.findViewById(R.id.font_rg);
        RadioButton bigRb = (RadioButton) dialogView.findViewById(R.id.big_rb);
        RadioButton mediumRb = (RadioButton) dialogView.findViewById(R.id.medium_rb);
        RadioButton smallRb = (RadioButton) dialogView.findViewById(R.id.small_rb);

        bigRb.setTypeface(HelveticaNeue_Light);
        mediumRb.setTypeface(HelveticaNeue_Light);
        smallRb.setTypeface(HelveticaNeue_Light);

        final RadioGroup wifiGroup = (RadioGroup) dialogView.findViewById(R.id.wifi_rg);
        RadioButton wifiOffRb = (RadioButton) dialogView.findViewById(R.id.wifi_off);
        RadioButton wifiOnRb = (RadioButton) dialogView.findViewById(R.id.wifi_on);

        wifiOffRb.setTypeface(HelveticaNeue_Light);
        wifiOnRb.setTypeface(HelveticaNeue_Light);

        TextView prefTitle = (TextView) dialogView.findViewById(R.id.pref_title);
        TextView prefFontTitle = (TextView) dialogView.findViewById(R.id.pref_font_title);

        prefFontTitle.setTypeface(HelveticaNeue_Light);
        prefTitle.setTypeface(HelveticaNeue_CondensedBold);

        if (App.getApp().getPreference().getBoolForKey("wifi_on", false)) {
            wifiOffRb.setChecked(false);
            wifiOnRb.setChecked(true);
        } else {
            wifiOffRb.setChecked(true);
            wifiOnRb.setChecked(false);
        }

        final int currentFontSize = prefs.getInt("font_size", 18);
        // A stored size other than 24, 18 or 13 leaves all three buttons unchecked. Pressing OK
        // with none checked then leaves fontSize unchanged, because no case matches.
        switch (currentFontSize) {
            case 24:
                bigRb.setChecked(true);
                break;
            case 18:
                mediumRb.setChecked(true);
                break;
            case 13:
                smallRb.setChecked(true);
                break;
        }

        final Button privacyBtn = (Button) dialogView.findViewById(R.id.privacy_statement);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LauncherSwipeActivity.this, AboutActivity.class);
                startActivity(i);
            }
        });

        final Button okBtn = (Button) dialogView.findViewById(R.id.ok);
        final Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel);

        okBtn.setTypeface(HelveticaNeue_Light);
        cancelBtn.setTypeface(HelveticaNeue_Light);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int fontSelection = fontGroup.getCheckedRadioButtonId();
                switch (wifiGroup.getCheckedRadioButtonId()) {
                    case R.id.wifi_off:
                        App.getApp().getPreference().setBoolForKey("wifi_on", false);
                        break;
                    case R.id.wifi_on:
                        App.getApp().getPreference().setBoolForKey("wifi_on", true);
                        break;
                }

                switch (fontSelection) {
                    case R.id.big_rb:
                        fontSize = 24;
                        editor.putInt("font_size", 24).commit();
                        break;
                    case R.id.medium_rb:
                        editor.putInt("font_size", 18).commit();
                        fontSize = 18;
                        break;
                    case R.id.small_rb:
                        fontSize = 13;
                        editor.putInt("font_size", 13).commit();
                        break;
                }
                // The adapter is reset before reloadLauncher, so the labels change size before the
                // new load finishes.
                pagerAdapter.setData(appEntriesList, fontSize);
                vPager.setAdapter(pagerAdapter);
                reloadLauncher();

                if (App.getApp().getPreference().getBoolForKey("wifi_on", false)) {
                    Intent i = new Intent(LauncherSwipeActivity.this, NewConnectivityService.class);
                    startService(i);
                } else {
                    Intent i = new Intent(LauncherSwipeActivity.this, NewConnectivityService.class);
                    stopService(i);
                }

                if (!isFinishing()) {
                    preferenceDialog.dismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFinishing()) {
                    preferenceDialog.dismiss();
                }
            }
        });

        builder.setView(dialogView);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (!isFinishing()) {
                    dialog.dismiss();
                }
            }
        });

        builder.create();
        preferenceDialog.show();
    }

    public RelativeLayout getLauncherRootLayout(){
        return layout;
    }

    /**
     * In single-app mode the intent goes straight to the superclass. Otherwise the drawer closes
     * and the extras decide the screen: cloud view, black screen, or the normal wallpaper when
     * neither mode is stored. Intents built by openCloudView carry loaded_cloudview=true, so one
     * of them arriving here does not rebuild the fragment. A home press while the cloud view is up
     * and the black screen is not refreshes the fragment, unless the intent has "fromLock".
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (prefs.getBoolean("isSingle", false)) {
            super.onNewIntent(intent);
            return;
        }
        if (studentInfoDrawer.isDrawerOpen(drawRelativeLayout)) {
            studentInfoDrawer.closeDrawer(drawRelativeLayout);
        }
        Log.d("Launcher swipe activity", "new intent");

        if (intent.getBooleanExtra("isCloudView", false) && !intent.getBooleanExtra("loaded_cloudview", false)) {
            String url = intent.getStringExtra("URL");
            boolean control = intent.getBooleanExtra("control", false);
            Log.d("Launcher swipe activity", "open cloudview");
            openCloudView(url, control);
        } else if (intent.getBooleanExtra("isBlackScreen", false)) {
            openBlackScreen();
			} else if (!prefs.getBoolean("isCloudView", false) && !prefs.getBoolean("isBlackScreen", false)) {
            setWallpaperAndLogo();
        }

        boolean fromLock = intent.getBooleanExtra("fromLock", false);
        Log.d("new intent", fromLock + "");

        if (cloudview != null && blackScreen != null && prefs.getBoolean("isCloudView", false) && cloudview.getVisibility() == View.VISIBLE && blackScreen.getVisibility() != View.VISIBLE && cloudViewFragment != null && !fromLock) {
            try {
                ((CloudViewFragment) cloudViewFragment).refreshByHomeBtn();
            } catch (Exception e) {
                // blank
            }
        }
        super.onNewIntent(intent);
    }

    /**
     * Replaces any fragment tagged "cloudview" with a new CloudViewFragment for the URL and
     * control flag, brings its container to the front and hides the enter button.
     * commitAllowingStateLoss is used because a plain commit throws once the activity state has
     * been saved. When the service is connected, the lock restarts with only this app allowed and
     * a relaunch intent for the same cloud view.
     */
    public void openCloudView(String url, boolean control) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("cloudview");
        if (prev != null)
            fragmentTransaction.remove(prev);
        fragmentTransaction.addToBackStack(null);

        cloudViewFragment = new CloudViewFragment();
        Bundle args = new Bundle();
        args.putString("URL", url);
        args.putBoolean("control", control);
        cloudViewFragment.setArguments(args);
        fragmentTransaction.add(R.id.cloudview, cloudViewFragment, "cloudview");
        fragmentTransaction.commitAllowingStateLoss();

        cloudview.setVisibility(View.VISIBLE);
        cloudview.bringToFront();

        enterClassButton.setVisibility(View.GONE);

        Intent i = new Intent(this, LauncherSwipeActivity.class);
        i.putExtra("control", control);
        i.putExtra("URL", url);
        i.putExtra("isCloudView", true);
        i.putExtra("isCloudView", true);
        i.putExtra("loaded_cloudview", true);

        ArrayList<String> allowedPackages = new ArrayList<>();
        allowedPackages.add("com.landeria.student");
        if (kService != null) {
            kService.stopLock();
            kService.setAllowedApps(allowedPackages);
            kService.setIntent(i);
            kService.setRunning(true);
            kService.startLock();
        }
    }

    /**
     * Covers the launcher with the black overlay. When the service is connected, the lock restarts
     * with only this app allowed and a relaunch intent carrying isBlackScreen.
     */
    public void openBlackScreen() {
        blackScreen.setBackgroundColor(Color.parseColor("#000000"));
        blackScreen.setVisibility(View.VISIBLE);
        blackScreen.bringToFront();

        enterClassButton.setVisibility(View.GONE);

        Intent i = new Intent(this, LauncherSwipeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("isBlackScreen", true);

        ArrayList<String> allowedPackages = new ArrayList<>();
        allowedPackages.add("com.landeria.student");

        if (kService != null) {
            kService.setAllowedApps(allowedPackages);
            kService.stopLock();
            kService.setIntent(i);
            kService.setRunning(true);
            kService.startLock();
        }
    }

    public void closeBlackScreen() {
        blackScreen.setVisibility(View.GONE);
    }

    /**
     * Removes the cloud-view fragment if present and hides its container; the transaction also
     * works after state has been saved.
     */
    public void closeCloudView() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("cloudview");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.commitAllowingStateLoss();
        cloudview.setVisibility(View.GONE);
    }

    /**
     * Runs WallPaperAndLogoTask so the image files are read off the main thread.
     */
    public void setWallpaperAndLogo() {

        Log.d("Launcher swipe activity", "setWallpaperAndLogo");
        Log.d("Launcher swipe activity", "BACKGROUND: " + BACKGROUND);

        new WallPaperAndLogoTask().execute();
    }

    /**
     * Reads the background and logo files in doInBackground, reusing the cached drawable and
     * bitmap unless they are null or marked changed. onPostExecute applies them on the main
     * thread, but applies nothing in multiple-app mode, which keeps its desk background.
     */
    private class WallPaperAndLogoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            if (backgroundDrawable == null || backgroundChanged) {
            	Bitmap bgBitmap = readPhotoFromExternal(BACKGROUND);
                if (bgBitmap != null) {
                    backgroundDrawable = new BitmapDrawable(getResources(), bgBitmap);
                }
                backgroundChanged = false;
            }
            if (!prefs.getString("logourl", "").equals("")) {
                if (schoolLogoBitmap == null || logoChange) {
                    schoolLogoBitmap = readPhotoFromExternal(LOGO);
                    logoChange = false;
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            isMultiple = prefs.getBoolean("isMultiple", false);
            if (!isMultiple) {

                eschooltablogo.setVisibility(View.VISIBLE);

                if (!prefs.getString("bgurl", "").equals("")) {
                    if(backgroundDrawable !=null){
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) layout.setBackground(backgroundDrawable);
                        else
                            layout.setBackgroundDrawable(backgroundDrawable);

                        Log.d("Launcher swipe activity", "backgroundDrawable: " + backgroundDrawable.toString());
                    }
                    // With a downloaded background the built-in logo is hidden. Without one, the
                    // default door background is used and the built-in logo stays visible.
                    eschooltablogo.setVisibility(View.GONE);
                } else {
                    layout.setBackgroundResource(R.drawable.bg_door_02_shading);
                }

                if (isTablet) {
                    if (!prefs.getString("logourl", "").equals("")) {
                        if (schoolLogoBitmap != null) {
                            schoolLogo.setImageBitmap(schoolLogoBitmap);
                            schoolLogo.setVisibility(View.VISIBLE);
                            eschooltablogo.setVisibility(View.GONE);
                            schoolLogobg.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... v) {

        }
    }

    private boolean isDialing;

    /**
     * Saves the set of packages that handle the HOME intent under "launcher_list". Returns true
     * only when one of this package's preferred activities matches the HOME filter.
     */
    private boolean isMyLauncherDefault() {
        CommonUtils.LogI("Defalut Launcher", "default launcher check");
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<>();
        filters.add(filter);

        final String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<>();
        final PackageManager packageManager = getPackageManager();
        Set<String> launcherList = new HashSet<>();
        // collect all installed launchers
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(homeIntent, 0);
        if (!resolves.isEmpty()) {
            for (ResolveInfo res : resolves) {
                launcherList.add(res.activityInfo.packageName);
            }
        }
        App.getApp().getPreference().setStringSetForKey("launcher_list", launcherList);

        packageManager.getPreferredActivities(filters, activities, getPackageName());

        if (activities.size() == 0) {
            CommonUtils.LogI("Defalut Launcher", "no default");
            return false;
        } else {
            for (ComponentName activity : activities) {
                final String packageName = activity.getPackageName();
                if (myPackageName.equals(packageName)) return true;
            }
        }
        return false;
    }

    /**
     * Enables FakeHome, fires a HOME intent while it is enabled, then disables it again at once.
     * DONT_KILL_APP keeps this process alive across both component changes.
     */
    public static void makePrefered(Context context) {

        CommonUtils.LogI("Defalut Launcher", "make my launcher default" );
        PackageManager pm = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, FakeHome.class);
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);

        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Restarts the kiosk lock with the current allowedPackages and this app as target, but only
     * when the service is bound.
     */
    private void startProfile(){
        if(isBound){
            Log.d("LauncherSwipeActivity", "mlock stoplock");
            kService.stopLock();
            kService.setBlackList(null);
            Log.d("LauncherSwipeActivity", "mlock allowedPackages: " + allowedPackages.toString());
            kService.setAllowedApps(allowedPackages);
            kService.setIntent("com.landeria.student");
            kService.setRunning(true);
            kService.startLock();
        }
    }

    class OnIndicatorClickedListener{
        /**
         * Called by PageIndicator with the index of the tapped dot.
         */
        public void onClicked(int page){
            vPager.setCurrentItem(page);

        }
    }
    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // The dots follow swipes, using totalPage from the last load.
        Log.d("Launcher swipe activity", "fragLoader current Page " + i);
        updateIndicator(i, totalPage);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Applies remote commands delivered as broadcasts. The action is compared against each name in
     * turn and handled once, and most branches end with reloadLauncher so the grid follows App's
     * updated lists. Dismiss and UnLockAPP change only the cached flags, not the stored
     * preferences.
     */
    class DismissReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Launcher swipe activity", "dismiss receiver received");
            Log.d("Launcher swipe activity", "Receive Action:" + intent.getAction());

            // Dismiss: the wallpaper is restored, the cloud view and black screen are closed, the
            // grid and enter button are shown, and the drawer is usable again in BYOD mode.
            if (intent.getAction().equals("com.avrio.eschooltab.Dismiss")) {
                setWallpaperAndLogo();
                isDismiss = true;
                isMultiple = false;
                closeCloudView();
                closeBlackScreen();
                vPager.setVisibility(View.VISIBLE);
                indicatorHolder.setVisibility(View.VISIBLE);
                if (isBYOD) {
                    studentInfoDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    photoCircleMain.setClickable(true);
                    studentNameMain.setClickable(true);
                }
                enterClassButton.setVisibility(View.VISIBLE);
                if (App.DEBUG) {
                    Toast.makeText(LauncherSwipeActivity.this, "Dismiss", Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.avrio.eschooltab.UnLockAPP")) {
                // Unlock works like Dismiss, except that allowedPackages is emptied and the grid
                // is reloaded.
                isDismiss = false;
                isMultiple = false;
                closeCloudView();
                closeBlackScreen();
                setWallpaperAndLogo();
                indicatorHolder.setVisibility(View.VISIBLE);

                isDismiss = false;
                vPager.setVisibility(View.VISIBLE);
                layout.invalidate();
                allowedPackages = new ArrayList<>();
                if (isBYOD) {
                    studentInfoDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    photoCircleMain.setClickable(true);
                    studentNameMain.setClickable(true);
                }
                reloadLauncher();
                if (App.DEBUG) {
                    Toast.makeText(LauncherSwipeActivity.this, "unlock", Toast.LENGTH_SHORT).show();
                }

            } else if (intent.getAction().equals("com.avrio.eschooltab.MultipleAPP")) {
                // Multiple apps: the allow list comes from the "whiteList" string-list extra and
                // the multiple-app view is rebuilt.
                isMultiple = true;
                isDismiss = false;
                closeCloudView();
                closeBlackScreen();
                installApp.setVisibility(View.GONE);
                allowedPackages = intent.getStringArrayListExtra("whiteList");
                reloadMultiplaeAppLock();
                Log.d("Launcher swipe activity", "multiple app locks ...");
                Log.d("fLauncher swipe activity", "broadcast allowed package" + allowedPackages.size());
                Log.d("Launcher swipe activity", "restart loader ...");

                if (App.DEBUG) {
                    Toast.makeText(LauncherSwipeActivity.this, "multiple app lock", Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.avrio.eschooltab.ShowGooglePlay")) {

                // Only this activity's blackList changes here; App's list is not touched before
                // the reload.
                if (blackList.contains("com.android.vending")) {

                    Log.d("Launcher swipe activity", "show gplay");
                    blackList.remove("com.android.vending");
                }

                reloadLauncher();
                if (App.DEBUG) {
                    Toast.makeText(LauncherSwipeActivity.this, "Google Play show", Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.avrio.schooltab.BLOCKAPP")) {
                // This branch only reloads the grid from App's current lists.
                Log.d("Launcher swipe activity", "black_list");
                reloadLauncher();
            } else if (intent.getAction().equals("com.avrio.eschooltab.HideGooglePlay")) {
                installApp.setVisibility(View.GONE);
                // The store package is added to App's black list unless it is already there.
                if (App.getBlackList() != null) {
                    if (!App.getBlackList().contains("com.android.vending")) {
                        Log.d("Launcher swipe activity", "hide gplay");
                        ArrayList<String> temp = new ArrayList<>();
                        temp.add("com.android.vending");
                        App.updateBlackList(temp);
                    }
                }

                reloadLauncher();
                if (App.DEBUG) {
                    Toast.makeText(LauncherSwipeActivity.this, "Google play hide", Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.avrio.eschooltab.HideCamera")) {
                Log.d("Launcher swipe activity", "hide camera");

                // Both camera packages are added to App's black list when that list exists;
                // ShowCamera removes the same two.
                if (App.getBlackList() != null) {
                    ArrayList<String> temp = new ArrayList<>();
                    temp.add("com.sec.android.app.camera");
                    temp.add("com.android.camera");
                    App.updateBlackList(temp);
                }

                reloadLauncher();
                if (App.DEBUG) {
                    Toast.makeText(LauncherSwipeActivity.this, "Camera app hide", Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.avrio.eschooltab.ShowCamera")) {
                if (App.getBlackList() != null) {
                    ArrayList<String> temp = new ArrayList<>();
                    temp.add("com.sec.android.app.camera");
                    temp.add("com.android.camera");
                    App.removeFromBlackList(temp);
                }
                reloadLauncher();
                if (App.DEBUG) {
                    Toast.makeText(LauncherSwipeActivity.this, "Camera App show", Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals("com.avrio.eschooltab.SetSchoolName")) {
                String schName = intent.getStringExtra("schName");
                if (isTablet) {
                    schoolName.setText(schName);
                } else {
                    schoolName.setText(schName);
                }
            } else if (intent.getAction().equals("com.avrio.eschooltab.ShowSettings")) {
                if (App.getBlackList() != null) {

                    ArrayList<String> temp = new ArrayList<>();
                    temp.add("com.android.settings");
                    App.removeFromBlackList(temp);
                }
                reloadLauncher();
                if (App.DEBUG) {
                    Toast.makeText(LauncherSwipeActivity.this, "Settings show", Toast.LENGTH_SHORT).show();
                }

            } else if (intent.getAction().equals("com.avrio.eschooltab.HideSettings")) {

                if (App.getBlackList() != null) {

                    ArrayList<String> temp = new ArrayList<>();
                    temp.add("com.android.settings");
                    App.updateBlackList(temp);
                }
                reloadLauncher();
                if (App.DEBUG) {
                    Toast.makeText(LauncherSwipeActivity.this, "Settings hide", Toast.LENGTH_SHORT).show();
                }

            } else if (intent.getAction().equals("com.avrio.eschooltab.SetByod")) {
                // Reads the stored isBYOD flag again and rebuilds the drawer to match.
                isBYOD = prefs.getBoolean("isBYOD", false);
                setUpBYODDrawer(isBYOD);
            } else if (intent.getAction().equals("com.avrio.eschooltab.SetDeviceName")) {
                deviceNameText = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE).getString("DEVICENAME", "");
                deviceName.setText(deviceNameText);
            } else if (intent.getAction().equals("SETINSTALLNUM")) {
                // The badge count comes from the "installNum" extra and is not stored here.
                int numToInstall = intent.getIntExtra("installNum", 0);
                if (numToInstall > 0) {
                    activitiesNum.setText(numToInstall + "");
                    activitiesNum.setVisibility(View.VISIBLE);

                    pendingInstallAppNum.setText(numToInstall + "");
                    pendingInstallAppNum.setVisibility(View.VISIBLE);
                } else {
                    activitiesNum.setText("");
                    activitiesNum.setVisibility(View.GONE);

                    pendingInstallAppNum.setText("");
                    pendingInstallAppNum.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("com.avrio.eschooltab.DeviceConfig")) {
                // Still subject to deviceConfig's own 3 s window and "photoChanged" check.
                deviceConfig();
            }else{
                // The last three actions are handled as independent checks.
                if(intent.getAction().equals("CLOSECLOUDVIEW")){
                    closeCloudView();
                }
                if(intent.getAction().equals("STARTBLACKSCREEN")){
                    openBlackScreen();
                }
                if(intent.getAction().equals("ENDBLACKSCREEN")){
                    closeBlackScreen();
                    // reopen cloudview after the black screen ends
                    if(intent.getBooleanExtra("isCloudView", false)==true){
                        Log.d("Launcher swipe activity", "return to cloudview");
                        cloudview.setVisibility(View.VISIBLE);
                        cloudview.bringToFront();
                        cloudview.invalidate();
                        // The fragment is only rebuilt when none exists. The URL comes from the
                        // extra, otherwise the last stored cloud-view URL, otherwise a built-in
                        // default.
                        if(cloudViewFragment==null){
                            Log.d("Launcher swipe activity", "reload cloudview");
                            boolean control = intent.getBooleanExtra("control", false);
                            String url = intent.getStringExtra("URL");
                            if (url == null) {
                                url = prefs.getString("LAST_CLOUDVIEW_URL", "https://yahoo.com");
                            }
                            openCloudView(url, control);
                        }
                    }
                }
            }
        }
    }

    /**
     * In any lock mode the grid is left alone and App.updateInfo runs on a worker thread.
     * Otherwise the grid reloads at once, and "hasPackageChanged" is cleared so onResume does not
     * reload again for it. The allow list is then emptied and App.updateInfo also runs on a worker
     * thread.
     */
    class PackageChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Launcher swipe activity", "app changed (activity)");

            // Only reload the launcher when no lock mode is active
            if(prefs.getBoolean("isMultiple", false) || prefs.getBoolean("isSingle", false) || prefs.getBoolean("isCloudView", false) || prefs.getBoolean("isBlackScreen", false)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("updateInfo", "PackageChangedReceiver onReceive App.updateInfo");
                        App.updateInfo(LauncherSwipeActivity.this);
                    }
                }).start();
            } else {
                layout.invalidate();
                reloadLauncher();

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("hasPackageChanged", false);
                editor.commit();
                allowedPackages = new ArrayList<>();
                if (blackList == null)
                    blackList = new ArrayList<>();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        App.updateInfo(LauncherSwipeActivity.this);
                    }
                }).start();
            }
        }
    }

}
