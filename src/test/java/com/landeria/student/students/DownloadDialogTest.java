package com.landeria.student.students;

import static org.junit.Assert.assertEquals;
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

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    @Rule
    public final TestHost host = new TestHost();

    private DownloadDialog offer(String path) {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(DownloadDialog.class, new Intent(app, DownloadDialog.class)
                .putExtra("TITLE", "Homework").putExtra("MESSAGE", "Read it tonight").putExtra("URL", host.url(path))).setup().get();
    }

    @Test
    public void acceptedFileIsDownloadedAndOpened() throws Exception {
        TestHost.addViewer("text/plain");
        DownloadDialog dialog = offer("/files/worksheet.txt");
        assertEquals("Read it tonight", ((TextView) dialog.findViewById(R.id.message_content)).getText().toString());
        dialog.findViewById(R.id.okButton).performClick();
        assertTrue(dialog.isFinishing());
        TestHost.waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
        Intent opened = shadowOf(dialog).getNextStartedActivity();
        assertEquals("text/plain", opened.getType());
        assertTrue(new File(opened.getData().getPath()).length() > 0);
    }

    @Test
    public void fileNoAppCanOpenIsToldOf() throws Exception {
        offer("/files/worksheet.txt").findViewById(R.id.okButton).performClick();
        TestHost.waitFor(() -> ShadowToast.showedToast("No App support worksheet.txt"));
    }
}
