/*
 * Runs on IntentService's worker thread, which keeps the blocking register and server calls off
 * the main thread. With the refresh extra it unregisters first, then registers, stores the token
 * under reg_id and posts it in an updateToken request. A failed register leaves reg_id empty,
 * which makes WelcomeActivity start this service again.
 */
package com.landeria.student.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.landeria.student.App;
import com.landeria.student.utils.PreferencesUtils;

import org.json.JSONObject;

/** Gets a push registration id (a fresh one with EXTRA_REFRESH_GCM_TOKEN_DELETE_OLD), stores it as reg_id and sends it to the server. */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            if (intent.getBooleanExtra("EXTRA_REFRESH_GCM_TOKEN_DELETE_OLD", false)) {
                gcm.unregister();
            }
            String token = gcm.register("YOUR_GCM_SENDER_ID");
            new PreferencesUtils(this).setStringForKey("reg_id", token);
            JSONObject json = App.request("updateToken", this);
            json.put("gcm_regid", token);
            App.callAPI(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
