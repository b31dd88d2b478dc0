/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.e;

import android.os.SystemClock;

import cn.jiguang.c.d;

/** Times a step and logs how long it took. */
public class k {
    private final long start = SystemClock.elapsedRealtime();

    public void a(String tag, String step) {
        d.c(tag, step + " " + (SystemClock.elapsedRealtime() - start) + " ms");
    }
}
