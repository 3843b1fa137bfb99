/*
 * ImageView that lowers its image alpha to 50 out of 255 while pressed or disabled, and restores
 * full opacity otherwise.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that dims itself when pressed or disabled
 */
public class PressedImageView extends ImageView {
    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public void setPressed(boolean pressed) {
        if (pressed) {
            // ImageView.setAlpha(int) takes a 0–255 image alpha, so 50 is roughly 20 percent
            // opaque.
            setAlpha(50);
        } else {
            setAlpha(255);
        }
        super.setPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (!enabled) {
            setAlpha(50);
        } else {
            setAlpha(255);
        }
        super.setEnabled(enabled);
    }
}
