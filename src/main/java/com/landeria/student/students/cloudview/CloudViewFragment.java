/*
 * Shows a web page inside the launcher, taken from the URL and control arguments. Each view
 * creation saves both to preferences before loading. The WebViewClient keeps ordinary links in the
 * WebView and sends market links and streaming links to other activities. The control bar's
 * buttons move through history, reload the page, or return to the argument URL.
 */
package com.landeria.student.students.cloudview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.students.StreamVideoActivity;

/**
 * The launcher's in-place cloud view: the page of argument URL, with the control bar when
 * argument control is set. Stores LAST_CLOUDVIEW_URL and LAST_CLOUDVIEW_CONTROL, as
 * CloudViewActivity does, for the recovery paths.
 */
public class CloudViewFragment extends Fragment {

    private WebView webView;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_view_activity, container, false);
        // getArguments is null when no bundle was set, so the fragment must be created with its
        // arguments.
        url = getArguments().getString("URL");
        boolean control = getArguments().getBoolean("control", false);
        App.getApp().getPreference().setStringForKey("LAST_CLOUDVIEW_URL", url);
        App.getApp().getPreference().setBoolForKey("LAST_CLOUDVIEW_CONTROL", control);

        view.findViewById(R.id.controlbar).setVisibility(control ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.reset_wifi).setVisibility(View.GONE);
        view.findViewById(R.id.progressBar1).setVisibility(View.GONE);
        webView = (WebView) view.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Skipping the cache means a reload always fetches the server's current page.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true stops the WebView from loading the link itself; false lets it load in
            // place.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // contains is used rather than startsWith, so a market scheme anywhere in the URL
                // counts. With no app to handle it, the link is dropped rather than loaded.
                if (url.contains("market://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("vendor=com.avrio.stream")) {
                    // The whole clicked URL is passed to StreamVideoActivity as its URL extra.
                    startActivity(new Intent(getActivity(), StreamVideoActivity.class).putExtra("URL", url));
                    return true;
                }
                return false;
            }
        });
        view.findViewById(R.id.goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) webView.goBack();
            }
        });
        view.findViewById(R.id.goforward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) webView.goForward();
            }
        });
        view.findViewById(R.id.homepage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike refresh, which reloads the current page, this loads the argument URL as a
                // new history entry.
                refreshByHomeBtn();
            }
        });
        view.findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        webView.loadUrl(url);
        return view;
    }

    /** Back to the start page. */
    public void refreshByHomeBtn() {
        // The field still holds the argument URL. The url parameter inside
        // shouldOverrideUrlLoading shadows it and never changes it.
        webView.loadUrl(url);
    }
}
