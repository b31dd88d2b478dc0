/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.b;

public class a_2 {
    /** The core's connection state, as PushService logs it. */
    public static volatile String c_2 = "idle";
}
