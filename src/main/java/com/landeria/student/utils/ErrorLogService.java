package com.landeria.student.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Process;

import com.landeria.student.App;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * The ReportLog command: captures this app's log and sends it to the server. The preference
 * LOGGING is true while it does.
 */
public class ErrorLogService extends IntentService {

    public ErrorLogService() {
        super("ErrorLogService");
    }

    /** This process's log, or why it could not be read. */
    public static String readLog() {
        try {
            java.lang.Process logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "--pid=" + Process.myPid()});
            InputStream is = logcat.getInputStream();
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            CommonUtils.CopyStream(is, log);
            is.close();
            return log.toString("UTF-8");
        } catch (Exception e) {
            return "log unavailable: " + e;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        PreferencesUtils prefs = App.getApp().getPreference();
        prefs.setBoolForKey("LOGGING", true);
        HashMap<String, String> data = new HashMap<>();
        data.put("UUID", App.deviceId(this));
        data.put("log", readLog());
        App.sendToServerHttpConn(this, data, App.getApp().getMDMDomain() + "/api/log");
        prefs.setBoolForKey("LOGGING", false);
    }
}
