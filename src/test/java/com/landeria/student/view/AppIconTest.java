/*
 * An AppIcon tile keeps its remove button invisible until a long press. Clicking the button passes
 * the tile's package name to the callback's delete(). A tile held only weakly must also be
 * collectable, which shows nothing static keeps a reference to it.
 */
package com.landeria.student.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.landeria.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class AppIconTest {
    @Test
    public void longPressShowsRemoveButtonThatDeletes() throws Exception {
        // A one-element array lets the anonymous callback hand the package name back to the test.
        final String[] deleted = new String[1];
        AppIcon icon = new AppIcon(RuntimeEnvironment.getApplication(), "Notes", "com.example.notes", new AppIcon.AppViewCallback() {
            @Override
            public void delete(String name, String pkgName) {
                deleted[0] = pkgName;
            }
        });
        View remove = icon.findViewById(R.id.reomve_btn);
        assertEquals(View.INVISIBLE, remove.getVisibility());
        icon.performLongClick();
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertEquals("com.example.notes", deleted[0]);

        // a tile no screen holds any more is not kept for the next long press
        WeakReference<AppIcon> old = new WeakReference<>(new AppIcon(RuntimeEnvironment.getApplication(), "Old", "com.example.old", null));
        // Up to 50 collection attempts 20 ms apart, about one second in all, stopping early once
        // the reference is cleared.
        for (int i = 0; i < 50 && old.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(old.get());
    }
}
