package com.landeria.student.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.json.JSONArray;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class StudentActivitiesActivityTest {
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void portalLoadsAndPagePhotoIsDownloadedAndOpened() throws Exception {
        // with no readable serial, the install's UUID is the device id
        App.getApp().getPreference().setStringForKey("UUID", "tablet-1");
        StudentActivitiesActivity portal = Robolectric.buildActivity(StudentActivitiesActivity.class).setup().get();
        WebView web = ((PullToRefreshWebView) portal.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
        // oneCode is the MD5 of the device id and the service key
        assertEquals(host.url("/student/activity") + "?deviceUUID=tablet-1&oneCode=4ee703c72aa0e89a1ff10ac90e87a98d", shadowOf(web).getLastLoadedUrl());

        // A viewer for the MIME type is registered through TestHost before the download, so the
        // opening step has a target.
        TestHost.addViewer("image/png");
        // The url value is URL-encoded inside the JSON, so the app has to decode it before
        // downloading.
        String request = "{\"requestType\":\"downloadPhoto\",\"title\":\"Art\",\"message\":\"\",\"url\":\""
                + URLEncoder.encode(host.url("/files/photo.png"), "UTF-8") + "\"}";
        // NO_WRAP keeps the Base64 text free of line breaks, which would otherwise end up inside
        // the URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xcode://" + Base64.encodeToString(request.getBytes(), Base64.NO_WRAP));
        // The download runs off the main thread, so the test polls with peek, which leaves the
        // intent in the queue, and then takes it.
        TestHost.waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
        Intent opened = shadowOf(portal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("image/png", opened.getType());
        // The data Uri's path is a local copy of the downloaded file, and it must not be empty.
        assertTrue(new File(opened.getData().getPath()).length() > 0);
    }

    @Test
    public void pageFileIsOfferedInDialogThenOpened() throws Exception {
        StudentActivitiesActivity portal = Robolectric.buildActivity(StudentActivitiesActivity.class).setup().get();
        WebView web = ((PullToRefreshWebView) portal.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
        TestHost.addViewer("text/plain");
        String request = "{\"requestType\":\"downloadFile\",\"title\":\"Homework\",\"message\":\"Read it tonight\",\"url\":\""
                + URLEncoder.encode(host.url("/files/worksheet.txt"), "UTF-8") + "\"}";
        // For a file request, the app shows a dialog first and opens nothing until its OK button
        // is clicked.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xcode://" + Base64.encodeToString(request.getBytes(), Base64.NO_WRAP));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Homework", ((TextView) offer.findViewById(R.id.message_title)).getText().toString());
        offer.findViewById(R.id.okButton).performClick();
        TestHost.waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
        assertEquals("text/plain", shadowOf(portal).getNextStartedActivity().getType());
    }

    @Test
    public void fileListReachesPageWhateverTheNamesAndBadRequestIsRefused() throws Exception {
        StudentActivitiesActivity portal = Robolectric.buildActivity(StudentActivitiesActivity.class).setup().get();
        WebView web = ((PullToRefreshWebView) portal.findViewById(R.id.pull_refresh_webview)).getRefreshableView();
        // The name holds an apostrophe and double quotes, which must be escaped both in JSON and
        // in a JavaScript call.
        String name = "Tom's \"notes\".txt";
        // Writes an empty file into the downloads folder, which must already exist after setup
        // because FileOutputStream does not create directories.
        new FileOutputStream(new File(portal.getExternalFilesDir(null), "downloads/" + name)).close();
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        TestHost.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        String call = shadowOf(web).getLastLoadedUrl();
        // Takes the text between the first '(' and the last character, parses it as a JSON string
        // literal, then parses that string as a JSON array. The page therefore receives the list
        // as one quoted string argument.
        String list = (String) new JSONTokener(call.substring(call.indexOf('(') + 1, call.length() - 1)).nextValue();
        assertEquals(name, new JSONArray(list).getJSONObject(0).getString("filename"));

        // A payload that is not valid Base64 is still consumed (the call returns true) and leads
        // to an "Error occur" toast.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xcode://not*base64"));
        assertTrue(ShadowToast.showedToast("Error occur"));
    }
}
