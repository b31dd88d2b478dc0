/*
 * Handles package-change broadcasts by setting hasPackageChanged in the shared preferences. It
 * then posts work to the handler, which reloads the launcher screen held by App and rebuilds the
 * app list in the background. The flag is written with commit, which is synchronous, so it is
 * stored before any later step runs. When App holds no launcher, the flag is the only effect.
 */
package com.landeria.student.students;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.landeria.student.App;
import com.landeria.student.utils.CommonUtils;

import java.util.ArrayList;

public class PackageInstalledReceiver extends BroadcastReceiver {
	
	/**
	 * The handler is created with the receiver, so posted work runs on the looper of the thread
	 * that constructed it.
	 */
	private Handler handler = new Handler();
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d("debug", "app changed");
		SharedPreferences prefs = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("hasPackageChanged", true);
		editor.commit();
		final App myApp = (App) context.getApplicationContext();
		
		try{
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(myApp.getLaucher() != null){
						if(myApp.getLaucher().isFinishing() == false){
							// isDestroyed exists only from API 17, so older devices skip this
							// check and reload whenever the launcher is not finishing.
							if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1&&myApp.getLaucher().isDestroyed()){
								Log.d("Launcher destroy", myApp.getLaucher().isDestroyed()+"");
							}else{
								myApp.getLaucher().reloadLauncher();
							}
							
						}else{
							Log.d("Launcher finishing", myApp.getLaucher().isFinishing()+"");
						}
						// The list update below runs whenever a launcher exists, whether or not it
						// was reloaded.
						Log.d("debug", "Update App List");
						new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								ArrayList<String> installedApps = CommonUtils.getInstalledApps(context);
								SharedPreferences prefs = context.getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
								
								//update white list
								if(!(prefs.getBoolean("isMultiple", false) || prefs.getBoolean("isSingle", false) || prefs.getBoolean("isCloudView", false) || prefs.getBoolean("isBlackScreen", false)))
									App.setWhiteList(installedApps);
								
								App.updateInfo(context);
								
								return null;
							}
							
							protected void onPostExecute(Void result) {
								Log.d("debug", "Update App List to SERVER");
							}
							
						}.execute();
					}
				}
			});
		}catch( Exception e ){
			e.printStackTrace();
		}
	}
}
