/*
 * Started service that places one blue overlay at the top-right corner, as wide as a third of the
 * screen's longer side plus 10 pixels and 45 scaled pixels high, and removes it when destroyed.
 * Binding is not supported and throws.
 */
package com.landeria.student.kiosk;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import com.landeria.student.students.BlockingView;

public class BlockRightNotificationBarService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	BlockingView blockingView;
	WindowManager manager;

	@Override
	public void onCreate() {
		super.onCreate();
		blockingView = new BlockingView(getApplicationContext());


		blockingView.setBackgroundColor(Color.parseColor("#0000FF"));
		manager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		// use the longer side of the screen
		if(width < height){
			width = height;
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.gravity = Gravity.END | Gravity.TOP;
		params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// Example: a 1280x800 screen gives 1280 / 3 = 426 (integer division), plus 10, so the
		// overlay is 436 pixels wide in either orientation.
		params.width = width/3+10;
		// Example: at scaledDensity 1.5 the height is 67 pixels after truncation.
		params.height = (int) (45 * getResources().getDisplayMetrics().scaledDensity);
		params.format = PixelFormat.TRANSPARENT;
		manager.addView(blockingView, params);

	}

	@Override
	public void onDestroy() {
		Log.d("BlockNotificationbar","removing view");
		manager.removeViewImmediate(blockingView);
		super.onDestroy();

	}
}
