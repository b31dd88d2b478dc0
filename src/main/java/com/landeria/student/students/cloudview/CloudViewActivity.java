/*
 * Shows a web page in a WebView, taking its address from the launching intent's "URL" extra and
 * showing an optional control bar for back, forward, home and reload. A WebViewClient hands store
 * and stream links to other activities. While a page loads it keeps an ongoing notification, which
 * finishLoading cancels when the page finishes. Later intents reaching onNewIntent replace the
 * address and bar state, clear cached data and reload, recording a new address in shared
 * preferences. Broadcasts registered between onResume and onPause close the activity, and
 * onDestroy blanks the stored address and kills the process.
 */
package com.landeria.student.students.cloudview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.landeria.student.Manifest;
import com.landeria.student.R;
import com.landeria.student.mdm.WifiConfigurator;
import com.landeria.student.students.StreamVideoActivity;
import com.landeria.student.utils.CommonUtils;
import com.landeria.student.utils.HomeWatcher;

import java.util.Date;

/**
 * Suppresses the lint warning about enabling JavaScript, which onCreate turns on for every page
 * this WebView loads.
 */
@SuppressLint("SetJavaScriptEnabled")
public class CloudViewActivity extends Activity implements HomeWatcher.OnHomePressedListener {
	private WebView webView;
	private Button goBack;
	private Button goForward;
	private Button goHome;
	private Button refresh;
	private RelativeLayout controlBar;
	private ProgressBar progressbar;
	/**
	 * Address of the current home page, set from the "URL" extra in onCreate and replaced in
	 * onNewIntent; the home button, a long home press and the notification's pending intent all
	 * use it.
	 */
	private String url;
	private NotificationManager mNotificationManager;
	private DismissReceiver dismissReceiver;
	HomeWatcher mHomeWatcher;
	/**
	 * Millisecond time of the last wifi restart; it starts at 0, so the first tap always passes
	 * the 5-second gate.
	 */
	private long wifiResetTime;

