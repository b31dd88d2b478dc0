/*
 * Static helpers for the rest of the app: log wrappers, a stream copy, lookups through the package
 * manager, activity manager and display metrics, and turning a drawable into a bitmap. The class
 * has no fields, so each call depends only on its arguments and the context passed in.
 */
package com.landeria.student.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class CommonUtils {

    public static void LogI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, msg);
    }

    /** Copies the input into the output; the caller closes both. */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        // The 8192-byte buffer keeps memory use fixed whatever the stream's length. read returns
        // -1 only at the end of the stream, and only the count actually read is written. For
        // example, a 20000-byte input may be written as 8192, 8192 and then 3616 bytes.
        byte[] buffer = new byte[8192];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }

    /** The package names of the launchable apps. */
    public static ArrayList<String> getInstalledApps(Context context) {
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<String> packages = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            // An app with several launcher activities gives several ResolveInfo entries with the
            // same package. The contains check keeps one name per package, in the order first
            // seen, at the cost of a linear search per entry.
            if (!packages.contains(info.activityInfo.packageName)) {
                packages.add(info.activityInfo.packageName);
            }
        }
        return packages;
    }

    /**
     * The parameters take height first, but createScaledBitmap takes width first, so the arguments
     * are swapped here. Callers must pass height before width. The true flag asks for filtered
     * scaling.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /** The drawable drawn on a bitmap of its size, whatever kind of drawable it is. */
    public static Bitmap getBitmap(Drawable drawable) {
        // getIntrinsic sizes are -1 for a drawable without a size, such as a plain color, and
        // createBitmap rejects sizes of zero or less. Math.max therefore makes each side at least
        // 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, so the bounds must cover the whole bitmap
        // before draw is called.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match compares only the fully
        // qualified class name, not the package that owns the component.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
