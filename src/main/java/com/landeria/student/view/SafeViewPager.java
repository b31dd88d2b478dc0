/*
 * A ViewPager whose touch handling follows setEnabled and that catches IllegalArgumentException
 * from the superclass. When that exception occurs, the event is reported as not handled.
 */
package com.landeria.student.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The launcher's pager: ignores touches while disabled and survives ViewPager's touch errors. */
public class SafeViewPager extends ViewPager {

    public SafeViewPager(Context context) {
        super(context);
    }

    public SafeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // The && short-circuits, so a disabled pager never calls into ViewPager and never
            // intercepts, which leaves touches to its child views.
            return isEnabled() && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return isEnabled() && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
