/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {
    private static Context context;

    /** Keeps the application context; the core is ready once it has one. */
    public static synchronized boolean init(Context ctx, boolean force) {
        if (context == null || force) {
            context = ctx.getApplicationContext();
        }
        return context != null;
    }
}
