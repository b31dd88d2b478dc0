/*
 * A single test of the message screen. It shows the MESSAGE extra, starts the INTENT extra and
 * finishes when OK is pressed, and clears the "messageShow" flag once paused.
 */
package com.landeria.student.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.landeria.student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Test
    public void teacherMessageShowsAndOkOpensWhatItCarries() {
        Application app = RuntimeEnvironment.getApplication();
        // The flag starts as true so its clearing on pause can be seen.
        app.getSharedPreferences("ESCHOOLTAB", 0).edit().putBoolean("messageShow", true).commit();
        Intent page = new Intent(Intent.ACTION_VIEW);
        ActivityController<MessageActivity> message = Robolectric.buildActivity(MessageActivity.class, new Intent(app, MessageActivity.class)
                .putExtra("TITLE", "Maths").putExtra("MESSAGE", "Open page 3").putExtra("INTENT", page)).setup();
        assertEquals("Open page 3", ((TextView) message.get().findViewById(R.id.message_content)).getText().toString());
        message.get().findViewById(R.id.button_message_ok).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(message.get()).getNextStartedActivity().getAction());
        assertTrue(message.get().isFinishing());
        message.pause();
        // Read with true as the default, so the check passes only if false is actually stored
        // under "messageShow".
        assertFalse(app.getSharedPreferences("ESCHOOLTAB", 0).getBoolean("messageShow", true));
    }
}
