/*
 * Started service that places two system-level overlay views across the top strip of the screen.
 * One view is fixed at 25 scaled pixels high. The second is 60 while the keyguard is up and 25
 * otherwise, and a receiver for screen on, screen off and user present rebuilds it at the matching
 * height. onCreate adds both views and registers the receiver, and onDestroy undoes both.
 */
package com.landeria.student.kiosk;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.landeria.student.students.BlockingView;

public class BlockNotificationBarService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Callers must start this service, not bind to it: binding throws.
		throw new UnsupportedOperationException("Not yet implemented");
	}
	BlockingView blockingView;
	BlockingView blockingViewRight;
	WindowManager manager;

	@Override
	public void onCreate() {
		super.onCreate();
		blockingView = new BlockingView(getApplicationContext());
		blockingViewRight = new BlockingView(getApplicationContext());


		manager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// The system-error window type draws above ordinary windows, including the status bar
		// area; adding it needs the overlay permission.
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.gravity = Gravity.END | Gravity.TOP;
		// Not focusable, so key input goes to the windows below; not touch-modal, so touches
		// outside the view pass through; in-screen layout allows placement over the status bar
		// region.
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Example: with scaledDensity 2.0 the strip is 50 pixels high.
		params.height = (int) (25 * getResources().getDisplayMetrics().scaledDensity);
		params.format = PixelFormat.TRANSPARENT;

		WindowManager.LayoutParams params2 = new WindowManager.LayoutParams();
		params2.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params2.gravity = Gravity.TOP;
		params2.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params2.width = WindowManager.LayoutParams.MATCH_PARENT;
		params2.height = (int) (60 * getResources().getDisplayMetrics().scaledDensity);
		params2.format = PixelFormat.TRANSPARENT;
		manager.addView(blockingView, params);
		// modifyRightBlockElementParam removes this view before adding it again, so it must
		// already be attached here; WindowManager throws when asked to remove a view it doesn't
		// hold.
		manager.addView(blockingViewRight, params2);

		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		Log.d("KeyGuard",keyguardManager.inKeyguardRestrictedInputMode()+"");
		// isKeyguardLocked exists only from API 16, hence the version guard. Either locked
		// state makes the second view 60 tall, otherwise 25.
		if(keyguardManager.inKeyguardRestrictedInputMode())
			modifyRightBlockElementParam(true);
		else if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1&&keyguardManager.isKeyguardLocked())
			modifyRightBlockElementParam(true);
		else
			modifyRightBlockElementParam(false);

		registerScreenLockReceiver();

	}
	private void registerScreenLockReceiver(){
		// One receiver object is registered under three filters, so the single unregister in
		// onDestroy covers all of them.
		screenLockReceiver = new ScreenLockReceiver();
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		IntentFilter screenUnlockFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);

		registerReceiver(screenLockReceiver,screenOnFilter);
		registerReceiver(screenLockReceiver,screenOffFilter);
		registerReceiver(screenLockReceiver,screenUnlockFilter);
	}

	ScreenLockReceiver screenLockReceiver;
	class ScreenLockReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// From Android M onward, without the overlay permission re-adding the view would fail,
			// so the event is ignored.
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
				if(!Settings.canDrawOverlays(context)){
					return;
				}
			}
			// When the screen turns on, the height follows the keyguard state; when it turns off,
			// the view is made tall because the keyguard will show; when the user unlocks, it is
			// made short.
			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
				if(keyguardManager.inKeyguardRestrictedInputMode())
					modifyRightBlockElementParam(true);
				else
					modifyRightBlockElementParam(false);
			}
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				modifyRightBlockElementParam(true);
			}
			else if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
				modifyRightBlockElementParam(false);
			}
		}
	}

	// re-adds the top blocking view, taller while the keyguard is showing
	private void modifyRightBlockElementParam(boolean tall) {
		WindowManager.LayoutParams params2 = new WindowManager.LayoutParams();
		params2.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params2.gravity = Gravity.TOP;
		params2.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params2.width = WindowManager.LayoutParams.MATCH_PARENT;
		if(tall)
			params2.height = (int) (60 * getResources().getDisplayMetrics().scaledDensity);
		else
			params2.height = (int) (25 * getResources().getDisplayMetrics().scaledDensity);
		params2.format = PixelFormat.TRANSPARENT;
		// The height changes by removing the view and adding it again with new params, which
		// relies on onCreate having attached it.
		manager.removeViewImmediate(blockingViewRight);
		manager.addView(blockingViewRight, params2);
	}

	@Override
	public void onDestroy() {
		Log.d("BlockNotificationbar","removing view");
		// Unregisters before removing the views, so no broadcast can re-add a view that is being
		// removed.
		unregisterReceiver(screenLockReceiver);
		manager.removeViewImmediate(blockingView);
		manager.removeViewImmediate(blockingViewRight);
		super.onDestroy();

	}

}
