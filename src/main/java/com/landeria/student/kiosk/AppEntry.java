/*
 * Holds one installed application for the launcher grid: its ApplicationInfo, APK file, label,
 * package name and an icon loaded on first request. The label and package name stay null until
 * loadLabel and loadPackageName run, which AppLoader calls right after construction. getIcon fills
 * its cache through getIconFromPackageName and falls back to the platform's default app icon.
 * Entries sort by label with a locale-aware Collator, so labels must be loaded before sorting.
 */
package com.landeria.student.kiosk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import com.crittercism.app.Crittercism;
import com.landeria.student.R;
import com.landeria.student.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;

public class AppEntry implements Comparable<AppEntry> {
    private Context context;
    private ApplicationInfo appInfo;
    /**
     * The load methods check this file to tell whether the APK is present; it stays null if
     * building it threw.
     */
    private File appApkFile;
    private String appLabel;
    private String appPackageName;

    private Drawable appIcon;
    /**
     * Set true once a load method finds the APK file; while it is false, both load methods
     * recompute their value on every call.
     */
    private boolean appMounted = false;

    public AppEntry(Context context , ApplicationInfo info) {
        this.appInfo = info;
        // new File throws NullPointerException when sourceDir is null; the entry is then kept with
        // no APK file and the error is reported rather than rethrown.
        try {
            this.appApkFile = new File(info.sourceDir);
        }catch (NullPointerException e){
            Crittercism.logHandledException(e);

        }

        this.context = context;

    }

    public ApplicationInfo getApplicationInfo() { return appInfo; }
    public String getLabel() { return appLabel; }

    public String getPackageName() { return appPackageName; }

    /**
     * Tries the package's own resources at 320, 240 and then 213 dpi and returns the first icon
     * found; if none is found, it uses the icon that PackageManager loads. Either way the result
     * is a square of 64 units on ten-inch screens, otherwise 48. Returns null only when the
     * package can't be found on the fallback path.
     */
    public static Drawable getIconFromPackageName(String packagename,
                                                  Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        Context packageContext = null;
        boolean isTen = ctx.getResources().getBoolean(R.bool.isTenInch);
        int[] dpiArray = new int[]{320, 240, 213};
        try {
            PackageInfo pInfo = pm.getPackageInfo(packagename, 0);

            // A context for the other package is needed to read its resource table and get its
            // icon at a chosen density.
            packageContext = ctx.createPackageContext(packagename, Context.CONTEXT_IGNORE_SECURITY);
            float density = ctx.getResources().getDisplayMetrics().density;
            // Example: at density 2.0 on a non-ten-inch screen, 48 * 2.0 gives a 96x96 pixel icon.
            int width = (int)((isTen?64:48)*density);
            for (int dpi : dpiArray) {
                try {
                    Resources resource = packageContext.getResources();
                    Drawable drawable = resource.getDrawableForDensity(
                            pInfo.applicationInfo.icon, dpi);
                    if (drawable != null) {
                        Bitmap originalBitmap = CommonUtils.getBitmap(drawable);
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap,width , width, true);
                        drawable =new BitmapDrawable(ctx.getResources(),scaledBitmap);
                        return drawable;
                    }
                } catch (Resources.NotFoundException exc) {
                    // no icon for this density, try the next one
                }
            }

        } catch (Exception e) {
            // fall back to the icon from the application info
        }
        // Reached when no density produced a drawable or any step above threw.
        ApplicationInfo appinfo = null;
        try {
            appinfo = pm.getApplicationInfo(packagename, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (appinfo == null)
            return null;
        Bitmap originalBitmap = CommonUtils.getBitmap(appinfo.loadIcon(pm));
        float density = ctx.getResources().getDisplayMetrics().density;
        int width = (int)((isTen?64:48)*density);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, width,width , true);
        return new BitmapDrawable(ctx.getResources(), scaledBitmap);
    }

    public void setIcon(Drawable icon) {
        this.appIcon = icon;
    }
    public void setLabel(String label) { this.appLabel = label; }

    public void setAppPackageName(String packageName) { this.appPackageName = packageName; }

    /**
     * The first call loads and caches the icon; later calls return the cached one. If loading
     * gives null or throws NullPointerException, the default app icon is cached instead.
     */
    public Drawable getIcon() {
        if(appIcon==null){
            try {
                appIcon = getIconFromPackageName(appInfo.packageName, context);
            }catch (NullPointerException e){
                Crittercism.logHandledException(e);
            }

            if (appIcon == null) {
                appIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);

            }
            return appIcon;
        }
        else
            return appIcon;
    }

    /**
     * Writes a BitmapDrawable icon as a PNG named after the label into an eschooltab2 folder on
     * external storage, only while storage is mounted. Other drawable types are ignored, and IO
     * errors are printed.
     */
    private void saveIcon(Drawable icon)
    {
        if(icon instanceof BitmapDrawable){
            Bitmap bm = ((BitmapDrawable)icon).getBitmap();
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                File sdCard = Environment.getExternalStorageDirectory();
                File dir = new File(sdCard.getPath()+"/eschooltab2");
                if(!dir.exists())
                    dir.mkdir();
                File file;
                FileOutputStream output = null;
                try {
                    file = new File(dir.getPath()+"/"+appLabel+".png");
                    file.createNewFile();
                    output = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, output);

                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public String toString() {
        return appLabel;
    }

    /**
     * Both branches load the same label and differ only in recording whether the APK exists and
     * how a failure is reported. On failure the label becomes an empty string, so later sorting
     * sees a non-null label.
     */
    public void loadLabel(Context context) {
        if (appLabel == null || !appMounted) {
            if (appApkFile == null || !appApkFile.exists()) {
                appMounted = false;
                try {
                    appLabel = appInfo.loadLabel(context.getPackageManager()).toString();
                }catch (Exception e){
                    appLabel = "";
                    Crittercism.logHandledException(e);
                }
            } else {
                try {
                    appMounted = true;
                    appLabel = appInfo.loadLabel(context.getPackageManager()).toString();
                }catch (Exception e){
                    appLabel = "";
                    Log.d("debug","Context package not found");
                }
            }
        }
    }

    /**
     * Same pattern as loadLabel: the package name is recomputed while the APK is not marked
     * present, and appMounted records the result of the file check.
     */
    public void loadPackageName(Context context) {
        if (appPackageName == null || !appMounted) {
            if (appApkFile == null || !appApkFile.exists()) {
                appMounted = false;
                try {
                    appPackageName = appInfo.packageName;
                }catch (Exception e){
                    Crittercism.logHandledException(e);
                }
            } else {
                appMounted = true;
                appPackageName = appInfo.packageName;
            }
        }
    }

    /**
     * Compares labels with the default locale's collation rules. Both labels must be loaded first,
     * because the Collator is given the raw fields.
     */
    @Override
    public int compareTo(AppEntry another) {
        Collator collator = Collator.getInstance();
        return collator.compare(appLabel, another.appLabel);
    }
}