	/**
	 * Control-bar flag of the latest intent, copied by sendNotification so reopening from the
	 * notification keeps the same bar state.
	 */
	boolean isControlBarVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cloud_view_activity);
		Log.d("Cloudview", "Cloudview onCreate");
		Typeface iconFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher.setOnHomePressedListener(this);
		webView = (WebView) findViewById(R.id.webview);
		url = getIntent().getStringExtra("URL");
		controlBar = (RelativeLayout) findViewById(R.id.controlbar);
		// The "control" extra defaults to false, so an intent without it hides the bar.
		isControlBarVisible = getIntent().getBooleanExtra("control", false);
		if (isControlBarVisible) {
			controlBar.setVisibility(View.VISIBLE);
		} else {
			controlBar.setVisibility(View.GONE);
		}

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		// No cache means every load goes to the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setAllowFileAccess(false);

		// From KitKat on, the WebView draws on a hardware layer, and remote content debugging is
		// switched on only in a debuggable build; older versions use a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		} else {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);
		progressbar.setVisibility(View.GONE);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("URL", url);
				// The check is contains, not startsWith, so a URL holding this scheme anywhere,
				// such as inside a query parameter, is also diverted.
				if (url.contains("market://")) {
					// Store links go to whichever app handles ACTION_VIEW, if one does.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					// Returning true tells the WebView the URL was handled, so it is not loaded
					// here even when no activity could open it.
					return true;
				} else if (url.contains("vendor=com.avrio.stream")) {
					Log.d("URL", "vendor=com.avrio.stream");
					// URLs containing this vendor parameter go whole to StreamVideoActivity under
					// the same "URL" extra instead of loading in place.
					Intent intent = new Intent(getApplicationContext(), StreamVideoActivity.class);
					intent.putExtra("URL", url);
					startActivity(intent);
					return true;
				} else {
					// The base method returns false, so every other URL loads inside this WebView.
					return super.shouldOverrideUrlLoading(view, url);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Each started page, redirects included, posts the notification again under the
				// same id, so only one loading notification is shown at a time.
				Toast.makeText(CloudViewActivity.this, "start loading: " + url, Toast.LENGTH_LONG).show();
				showLoading(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Cancels the loading notification first, then drops the view's animation and
				// drawing cache.
				finishLoading();
				webViewLoadComplete(view);
				// History is cleared once the lock's own page has finished, so back and forward
				// move among the pages followed from it but never to an earlier lock's pages.
				if (webView != null && url.equals(CloudViewActivity.this.url)) webView.clearHistory();
			}

		});

		CommonUtils.LogI("on create", "cloudviewActivity savedInstanceState: " + savedInstanceState);

		try {
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
			// The load is retried once if the first call throws; a failure of both is only
			// printed.
			try {
				webView.loadUrl(url);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		goBack = (Button) findViewById(R.id.goback);
		goForward = (Button) findViewById(R.id.goforward);

		goHome = (Button) findViewById(R.id.homepage);

		refresh = (Button) findViewById(R.id.refresh);

		goBack.setTypeface(iconFont);
		goForward.setTypeface(iconFont);
		goHome.setTypeface(iconFont);
		refresh.setTypeface(iconFont);

		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The canGoBack and canGoForward checks make taps at either end of the history do
				// nothing.
				if (webView.canGoBack()) webView.goBack();
			}

		});
		goForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (webView.canGoForward()) webView.goForward();
			}

		});
		goHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {
					// Loads the url field as it is now, so after onNewIntent home goes to the
					// newest address.
					webView.loadUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				webView.reload();
			}
		});

		// registered in onResume
		dismissReceiver = new DismissReceiver();

		final ImageButton wifiRescue = (ImageButton) findViewById(R.id.reset_wifi);
		wifiResetTime = 0;
		wifiRescue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long time = new Date().getTime();
				// At most one wifi restart every 5 seconds; the icon stays grey meanwhile
				if (time - wifiResetTime > 5000) {
					WifiConfigurator.getInstance(CloudViewActivity.this).reStart();
					wifiResetTime = time;
					// setBackground exists only from Jelly Bean on, so older versions use
					// setBackgroundDrawable.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						wifiRescue.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wifi_rescue_grey));
					} else {
						wifiRescue.setBackground(getResources().getDrawable(R.drawable.icon_wifi_rescue_grey));
					}

					// A background thread waits the same 5 seconds, then restores the normal icon
					// on the UI thread, since views may only be changed there.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							CloudViewActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
										wifiRescue.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_wifi_rescue));
									} else {
										wifiRescue.setBackground(getResources().getDrawable(R.drawable.icon_wifi_rescue));
									}
								}
							});
						}
					}).start();
				}
			}
		});
		wifiRescue.setVisibility(View.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		CommonUtils.LogI("cloudviewActivity", "onSaveInstanceState");
		CommonUtils.LogI("cloudviewActivity", "savedInstanceState = " + savedInstanceState);

		// Writes the WebView's back and forward list into the bundle that onRestoreInstanceState
		// later passes to restoreState.
		webView.saveState(savedInstanceState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		CommonUtils.LogI("cloudviewActivity", "onRestoreInstanceState");
		CommonUtils.LogI("cloudviewActivity", "onRestoreInstanceState = " + savedInstanceState);

		webView.restoreState(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Back is swallowed; the page can only be left through the control bar
		webView.canGoBack();
	}

	@Override
	public void onStart() {
		super.onStart();
		CommonUtils.LogI("cloudviewActivity", "onStart");
	}

	@Override
	public void onResume() {

		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.avrio.eschooltab.Dismiss");
		intentFilter.addAction("CLOSECLOUDVIEW");
		// The receiver accepts only these two actions and only from senders holding the named
		// permission; as it is unregistered in onPause, these broadcasts close the activity only
		// while it is resumed.
		registerReceiver(dismissReceiver, intentFilter, Manifest.permission.JPUSH_MESSAGE, null);
		mHomeWatcher.startWatch();
		CommonUtils.LogI("cloudviewActivity", "onResume");
	}

	@Override
	public void onPause() {
		try {
			if (webView != null) webView.stopLoading();
			// Inside the try because unregistering a receiver that is not registered throws; the
			// error is only logged, and stopWatch still runs after it.
			unregisterReceiver(dismissReceiver);
		} catch (Exception e) {
			CommonUtils.LogE("cloudviewActivity", "eee: " + e.toString());
		}

		mHomeWatcher.stopWatch();
		super.onPause();
		CommonUtils.LogI("cloudviewActivity", "onPause");
	}

	@Override
	public void onDestroy() {
		try {
			// Cancels any leftover loading notification, then drops history and cache; pauseTimers
			// pauses timers for every WebView in the process.
			finishLoading();
			webView.clearHistory();
			webView.clearCache(true);
			webView.freeMemory();
			webView.pauseTimers();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
		CommonUtils.LogI("cloudviewActivity", "onDestroy");

		SharedPreferences settings = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// With the stored address blanked, a later onNewIntent treats any non-empty URL as new and
		// stores it.
		editor.putString("LAST_CLOUDVIEW_URL", "");
		// commit writes synchronously, so the value is saved before killProcess ends the app just
		// below.
		editor.commit();
		try {
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		CommonUtils.LogI("cloudviewActivity", "onStop");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("Cloudview", "new intent");
		// If the new intent lacks the extra, url becomes null: the bar state is still applied but
		// nothing loads and the old page stays.
		url = intent.getStringExtra("URL");
		controlBar = (RelativeLayout) findViewById(R.id.controlbar);
		boolean isControlV = intent.getBooleanExtra("control", false);
		isControlBarVisible = isControlV;
		if (isControlV) {
			controlBar.setVisibility(View.VISIBLE);
		} else {
			controlBar.setVisibility(View.GONE);
		}
		if (url != null) {
			// Web storage is wiped for every new address before the comparison, and again on the
			// same-address path.
			WebStorage.getInstance().deleteAllData();
			SharedPreferences settings = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
			// When nothing is stored yet, the default string is compared instead, so a first URL
			// equal to it, ignoring case, is loaded but not stored.
			String urlStr = settings.getString("LAST_CLOUDVIEW_URL", "https://google.com");
			CommonUtils.LogI("on onNewIntent", "cloudviewActivity url: " + url);
			CommonUtils.LogI("on onNewIntent", "cloudviewActivity lastUrl: " + urlStr);
			CommonUtils.LogI("on onNewIntent", "cloudviewActivity url.equalsIgnoreCase(lastUrl): "
				+ url.equalsIgnoreCase(urlStr));
			try {
				// Same URL as last time: clear cache and web storage before reloading it
				if (url.equalsIgnoreCase(urlStr)) {
					CommonUtils.LogI("on onNewIntent cloudviewActivity", "url the same: " + url);
					webView.clearCache(true);
					WebStorage.getInstance().deleteAllData();
					webView.loadUrl(url);
				} else {
					CommonUtils.LogI("on onNewIntent cloudviewActivity", "url not the same: " + url);
					// save url to SharedPreferences settings
					SharedPreferences.Editor editor = settings.edit();
					// Only an address that differs from the stored one is written, with its
					// control flag; as the comparison ignores case, an address that differs only
					// in letter case counts as the same.
					editor.putString("LAST_CLOUDVIEW_URL", url);
					editor.putBoolean("LAST_CLOUDVIEW_CONTROL", isControlV);
					editor.commit();

					webView.clearCache(true);
					webView.loadUrl(url);
				}
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
		}
		super.onNewIntent(intent);
	}

	/**
	 * Cancels by the same id sendNotification posts under; it toasts after every finished page and
	 * again from onDestroy.
	 */
	public void finishLoading() {
		Toast.makeText(this, "finish loading", Toast.LENGTH_LONG).show();
		NotificationManager notifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notifyMgr.cancel(1001001);
	}

	private void sendNotification(String str) {
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intentMain = new Intent(this, CloudViewActivity.class);
		// Uses the control flag of the latest intent, from onCreate or onNewIntent.
		intentMain.putExtra("control", isControlBarVisible);
		intentMain.putExtra("URL", url);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and refreshes its
		// extras, so tapping the notification reopens the activity with the latest URL and control
		// flag.
		PendingIntent intentBack = PendingIntent.getActivity(this, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
		// An ongoing notification with an indeterminate bar, from setProgress(0, 0, true), stays
		// until finishLoading cancels it.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
			.setOngoing(true)
			.setSmallIcon(R.drawable.wheel_anim)
			.setContentTitle("Loading...")
			.setStyle(new NotificationCompat.BigTextStyle().bigText(str)).setTicker("").setContentText(str)
			.setProgress(0, 0, true);
		builder.setContentIntent(intentBack);
		builder.setAutoCancel(true);

		mNotificationManager.notify(1001001, builder.build());
	}

	public void showLoading(String str) {
		sendNotification(str);
		CommonUtils.LogI("cloudviewActivity showLoading", "showLoading");
	}

	/**
	 * The Dismiss action first sends the user to the home screen and then finishes; CLOSECLOUDVIEW
	 * only finishes, leaving whatever is beneath in view.
	 */
	class DismissReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.avrio.eschooltab.Dismiss")) {
				Intent myIntent = new Intent(Intent.ACTION_MAIN);
				myIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(myIntent);
				finish();
			} else if (intent.getAction().equals("CLOSECLOUDVIEW")) {
				Log.d("state", "cloudviewclosed");
				finish();
			}
		}
	}

	/**
	 * Called after each finished page to release the view's animation, disappearing children and
	 * drawing cache.
	 */
	void webViewLoadComplete(WebView view) {
		view.clearAnimation();
		view.clearDisappearingChildren();
		view.destroyDrawingCache();
	}

	@Override
	public void onHomePressed() {
		CommonUtils.LogI("cloudviewActivity", "onHomePressed");
		Toast.makeText(this, url, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onHomeLongPressed() {
		CommonUtils.LogI("cloudviewActivity", "onHomeLongPressed");
		CommonUtils.LogI("cloudviewActivity", "webView: " + webView);
		// If webView is null, it is looked up again from the layout before loading the address.
		if (webView != null) {
			webView.loadUrl(url);
		} else {
			webView = (WebView) findViewById(R.id.webview);
			webView.loadUrl(url);
		}
		Toast.makeText(this, url, Toast.LENGTH_SHORT).show();
	}

}
