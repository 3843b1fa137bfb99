/*
 * LinearLayout whose newly added children only fade in, from alpha 0 to 1, slowing down over 300
 * ms after a 400 ms wait. Every constructor installs the transition.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.views;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

/**
 * Layout whose appearing children fade in
 */
public class ContactInfoLinearLayout extends LinearLayout {


    public ContactInfoLinearLayout(Context context) {
        super(context);
        setupTransition();
    }

    public ContactInfoLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTransition();
    }

    public ContactInfoLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTransition();
    }

    public void setupTransition() {
        LayoutTransition trans = new LayoutTransition();
        trans.setDuration(300);
        // The delay applies to appearing children only; for example, a child added at time 0
        // starts fading at 400 ms and is fully opaque at 700 ms.
        trans.setStartDelay(LayoutTransition.APPEARING, 400);
        trans.setInterpolator(LayoutTransition.APPEARING, new DecelerateInterpolator());
        ObjectAnimator appearAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 0,1));

        trans.setAnimator(LayoutTransition.APPEARING,appearAnim);
        setLayoutTransition(trans);
    }
}
