/*
 * Exercises the download offer dialog. It shows a message, and on OK it fetches the URL, saves the
 * file and opens it with a viewer for its type. The helper builds the dialog against the test
 * host. The tests cover a normal open, a file no app can view, and a response cut off mid-body,
 * where the same no-app message appears and nothing is opened or kept.
 */
package com.landeria.student.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.landeria.student.R;
import com.landeria.student.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    @Rule
    public final TestHost host = new TestHost();

    /**
     * Builds the dialog with title, message and a URL on the test host; setup() brings it to the
     * resumed state.
     */
    private DownloadDialog offer(String path) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(DownloadDialog.class, new Intent(app, DownloadDialog.class)
                .putExtra("TITLE", "Homework").putExtra("MESSAGE", "Read it tonight").putExtra("URL", host.url(path))).setup().get();
    }

    @Test
    public void acceptedFileIsDownloadedAndOpened() throws Exception {
        // Registers a handler for text/plain so an open intent for the file can resolve.
        TestHost.addViewer("text/plain");
        DownloadDialog dialog = offer("/files/worksheet.txt");
        assertEquals("Read it tonight", ((TextView) dialog.findViewById(R.id.message_content)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        // OK finishes the dialog at once while the download goes on, hence the wait for the
        // started activity.
        assertTrue(dialog.isFinishing());
        TestHost.waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
        Intent opened = shadowOf(dialog).getNextStartedActivity();
        assertEquals("text/plain", opened.getType());
        // The opened URI points at the saved file, which must not be empty.
        assertTrue(new File(opened.getData().getPath()).length() > 0);
    }

    @Test
    public void fileNoAppCanOpenIsToldOf() throws Exception {
        // No viewer is registered here, so the dialog names the file in a toast instead of opening
        // it.
        offer("/files/worksheet.txt").findViewById(R.id.okButton).performClick();
        TestHost.waitFor(() -> ShadowToast.showedToast("No App support worksheet.txt"));
    }

    @Test
    public void fileCutOffIsNeitherOpenedNorKept() throws Exception {
        TestHost.addViewer("text/plain");
        // A loopback server on a free port, with a backlog of one, answers a single connection
        // with a broken response.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    // The chunk header announces 0x100, that is 256 bytes, but only four follow
                    // before the socket closes, so the body ends early.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n100\r\nhalf".getBytes());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            DownloadDialog dialog = Robolectric.buildActivity(DownloadDialog.class, new Intent(RuntimeEnvironment.getApplication(), DownloadDialog.class)
                    .putExtra("URL", "http://localhost:" + cut.getLocalPort() + "/worksheet.txt")).setup().get();
            dialog.findViewById(R.id.okButton).performClick();
            // The truncated download ends with the same toast as the case with no viewer.
            TestHost.waitFor(() -> ShadowToast.showedToast("No App support worksheet.txt"));
            // No open intent may be started for the partial file.
            assertNull(shadowOf(dialog).getNextStartedActivity());
            // The partial file under downloads in the external files directory must not be left
            // behind.
            assertFalse(new File(dialog.getExternalFilesDir(null), "downloads/worksheet.txt").exists());
        }
    }
}
