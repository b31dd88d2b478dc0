/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.e;

import android.content.Context;

/** The heartbeat: when the next one is due. */
public class l {
    private static long nextBeat;

    public static synchronized void a(Context context, long delay) {
        nextBeat = System.currentTimeMillis() + delay;
    }
}
