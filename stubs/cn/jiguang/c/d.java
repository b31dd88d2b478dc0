/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.c;

import android.util.Log;

/** Logging at the core's levels. */
public class d {
    public static void a(String tag, String msg) { Log.v(tag, msg); }
    public static void c(String tag, String msg) { Log.d(tag, msg); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void e(String tag, String msg) { Log.i(tag, msg); }
    public static void g(String tag, String msg) { Log.w(tag, msg); }
    public static void h(String tag, String msg) { Log.e(tag, msg); }
    public static void i(String tag, String msg) { Log.i(tag, msg); }
}
