/*
 * Contact card that paints its own animated backdrop behind its child views. After initData sizes
 * the geometry, startMoveAnimation slides a closed 13-point Bézier shape in from the right edge,
 * then chains into startExpandAnimation. There a dot grows and travels toward the avatar position,
 * joined to a shrinking ring by a bridge shape, while the avatar, name and number become visible,
 * followed by the action buttons. dispatchDraw chooses what to paint from the shared state field
 * before drawing the children on top. Call, message and mail clicks log an analytics event and
 * launch the action, and call and SMS first ask for runtime permission.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.views;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.functions.Consumer;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;
import com.selrador.edgepanel.s9.edgeslide.analytics.AnalyticsLogger;
import com.selrador.edgepanel.s9.edgeslide.util.AppLauncher;
import com.selrador.edgepanel.s9.edgeslide.util.IconBitmaps;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

/**
 * Dynamic area for contact detail information
 */
public class ContactInfoRelativeLayout extends RelativeLayout implements View.OnClickListener {
    // state
    private static final int STATE_MOVING = 1; //initial state, nothing drawn
    private static final int STATE_EXPANDING = 2; //curve fully moved in
    private static final int STATE_ANIM = 3; //curve moving in
    private static final int STATE_DOT_STATIC = 4; //dot drawn with its tail
    private static final int STATE_DOT_ICON = 5; //expand finished, icon
    /**
     * Written only by animator listeners and read by dispatchDraw. MOVING paints nothing, ANIM
     * paints the sliding curve, EXPANDING paints the settled curve, DOT_STATIC adds the dot with
     * its bridge, and DOT_ICON keeps the dot without the bridge.
     */
    private int state = STATE_MOVING;


    private int width, height;
    private int iconSize;
    private int color;
    private ContactInfo contactInfo;

    // key points of the curve, relative to width and height
    private static float[][] KEY_POINTS = new float[][]{
            new float[]{1f, .165f},
            new float[]{.953f, .302f},
            new float[]{.837f, .364f},
            new float[]{.631f, .391f},
            new float[]{.528f, .404f},
            new float[]{.319f, .409f},
            new float[]{.319f, .505f},
            new float[]{.319f, .562f},
            new float[]{.418f, .592f},
            new float[]{.55f, .617f},
            new float[]{.794f, .6625f},
            new float[]{.95f, .729f},
            new float[]{1f, .878f}
    };
    /**
     * Interpolated points for the slide-in; allocated when the slide starts and released when it
     * ends.
     */
    private float[][] animPoints;
    /**
     * Each start point sits on the right edge (x = width) at its key height, so the curve begins
     * flattened into a line. Targets keep those heights with x = width times the key x. For
     * example, with width 400 and height 1000, point 6 starts at (400, 505) and ends at (127.6,
     * 505).
     */
    private float[][] startPoints;
    private float[][] targetPoints;

    // dynamic data
    //// for bezier curve
    private float[] dotPos; //dot position
    /**
     * Fixed centre of the ring, placed to the right of the curve's innermost point (point 6).
     */
    private float[] center;
    private float dotRadius, ringRadius; //radius of the dot and of the ring
    private float tailRadius; // radius of the tail
    /**
     * Set in resetAnimationValues from iconSize: start is half the icon, min is a tenth and end is
     * four tenths.
     */
    private float startRadius, minRadius, endRadius;

    /**
     * The dot travels horizontally from dotStartPos to dotEndPos at a fixed height.
     */
    private float[] dotStartPos;
    private float[] dotEndPos;

    // paint
    private Paint paint;
    private Path path;
    private Bitmap avatar;
    private ImageView contactIcon;
    private TextView nameView;
    private TextView phoneView;
    private FrameLayout iconLayout;
    private ImageView callButton;

    private ImageView messageButton;
    private ImageView mailButton;

