/*
 * A view group that takes every touch aimed at its children, since onInterceptTouchEvent always
 * returns true, and whose empty onLayout positions no child.
 */
package com.landeria.student.students;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class BlockingView extends ViewGroup {

    public BlockingView(Context context) {
        super(context);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.v("customViewGroup", "**********Intercepted");
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
