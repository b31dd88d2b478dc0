/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.b.d;

import android.app.Service;
import android.os.Bundle;

import cn.jiguang.c.d;

/** Takes PushService's start commands. */
public class m {
    private static final m instance = new m();

    public static m a() {
        return instance;
    }

    public void a(Service service, String action, Bundle bundle) {
        d.a("PushService", "command " + action + " " + bundle);
    }
}
