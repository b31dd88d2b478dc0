/*
 * The black-screen activity shows an OverlayDialog on setup that a back press does not dismiss. An
 * "ENDBLACKSCREEN" broadcast finishes the activity and stores a flag of the same name in
 * preferences.
 */
package com.landeria.student.students.blackscreen;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlackScreenTest {
    @Test
    public void blackOverlayHoldsUntilDismissed() {
        BlackScreen screen = Robolectric.buildActivity(BlackScreen.class).setup().get();
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay instanceof OverlayDialog && overlay.isShowing());
        // Back is pressed on the dialog itself; it must stay showing.
        overlay.onBackPressed();
        assertTrue(overlay.isShowing());

        screen.sendBroadcast(new Intent("ENDBLACKSCREEN"));
        // Runs the receiver so the finish and the preference write happen before the checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertTrue(screen.getSharedPreferences("ESCHOOLTAB", 0).getBoolean("ENDBLACKSCREEN", false));
    }
}
