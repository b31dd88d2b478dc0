/*
 * Shows a one-off message screen with a title and body taken from the launching intent's extras.
 * Its OK button can open a follow-up intent carried in the same intent, then closes the screen.
 * Each time the screen pauses it writes messageShow as false to the preferences, so the flag is
 * cleared whether the user tapped OK or left some other way.
 */
package com.landeria.student.students;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landeria.student.R;
import com.landeria.student.utils.PreferencesUtils;

public class MessageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
        // Both fonts are read from the app's assets, and createFromAsset throws if a file is
        // missing.
        Typeface lightTypeface = Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf");
        Typeface boldTypeface = Typeface.createFromAsset(getAssets(),"HelveticaNeue-CondensedBold.otf");
        
        final Intent intent = getIntent();
        
        String title = intent.getStringExtra("TITLE");
        String message = intent.getStringExtra("MESSAGE");
        // This extra may be absent, giving null; the OK handler then only closes the screen.
        final Intent intentToOpen = intent.getParcelableExtra("INTENT");
        
        TextView titleView = (TextView) findViewById(R.id.message_title);
        titleView.setText(title);
        titleView.setTypeface(boldTypeface);
        
        TextView contentView = (TextView) findViewById(R.id.message_content);
        contentView.setText(message);
        contentView.setTypeface(lightTypeface);
        
        Button okButton = (Button) findViewById(R.id.button_message_ok);
        okButton.setTypeface(lightTypeface);
        okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(intentToOpen != null)
					startActivity(intentToOpen);
				finish();
			}
        	
        });
	}

	@Override
	protected void onPause() {
		PreferencesUtils controlPreference = new PreferencesUtils(this, "ESCHOOLTAB");
		controlPreference.setBoolForKey("messageShow", false);
		super.onPause();
	}

}
