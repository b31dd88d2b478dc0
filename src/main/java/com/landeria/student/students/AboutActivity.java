package com.landeria.student.students;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landeria.student.R;

public class AboutActivity extends Activity {

    private Typeface HelveticaNeue_Light;
    private Typeface HelveticaNeue_CondensedBold;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Both typefaces load from bundled font assets; only the light one is applied below.
        HelveticaNeue_Light = Typeface.createFromAsset(getAssets(),"HelveticaNeue-Light.otf");
        HelveticaNeue_CondensedBold = Typeface.createFromAsset(getAssets(),"HelveticaNeue-CondensedBold.otf");


        TextView title = (TextView) findViewById(R.id.app_name);
        TextView version = (TextView) findViewById(R.id.version_name);
        TextView copyright = (TextView) findViewById(R.id.copyright);
        final ProgressBar loadinPrivacy = (ProgressBar) findViewById(R.id.loading_privacy);
        final WebView privacy = (WebView) findViewById(R.id.privacy_view);
        privacy.getSettings().setJavaScriptEnabled(true);
        // The client hides the spinner as soon as the first page load in the view finishes.
        privacy.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadinPrivacy.setVisibility(View.GONE);

                super.onPageFinished(view, url);
            }
        });
        final Button privacyButton = (Button) findViewById(R.id.privacy_statement_link);
        final String viewer = "https://docs.google.com/viewer?url=";
        String url = "https://www.company.example/legal/privacy.html";
        // The policy address is appended raw after the viewer's url= parameter, so the viewer
        // fetches and renders that page instead of the web view loading it directly.
        privacy.loadUrl(viewer + url);
        privacy.setVisibility(View.VISIBLE);

        copyright.setTypeface(HelveticaNeue_Light);
        title.setTypeface(HelveticaNeue_Light);
        version.setTypeface(HelveticaNeue_Light);


        Resources res = getResources();
        String app_name = res.getString(R.string.app_name);

        // Stays empty if the package lookup fails, so the version line then shows only its two
        // newlines.
        String versionName = "";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText("\n"+versionName+"\n");

        // The current attributes are copied first so only width and height change; MATCH_PARENT
        // makes the window fill the screen even when its theme gives it a smaller size.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());

        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);
    }
}
