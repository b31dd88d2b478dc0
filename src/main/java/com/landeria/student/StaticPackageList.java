/*
 * Android package names grouped by vendor, plus key strings and two static lists that start empty.
 * The lists are filled only by calls to browserAdd and cameraAdd. cameraArray holds the full set
 * of camera names in a fixed order.
 */
package com.landeria.student;

import java.util.ArrayList;

public class StaticPackageList {
    public static final String BROWSER_KEY = "browser";
    public static final String CAMERA_KEY = "camera";

    public static final String samsungBrowser = "com.sec.android.app.sbrowser";
    public static final String lenovoBrowser = "com.lenovo.browser";
    public static final String aospBrowser = "com.android.browser";
    public static final String googleChrome = "com.android.chrome";

    public static final String samsungCamera = "com.sec.android.app.camera";
    public static final String sonyCamera = "com.sonyericsson.android.camera";
    public static final String lenovoCamera = "com.mediatek.camera";
    public static final String aospCamera = "com.android.camera";
    public static final String huaweiCamera = "";
    public static final String googleCamera = "com.google.android.GoogleCamera";

    /**
     * final fixes only the reference; the contents grow with each browserAdd call.
     */
    public static final ArrayList<String> browserList = new ArrayList<>();

    /**
     * Appends only the Samsung and Lenovo browsers, not the AOSP or Chrome names. Each call
     * appends again, so two calls leave four entries with each name twice.
     */
    public static void browserAdd() {
        browserList.add(samsungBrowser);
        browserList.add(lenovoBrowser);
    }

    public static final ArrayList<String> cameraList = new ArrayList<>();

    /**
     * Adds only two of the six camera names, and repeated calls add duplicates; use cameraArray
     * for all six.
     */
    public static void cameraAdd() {
        cameraList.add(samsungCamera);
        cameraList.add(sonyCamera);
    }

    //Samsung
    public static final String samsungClock = "com.sec.android.app.clockpackage";
    public static final String samsungMusic = "com.sec.android.app.music";
    public static final String samsungCalc = "com.sec.android.app.popupcalculator";
    public static final String samsungWorldClock = "com.sec.android.app.worldclock";

    //Lenovo
    public static final String lenovoCalender = "com.lenovo.calendar";
    public static final String lenovoEmail = "com.lenovo.email";

    //AOSP
    public static final String aospCalender = "com.android.calendar";
    public static final String aospPhone = "com.android.phone";

    //Google
    public static final String googlePlayService = "com.google.android.gms";
    public static final String googleSpreadSheet = "com.google.android.apps.docs.editors.sheets";
    public static final String googleDocs = "com.google.android.apps.docs.editors.docs";
    public static final String googleDrive = "com.google.android.apps.docs";
    public static final String googleSlides = "com.google.android.apps.docs.editors.slides";

    /**
     * Lists the six camera constants in declaration order; the array reference is final but its
     * elements can still be reassigned.
     */
    public static final String[] cameraArray = {samsungCamera, sonyCamera, lenovoCamera, aospCamera, huaweiCamera, googleCamera};
    /**
     * This key goes with googleClassroom on the next line.
     */
    public static final String GOOGLE_CLASSROOM_KEY = "google_classroom";
    public static final String googleClassroom = "com.google.android.apps.classroom";
}
