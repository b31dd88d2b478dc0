/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.b.b;

import java.util.concurrent.atomic.AtomicBoolean;

public class g {
    /** Whether the push service is running. */
    public static final AtomicBoolean a_3 = new AtomicBoolean(false);
}
