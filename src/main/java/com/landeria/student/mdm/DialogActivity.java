/*
 * Collects a corrected alias from the user and enrolls the device again with it. The click handler
 * saves the alias to the "ESCHOOLTAB" preferences, starts a background enrollment request through
 * App.sendToServerHttpConn, marks registration as pending and closes the screen. Two fields are
 * shared with the background thread: the registration id read in onCreate and the alias field. The
 * thread reads both after the activity may already have finished.
 */
package com.landeria.student.mdm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landeria.student.App;
import com.landeria.student.R;

import java.util.HashMap;
import java.util.Map;

public class DialogActivity extends Activity {
    private EditText aliasInput;
    private Button inputButton;
    private Typeface HelveticaNeue_Light;
    private Typeface HelveticaNeue_CondensedBold;
    /**
     * Registration id read from preferences in onCreate and sent as device_id; it is an empty
     * string when none was stored.
     */
    private String appRegID;
    /**
     * Set by the click handler before the enrollment thread starts; the thread reads this field,
     * not the input view.
     */
    private String alias;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alias_wrong_activity);
        HelveticaNeue_Light = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
        HelveticaNeue_CondensedBold = Typeface.createFromAsset(getAssets(), "HelveticaNeue-CondensedBold.otf");
        TextView tv = (TextView) findViewById(R.id.dialog_header);
        tv.setTypeface(HelveticaNeue_Light);
        inputButton = (Button) findViewById(R.id.enter_alias);
        aliasInput = (EditText) findViewById(R.id.correct_alias_edit);
        inputButton.setTypeface(HelveticaNeue_Light);
        aliasInput.setTypeface(HelveticaNeue_Light);

        final SharedPreferences sharedPrefs = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
        appRegID = sharedPrefs.getString("reg_id", "");
        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alias = aliasInput.getText().toString();
                SharedPreferences.Editor editor = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE).edit();
                editor.putString("ALIAS", alias);
                // Committed synchronously, so the alias is stored before enrollment starts.
                editor.commit();
                regWithCorrectAlias();
                // The same editor is reused for this flag. waitingReg is set only after the
                // request thread has been started, so the request may still be in flight when the
                // activity finishes.
                editor.putBoolean("waitingReg", true);
                editor.commit();
                finish();
            }
        });
    }

    /**
     * Builds the enrollment form with device_id, device_model, alias and wifi_mac. It posts the
     * form to App.getApp().apiEnroll() on a new thread, so the network call does not run on the
     * main thread.
     */
    public void regWithCorrectAlias(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map <String, String> data = new HashMap<>();
                data.put("device_id", appRegID);
                data.put("device_model", Build.MODEL);
                data.put("alias", alias);
                WifiManager wm = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String macAddress = wm.getConnectionInfo().getMacAddress();
                // wifi_mac holds whichever identifier is assigned last. That is the Wi-Fi MAC on
                // older releases and the build serial from API 23 on. For emulator builds the
                // value from App.getUUID overrides both.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    macAddress = Build.SERIAL;
                }
                if (App.isEmulatorBuild) {
                    macAddress = App.getUUID(getApplicationContext());
                }
                data.put("wifi_mac", macAddress);
                App.sendToServerHttpConn(DialogActivity.this, data, App.getApp().apiEnroll());
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
