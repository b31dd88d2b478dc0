/*
 * Restores the kiosk lock after boot. onHandleIntent records the installed home-screen packages,
 * reads the lock-mode flags, the locked app and the white list from the ESCHOOLTAB preferences,
 * and then binds KioskBindService. The connection callback uses those fields to choose the allowed
 * apps and the lock target, then restarts the lock. The fields are written before bindService, so
 * the callback sees them already set.
 */
package com.landeria.student.kiosk;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.landeria.student.App;
import com.landeria.student.utils.CommonUtils;
import com.landeria.student.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BootService extends IntentService {
	/**
	 * Lock-mode flags read from preferences in onHandleIntent and used by the connection callback;
	 * they all default to false.
	 */
	boolean isBlackScreen,byCommand,isSingle,isMultiple,isCloudView,isDismiss;
	String lockedApp;
	Set<String> whiteList;

	private Handler handler;

	public BootService() {
		super("BootService");

	}
	private void createServiceConnection(){
		sConnection= new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.d("BootService","bound from BootReceiver");
				isBound = true;
				// The cast requires KioskBindService to return its KioskBinder from binding.
				kService =((KioskBindService.KioskBinder) service).getService();
				// A cloud view or black screen is left as the launcher restores it
				if (isCloudView || (!isDismiss && isBlackScreen)) {
					return;
				}
				// The lock is stopped before its allowed apps and target change, then started
				// again with the new settings.
				kService.stopLock();
				ArrayList<String> allowedApp = new ArrayList<String>();
				String lockIntent = "com.landeria.student";
				// Dismiss leaves the list empty and keeps this app as the target. Multiple copies
				// the white list. Single makes the locked app both the only allowed app and the
				// target; for example, with lockedApp x the list is [x] and the intent is x.
				if (!isDismiss && isMultiple && whiteList != null) {
					allowedApp.addAll(whiteList);
				} else if (!isDismiss && isSingle && lockedApp != null) {
					allowedApp.add(lockedApp);
					lockIntent = lockedApp;
				}
				kService.setAllowedApps(allowedApp);
				kService.setIntent(lockIntent);
				kService.setRunning(true);
				kService.startLock();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				isBound = false;

				Log.d("BootService", "unbound from BootReceiver");

			}
		};
	}

	private KioskBindService kService;
	boolean isBound = false;
	private ServiceConnection sConnection;
	@Override
	protected void onHandleIntent(Intent intent) {

		Log.d("BootService","onHandleIntent");

		// The return value is discarded; the call runs for its side effect of saving
		// launcher_list.
		isMyLauncherDefault();
		PreferencesUtils prefs = new PreferencesUtils(this,"ESCHOOLTAB");
		isDismiss = prefs.getBoolForKey("isDismiss", false);
		isMultiple = prefs.getBoolForKey("isMultiple", false);
		isSingle= prefs.getBoolForKey("isSingle", false);
		byCommand = prefs.getBoolForKey("byCommand", false);
		isCloudView = prefs.getBoolForKey("isCloudView", false);
		isBlackScreen = prefs.getBoolForKey("isBlackScreen", false);
		lockedApp = prefs.getStringForKey("lockedApp", null);
		whiteList = prefs.getStringSetForKey("whiteList", null);
		handler = new Handler();
		createServiceConnection();
		// Bound through the application context, so the binding is not tied to this IntentService,
		// which stops itself after onHandleIntent returns.
		getApplicationContext().bindService(new Intent(this, KioskBindService.class), sConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Saves every package that answers the HOME intent under launcher_list, then returns true only
	 * if this package has a preferred HOME activity, and false when there is none.
	 */
	private boolean isMyLauncherDefault() {
		CommonUtils.LogI("Defalut Launcher", "default launcher check");
		final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);

		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);

		final String myPackageName = this.getPackageName();
		List<ComponentName> activities = new ArrayList<ComponentName>();
		final PackageManager packageManager = this.getPackageManager();

		Set<String> launcher_packages = new HashSet<String>();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> lst_info = packageManager.queryIntentActivities(intent, 0);
		if (!lst_info.isEmpty()) {
			for (ResolveInfo info : lst_info) {
				launcher_packages.add(info.activityInfo.packageName);
			}
		}
		App.getApp().getPreference().setStringSetForKey("launcher_list", launcher_packages);

		// Passing this package name limits the results to this app's own preferred activities.
		packageManager.getPreferredActivities(filters, activities,this.getPackageName());
		if(activities.size() == 0){
			CommonUtils.LogI("Defalut Launcher", "no default");
			return false;
		}else{
			for (ComponentName activity : activities) {

				if (myPackageName.equals(activity.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}


}
