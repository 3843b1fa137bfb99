/*
 * ViewPager whose swiping can be switched off with setCanTouchable(false), which makes it neither
 * intercept nor consume touches; touchable defaults to true in both constructors.
 */
package com.selrador.edgepanel.s9.edgeslide.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EdgeViewpager extends ViewPager {
    private boolean touchable;

    public EdgeViewpager(Context context) {
        super(context);
        touchable = true;
    }

    public EdgeViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchable = true;
    }

    public void setCanTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves the gesture to the children, and returning false from
        // onTouchEvent keeps the pager from consuming it.
        if (!touchable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
