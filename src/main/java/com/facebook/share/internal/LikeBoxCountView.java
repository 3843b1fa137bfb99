/*
 * Draws a count label centred in a stroked, rounded box that has a triangular caret on one side.
 * The constructor reads sizes and colours from resources and builds a label that fills the frame.
 * It then applies the caret side, which pads the label and tells onDraw which outline edge to
 * inset and where drawBorder adds the caret. setCaretPosition may be called again later: it repads
 * the label at once, and the outline uses the stored side the next time the view draws.
 */
package com.facebook.share.internal;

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
public class LikeBoxCountView
        extends FrameLayout {

    /**
     * Fills the whole frame with its text centred, so the padding from setAdditionalTextPadding
     * alone decides where the text sits.
     */
    private TextView likeCountLabel;

    /**
     * How far the caret tip reaches out from the outline, in unrounded pixels; onDraw insets the
     * outline by this much on the caret side, so the tip still lands inside the view.
     */
    private float   caretHeight;
    /**
     * Length of the caret's base along its side, in pixels.
     */
    private float   caretWidth;
    /**
     * Corner radius in pixels; each corner arc is drawn inside a square twice this size.
     */
    private float   borderRadius;
    /**
     * A stroke-only paint, so the path is outlined and never filled.
     */
    private Paint   borderPaint;
    /**
     * initialize applies this starting value, so a new view has its caret on the left.
     */
    private LikeBoxCountViewCaretPosition caretPosition = LikeBoxCountViewCaretPosition.LEFT;
    /**
     * Base padding for every side of the label, in whole pixels.
     */
    private int     textPadding;
    /**
     * Extra padding for the caret side only. It is read from the caret-height dimension, so the
     * text clears the caret.
     */
    private int     additionalTextPadding;

    public LikeBoxCountView (Context context) {

        super(context);

        initialize(context);
    }

    public void setText (String text) {

        likeCountLabel.setText(text);
    }

    /**
     * The caret side gets additionalTextPadding on top of textPadding, and the other sides get
     * only textPadding. Example: 4 and 6 with LEFT give padding 10, 4, 4, 4.
     */
    public void setCaretPosition (LikeBoxCountViewCaretPosition side) {

        // Stored before the padding is set, because onDraw and drawBorder read this field to
        // choose the inset side and place the caret. A null side is stored and then throws
        // NullPointerException at the switch, as a switch on a null enum does.
        caretPosition = side;
        switch (side) {
            case LEFT:
                setAdditionalTextPadding(additionalTextPadding, 0, 0, 0);
                break;
            case RIGHT:
                setAdditionalTextPadding(0, 0, additionalTextPadding, 0);
                break;
            case TOP:
                setAdditionalTextPadding(0, additionalTextPadding, 0, 0);
                break;
            case BOTTOM:
                setAdditionalTextPadding(0, 0, 0, additionalTextPadding);
                break;

        }
    }


    /**
     * The outline is inset by caretHeight on the caret side, so the caret drawn outward still fits
     * inside the view.
     */
    @Override protected void onDraw (Canvas canvas) {

        super.onDraw(canvas);

        // The box starts as the view's bounds minus its own padding; for example, width 100 with
        // no padding gives left 0 and right 100.
        int top    = getPaddingTop();
        int left   = getPaddingLeft();
        int right  = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();

        // Compound assignment of the float caretHeight to an int narrows the result, so any
        // fraction is dropped: caretHeight 7.5 and left 0 give left 7.
        switch (caretPosition) {
            case LEFT:
                left += caretHeight;
                break;

            case RIGHT:
                right -= caretHeight;
                break;

            case TOP:
                top += caretHeight;
                break;

            case BOTTOM:
                bottom -= caretHeight;
                break;
        }

        // The int edges widen to float here, and all the caret and arc maths in drawBorder is done
        // in float.
        drawBorder(canvas, left, top, right, bottom);
    }

    private void initialize (Context context) {

        // A FrameLayout skips onDraw by default, and clearing this flag lets the outline draw.
        setWillNotDraw(false);

        Resources resources = getResources();
        // getDimension returns unrounded pixels, so the caret and corner sizes keep any fraction
        // for the path maths.
        caretHeight = resources.getDimension(R.dimen.com_facebook_likeboxcountview_caret_height);
        caretWidth = resources.getDimension(R.dimen.com_facebook_likeboxcountview_caret_width);
        borderRadius = resources.getDimension(R.dimen.com_facebook_likeboxcountview_border_radius);

        borderPaint = new Paint();
        borderPaint.setColor(resources.getColor(R.color.com_facebook_likeboxcountview_border_color));
        // The stroke width also comes from a dimension, in pixels.
        borderPaint.setStrokeWidth(resources.getDimension(R.dimen.com_facebook_likeboxcountview_border_width));
        borderPaint.setStyle(Paint.Style.STROKE);

        initializeLikeCountLabel(context);
        addView(likeCountLabel);

        // Must come after initializeLikeCountLabel, because setCaretPosition pads the label and
        // reads the two paddings, which that method sets.
        setCaretPosition(caretPosition);
    }

    private void initializeLikeCountLabel (Context context) {

        likeCountLabel = new TextView(context);
        // MATCH_PARENT in both directions makes the label as large as the frame. The text is
        // therefore centred in the whole view, and the caret-side padding pushes that centre away
        // from the caret.
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        likeCountLabel.setLayoutParams(params);
        likeCountLabel.setGravity(Gravity.CENTER);
        // COMPLEX_UNIT_PX, because getDimension has already converted the size to pixels; a scaled
        // unit would scale it a second time.
        likeCountLabel.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.com_facebook_likeboxcountview_text_size));
        likeCountLabel.setTextColor(getResources().getColor(R.color.com_facebook_likeboxcountview_text_color));

        // getDimensionPixelSize rounds to whole pixels, as setPadding takes ints.
        textPadding = getResources().getDimensionPixelSize(R.dimen.com_facebook_likeboxcountview_text_padding);
        additionalTextPadding = getResources().getDimensionPixelSize(R.dimen.com_facebook_likeboxcountview_caret_height);
    }

    private void setAdditionalTextPadding (int inset_left, int inset_top, int inset_right, int inset_bottom) {

        // Each side is the base padding plus that side's inset. When setCaretPosition calls this
        // method, only one inset is non-zero.
        likeCountLabel.setPadding(
                textPadding + inset_left,
                textPadding + inset_top,
                textPadding + inset_right,
                textPadding + inset_bottom);
    }

    /**
     * The path runs clockwise from the top-left corner using corner radius borderRadius. A caret is
     * a triangle with base caretWidth and height caretHeight, centred on its side. The bottom and
     * left carets list their points in reverse because the path runs right-to-left and
     * bottom-to-top there.
     */
    private void drawBorder (Canvas canvas, float left, float top, float right, float bottom) {

        // A new path is built on every draw, clockwise from the top-left corner.
        Path path = new Path();

        // Each corner arc lies in a square of side diameter that touches two edges of the box.
        float diameter = borderRadius * 2;

        // Top left corner
        RectF oval = new RectF(left, top, left + diameter, top + diameter);
        // addArc starts a new contour. This one sweeps from the oval's left point to its top point
        // and ends at (left + borderRadius, top), where the next line begins, so the pieces meet
        // end to end.
        path.addArc(oval, -180, 90);

        // Top Caret, if required
        if (caretPosition == LikeBoxCountViewCaretPosition.TOP) {
            // Example: with left 0, right 100 and caretWidth 10, the base spans x 45 to 55 and the
            // tip sits at x 50, caretHeight above the top.
            path.lineTo(left + ((right - left - caretWidth) / 2), top);
            path.lineTo(left + ((right - left) / 2), top - caretHeight);
            path.lineTo(left + ((right - left + caretWidth) / 2), top);
        }
        // Runs to the point where the top-right arc starts.
        path.lineTo(right - borderRadius, top);

        // Top right corner
        oval = new RectF(right - diameter, top, right, top + diameter);
        // Sweeps from the oval's top point to its right point and ends at (right, top +
        // borderRadius).
        path.addArc(oval, -90, 90);

        // Right Caret, if required
        if (caretPosition == LikeBoxCountViewCaretPosition.RIGHT) {
            // The right caret uses the same centring as the top caret, but along the height.
            // Example: with top 0, bottom 40 and caretWidth 10, the base spans y 15 to 25 and the
            // tip sits at y 20, caretHeight to the right.
            path.lineTo(right, top + ((bottom - top - caretWidth) / 2));
            path.lineTo(right + caretHeight, top + ((bottom - top) / 2));
            path.lineTo(right, top + ((bottom - top + caretWidth) / 2));
        }
        path.lineTo(right, bottom - borderRadius);

        //bottom right corner
        oval = new RectF(right - diameter, bottom - diameter, right, bottom);
        // Sweeps from the right point to the bottom point and ends at (right - borderRadius,
        // bottom).
        path.addArc(oval, 0, 90);

        // Bottom Caret, if required
        if (caretPosition == LikeBoxCountViewCaretPosition.BOTTOM) {
            path.lineTo(left + ((right - left + caretWidth) / 2), bottom);
            path.lineTo(left + ((right - left) / 2), bottom + caretHeight);
            path.lineTo(left + ((right - left - caretWidth) / 2), bottom);
        }
        path.lineTo(left + borderRadius, bottom);

        // Bottom Left corner
        oval = new RectF(left, bottom - diameter, left + diameter, bottom);
        // Sweeps from the bottom point to the left point and ends at (left, bottom -
        // borderRadius).
        path.addArc(oval, 90, 90);

        // Left Caret, if required
        if (caretPosition == LikeBoxCountViewCaretPosition.LEFT) {
            path.lineTo(left, top + ((bottom - top + caretWidth) / 2));
            path.lineTo(left - caretHeight, top + ((bottom - top) / 2));
            path.lineTo(left, top + ((bottom - top - caretWidth) / 2));
        }
        // Ends at the first arc's start point, (left, top + borderRadius), so the outline runs
        // unbroken all the way round.
        path.lineTo(left, top + borderRadius);
        canvas.drawPath(path, borderPaint);
    }

    /**
     * Read by setCaretPosition to pick the padded side, and by onDraw and drawBorder to pick the
     * inset edge and the caret.
     */
    public enum LikeBoxCountViewCaretPosition {

        LEFT,
        TOP,
        RIGHT,
        BOTTOM
    }
}
