/*
 * Runnable that keeps a service and its notification settings and, when run, passes both to
 * CastRemoteDisplayLocalService.access$8200.
 */
package com.google.android.gms.cast;

final class zzy implements Runnable {
    private CastRemoteDisplayLocalService.NotificationSettings settings;
    private CastRemoteDisplayLocalService service;

    zzy(CastRemoteDisplayLocalService service, CastRemoteDisplayLocalService.NotificationSettings settings) {
        this.service = service;
        this.settings = settings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$8200(this.service, this.settings);
    }
}
