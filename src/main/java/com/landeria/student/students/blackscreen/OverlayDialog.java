/*
 * A dialog with a black full-screen theme and background. The back key and outside taps cannot
 * dismiss it, so only code can close it. The layout call makes its window fill the screen.
 */
package com.landeria.student.students.blackscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

/** The full-screen black dialog over BlackScreen; it can't be cancelled. */
public class OverlayDialog extends Dialog {

    public OverlayDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
