/*
 * Hides the given progress bar when the WebView this client is attached to finishes loading a
 * page.
 */
package com.landeria.student.utils;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class PrivacyViewClient extends WebViewClient {

	private Context context;
	private ProgressBar pb;

	public PrivacyViewClient(Context context, ProgressBar pb) {
		this.context = context;
		this.pb = pb;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		// GONE rather than INVISIBLE, so the bar gives up its layout space once loading ends.
		pb.setVisibility(View.GONE);
		super.onPageFinished(view, url);
	}
}
