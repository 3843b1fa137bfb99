/*
 * Draws its image rotated about the view's centre by the angle last given to setDegrees, which
 * CompassLayout's update loop calls on each eased step.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.edges.CompassEdge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CompassView extends ImageView {
    private float degrees = 0.0f;
    private Drawable dialDrawable = null;

    public CompassView(Context context) {
        super(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompassView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawable and its bounds are captured on the first draw only, sized to the view at
        // that moment.
        if (dialDrawable == null) {
            dialDrawable = getDrawable();
            dialDrawable.setBounds(0, 0, getWidth(), getHeight());
        }
        canvas.save();
        canvas.rotate(degrees, getWidth() / 2, getHeight() / 2);
        dialDrawable.draw(canvas);
        canvas.restore();
    }

    public void setDegrees(float degrees) {
        this.degrees = degrees;
        // invalidate() schedules onDraw so the new angle appears on the next frame.
        invalidate();
    }
}
