/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.android;

import android.os.Binder;

/** The binder PushService hands out from onBind. */
public abstract class b extends Binder {
}
