/*
 * Completion listener for a stop-remote-display task that reports the outcome through the
 * service's zzeb. On failure it also sends an error Status to the registered callbacks. It always
 * finishes by calling access$9100 with null.
 */
package com.google.android.gms.cast;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    zzaa(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if(!task.isSuccessful()) {
            this.service.zzeb("Unable to stop the remote display, result unsuccessful");
            // get() is checked for null before it is called again for the cast, so no callback is
            // made when none is registered.
            if(this.service.zzeuw.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks)this.service.zzeuw.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            this.service.zzeb("remote display stopped");
        }

        // This runs after both branches, so success and failure end the same way.
        CastRemoteDisplayLocalService.access$9100(this.service, null);
    }
}
