package com.landeria.student.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.landeria.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppIconTest {
    @Test
    public void longPressShowsRemoveButtonThatDeletes() {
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
    }
}
