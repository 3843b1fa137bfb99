/*
 * LinearLayout whose children animate in when they are added. Each appearing child fades from
 * transparent, grows from zero scale and spins one full turn over 400 ms at a linear rate. Every
 * constructor installs this transition.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.views;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * Layout for adding the contact action item
 */
public class ContactActionLineLayout extends LinearLayout {


    public ContactActionLineLayout(Context context) {
        super(context);
        setupTransition();
    }

    public ContactActionLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTransition();
    }

    public ContactActionLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTransition();
    }

    public void setupTransition() {
        LayoutTransition trans = new LayoutTransition();
        // The 400 ms applies to every transition type, while the linear interpolator and the
        // animator below change only APPEARING.
        trans.setDuration(400);
        trans.setInterpolator(LayoutTransition.APPEARING, new LinearInterpolator());
        // The layout is only a placeholder target; LayoutTransition runs this animator on each
        // appearing child.
        ObjectAnimator appearAnim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 0,1),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1),
                PropertyValuesHolder.ofFloat(View.ROTATION, 0, 360));

        trans.setAnimator(LayoutTransition.APPEARING,appearAnim);
        setLayoutTransition(trans);
    }
}
