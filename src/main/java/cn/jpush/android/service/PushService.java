/*
 * Android service that starts the push core with JCoreInterface.init and prepares its binder and
 * setup calls only when that returns true. onCreate, onBind and onStartCommand each call
 * cn.jiguang.b.b.b.a with the service. onStartCommand checks init again on every start and passes
 * the intent's action and extras on together. All message text comes from the MESSAGES table,
 * which the static initializer builds once.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.b.a_2;
import cn.jiguang.b.b.g;
import cn.jiguang.b.d.m;
import cn.jiguang.b.d.o;
import cn.jiguang.e.k;
import cn.jiguang.e.l;

public class PushService extends Service {
    /**
     * Fifteen entries filled once by the static block; index 5 is the first argument of every
     * cn.jiguang.c.d call in this class.
     */
    private static final String[] MESSAGES;
    /**
     * Holds the id of the thread that ran onCreate, and is set only after init succeeds.
     */
    private long threadId;
    /**
     * Stays null unless onCreate's init succeeds, so onBind then returns null.
     */
    private cn.jiguang.android.b binder = null;

    // Each string is XOR-decoded with a repeating five-value key; an empty string is passed over.
    static {
        String[] decoded = new String[15];
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                int key;
                // The key depends only on the position modulo 5, so for example position 7 gives 7
                // % 5 = 2 and key 72.
                switch (pos % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 72;
                        break;
                    case 3:
                        key = 60;
                        break;
                    default:
                        key = 92;
                        break;
                }
                // XOR with the same key restores the input, so one pass both encodes and decodes.
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        MESSAGES = decoded;
    }

    @Override
    public IBinder onBind(Intent intent) {
        cn.jiguang.c.d.c(MESSAGES[5], MESSAGES[6]);
        cn.jiguang.b.b.b.a(this);
        return this.binder;
    }

    @Override
    public void onCreate() {
        cn.jiguang.c.d.e(MESSAGES[5], MESSAGES[4]);
        cn.jiguang.c.d.a(MESSAGES[5], MESSAGES[3] + Thread.currentThread().getId());
        k trace = new k();
        if (JCoreInterface.init(this, false)) {
            cn.jiguang.b.b.b.a(this);
            this.threadId = Thread.currentThread().getId();
            this.binder = new o(this);
            cn.jiguang.e.a.p(getApplicationContext());
            // The cast picks the overload that takes a Context; the next line passes the same
            // object to the other overload.
            cn.jiguang.b.b.e.a().a((Context) this);
            cn.jiguang.b.b.e.a().a(this);
            // Only an OutOfMemoryError is caught here, so setup still reaches super.onCreate; any
            // other throwable propagates.
            try {
                l.a(getApplicationContext(), 0L);
            } catch (OutOfMemoryError error) {
                cn.jiguang.c.d.g(MESSAGES[5], MESSAGES[0]);
            }
            trace.a(MESSAGES[5], MESSAGES[2]);
            super.onCreate();
            return;
        }
        cn.jiguang.c.d.h(MESSAGES[5], MESSAGES[1]);
    }

    @Override
    public void onDestroy() {
        // The superclass runs first, then the shared singleton from e.a() gets its c() call.
        super.onDestroy();
        cn.jiguang.c.d.c(MESSAGES[5], MESSAGES[8] + android.os.Process.myPid());
        cn.jiguang.b.b.e manager = cn.jiguang.b.b.e.a();
        manager.c();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // String concatenation turns a null intent into the text "null", so this call is safe to
        // make before the null check below.
        cn.jiguang.c.d.d(MESSAGES[5], MESSAGES[11] + intent + MESSAGES[14] + a_2.c_2 + MESSAGES[10] + g.a_3.get());
        k trace = new k();
        cn.jiguang.b.b.b.a(this);
        if (JCoreInterface.init(this, false)) {
            String action;
            Bundle bundle;
            // Android may pass a null intent when it restarts a sticky service, so both values
            // default to null.
            if (intent != null) {
                action = intent.getAction();
                bundle = intent.getExtras();
            } else {
                action = null;
                bundle = null;
            }
            if (bundle != null) {
                cn.jiguang.c.d.a(MESSAGES[5], MESSAGES[12] + bundle.toString());
            }
            // Both the action and the extras must be present; an intent with an action but no
            // extras is not passed on.
            if (!(action == null || bundle == null)) {
                m.a().a(this, action, bundle);
            }
            trace.a(MESSAGES[5], MESSAGES[13]);
            return START_STICKY;
        }
        cn.jiguang.c.d.h(MESSAGES[5], MESSAGES[9]);
        // Both paths return START_STICKY, so the system recreates the service if it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        cn.jiguang.c.d.i(MESSAGES[5], MESSAGES[7]);
        return super.onUnbind(intent);
    }
}
