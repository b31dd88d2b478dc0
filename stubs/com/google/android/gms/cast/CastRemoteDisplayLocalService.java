/*
 * Stand-in for play-services-cast's CastRemoteDisplayLocalService: no served version has the
 * members that zzaa and zzy (in the app's sources) call, and the served AAR's own classes would
 * collide with those two files. Only those members, doing what their callers imply.
 */
package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public abstract class CastRemoteDisplayLocalService extends Service {
    public interface Callbacks {
        void onRemoteDisplaySessionError(Status errorReason);
    }

    public static final class NotificationSettings {
    }

    WeakReference<Callbacks> zzeuw = new WeakReference<>(null);
    Display display;
    NotificationSettings notificationSettings;

    void zzeb(String message) {
        Log.d("CastRemoteDisplayLocalService", message);
    }

    static void access$9100(CastRemoteDisplayLocalService service, Display display) {
        service.display = display;
    }

    static void access$8200(CastRemoteDisplayLocalService service, NotificationSettings settings) {
        service.notificationSettings = settings;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
