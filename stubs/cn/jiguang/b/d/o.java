/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.b.d;

import android.app.Service;

/** The binder of a running PushService. */
public class o extends cn.jiguang.android.b {
    private final Service service;

    public o(Service service) {
        this.service = service;
    }
}