    public ContactInfoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        path = new Path();
        initView(context);
    }

    public ContactInfoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        path = new Path();
        initView(context);
    }

    /**
     * Only stores the value; the paint colour changes only in setContactInfo.
     */
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measuring is left to RelativeLayout; the curve geometry comes from initData, not from
        // measurement.
        Log.d("ContactInfoLayout", "onMeasure: ");
    }

    private void initView(Context context) {
        paint.setAntiAlias(true);
        paint.setDither(true);
        // This pixel size scales every radius and offset of the expand animation.
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.contact_info_icon_size);
    }

    /**
     * Calculate the array data of the  path
     *
     * @param w width of the layout
     * @param h height of the layout
     */
    public void initData(int w, int h) {
        // Must run before either animation, because it fills startPoints, targetPoints and
        // dotEndPos, which both animations read.
        Log.d("ContactInfoLayout", "initDataArray: " + w + ", h=" + h);
        width = w;
        height = h;
        buildPointArrays();

        dotEndPos = new float[2];
        // The dot ends at the avatar's centre: the left padding plus half the icon (integer
        // division), at half the layout height.
        dotEndPos[0] = getResources().getDimension(R.dimen.contact_icon_paddingLeft) + iconSize / 2;
        dotEndPos[1] = height / 2;
    }

    private void buildPointArrays() {
        // Fresh arrays are built on every call, so a new size replaces the old geometry entirely.
        if (startPoints != null) {
            startPoints = null;
        }
        if (targetPoints != null) {
            targetPoints = null;
        }
        startPoints = new float[KEY_POINTS.length][2];
        targetPoints = new float[KEY_POINTS.length][2];
        for (int i = 0; i < startPoints.length; i++) {
            startPoints[i][0] = width;
            startPoints[i][1] = height * KEY_POINTS[i][1];

            targetPoints[i][0] = width * KEY_POINTS[i][0];
            targetPoints[i][1] = startPoints[i][1];
        }
    }

    @Override
    protected void onFinishInflate() {
        Log.d("ContactInfoLayout", "onFinishInflate: ");
        super.onFinishInflate();
        // Views are looked up once after inflation; setContactInfo and the animation listeners use
        // these references, so they cannot run earlier.
        iconLayout = findViewById(R.id.icon_layout);

        nameView = findViewById(R.id.contact_name);
        phoneView = findViewById(R.id.phone_number);
        callButton = findViewById(R.id.action_call);
        messageButton = findViewById(R.id.action_message);
        mailButton = findViewById(R.id.action_mail);
        contactIcon = findViewById(R.id.contact_icon);
        mailButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The curve and dot are painted before super.dispatchDraw, so the child views always
        // appear on top of them.
        switch (state) {
            case STATE_MOVING:
                break;
            case STATE_EXPANDING:
                drawCurve(canvas, targetPoints);
                break;
            case STATE_ANIM:
                drawCurve(canvas, animPoints);
                break;
            case STATE_DOT_STATIC:
                drawCurve(canvas, targetPoints);
                drawDot(canvas);
                break;
            case STATE_DOT_ICON:
                drawCurve(canvas, targetPoints);
                drawDot(canvas);
                break;
            default:
                break;
        }
        super.dispatchDraw(canvas);
    }

    public Path getBezierPath() {
        // Angle of the line between the dot and the ring centre. A zero horizontal gap is replaced
        // by 0.001 to avoid dividing by zero, so a vertical line still yields an angle near ±90°.
        float curDX = (float) Math.atan((center[1] - dotPos[1]) / (center[0] - dotPos[0] == 0 ? 0.001f : (center[0] - dotPos[0])));

        // The pair (sin, -cos) of that angle is perpendicular to the line. Points 1 and 4
        // therefore sit on opposite sides of the ring at ringRadius, and points 2 and 3 on
        // opposite sides of the dot at tailRadius.
        float x1 = (float) (center[0] + ringRadius * Math.sin(curDX));
        float y1 = (float) (center[1] - ringRadius * Math.cos(curDX));

        float x2 = (float) (dotPos[0] + tailRadius * Math.sin(curDX));
        float y2 = (float) (dotPos[1] - tailRadius * Math.cos(curDX));

        float x3 = (float) (dotPos[0] - tailRadius * Math.sin(curDX));
        float y3 = (float) (dotPos[1] + tailRadius * Math.cos(curDX));

        float x4 = (float) (center[0] - ringRadius * Math.sin(curDX));
        float y4 = (float) (center[1] + ringRadius * Math.cos(curDX));

        // Both long sides bend through the midpoint between centre and dot, which pinches the
        // bridge in the middle; lineTo crosses the dot's end and close crosses the ring's end.
        PointF middle = new PointF((center[0] + dotPos[0]) / 2, (center[1] + dotPos[1]) / 2);
        Path pa = new Path();
        pa.moveTo(x1, y1);
        pa.quadTo(middle.x, middle.y, x2, y2);
        pa.lineTo(x3, y3);
        pa.quadTo(middle.x, middle.y, x4, y4);
        pa.close();
        return pa;
    }

    private void drawDot(Canvas canvas) {
        canvas.drawCircle(dotPos[0], dotPos[1], dotRadius, paint);
        // The bridge is drawn only in DOT_STATIC; in DOT_ICON only the circle remains.
        if (state == STATE_DOT_STATIC) {
            Path pa = getBezierPath();
            canvas.drawPath(pa, paint);
        }
    }

    private void drawCurve(Canvas canvas, float[][] points) {
        // Reuses the shared path and needs exactly 13 points: one start point plus four cubic
        // segments of three points each, closed back to point 0.
        path.reset();
        path.moveTo(points[0][0], points[0][1]);
        path.cubicTo(points[1][0], points[1][1], points[2][0], points[2][1], points[3][0], points[3][1]);
        path.cubicTo(points[4][0], points[4][1], points[5][0], points[5][1], points[6][0], points[6][1]);
        path.cubicTo(points[7][0], points[7][1], points[8][0], points[8][1], points[9][0], points[9][1]);
        path.cubicTo(points[10][0], points[10][1], points[11][0], points[11][1], points[12][0], points[12][1]);
        path.close();
        canvas.drawPath(path, paint);

    }

    /**
     * Start the moving animation, to show the contact card
     */
    public void startMoveAnimation() {
        // Relies on startPoints and targetPoints already built by initData.
        animPoints = new float[KEY_POINTS.length][2];
        ValueAnimator moveAnim = ValueAnimator.ofFloat(0, 1);
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                int size = startPoints.length;
                for (int i = 0; i < size; i++) {
                    // Only x moves, linearly. At progress 0.5, point 6 from the example above sits
                    // at 400 + (127.6 − 400) × 0.5 = 263.8, while y stays at the target height.
                    animPoints[i][0] = startPoints[i][0] + (targetPoints[i][0] - startPoints[i][0]) * progress;
                    animPoints[i][1] = targetPoints[i][1];
                }
                postInvalidate();
            }
        });
        moveAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = STATE_ANIM;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The slide ends with the curve at its target, then the expand stage starts
                // immediately.
                state = STATE_EXPANDING;
                if (animPoints != null) {
                    animPoints = null;
                }
                startExpandAnimation();
            }
        });
        moveAnim.setDuration(300);
        moveAnim.setInterpolator(new LinearInterpolator());
        moveAnim.start();
    }

    /**
     * Reset the values used by the expand animation
     */
    private void resetAnimationValues() {
        // Example with iconSize 100: minRadius is 10, endRadius 40 and startRadius 50; the dot
        // starts 20 px right of point 6 and the ring centre sits 70 px right of it. The dot starts
        // at half the height, while the centre sits at point 6's height (0.505 of the height).
        center = new float[2];
        center[0] = targetPoints[6][0] + iconSize / 2 + iconSize * .2f;
        center[1] = targetPoints[6][1];
        minRadius = iconSize * .2f / 2;
        dotRadius = minRadius;
        endRadius = iconSize * .8f / 2;
        dotPos = new float[2];
        dotStartPos = new float[2];
        dotPos[0] = targetPoints[6][0] + iconSize * .2f;
        dotStartPos[0] = dotPos[0];
        dotPos[1] = dotEndPos[1];
        dotStartPos[1] = dotPos[1];
        startRadius = iconSize / 2;
        ringRadius = startRadius;
    }

    public void startExpandAnimation() {
        resetAnimationValues();
        // First stage, 300 ms: the dot moves to dotEndPos[0] while the dot and its tail grow from
        // minRadius to endRadius and the ring shrinks from endRadius to minRadius. With iconSize
        // 100 at progress 0.5, both the dot and the ring have radius 25.
        ValueAnimator moveAnim = ValueAnimator.ofFloat(0, 1);
        moveAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                dotPos[0] = dotStartPos[0] + (dotEndPos[0] - dotStartPos[0]) * progress;
                tailRadius = dotRadius = minRadius + (endRadius - minRadius) * progress;
                ringRadius = endRadius - ((endRadius - minRadius) * progress);
                invalidate();

            }
        });
        moveAnim.setInterpolator(new LinearInterpolator());

        moveAnim.setDuration(300);
        moveAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = STATE_DOT_STATIC;
                // The avatar, name and number become visible as the dot starts moving.
                if (contactIcon != null) {
                    contactIcon.setVisibility(VISIBLE);
                    nameView.setVisibility(VISIBLE);
                    phoneView.setVisibility(VISIBLE);
                }
            }
        });
        // Second stage, 150 ms: the dot grows from endRadius to startRadius (40 to 50 for iconSize
        // 100) while the tail narrows back to minRadius.
        ValueAnimator endAnim = ValueAnimator.ofFloat(0, 1);
        endAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                dotRadius = endRadius + (startRadius - endRadius) * progress;
                tailRadius = endRadius - ((endRadius - minRadius) * progress);
                invalidate();
            }
        });
        endAnim.setInterpolator(new LinearInterpolator());
        endAnim.setDuration(150);
        endAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                state = STATE_DOT_STATIC;
                if (iconLayout != null) {
                    // The action buttons appear only when this second stage starts, after the
                    // contact details.
                    callButton.setVisibility(VISIBLE);
                    messageButton.setVisibility(VISIBLE);
                    mailButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The final state leaves just the curve and a full-size dot, with no bridge.
                state = STATE_DOT_ICON;
                invalidate();
            }
        });
        AnimatorSet aniSet = new AnimatorSet();
        // playSequentially starts endAnim only after moveAnim ends, giving 450 ms in total.
        aniSet.playSequentially(moveAnim, endAnim);
        aniSet.start();
    }


    @Override
    public void onClick(View v) {
        // Each action logs an "edge_contact" event whose "click" value names the action before
        // launching it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.action_call:
                bundle.putString("click", "phone");
                AnalyticsLogger.INSTANCE.logEventWithParams("edge_contact", bundle);
                callContact();

                break;
            case R.id.action_message:
                bundle.putString("click","sms");
                AnalyticsLogger.INSTANCE.logEventWithParams("edge_contact", bundle);
                sendSms();
                break;
            case R.id.action_mail:
                bundle.putString("click","email");
                AnalyticsLogger.INSTANCE.logEventWithParams("edge_contact", bundle);
                // Email needs no runtime permission, so it launches directly; contactInfo must
                // already be set.
                AppLauncher.sendEmail(getContext(), contactInfo.getEmail(), "", "");
                break;
            default:
                break;
        }
    }

    private void callContact() {

        // The context must be an EdgeActivity or the cast fails. The call is placed only when
        // CALL_PHONE is granted; otherwise a short toast is shown.
        RxPermissions permissions = new RxPermissions((EdgeActivity) getContext());
        permissions.request(new String[]{Manifest.permission.CALL_PHONE})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            AppLauncher.dialNumber(getContext(), contactInfo.getPhoneNumber());
                        } else {
                            Toast.makeText(getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void sendSms() {

        // Same flow as callContact, but gated on SEND_SMS.
        RxPermissions permissions = new RxPermissions((EdgeActivity) getContext());
        permissions.request(new String[]{Manifest.permission.SEND_SMS})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted) {
                            AppLauncher.sendSms(getContext(), contactInfo.getPhoneNumber());
                        } else {
                            Toast.makeText(getContext(), R.string.no_permission, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Requires onFinishInflate to have run. This method also sets the paint to the contact's
     * colour, which the curve and dot use on their next draw.
     */
    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
        nameView.setText(contactInfo.getName());
        phoneView.setText(contactInfo.getPhoneNumber());
        avatar = IconBitmaps.loadContactBitmap(getContext(), contactInfo, iconSize);
        contactIcon.setImageBitmap(avatar);
        this.color = contactInfo.getColor();
        paint.setColor(color);
    }
}
