/*
 * Stand-in for the push core (JCore) that cn/jpush/android/service/PushService.java calls: its
 * obfuscated members exist in no served SDK. A plain core that lets PushService create, bind,
 * take start commands and stop.
 */
package cn.jiguang.b.b;

import android.app.Service;
import android.content.Context;

import cn.jiguang.b.a_2;

/** The connection manager: started with PushService, stopped with it. */
public class e {
    private static final e instance = new e();
    private Context context;
    private Service service;

    public static e a() {
        return instance;
    }

    public synchronized void a(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public synchronized void a(Service s) {
        service = s;
        g.a_3.set(true);
        a_2.c_2 = "started";
    }

    public synchronized void c() {
        service = null;
        g.a_3.set(false);
        a_2.c_2 = "stopped";
    }
}
