/*
 * Handles device admin callbacks. Enabling or disabling admin rights shows a toast, then runs the
 * matching App routine, adminEnable or reportIfAdminDisable, on a new thread. That keeps the
 * routine off the main thread that delivers these callbacks.
 */
package com.landeria.student.mdm;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.landeria.student.App;
import com.landeria.student.utils.CommonUtils;

public class MDMReceiver extends DeviceAdminReceiver {
    @Override
    public void onEnabled(final Context context, Intent intent) {
        Toast.makeText(context, "Enabled device admin", Toast.LENGTH_SHORT).show();
        // Logs the alias stored in preferences at the moment admin rights are granted.
        CommonUtils.LogI("alias", App.getApp().getPreference().getStringForKey("ALIAS",""));
        new Thread(new Runnable() {
            @Override
            public void run() {
                App.adminEnable(context);
            }
        }).start();
    }

    @Override
    public void onDisabled(final Context context, Intent intent) {
        Toast.makeText(context, "Disabled device admin", Toast.LENGTH_SHORT).show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                App.reportIfAdminDisable(context);
            }
        }).start();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The returned text is shown to the user in the system dialog that confirms turning off
        // device admin.
        return "HKTE MDM will notice your school IT admin for this action";
    }
}
