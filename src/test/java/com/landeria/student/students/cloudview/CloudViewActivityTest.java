package com.landeria.student.students.cloudview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landeria.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudViewActivityTest {
    @Test
    public void pagesFollowedFromTheLockPageCanBeSteppedBack() {
        CloudViewActivity cloudView = Robolectric.buildActivity(CloudViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), CloudViewActivity.class)
                .putExtra("URL", "https://class.example/lesson").putExtra("control", true)).setup().get();
        WebView page = (WebView) cloudView.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // the pages the WebView has shown: the lock page, then a link followed from it
        shadowOf(page).pushEntryToHistory("https://class.example/lesson");
        shadowOf(page).pushEntryToHistory("https://class.example/page2");
        client.onPageFinished(page, "https://class.example/page2");
        cloudView.findViewById(R.id.goback).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        // a store link on a tablet with no store app is kept from the page, without a crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=com.example.maths"));
    }
}
