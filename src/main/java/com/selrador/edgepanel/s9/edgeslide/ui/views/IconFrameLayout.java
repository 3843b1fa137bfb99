/*
 * FrameLayout whose added children fade in and grow from zero scale to full size over 300 ms,
 * slowing down as they go and starting 300 ms after being added. Every constructor installs this
 * transition.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.views;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Layout for adding the contact action item
 */
public class IconFrameLayout extends FrameLayout {


    public IconFrameLayout(Context context) {
        super(context);
        setupTransition();
    }

    public IconFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTransition();
    }

    public IconFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTransition();
    }

    public void setupTransition() {
        LayoutTransition trans = new LayoutTransition();
        trans.setDuration(300);
        // The delay affects appearing children only; for example, a child added at 0 ms begins
        // growing at 300 ms and finishes at 600 ms.
        trans.setStartDelay(LayoutTransition.APPEARING, 300);
        trans.setInterpolator(LayoutTransition.APPEARING, new DecelerateInterpolator());
        // The layout is only a placeholder target; LayoutTransition applies this animator to each
        // appearing child.
        ObjectAnimator appearAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 0,1),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1));

        trans.setAnimator(LayoutTransition.APPEARING,appearAnim);
        setLayoutTransition(trans);
    }
}
