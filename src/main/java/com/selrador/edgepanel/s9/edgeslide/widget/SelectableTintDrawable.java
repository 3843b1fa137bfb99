/*
 * Bitmap drawable decoded from a resource that multiplies its pixels by a tint colour with a
 * LightingColorFilter, applies the tint's alpha separately, and, when selected, draws a centred
 * overlay drawable on top. The filter is built lazily in draw and dropped in setTint so the next
 * draw rebuilds it; setSelected just toggles the flag and invalidates.
 */
package com.selrador.edgepanel.s9.edgeslide.widget;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class SelectableTintDrawable extends BitmapDrawable {
    private int tintColor;
    private int tintAlpha;
    private boolean selected;
    private int selectedIconRes;
    private Resources resources;

    public SelectableTintDrawable(Resources res, int resId, int tint,
                                  boolean initSelected, int selectedIconRes) {
        super(res,BitmapFactory.decodeResource(res, resId));
        tintColor = tint;
        // Kept apart because LightingColorFilter ignores the alpha of its multiply colour, so
        // alpha goes on the paint instead.
        tintAlpha = Color.alpha(tint);
        selected = initSelected;
        this.selectedIconRes = selectedIconRes;
        resources = res;
    }

    @Override
    public void setTint(int tintColor) {
        this.tintColor = tintColor;
        tintAlpha = Color.alpha(tintColor);
        // Dropped, so the next draw builds the filter for the new colour.
        getPaint().setColorFilter(null);
        invalidateSelf(); //刷新下
    }

    @Override
    public void draw(Canvas canvas) {
        final Paint paint = getPaint();
        // Filter and alpha are set on the first draw, and again on the first draw after setTint.
        if (paint.getColorFilter() == null) {
            // Multiply by the tint, add 0: a white base pixel becomes the tint colour and black
            // stays black.
            LightingColorFilter filter = new LightingColorFilter(tintColor, 0);
            paint.setColorFilter(filter);
            paint.setAlpha(tintAlpha);
        }
        super.draw(canvas);
        // A resource id of 0 means no overlay; the overlay is fetched from resources on every
        // draw.
        if (selected && selectedIconRes > 0) {
            Drawable drawable = resources.getDrawable(selectedIconRes);
            if (drawable != null) {
                // Centres the overlay inside the bounds, e.g. bounds 96 wide and an overlay 48
                // wide give left 24.
                int left = (getBounds().width() - drawable.getIntrinsicWidth()) / 2;
                int top = (getBounds().height() - drawable.getIntrinsicHeight()) / 2;
                drawable.setBounds(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            }
        }
    }

    public void setSelected(boolean selected) {
        Log.d("ColorPickerLayout", "setSelected: " + selected);
        this.selected = selected;
        invalidateSelf();

    }
}
