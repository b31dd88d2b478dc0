/*
 * Loads a web app catalogue from the address App.getApp().apiSchoolApp() returns, passing a device
 * identifier and a hash of that identifier plus a service key as query parameters. Market links
 * from the page are handed to the system, back presses walk the page history first, and the screen
 * finishes whenever it is paused. Nested classes offer JavaScript-callable methods that show
 * toasts, return a fixed string or open a file, downloading it first behind a progress dialog when
 * no stored copy exists.
 */
package com.landeria.student.students;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.utils.CommonUtils;
import com.landeria.student.utils.FileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InHouseAppStoreActivity extends Activity {

    private WebView webView;
    private ProgressBar progressbar;
    private boolean isTablet;
    private static final String ES_SERVICE_KEY = "YOUR_ES_SERVICE_KEY";
    FileStorage fileStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_house_app_store);

        // True locks the screen to sensor-driven landscape, false to portrait.
        isTablet = getResources().getBoolean(R.bool.isGTSevenInch);

        fileStorage = new FileStorage(this,"downloads");
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        webView = (WebView) findViewById(R.id.webview);


        // The identifier is chosen in layers: the Wi-Fi MAC address, replaced by the hardware
        // serial on API 23 and later, then by App.getUUID when App.isEmulatorBuild is set; the
        // last applicable rule wins.
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String macAddress = wifiManager.getConnectionInfo().getMacAddress();

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            macAddress = Build.SERIAL;
        }

        if (App.isEmulatorBuild) {
            macAddress = App.getUUID(getApplicationContext());
        }

        // The hash ties the identifier to the service key: identifier X is sent as deviceUUID and
        // toMD5(X + key), 32 lowercase hex digits, as oneCode.
        String hashedKey = toMD5(macAddress + ES_SERVICE_KEY);
        String urlStr = App.getApp().apiSchoolApp() + "?deviceUUID=" + macAddress + "&oneCode=" + hashedKey;

        CommonUtils.LogI("InHouseAppStoreActivity inschoolapp url", "url: " + urlStr);

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // Page scripts may run, while file URLs are refused in this view.
        webSettings.setAllowFileAccess(false);

        progressbar = (ProgressBar) findViewById(R.id.progressBar1);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The window progress scale runs 0–10000, e.g. 50 becomes 5000.
                setProgress(progress * 100);
                // hide the bar once the page has finished loading
                if (progress < 100) {
                    progressbar.setVisibility(View.VISIBLE);
                } else {
                    progressbar.setVisibility(View.GONE);
                }
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("URL", url);
                if (url.contains("market://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Other URLs keep the default handling, so the web view loads them itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.loadUrl(urlStr);
    }

    /**
     * Hex-encodes the MD5 digest two digits per byte, e.g. byte -1 formats as FF, giving 32
     * characters lowercased at the end; it returns an empty string if MD5 is unavailable.
     */
    private String toMD5(String str) {
        String md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            md.update(str.getBytes());
            byte[] b = md.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++)
                sb.append(String.format("%02X", b[i]));
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5.toLowerCase();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Finishing on every pause means leaving the screen, even for the store app, discards it
        // and its page state; opening it again reloads the catalogue.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back moves through the web view's history before leaving the activity.
        if(webView.canGoBack()){
            webView.goBack();
        }else
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("InHouseAppStoreActivity","new intent");


        super.onNewIntent(intent);
    }

    /**
     * Returns a fixed literal wrapped in single quotes for page scripts.
     */
    public class GetJson {
        @JavascriptInterface
        public String getJson() {
            return "'[json]'";
        }
    }

    public class OpenFromWeb {
        Context mContext;

        /** Instantiate the interface and set the context */
        OpenFromWeb(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, "OpenFromWeb: " + toast, Toast.LENGTH_SHORT).show();
        }
        @JavascriptInterface
        public void openFile(String url){
            // The name passed to storage is only the extension from the last dot, e.g.
            // ".../guide.pdf" gives ".pdf"; a URL with no dot makes substring(-1) throw.
            String file = url.substring(url.lastIndexOf("."));
            File tempfile = fileStorage.getFile(url,file);
            // A stored file opens at once; otherwise DownloadTask fetches it and opens it when
            // done.
            if(tempfile.exists()){
                try {
                    FileStorage.openFile(InHouseAppStoreActivity.this,tempfile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                new DownloadTask(tempfile,InHouseAppStoreActivity.this).execute(url);
            }
        }

    }

    public class DownloadWeb{
        Context mContext;

        /** Instantiate the interface and set the context */
        DownloadWeb(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, "DownloadWeb: " + toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same download steps as DownloadDialog but reports success as true or false; an existing file
     * counts as success without any request.
     */
    private boolean downloadFile(String url, File f) {
        url = url.replaceAll(" ", "%20");
        if (f.exists()) {
            return true;
        } else {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setInstanceFollowRedirects(false);

                InputStream inputStream = connection.getInputStream();
                OutputStream os = new FileOutputStream(f);
                try {
                    CommonUtils.CopyStream(inputStream, os);
                } finally {
                    os.close();
                    inputStream.close();
                    connection.disconnect();
                }

                return true;
            } catch (Throwable t) {
                t.printStackTrace();
                // a download cut off leaves no part of the file to be opened or reused
                f.delete();
            }
        }
        return false;
    }

    private class DownloadTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        File f;
        Context context;

        public DownloadTask(File f,Context c) {
            this.f = f;
            this.context  = c;
        }

        @Override
        protected void onPreExecute() {

            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(context,R.style.Base_Widget_AppCompat_ProgressBar);
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getResources().getString(R.string.please_wait));
            progressDialog.setMessage(getResources().getString(R.string.downloading));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];

            // Runs off the main thread; the returned string is always empty and carries no status.
            downloadFile(url,f);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            if(progressDialog!=null){
                progressDialog.dismiss();
            }

            try {
                // The open attempt follows on the main thread once the dialog is dismissed.
                FileStorage.openFile(InHouseAppStoreActivity.this,f);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
