/*
 * Entry screen that gates the launcher on two stored flags: AGREE_POLICY, set by the agree button,
 * and REG_DONE, which this class only reads. onCreate records the installed version when asked,
 * jumps straight to DialogActivity for a wrong alias, and starts push registration when no reg_id
 * is stored. The button asks for device admin when it is not active and opens enrolment when the
 * device is not registered. onResume runs again as each of those screens returns, and moves on to
 * the launcher once both flags are set or the start came from the lock.
 */
package com.landeria.student.mdm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.gcm.RegistrationIntentService;
import com.landeria.student.students.LauncherSwipeActivity;
import com.landeria.student.utils.PreferencesUtils;

/**
 * First run and re-enrolment: the policy agreement, the device-admin request, and the alias and
 * enrolment (DialogActivity). An enrolled device, or a start from the kiosk lock, goes on to the
 * launcher.
 */
public class WelcomeActivity extends Activity {

    private PreferencesUtils prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = App.getApp().getPreference();
        if (getIntent().getBooleanExtra("VERSION_CHANGE", false)) {
            // Storing the installed code makes isVersionChanged return false from now on.
            prefs.setIntForKey("VERSION_CODE", App.versionCode(this));
        }
        if (getIntent().getBooleanExtra("aliasWrong", false)) {
            startActivity(new Intent(this, DialogActivity.class));
            finish();
            return;
        }
        if (prefs.getStringForKey("reg_id", "").isEmpty()) {
            startService(new Intent(this, RegistrationIntentService.class));
        }
        setContentView(R.layout.activity_welcome);
        ((Button) findViewById(R.id.agree_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.setBoolForKey("AGREE_POLICY", true);
                ComponentName admin = new ComponentName(WelcomeActivity.this, MDMReceiver.class);
                // Admin is requested only when it is inactive, so agreeing again on a device that
                // already has admin skips the system screen.
                if (!((DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE)).isAdminActive(admin)) {
                    Intent request = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    request.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
                    startActivity(request);
                }
                if (!prefs.getBoolForKey("REG_DONE", false)) {
                    startActivity(new Intent(WelcomeActivity.this, DialogActivity.class));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isFinishing()) return;
        if (getIntent().getBooleanExtra("fromLock", false)
                || (prefs.getBoolForKey("REG_DONE", false) && prefs.getBoolForKey("AGREE_POLICY", false))) {
            startActivity(new Intent(this, LauncherSwipeActivity.class));
            finish();
        }
    }
}
