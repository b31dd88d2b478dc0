/*
 * Runs one file operation on a background thread and hands the file to the listener on the main
 * thread. The type given to execute picks the work. The type passed to the constructor is only
 * what the listener receives. The same File object comes back whether the work succeeded or not,
 * so a listener has to check the file itself, for example with exists or length.
 */
package com.landeria.student.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.landeria.student.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * execute(type[, url]): downloadApk, downloadFile and downloadPhoto fetch the url into the file,
 * deleteFile deletes it, openFile does no I/O. Then the listener is told, through both callbacks.
 */
public class DownloadFileTask extends AsyncTask<String, Void, File> {

    public interface OnTaskFinishListener {
        void onTaskDone(String type, File f, Context context);

        void onTaskDone(String type, File f);
    }

    private final String type;
    private final String fileName;
    private final File file;
    private final Context context;
    private final OnTaskFinishListener listener;

    public DownloadFileTask(String type, String fileName, File file, Context context, OnTaskFinishListener listener) {
        this.type = type;
        this.fileName = fileName;
        this.file = file;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(String... params) {
        // params[0] decides the work and is compared ignoring case. Any value other than
        // deleteFile and openFile downloads params[1] into the file, so the url must be given for
        // those.
        if (params[0].equalsIgnoreCase("deleteFile")) {
            file.delete();
        } else if (!params[0].equalsIgnoreCase("openFile")) {
            try {
                // A false result from App.download deletes the file. An IOException is only
                // logged, and the file is left as it is.
                if (!App.download(params[1], new FileOutputStream(file))) file.delete();
            } catch (IOException e) {
                CommonUtils.LogE("DownloadFileTask", "download of " + fileName + " failed: " + e);
            }
        }
        return file;
    }

    @Override
    protected void onPostExecute(File f) {
        if (listener != null) {
            // Both overloads are called, in this order and with the same arguments. A listener may
            // act in only one of them.
            listener.onTaskDone(type, f, context);
            listener.onTaskDone(type, f);
        }
    }
}
