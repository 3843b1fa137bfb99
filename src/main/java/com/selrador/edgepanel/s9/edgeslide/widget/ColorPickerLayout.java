/*
 * Inflates a set of colour swatches, one ImageView per EdgeTheme colour found by tags "color_0",
 * "color_1" and so on, each showing a SelectableTintDrawable tinted with its colour. A click only
 * reports the colour to OnColorChangeListener; the swatch is marked solely through
 * setSelectPosition, which selects the new drawable and clears the previous one. selectedPosition
 * stays -1 until the first selection.
 */
package com.selrador.edgepanel.s9.edgeslide.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;

public class ColorPickerLayout extends FrameLayout implements View.OnClickListener {
    private int selectedPosition = -1;
    private int iconSize;

    public OnColorChangeListener getColorChangeListener() {
        return colorChangeListener;
    }

    public void setColorChangeListener(OnColorChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }

    private OnColorChangeListener colorChangeListener;

    public ColorPickerLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public ColorPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ColorPickerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context) {
        Log.d("ColorPickerLayout", "init: ");
        View v = View.inflate(context, R.layout.include_color_pick, this);
        // The base drawable's intrinsic width sets the square bounds of every swatch drawable.
        iconSize = getResources().getDrawable(R.drawable.ic_color_pick_base).getIntrinsicWidth();
        for (int i = 0; i < EdgeTheme.colors.length; i++) {
            // The layout must hold a tagged ImageView for every colour index; a missing one leaves
            // iv null and setOnClickListener throws.
            ImageView iv = v.findViewWithTag("color_" + i);
            iv.setOnClickListener(this);

            int color = EdgeTheme.colors[i];
            // Each swatch starts unselected, with the selected-mark resource as its overlay.
            SelectableTintDrawable drawable = new SelectableTintDrawable(getResources(),R.drawable.ic_color_pick_base, color, false, R.drawable.ic_color_pick_selected);
            drawable.setBounds(0, 0, iconSize, iconSize);
            iv.setImageDrawable(drawable);

        }
    }

    public void setSelectPosition(int position) {
        Log.d("ColorPickerLayout", "setSelectPosition: " + position + ", older= " + selectedPosition);
        // Re-selecting the current position does nothing.
        if (selectedPosition != position) {
            int older = selectedPosition;
            ImageView newSwatch = findViewWithTag("color_" + position);
            if (newSwatch != null) {
                Drawable drawable = newSwatch.getDrawable();
                if (drawable != null && drawable instanceof SelectableTintDrawable) {
                    ((SelectableTintDrawable) drawable).setSelected(true);
                    // Updated only when the swatch exists and holds a SelectableTintDrawable, e.g.
                    // moving from 2 to 5 marks swatch 5 and then clears swatch 2.
                    selectedPosition = position;
                    if (older > -1) {
                        Log.d("ColorPickerLayout", "setSelectPosition: change to false" + older);

                        ImageView olderSwatch = findViewWithTag("color_" + older);
                        Drawable olderDrawable = olderSwatch.getDrawable();
                        if (olderDrawable != null && olderDrawable instanceof SelectableTintDrawable) {
                            ((SelectableTintDrawable) olderDrawable).setSelected(false);
                        }
                    }
                    Log.d("ColorPickerLayout", "setSelectPosition: " + selectedPosition);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Index is parsed from the tag text after the underscore, e.g. "color_3" gives 3.
        int position = Integer.valueOf(((String) v.getTag()).split("_")[1]);
        // Clicking the already selected swatch sends no event.
        if (position != selectedPosition ) {
            if (colorChangeListener != null) {
                // oldColor is always passed as -1 here.
                colorChangeListener.onColorChange(this, -1, EdgeTheme.colors[position]);
            }
        }
    }

}
