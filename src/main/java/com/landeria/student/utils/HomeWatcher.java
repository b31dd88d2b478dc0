/*
 * Turns the system's close-system-dialogs broadcast into Home callbacks. startWatch registers one
 * receiver on the given context and stopWatch unregisters it. Both are no-ops when already in that
 * state. The receiver reads the listener field on each broadcast, so the listener can be set or
 * changed while watching.
 */
package com.landeria.student.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells its listener of a press ("homekey") or long press ("recentapps") of Home. */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // Only one receiver is held, so a second registration would leave the first one registered
        // with no way to remove it.
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra("reason");
                // The broadcast also comes with other reasons or with none. It is dropped when
                // there is no reason or no listener, and reasons other than the two below fall
                // through.
                if (listener == null || reason == null) return;
                if (reason.equals("homekey")) {
                    listener.onHomePressed();
                } else if (reason.equals("recentapps")) {
                    listener.onHomeLongPressed();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets startWatch register again later.
            receiver = null;
        }
    }
}
