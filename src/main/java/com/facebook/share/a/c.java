package com.facebook.share.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.R;

/**
 * Centred text inside a rounded outline with a triangular caret on one side. The caret side gets
 * extra text padding and an inset outline.
 */
public class c
        extends FrameLayout {

    private TextView a;

    private float   c_3;
    private float   d;
    private float   e;
    private Paint   f;
    private a_2 b = a_2.LEFT;
    private int     g;
    private int     h;

    public c (Context context) {

        super(context);

        a(context);
    }

    public void setText (String text) {

        a.setText(text);
    }

    /**
     * The caret side gets caret-height padding h on top of g, and the other sides get only g.
     * Example: g 4 and h 6 with LEFT give padding 10, 4, 4, 4.
     */
    public void setCaretPosition (a_2 side) {

        b = side;
        switch (side) {
            case LEFT:
                a(h, 0, 0, 0);
                break;
            case RIGHT:
                a(0, 0, h, 0);
                break;
            case TOP:
                a(0, h, 0, 0);
                break;
            case BOTTOM:
                a(0, 0, 0, h);
                break;

        }
    }


    /**
     * The outline is inset by c_3 on the caret side, so the caret drawn outward still fits inside
     * the view.
     */
    @Override protected void onDraw (Canvas canvas) {

        super.onDraw(canvas);

        int top    = getPaddingTop();
        int left   = getPaddingLeft();
        int right  = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();

        switch (b) {
            case LEFT:
                left += c_3;
                break;

            case RIGHT:
                right -= c_3;
                break;

            case TOP:
                top += c_3;
                break;

            case BOTTOM:
                bottom -= c_3;
                break;
        }

        a(canvas, left, top, right, bottom);
    }

    private void a (Context context) {

        // A FrameLayout skips onDraw by default, and clearing this flag lets the outline draw.
        setWillNotDraw(false);

        Resources resources = getResources();
        c_3 = resources.getDimension(R.dimen.com_facebook_likeboxcountview_caret_height);
        d = resources.getDimension(R.dimen.com_facebook_likeboxcountview_caret_width);
        e = resources.getDimension(R.dimen.com_facebook_likeboxcountview_border_radius);

        f = new Paint();
        f.setColor(resources.getColor(R.color.com_facebook_likeboxcountview_border_color));
        f.setStrokeWidth(resources.getDimension(R.dimen.com_facebook_likeboxcountview_border_width));
        f.setStyle(Paint.Style.STROKE);

        b(context);
        addView(a);

        // Must come after b(context), because setCaretPosition pads the TextView and reads h and
        // g, which b sets.
        setCaretPosition(b);
    }

    private void b (Context context) {

        a = new TextView(context);
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        a.setLayoutParams(params);
        a.setGravity(Gravity.CENTER);
        a.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.com_facebook_likeboxcountview_text_size));
        a.setTextColor(getResources().getColor(R.color.com_facebook_likeboxcountview_text_color));

        g = getResources().getDimensionPixelSize(R.dimen.com_facebook_likeboxcountview_text_padding);
        h = getResources().getDimensionPixelSize(R.dimen.com_facebook_likeboxcountview_caret_height);
    }

    private void a (int inset_left, int inset_top, int inset_right, int inset_bottom) {

        a.setPadding(
                g + inset_left,
                g + inset_top,
                g + inset_right,
                g + inset_bottom);
    }

    /**
     * The path runs clockwise from the top-left corner using corner radius e. A caret is a
     * triangle with base d and height c_3, centred on its side. The bottom and left carets list
     * their points in reverse because the path runs right-to-left and bottom-to-top there.
     */
    private void a (Canvas canvas, float left, float top, float right, float bottom) {

        Path path = new Path();

        float diameter = e * 2;

        // Top left corner
        RectF oval = new RectF(left, top, left + diameter, top + diameter);
        path.addArc(oval, -180, 90);

        // Top Caret, if required
        if (b == a_2.TOP) {
            // Example: with left 0, right 100 and d 10, the base spans x 45 to 55 and the tip sits
            // at x 50, c_3 above the top.
            path.lineTo(left + ((right - left - d) / 2), top);
            path.lineTo(left + ((right - left) / 2), top - c_3);
            path.lineTo(left + ((right - left + d) / 2), top);
        }
        path.lineTo(right - e, top);

        // Top right corner
        oval = new RectF(right - diameter, top, right, top + diameter);
        path.addArc(oval, -90, 90);

        // Right Caret, if required
        if (b == a_2.RIGHT) {
            path.lineTo(right, top + ((bottom - top - d) / 2));
            path.lineTo(right + c_3, top + ((bottom - top) / 2));
            path.lineTo(right, top + ((bottom - top + d) / 2));
        }
        path.lineTo(right, bottom - e);

        //bottom right corner
        oval = new RectF(right - diameter, bottom - diameter, right, bottom);
        path.addArc(oval, 0, 90);

        // Bottom Caret, if required
        if (b == a_2.BOTTOM) {
            path.lineTo(left + ((right - left + d) / 2), bottom);
            path.lineTo(left + ((right - left) / 2), bottom + c_3);
            path.lineTo(left + ((right - left - d) / 2), bottom);
        }
        path.lineTo(left + e, bottom);

        // Bottom Left corner
        oval = new RectF(left, bottom - diameter, left + diameter, bottom);
        path.addArc(oval, 90, 90);

        // Left Caret, if required
        if (b == a_2.LEFT) {
            path.lineTo(left, top + ((bottom - top + d) / 2));
            path.lineTo(left - c_3, top + ((bottom - top) / 2));
            path.lineTo(left, top + ((bottom - top - d) / 2));
        }
        path.lineTo(left, top + e);
        canvas.drawPath(path, f);
    }

    public enum a_2 {

        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }
}
