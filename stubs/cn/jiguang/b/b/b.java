/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.b.b;

import android.content.Context;

public class b {
    private static Context context;

    /** Remembers the application context for the core. */
    public static void a(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
