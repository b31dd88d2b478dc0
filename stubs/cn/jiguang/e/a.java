/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.e;

import android.content.Context;

public class a {
    private static Context context;

    /** Prepares the core's storage for this application. */
    public static void p(Context ctx) {
        context = ctx;
    }
}
