package com.landeria.student.students;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.mdm.InstallAppManager;
import com.landeria.student.utils.CommonUtils;
import com.landeria.student.utils.DownloadFileTask;
import com.landeria.student.utils.DownloadFileTask.OnTaskFinishListener;
import com.landeria.student.utils.FileStorage;
import com.landeria.student.utils.NetworkUtil;
import com.landeria.student.utils.PreferencesUtils;
import com.landeria.student.view.ActivityIconView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own listener for both tab clicks and DownloadFileTask completions, so both tasks
 * and views report back to this instance.
 */
public class StudentActivitiesActivity extends Activity implements
		OnTaskFinishListener, OnClickListener {

	private ActivityIconView activity;
	private ActivityIconView app_store;

	String url;
	/**
	 * Appended to the device identifier before hashing; the MD5 of that concatenation goes out as
	 * oneCode with every page request.
	 */
	private static final String ES_SERVICE_KEY = "YOUR_ES_SERVICE_KEY";

	/**
	 * Static, so it keeps its value across instances of this activity; onCreate compares it
	 * against the "page" extra, and onPageFinished injects the file list only while it equals
	 * DISPLAYING_ACTIVITY.
	 */
	private static int webViewFlag = 0;
	private static final int DISPLAYING_ACTIVITY = 0;
	private static final int DISPLAYING_APP_STORE = 1;

	boolean initialFlag = true;
	PullToRefreshWebView mPullRefreshWebView;

	private WebView webView;

	String wifiMac;
	String oneCode;
	String oneCodeMD5;

	FileStorage fileStorage;
	private boolean isTablet;
	private ProgressBar progressbar;
	private SharedPreferences prefs;
	private int noOfApps = 0;

	/**
	 * True when the launching intent carries a "hide_app" extra; the apps tab is then hidden once
	 * the first page load has started.
	 */
	private boolean hideApp = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_house_app_store_2);
		if (getIntent().getExtras() != null) {
			// Only the key's presence counts; its value is never read.
			hideApp = getIntent().getExtras().containsKey("hide_app");
		}
		isTablet = getResources().getBoolean(R.bool.isGTSevenInch);

		fileStorage = new FileStorage(this, "downloads");
		// the screen will be landscape if the device is tablet
		// portrait if the device is phone
		if (isTablet){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mPullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		mPullRefreshWebView.setPullToRefreshOverScrollEnabled(false);

		webView = mPullRefreshWebView.getRefreshableView();

		activity = (ActivityIconView) findViewById(R.id.activity);
		app_store = (ActivityIconView) findViewById(R.id.app_store);
		
		activity.setImageResource(R.drawable.activity_blue);
		app_store.setImageResource(R.drawable.app_install_grey);
		
		activity.setString("Activities");
		app_store.setString("Apps");
		
		activity.hideNumber();
		app_store.hideNumber();
		
		prefs = getSharedPreferences("ESCHOOLTAB", Context.MODE_PRIVATE);
		// Badge count stored under SETINSTALLNUM; zero, which is also the default when the key is
		// missing, leaves the badge hidden.
		noOfApps = prefs.getInt("SETINSTALLNUM", 0);
		if(noOfApps != 0){
			app_store.setNumber(noOfApps);
		}

		activity.setOnClickListener(this);
		app_store.setOnClickListener(this);

		WifiManager wifiMan = (WifiManager) this.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		CommonUtils.LogI("webViewFlag;", "webViewFlag = ?" + webViewFlag);

		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		// Identifier precedence: the Wi-Fi MAC first, replaced by Build.SERIAL on Android M and
		// later, then replaced again by App.getUUID on emulator builds, so the last matching rule
		// wins.
		wifiMac = wifiInf.getMacAddress();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			wifiMac = Build.SERIAL;
		}
		if(App.isEmulatorBuild){
			wifiMac = App.getUUID(getApplicationContext());
		}
		oneCode = wifiMac + ES_SERVICE_KEY;
		oneCodeMD5 = NetworkUtil.md5(oneCode);
		
		// Both page URLs share this query shape, ?deviceUUID=<identifier>&oneCode=<md5>, and
		// onClick and the "page" handling rebuild it the same way.
		url = App.getApp().apiStudentActivityUrl() + "?deviceUUID="+wifiMac+"&oneCode="+oneCodeMD5;

		
		CommonUtils.LogI("StudentActivitiesActivity StudentActivitiesActivity url", "url: " + url);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);  
		// Pages may run JavaScript and use DOM storage but cannot load file URLs; local files
		// reach the page only as the JSON list from loadFileList.
		settings.setAllowFileAccess(false);
		progressbar = (ProgressBar) findViewById(R.id.progressBar1);

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				StudentActivitiesActivity.this.setProgress(progress * 1000);
				CommonUtils.LogI("refresh", "url: " + view.getUrl());
				// The bar stays visible below 100 percent; at 100 it is hidden and
				// onRefreshComplete stops the pull-to-refresh spinner, which is what ends a pull
				// refresh.
				if (progress < 100) {
					progressbar.setVisibility(View.VISIBLE);
				} else {
					progressbar.setVisibility(View.GONE);
					mPullRefreshWebView.onRefreshComplete();
				}
			}
		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				// Any download the page starts directly is handed to another app through
				// ACTION_VIEW rather than fetched inside the WebView.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("URL: ", url);
				// Market links are passed to a store app; a missing handler is only logged, and
				// returning true keeps the WebView from trying to load the link itself.
				if (url.contains("market://")){
					webViewFlag = DISPLAYING_ACTIVITY;
					Intent browseIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					try {
						StudentActivitiesActivity.this.startActivity(browseIntent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
				// xcode:// carries a Base64-encoded JSON request from the page
				if(url.contains("xcode://")){
					try {
						// The rest of the URL is taken as Base64 of a UTF-8 JSON object with a
						// "requestType" field; bad Base64 throws IllegalArgumentException, which
						// the outer catch turns into an "Error occur" toast.
						String base64UrlEncoded = url.replace("xcode://", "");
						byte[] base64Decoded = Base64.decode(base64UrlEncoded, Base64.DEFAULT);
						String base64DecodedString = new String(base64Decoded, "UTF-8");
						CommonUtils.LogI("Base64", "Base64 reverse: " + base64DecodedString);
						try {
							final JSONObject js = new JSONObject(base64DecodedString);
							// getString throws JSONException for any missing key, so an incomplete
							// request ends in the inner catch with the same toast.
							final String type = js.getString("requestType");
							// downloadFile asks for confirmation in a dialog first, while
							// downloadPhoto below starts at once.
							if(type.equalsIgnoreCase("downloadFile")){
								String  title= js.getString("title");
								String  message= js.getString("message");
								
								String  urlFromJs= js.getString("url");
								String  downlaodUrl  = java.net.URLDecoder.decode(urlFromJs, "utf-8");
								CommonUtils.LogI("Base64", "Base64 rawUrl: " + urlFromJs);
								CommonUtils.LogI("Base64", "Base64 downlaodUrl: " + downlaodUrl);
								
								// The last path segment becomes the local file name; a URL ending
								// in "/" yields an empty name, which isPlainFileName rejects
								// before any dialog appears.
								if (!isPlainFileName(downlaodUrl.substring(downlaodUrl.lastIndexOf("/") + 1))) {
									Toast.makeText(StudentActivitiesActivity.this, "Error occur", Toast.LENGTH_LONG).show();
									return true;
								}
								final Dialog dialog = new Dialog(StudentActivitiesActivity.this);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								OnClickListener okListener = new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										String fileName = downlaodUrl.substring(downlaodUrl.lastIndexOf("/") + 1);
										File f = fileStorage.getFile(downlaodUrl, fileName);
										
										// The request type goes both to the constructor and as the
										// first execute argument; the same string comes back to
										// onTaskDone, which uses it to pick the follow-up action.
										DownloadFileTask task = new DownloadFileTask(type, fileName, f, StudentActivitiesActivity.this, StudentActivitiesActivity.this);
										task.execute(type, downlaodUrl);
										dialog.dismiss();
									}
								};
								

								OnClickListener cancelListener = new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								};
								App.showGeneralDialog(dialog, title, message, okListener, cancelListener);
								
							}else if(type.equalsIgnoreCase("downloadPhoto")){
								String  title= js.getString("title");
								String  message= js.getString("message");
								
								String  urlFromJs= js.getString("url");
								String  downlaodUrl  = java.net.URLDecoder.decode(urlFromJs, "utf-8");
								CommonUtils.LogI("Base64", "Base64 rawUrl: " + urlFromJs);
								CommonUtils.LogI("Base64", "Base64 downlaodUrl: " + downlaodUrl);

								
								String fileName = downlaodUrl.substring(downlaodUrl.lastIndexOf("/") + 1);
								if (!isPlainFileName(fileName)) {
									Toast.makeText(StudentActivitiesActivity.this, "Error occur", Toast.LENGTH_LONG).show();
									return true;
								}
								File f = fileStorage.getFile(downlaodUrl, fileName);
								
								DownloadFileTask task = new DownloadFileTask(type, fileName, f, StudentActivitiesActivity.this, StudentActivitiesActivity.this);
								task.execute(type, downlaodUrl);
								
							}else if(type.equalsIgnoreCase("deleteFile")){
								// Delete and open requests name a file already in storage instead
								// of giving a URL, so execute receives only the type.
								String  fileName= js.getString("filename");
								if (!isPlainFileName(fileName)) {
									Toast.makeText(StudentActivitiesActivity.this, "Error occur", Toast.LENGTH_LONG).show();
									return true;
								}
								File f =fileStorage.getFileByName(fileName);
								DownloadFileTask task = new DownloadFileTask(type, fileName, f, StudentActivitiesActivity.this, StudentActivitiesActivity.this);
								task.execute(type);
								
							}else if(type.equalsIgnoreCase("openFile")){
								String  fileName= js.getString("filename");
								if (!isPlainFileName(fileName)) {
									Toast.makeText(StudentActivitiesActivity.this, "Error occur", Toast.LENGTH_LONG).show();
									return true;
								}
								File f =fileStorage.getFileByName(fileName);
								DownloadFileTask task = new DownloadFileTask(type, fileName, f, StudentActivitiesActivity.this, StudentActivitiesActivity.this);
								task.execute(type);
								
							}else{
								// Any other requestType is answered with the error toast and
								// nothing runs.
								Toast.makeText(StudentActivitiesActivity.this, "Error occur", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(StudentActivitiesActivity.this, "Error occur", Toast.LENGTH_LONG).show();
						}
						
					} catch (UnsupportedEncodingException | IllegalArgumentException e) {
						e.printStackTrace();
						Toast.makeText(StudentActivitiesActivity.this, "Error occur", Toast.LENGTH_LONG).show();
					}
					return true;
				}
				CommonUtils.LogI("StudentActivitiesActivity shouldOverrideUrlLoading url: ", ".loadUrl: " + url);
				// URLs ending in .apk are handed to InstallAppManager instead of loading;
				// everything else gets the default WebView handling.
				if(url.endsWith(".apk")){
					InstallAppManager.downloadApp(url, "app", getApplicationContext());
					Toast.makeText(StudentActivitiesActivity.this, "Downloading, please wait", Toast.LENGTH_SHORT).show();
					return true;
				}else{
					return super.shouldOverrideUrlLoading(view, url);
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished page while the flag shows the activities page, so
				// in-page navigation there also triggers a file-list push.
				if(webViewFlag == DISPLAYING_ACTIVITY){
					loadFileList(webView);
				}
			}
		});

		CommonUtils.LogI("StudentActivitiesActivity StudentActivitiesActivity url: ", "webView.loadUrl: " + url);
		webView.loadUrl(url);
		
		if(hideApp){
			app_store.setVisibility(View.GONE);
		}
		
		// "app" switches to the apps page and "avtivity" to the activities page, compared ignoring
		// case; each switch happens only if the static flag shows the other page.
		if (getIntent().hasExtra("page")) {
			if (getIntent().getExtras().getString("page")
					.equalsIgnoreCase("app")) {
				if (webViewFlag != DISPLAYING_APP_STORE && webView != null) {
					webViewFlag = DISPLAYING_APP_STORE;
					url =  App.getApp().apiSchoolApp() + "?deviceUUID="+wifiMac+"&oneCode="+oneCodeMD5;
					webView.loadUrl(url);
					activity.setImageResource(R.drawable.activity_grey);
					app_store.setImageResource(R.drawable.app_install_blue);
				}
				
			} else if (getIntent().getExtras().getString("page")
					.equalsIgnoreCase("avtivity")) {
				if (webViewFlag != DISPLAYING_ACTIVITY && webView != null) {
					webViewFlag = DISPLAYING_ACTIVITY;
					url =  App.getApp().apiStudentActivityUrl() + "?deviceUUID="+wifiMac+"&oneCode="+oneCodeMD5;
					CommonUtils.LogI("", "url: "+url);
					webView.loadUrl(url);
					activity.setImageResource(R.drawable.activity_blue);
					app_store.setImageResource(R.drawable.app_install_grey);
				}
				
			}

		}

	}

	@Override
	public void onPause(){
		// Clears OPENACTIVITY, then finishes, so leaving the screen always ends this instance and
		// each return goes through onCreate again.
		PreferencesUtils p = new PreferencesUtils(this, "ESCHOOLTAB");
		p.setBoolForKey("OPENACTIVITY", false);
		
		super.onPause();
		finish();
		
	}

	@Override
	public void onBackPressed() {
		String url = webView.getUrl();

		// Leaves the activity when there is no WebView history or the current URL contains either
		// base page URL; otherwise it steps back within the WebView. The flag is reset so the next
		// instance starts from the activities page.
		if (!webView.canGoBack()
				|| (url.contains(App.getApp().apiSchoolApp()) || url.contains(App.getApp().apiStudentActivityUrl()))) {
			webViewFlag = DISPLAYING_ACTIVITY;
			super.onBackPressed();
		} else {
			webView.goBack();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("InHouseAppStoreActivity", "new intent");
		super.onNewIntent(intent);
	}

	/**
	 * Accepts a single non-empty name only: null, "", ".", "..", or anything containing '/', the
	 * platform separator or a NUL character is rejected; "report.pdf" passes, "../a" and "dir/a"
	 * fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
				&& name.indexOf('\0') < 0;
	}

	/**
	 * Bridge object whose showToast can be marked for JavaScript calls; each message is shown with
	 * an "OpenFromWeb: " prefix.
	 */
	public class OpenFromWeb {
		Context mContext;

		/** Instantiate the interface and set the context */
		OpenFromWeb(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, "OpenFromWeb: " + toast, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Builds a JSON array text off the UI thread from three parallel lists read from fileStorage,
	 * then calls the page's loadLocalFileList with it. One file "a.pdf" gives
	 * [{"filename":"a.pdf","size":"...","createtime":"..."}]; the whole array is then quoted
	 * again, so the page receives a string it must parse itself.
	 */
	public void loadFileList(final WebView view){
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			ArrayList<String> nameList ;
			ArrayList<String> sizeList ;
			ArrayList<String> dateList ;
			@Override
			protected String doInBackground(Void... params) {
				String script = "";
				script += "[";
				nameList = fileStorage.getAllFileName();
				sizeList = fileStorage.getAllFileSize();
				dateList = fileStorage.getAllFileDate();
				if(nameList != null || sizeList != null || dateList != null){
					// The loop is bounded by nameList and indexes sizeList and dateList at the
					// same position, so the three lists must have equal length and matching order.
					for(int i = 0; i<nameList.size(); i++){
						if(i != 0){
							script += ",";
						}
						
						script += "{";
						script += "\""+"filename"+"\":";
						// The file name goes through JSONObject.quote, which escapes quotes and
						// backslashes; size and date are inserted between plain quotes without
						// escaping.
						script += JSONObject.quote(nameList.get(i))+",";
						
						script += "\""+"size"+"\":";
						script += "\""+sizeList.get(i)+"\",";
						
						script += "\""+"createtime"+"\":";
						script += "\""+dateList.get(i)+"\"";
						
						script += "}";
					}
				}

				script += "]";
				CommonUtils.LogI("javascript", "json pass to javascript: "+script);
				// The second quote turns the array text into a JavaScript string literal, so it
				// can be placed inside the javascript: URL as a single argument.
				return JSONObject.quote(script);
			}
			
			@Override
			protected void onPostExecute(String result){
				// onPostExecute runs on the UI thread, where WebView calls such as loadUrl must be
				// made.
				view.loadUrl("javascript:loadLocalFileList("+result+")");
			}
		}.execute();
		

	}
	
	/**
	 * This three-argument callback does nothing; all completion handling is in the two-argument
	 * overload below.
	 */
	@Override
	public void onTaskDone(String s, File f, Context context) {

	}

	/**
	 * Download and open types try to open the file, and deleteFile counts as success without
	 * opening anything; an unknown type or an IOException leaves ok false and shows the toast.
	 * Either way, the page's file list is refreshed afterward.
	 */
	@Override
	public void onTaskDone(String s, File f) {
		boolean ok = false;
		try {
			CommonUtils.LogI("onTaskDone string", "s: "+s);
			if(s.equalsIgnoreCase("downloadFile")){
				CommonUtils.LogI("onTaskDone string", "downloadFile");
				CommonUtils.LogI("onTaskDone string", "downloadFile f:"+f.getName() );
				ok = FileStorage.openFile(StudentActivitiesActivity.this, f);
				
			}else if(s.equalsIgnoreCase("downloadPhoto")){
				CommonUtils.LogI("onTaskDone string", "downloadPhoto");
				CommonUtils.LogI("onTaskDone string", "downloadFile f:"+f.getName() );
				ok = FileStorage.openFile(StudentActivitiesActivity.this, f);
				
			}else if(s.equalsIgnoreCase("deleteFile")){
				CommonUtils.LogI("onTaskDone string", "deleteFile");
				CommonUtils.LogI("onTaskDone string", "downloadFile f exist? "+f.exists() );
				
				ok = true;
			}else if(s.equalsIgnoreCase("openFile")){
				CommonUtils.LogI("onTaskDone string", "openFile");
				CommonUtils.LogI("onTaskDone string", "downloadFile f:"+f.getName() );
				ok = FileStorage.openFile(StudentActivitiesActivity.this, f);
				
			}
			

		} catch (IOException e) {
			e.printStackTrace();


		}

		if(!ok){
			Toast.makeText(StudentActivitiesActivity.this, "No app can open this file!", Toast.LENGTH_LONG).show();
		}
		
		if(webView != null){
			loadFileList(webView);
		}
	}

	/**
	 * Each tab sets the flag, rebuilds its URL with the same identifier and token, reloads it, and
	 * swaps the icon colors; clicking the tab already showing still reloads it.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity:
			if (webView != null) {
				webViewFlag = DISPLAYING_ACTIVITY;
				url =  App.getApp().apiStudentActivityUrl() + "?deviceUUID="+wifiMac+"&oneCode="+oneCodeMD5;
				CommonUtils.LogI("", "url: "+url);
				webView.loadUrl(url);
				activity.setImageResource(R.drawable.activity_blue);
				app_store.setImageResource(R.drawable.app_install_grey);
			}
			break;
		case R.id.app_store:
			if (webView != null) {
				webViewFlag = DISPLAYING_APP_STORE;
				url =  App.getApp().apiSchoolApp() + "?deviceUUID="+wifiMac+"&oneCode="+oneCodeMD5;
				webView.loadUrl(url);
				activity.setImageResource(R.drawable.activity_grey);
				app_store.setImageResource(R.drawable.app_install_blue);
			}
			
			break;
		}	
	}
}
