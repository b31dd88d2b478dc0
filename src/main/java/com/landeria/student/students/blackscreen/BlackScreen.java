/*
 * Shows a blocking screen that back cannot leave and that writes ENDBLACKSCREEN as true to the
 * ESCHOOLTAB preferences when created. An overlay dialog is shown once in onCreate and dismissed
 * in onPause. While resumed, a receiver waits for one of two actions that close the screen.
 */
package com.landeria.student.students.blackscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.landeria.student.Manifest;
import com.landeria.student.R;

@SuppressLint("SetJavaScriptEnabled")
public class BlackScreen extends Activity {
	private RelativeLayout controlBar;
	private Button goBack;
	private Button goForward;
	private Button refresh; 
	private Button homepage;
	private ProgressBar progressbar;
	private WebView webView;
	
	private DismissReceiver dismissReceiver;
	
	private String url;
	
	private OverlayDialog mOverlayDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences pref = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		
		// Committed before the layout is set, so the flag is stored as soon as the screen is
		// created.
		editor.putBoolean("ENDBLACKSCREEN", true);
		editor.commit();
		
		setContentView(R.layout.activity_black_screen);
		
		// Dismiss opens the home screen and then finishes; ENDBLACKSCREEN only finishes, revealing
		// whatever is underneath. The receiver is registered in onResume.
		dismissReceiver = new DismissReceiver();
		
		Log.d("state blackscreen","blackscreen created");

		mOverlayDialog = new OverlayDialog(this);
		// Shown only here; onPause dismisses it and onResume does not show it again.
		mOverlayDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.avrio.eschooltab.Dismiss");
		// The action string "ENDBLACKSCREEN" matches the preference key written in onCreate.
		intentFilter.addAction("ENDBLACKSCREEN");

		registerDismissReceiver(intentFilter);
		
		
	}

	private void registerDismissReceiver(IntentFilter intentFilter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(dismissReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dismissReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
		}
	}
	

	
	
	@Override
	public void onPause() {
		if(mOverlayDialog != null) mOverlayDialog.dismiss();
		// An exception from unregistering, such as when the receiver is not registered, is caught
		// and ignored so that the pause still completes.
		try{
			unregisterReceiver(dismissReceiver);
		}catch(Exception e){}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		//prevent backkey
		
	}
	public void stop(View v){
	}
	
	class DismissReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Log.d("state blackscreen","blackscreen receiver catch");
			
			if (intent.getAction().equals("com.avrio.eschooltab.Dismiss")) {


				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(homeIntent);

				finish();
			}else if(intent.getAction().equals("ENDBLACKSCREEN")){
				Log.d("state blackscreen","blackscreen end");
				finish();
			}

		}

	}

}
