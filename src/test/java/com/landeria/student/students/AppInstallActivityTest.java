/*
 * Checks that the pending-install screen lists entries read from a serialized file and loads each
 * icon from its URL. The file is written first, then the activity is built, and the test waits for
 * the list to fill. It then checks a row with an icon and a recycled row without one.
 */
package com.landeria.student.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.landeria.student.App;
import com.landeria.student.R;
import com.landeria.student.TestHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Native graphics mode lets the PNG decode into a real bitmap, so an icon can appear.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppInstallActivityTest {
    @Rule
    public final TestHost host = new TestHost();

    @Test
    public void pendingAppsAreListedWithTheirIconsOrNone() throws Exception {
        // The list is stored with Java serialization in the file the activity reads its pending
        // apps from.
        try (ObjectOutputStream out = new ObjectOutputStream(App.getApp().openFileOutput("eschooltabinstallappList.s", 0))) {
            // Only the PNG link yields an image; the text file gives no icon, so exactly one entry
            // should end up with one.
            out.writeObject(new ArrayList<>(Arrays.asList(
                    new InstallAppEntry(host.url("/files/photo.png"), "market://details?id=com.example.maths", "com.example.maths", "Maths"),
                    new InstallAppEntry(host.url("/files/worksheet.txt"), "market://details?id=com.example.notes", "com.example.notes", "Notes"))));
        }
        AppInstallActivity pending = Robolectric.buildActivity(AppInstallActivity.class).setup().get();
        ListView list = (ListView) pending.findViewById(R.id.pending_install_list);
        TestHost.waitFor(() -> list.getAdapter().getCount() == 2);
        InstallAppEntry first = (InstallAppEntry) list.getAdapter().getItem(0);
        // Icons load asynchronously, so the index with the icon is found rather than assumed: 0 if
        // the first entry has one, else 1.
        int withIcon = first.getAppIcon() != null ? 0 : 1;
        TextView row = (TextView) list.getAdapter().getView(withIcon, null, list).findViewById(R.id.install_app_entry);
        assertNotNull(row.getCompoundDrawables()[0]);
        // a row recycled for the app whose icon link gave no image shows no icon
        list.getAdapter().getView(1 - withIcon, (android.view.View) row.getParent(), list);
        assertEquals(((InstallAppEntry) list.getAdapter().getItem(1 - withIcon)).getAppName(), row.getText().toString());
        assertNull(row.getCompoundDrawables()[0]);
    }
}
