/*
 * A package-added intent is delivered straight to the receiver while the launcher is running. The
 * app is expected to send an "updateInfo" request listing its apps and to set the
 * "hasPackageChanged" flag.
 */
package com.landeria.student.students;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.landeria.student.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PackageInstalledReceiverTest {
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void installedAppsAreReportedWhileLauncherRuns() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ESCHOOLTAB", 0).edit()
                .putBoolean("REG_DONE", true).putBoolean("AGREE_POLICY", true).commit();
        // The launcher is set up first; the test checks reporting only while it runs.
        Robolectric.buildActivity(LauncherSwipeActivity.class).setup();
        // onReceive() is called directly rather than through a broadcast; the Uri uses the
        // "package:" scheme.
        new PackageInstalledReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.maths")));
        ShadowLooper.idleMainLooper();
        host.awaitRequest("\"requestType\":\"updateInfo\"");
        // The expected apps array holds the app's own package as its only element.
        assertTrue(host.requests().contains("\"apps\":[\"com.landeria.student\"]"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ESCHOOLTAB", 0).getBoolean("hasPackageChanged", false));
    }
}
