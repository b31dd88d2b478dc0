/*
 * Downloads an APK into the app's "downloads" storage and, when the download finishes, hands it to
 * the system package installer. downloadApp starts a DownloadFileTask with the shared listener.
 * The listener's context-taking callback calls installApp, while the callback without a context
 * does nothing.
 */
package com.landeria.student.mdm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.landeria.student.utils.DownloadFileTask;
import com.landeria.student.utils.FileStorage;

import java.io.File;

public class InstallAppManager {

    private static DownloadFileTask.OnTaskFinishListener onTaskFinishListener = new DownloadFileTask.OnTaskFinishListener() {
        @Override
        public void onTaskDone(String strCallBack, File f, Context context) {
            InstallAppManager.installApp(f, context);
        }

        @Override
        public void onTaskDone(String strCallBack, File f) {

        }
    };

    public static void downloadApp(String url, String fileName, Context context){
        FileStorage fs = new FileStorage(context, "downloads");
        File appApkFile = fs.getFile(url, fileName);

        // An old file with the same name is deleted first, so the task writes a fresh copy.
        if (appApkFile.exists())
            appApkFile.delete();

        new DownloadFileTask("downloadApk", fileName, appApkFile, context, onTaskFinishListener).execute("downloadApk", url);
    }

    private static void installApp(File apkFile, Context context){
        if (apkFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            // NEW_TASK is required because the context passed in may be a service or the
            // application rather than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
