/*
 * Shows a waiting screen with the student name and the class year and label, and turns leaving it
 * by back or home into a class exit reported through App.studentExit. onCreate clears byCommand,
 * sets hasLoggedIn and publishes a WAITTEACHER state built from the launching intent's extras.
 * Back only opens a confirm dialog; its yes button runs the exit off the main thread and then goes
 * home. Home presses and user leave hints run the same exit unless byCommand or OPENACTIVITY is
 * true in the ESCHOOLTAB preferences. The Dismiss receiver and the home watcher are live only
 * between onResume and onPause.
 */
package com.landeria.student.students;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landeria.student.App;
import com.landeria.student.Manifest;
import com.landeria.student.R;
import com.landeria.student.utils.CommonUtils;
import com.landeria.student.utils.HomeWatcher;
import com.landeria.student.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WaitForClassActivity extends Activity implements HomeWatcher.OnHomePressedListener {

	
	/**
	 * Filled only in BYOD mode, from the studentName preference with "" as default; outside BYOD
	 * it stays null when handed to the name view.
	 */
	private String studentName;
	
	private DismissReceiver dismissReceiver;
	private Typeface HelveticaNeue_Light, HelveticaNeue_CondensedBold;

	private TextView classtitle;
    private TextView classlabel;
    
    private AlertDialog.Builder builder;
    private Dialog leaveClassDialog;
    
    private View dialogLayout;
    private ContextThemeWrapper ctw; 
    
    private boolean isBackPressed;
    private boolean isTablet;
    
    /**
     * Read once in onCreate from the isBYOD preference, defaulting to false.
     */
    private boolean isByod;
    
    private RelativeLayout activities_btn;
    private PreferencesUtils preferencesUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_for_class_act);
		
		// Opened with the same "ESCHOOLTAB" name as the SharedPreferences reads in this class,
		// where OPENACTIVITY is later read back.
		preferencesUtils = new PreferencesUtils(this,"ESCHOOLTAB");
		activities_btn = (RelativeLayout) findViewById (R.id.activities_btn);
		activities_btn.setClickable(true);
		activities_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before leaving so that the leave hint and home handlers see OPENACTIVITY as
				// true and skip studentExit; onPause clears it again.
				preferencesUtils.setBoolForKey("OPENACTIVITY", true);
				Intent intent = new Intent(WaitForClassActivity.this,
						StudentActivitiesActivity.class);
				// NEW_TASK with CLEAR_TASK starts the activities screen in a fresh task instead of
				// stacking it on top of this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.putExtra("hide_app", true);
				
				startActivity(intent);
			}
		});

		// The isGTSevenInch resource flag picks landscape for larger screens and portrait for the
		// rest, both following the sensor.
		isTablet = getResources().getBoolean(R.bool.isGTSevenInch);
		if(isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		
		
		SharedPreferences pref = this.getSharedPreferences(
				"ESCHOOLTAB", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// byCommand false means a later home press or leave hint runs studentExit; both readers
		// default byCommand to true, so without this write they would skip the exit.
		editor.putBoolean("byCommand", false);
		editor.putBoolean("hasLoggedIn", true);
		editor.commit();
		
		isByod = pref.getBoolean("isBYOD", false) ;

		HelveticaNeue_Light = Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-Light.otf");
		HelveticaNeue_CondensedBold = Typeface.createFromAsset(getAssets(),
				"HelveticaNeue-CondensedBold.otf");


		if(isByod) {
			studentName = pref.getString("studentName", "");
		}
		TextView studentNameText = (TextView) findViewById(R.id.student_name_1);
		studentNameText.setText(studentName);
		classtitle = (TextView) findViewById(R.id.class_year_text);
		classlabel = (TextView) findViewById(R.id.class_label_text);
		// getStringExtra gives null when the extra is missing; onResume sets both views again from
		// the same extras.
		classtitle.setText(getIntent().getStringExtra("CLASS_YEAR"));
		classlabel.setText(getIntent().getStringExtra("CLASS_LABEL"));
		
		TextView waitForClass = (TextView) findViewById(R.id.wait_for_class);

		studentNameText.setTypeface(HelveticaNeue_CondensedBold);
		classtitle.setTypeface(HelveticaNeue_CondensedBold);
		classlabel.setTypeface(HelveticaNeue_CondensedBold);
		waitForClass.setTypeface(HelveticaNeue_Light);


		// registered in onResume
		dismissReceiver = new DismissReceiver();
		// For extras CLASS_YEAR "3" and CLASS_LABEL "B" the state string is a JSON object holding
		// those two pairs, in HashMap order.
		Map<String, String> studentLogin = new HashMap<String, String>();
		
		
		studentLogin.put("CLASS_YEAR", getIntent().getStringExtra("CLASS_YEAR"));
		studentLogin.put("CLASS_LABEL", getIntent().getStringExtra("CLASS_LABEL"));
		
		App.setCurrentState("WAITTEACHER", new JSONObject(studentLogin).toString(), this);
		
		
		
		// Built once here and shown again on each back press, so its views and listeners are set
		// up only once.
		leaveClassDialog = new Dialog(this,R.style.roundCornerDialog);//initializing dialog
		 leaveClassDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        leaveClassDialog.setContentView(R.layout.leave_class);
	        leaveClassDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.round_rect));
	        
	        TextView warningText = (TextView) leaveClassDialog.findViewById(R.id.leaveclassmsg);
	       warningText.setTypeface(HelveticaNeue_Light);
	        yesButton = (Button) leaveClassDialog.findViewById(R.id.ok);
	        noButton = (Button) leaveClassDialog.findViewById(R.id.cancel);
	        
	        yesButton.setTypeface(HelveticaNeue_Light);
	        noButton.setTypeface(HelveticaNeue_Light);
	        noButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					leaveClassDialog.dismiss();
				}
	        	
	        });
	        yesButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// one exit per confirmation, however often it is tapped
					yesButton.setEnabled(false);
					// studentExit runs in doInBackground away from the UI thread; the preference
					// write, home intent and finish run in onPostExecute back on the UI thread.
					new AsyncTask<Void, Void, Void>(){

						@Override
						protected Void doInBackground(Void... params) {
							WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
									Context.WIFI_SERVICE);
							String deviceId = wm.getConnectionInfo().getMacAddress();

							// Device id passed to studentExit: the Wi-Fi MAC below API 23,
							// Build.SERIAL from API 23, and App.getUUID on emulator builds or where
							// the serial can't be read.
							// onUserLeaveHint and onHomePressed repeat this derivation; keep all
							// three the same.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								deviceId = Build.SERIAL;
							}
							
							if(App.isEmulatorBuild) deviceId = App.getUUID(getApplicationContext());

							Log.d("studentLogin WaitForTeacherActivity","studentExit from user click back button");
							isBackPressed=true;
							App.studentExit(deviceId,WaitForClassActivity.this);
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							
							
							// hasLoggedIn is cleared only after studentExit has returned, just
							// before going to the home screen.
							SharedPreferences pref = getSharedPreferences(
									"ESCHOOLTAB", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							
							editor.putBoolean("hasLoggedIn", false);
							editor.commit();
							
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							startActivity(intent);
							
							if (leaveClassDialog != null && leaveClassDialog.isShowing() && !isFinishing()){ // only dismiss a dialog that is still showing
								 leaveClassDialog.dismiss();
							}
							// Finishing after the home intent leaves no waiting screen behind in
							// the back stack.
							finish();
						}
	    			
	        	}.execute();
				}
	        	
	        });
		
		// The watcher is created once here; onResume starts it and onPause stops it, so home
		// presses are reported only while this screen is in front.
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(this);
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen by itself; only the dialog's yes button leads to finish.
		leaveClassDialog.show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		CommonUtils.LogI("studentLogin WaitForClass","onResume");

		classtitle.setText(getIntent().getStringExtra("CLASS_YEAR"));
		classlabel.setText(getIntent().getStringExtra("CLASS_LABEL"));
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.avrio.eschooltab.Dismiss");
		// Registered on every resume and unregistered on every pause, so each registration is
		// paired with one removal.
		registerDismissReceiver(intentFilter);
		
		mHomeWatcher.startWatch();
	
	}

	private void registerDismissReceiver(IntentFilter intentFilter) {
		// From API 33 the receiver is registered as not exported, so it only gets broadcasts sent
		// from within the app; older versions take them only from senders holding the app's own
		// signature permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(dismissReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(dismissReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
		}
	}

	@Override
	public void onPause() {
		// Undoes the registration made in onResume; the receiver and watcher stop before the base
		// pause runs.
		unregisterReceiver(dismissReceiver);
		mHomeWatcher.stopWatch();
		
		super.onPause();
		// Cleared after the pause so that once the user is back here, a later leave by home again
		// runs the exit.
		preferencesUtils.setBoolForKey("OPENACTIVITY", false);
		
        CommonUtils.LogI("studentLogin WaitForClass","onPause");
	}

	@Override
	public void onDestroy() {
        CommonUtils.LogI("studentLogin WaitForClass","onDestroy");
		// Closes the leave dialog if it is still open as the activity is destroyed.
		leaveClassDialog.dismiss();
		super.onDestroy();
	}

	
	HomeWatcher mHomeWatcher;
	private Button yesButton, noButton;
	
	
	@Override
	protected void onUserLeaveHint() {
		SharedPreferences pref = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		Log.d("studentLogin WaitForTeacherActivity","onUserLeaveHint");
		Log.d("studentLogin WaitForTeacherActivity","onUserLeaveHint, pref.getBoolean(Constants.OPENACTIVITY, false): "+pref.getBoolean("OPENACTIVITY", false));
		// onUserLeaveHint runs before onPause, so an OPENACTIVITY set by the activities button is
		// still true here. For example, byCommand false and OPENACTIVITY false lead to the exit
		// below; either flag true just calls the base method.
		if (pref.getBoolean("byCommand", true) || pref.getBoolean("OPENACTIVITY", false)) {
	        super.onUserLeaveHint();
		}
		else {
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					SharedPreferences pref = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					// Unlike the back path, hasLoggedIn is cleared before studentExit runs, still
					// on the background thread.
					editor.putBoolean("hasLoggedIn", false);
					editor.commit();
					Log.d("studentLogin WaitForTeacherActivity","studentExit from user click home button");
					isBackPressed=false;
					WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
					String deviceId = wm.getConnectionInfo().getMacAddress();

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						deviceId = Build.SERIAL;
					}
					
					if(App.isEmulatorBuild) deviceId = App.getUUID(getApplicationContext());
					
					App.studentExit(deviceId,WaitForClassActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					
					// The base leave hint is called only after the exit has finished.
					WaitForClassActivity.super.onUserLeaveHint();
					
				}
				
			}.execute();
		}
	}

	@Override
	public void onStop() {
        CommonUtils.LogI("studentLogin WaitForClass","onStop");
		super.onStop();
	}

	@Override
	public void onHomePressed() {
		SharedPreferences pref = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		// The same test as in onUserLeaveHint, inverted: the exit runs only when both byCommand
		// and OPENACTIVITY are false, and otherwise nothing happens.
		if (!pref.getBoolean("byCommand", true) && !pref.getBoolean("OPENACTIVITY", false)) {
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					SharedPreferences pref = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("hasLoggedIn", false);
					editor.commit();
					Log.d("studentLogin WaitForTeacherActivity","studentExit from user click home button");
					isBackPressed=false;
					WifiManager wm = (WifiManager) getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
					String deviceId = wm.getConnectionInfo().getMacAddress();

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
						deviceId = Build.SERIAL;
					}
					
					if(App.isEmulatorBuild) deviceId = App.getUUID(getApplicationContext());
					
					App.studentExit(deviceId,WaitForClassActivity.this);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					
					// Ends with the base onUserLeaveHint, as the leave hint path does.
					WaitForClassActivity.super.onUserLeaveHint();
					
				}
				
			}.execute();
		}
	}

	@Override
	public void onHomeLongPressed() {
	}
	
	/**
	 * Handles only the Dismiss action: it goes to the home screen and finishes without calling
	 * studentExit or touching hasLoggedIn.
	 */
	class DismissReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("com.avrio.eschooltab.Dismiss")) {

				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(homeIntent);

				finish();
			}
		}

	}

}
