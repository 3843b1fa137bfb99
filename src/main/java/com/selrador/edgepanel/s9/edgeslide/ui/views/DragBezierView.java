/*
 * A contact slot view that, after a 300 ms press without moving past the touch slop, grows to fill
 * its parent and lets the user drag an enlarged copy of its icon. While dragging it draws a
 * shrinking circle at the start point, joined to the dragged icon by a band built from two
 * quadratic curves. touchListener drives it: ACTION_DOWN schedules startDrag through handler,
 * ACTION_MOVE either cancels that timer or enters DRAGING and calls updateDragPosition, and
 * ACTION_UP/CANCEL calls resetView and, if a drag was under way, reports onDrop or onDragCancel
 * depending on whether touchDistance passed dropThreshold. onDraw picks what to paint from state,
 * and contactBitmap is set by bindData/bindContact, recycled on detach and rebuilt on attach.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrador.edgepanel.s9.edgeslide.model.ContactInfo;
import com.selrador.edgepanel.s9.edgeslide.model.SlotInfo;
import com.selrador.edgepanel.s9.edgeslide.ui.EdgeTheme;
import com.selrador.edgepanel.s9.edgeslide.util.DisplayUtils;
import com.selrador.edgepanel.s9.edgeslide.util.IconBitmaps;

public class DragBezierView extends View {
    private static final String TAG = "DragBazierView";
    private Paint paint;
    //按下时的屏幕x轴坐标
    private float downX;
    //按下时的屏幕y轴坐标
    private float downY;
    //中心点坐标
    private float centerX;
    //中心点坐标
    private float centerY;


    //拖动时圆的半径
    private float circleRadius;
    //拖动时圆的最大半径
    private float maxRadius;
    //屏幕宽度高度
    private int screenWidth, screenHeight;

    //拖动点
    private float[] dragPoint;
    //固定点
    private float[] anchorPoint;

    //拖动时图片的缩放比例，默认为1.2
    private float scaleFactor = 1.2f;
    //TextView
    private TextView nameTv;
    //拖动前的控件宽高
    private int viewWidth, viewHeight;


    /**
     * NORMAL paints contactBitmap at the view origin, DRAG_INIT is set by startDrag once the press
     * timer fires, and DRAGING is entered only from DRAG_INIT on the first move past the touch
     * slop.
     */
    private enum DragState {
        NORMAL, DRAG_INIT, DRAGING
    }

    private DragState state = DragState.NORMAL;

    //控件在窗口的位置
    private int windowLocation[];
    //上一次触摸的屏幕坐标
    private float lastX, lastY;
    //获取系统预设的移动距离阀值，超过此值则是滑动，低于则是点击
    private float touchSlop;

    //拖动时已缩放处理的图片
    private Bitmap dragBitmap;

    //拖动时的控件布局
    private ViewGroup.LayoutParams fullLayoutParams;
    //拖动前的控件布局
    private ViewGroup.LayoutParams originalLayoutParams;


    /**
     * Message 1 is the long-press timer posted on ACTION_DOWN; it is removed on up/cancel or on
     * early movement, so startDrag runs only if the finger stays within the slop for the full 300
     * ms.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                startDrag();
            }
        }
    };

    /**
     * Obtained lazily on the first event of a gesture, fed every event, and recycled at up/cancel.
     */
    private VelocityTracker velocityTracker;

    private View.OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            // Return value of the listener: true only for moves and releases during a drag; false
            // lets the view's own onTouchEvent see the event.
            boolean dragOpt = false;
            int action = event.getAction();
            if (velocityTracker == null) {
                velocityTracker = VelocityTracker.obtain();
            }
            velocityTracker.addMovement(event);
            // Raw screen coordinates stay comparable across the gesture even after the view's
            // layout is swapped to fill its parent.
            float currentX = event.getRawX(), currentY = event.getRawY();
            Log.d(TAG, "onTouchEvent: " + currentX);
            // Masking drops the pointer-index bits so the action compares against the base
            // constants; secondary-pointer actions fall through unhandled.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: //手指压下屏幕时被调用
                    //先将父控件的拦截触摸事件禁用
                    getParent().requestDisallowInterceptTouchEvent(true);
                    //记录按下时的坐标
                    downX = lastX = event.getRawX();
                    downY = lastY = event.getRawY();
                    //设置一个0.3秒的定时回调
                    handler.sendEmptyMessageDelayed(1, 300);
                    break;
                case MotionEvent.ACTION_MOVE: //手指在屏幕上移动时被调用
                    //判断是否移动距离小于系统最小滑动单位，若是小于则是长按；大于则是拖动
                    float deltaX = currentX - downX;
                    float deltaY = currentY - downY;
                    Log.d(TAG, "onTouchEvent:currentX= " + currentX + ", currentY = " + currentY);
                    // Once dragging, every move updates the position without re-checking the slop.
                    if (state == DragState.DRAGING) {
                        updateDragPosition(currentX, currentY);
                        dragOpt = true;
                    } else if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                        // Moving past the slop before the timer fires (state still NORMAL) cancels
                        // the timer and skips the lastX/lastY update, e.g. slop 24 px and a 30 px
                        // move at 200 ms leaves no drag for this gesture; moves within the slop
                        // after DRAG_INIT keep the icon at the anchor.
                        if (state != DragState.DRAG_INIT) {
                            handler.removeMessages(1);
                            break;
                        } else {
                            state = DragState.DRAGING;
                            updateDragPosition(currentX, currentY);
                            dragOpt = true;
                        }
                    }
                    Log.d(TAG, "onTouchEvent:currentX= " + currentX + ", currentY = " + currentY);
                    lastY = currentY;
                    lastX = currentX;
                    break;
                case MotionEvent.ACTION_UP: //手指从屏幕上拿起时被调用
                case MotionEvent.ACTION_CANCEL: //手指在屏幕上划出了本控件的可视范围。
                    // Cancels a pending timer so a short tap does not start a drag after the
                    // finger lifts.
                    handler.removeMessages(1);
                    // The gesture is over; the next press obtains a fresh tracker.
                    velocityTracker.recycle();
                    velocityTracker = null;
                    // Runs for every release, even when no drag started, restoring the layout
                    // captured in onSizeChanged.
                    resetView();
                    if (state == DragState.DRAGING) {
                        if (dropListener != null) {
                            // E.g. screenHeight 1920 gives dropThreshold 1280; releasing 1300 px
                            // from the view centre calls onDrop, 900 px calls onDragCancel.
                            if (touchDistance > dropThreshold) {
                                dropListener.onDrop();
                            } else {
                                dropListener.onDragCancel();
                            }
                        }
                        dragOpt = true;
                    }
                    // Back to NORMAL, so onDraw paints contactBitmap at the origin again.
                    state = DragState.NORMAL;
                    break;
            }
            return dragOpt;
        }
    };

    /**
     * index selects the slot colour and, with group, builds the SlotInfo tag for an empty slot;
     * width is the icon size in pixels, used for bitmaps and the band's maximum radius.
     */
    public DragBezierView(Context context, int index, int group, int width) {
        super(context);
        slotIndex = index;
        slotGroup = group;
        slotColor = EdgeTheme.colorAt(slotIndex);
        this.iconSize = width;
        initView(context);
    }

    /**
     * touchDistance is the finger's distance from the view's centre, refreshed in
     * updateDragPosition; dropThreshold is fixed in initView.
     */
    private float touchDistance, dropThreshold;

    private void initView(Context context) {
        screenWidth = DisplayUtils.getScreenWidth(context);
        screenHeight = DisplayUtils.getScreenHeight(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        Log.d(TAG, "init: " + touchSlop);
        // Evaluated in int before widening, e.g. 2220 * 2 / 3 = 1480.
        dropThreshold = screenHeight * 2 / 3;
        setOnTouchListener(touchListener);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // One paint fills both the band path and the anchor circle with the slot colour.
        paint.setColor(slotColor);

    }

    /**
     * 求解绘制圆心之间的贝塞尔曲线路径
     */
    public Path getBezierPath() {
        Path path = new Path();

        // Vector from anchor to drag point; a zero x is nudged so y / x never divides by zero.
        float x = dragPoint[0] - anchorPoint[0];
        float y = dragPoint[1] - anchorPoint[1];
        if (x == 0) {
            x = 0.001f;
        }
        float tanA = y / x;
        // atan gives an angle in (-π/2, π/2); the sin/cos offsets place points on each circle
        // perpendicular to the line between centres. E.g. dragging straight right gives radian 0,
        // so anchorY1 is anchor y minus circleRadius (top) and anchorY2 is anchor y plus it
        // (bottom).
        float radian = (float) Math.atan(tanA);
        float anchorX1 = (float) (anchorPoint[0] + circleRadius * Math.sin(radian));
        float anchorY1 = (float) (anchorPoint[1] - circleRadius * Math.cos(radian));

        // The finger end uses maxRadius, so the band stays icon-wide there while the anchor end
        // narrows with circleRadius.
        float dragX1 = (float) (dragPoint[0] + maxRadius * Math.sin(radian));
        float dragY1 = (float) (dragPoint[1] - maxRadius * Math.cos(radian));

        float dragX2 = (float) (dragPoint[0] - maxRadius * Math.sin(radian));
        float dragY2 = (float) (dragPoint[1] + maxRadius * Math.cos(radian));

        float anchorX2 = (float) (anchorPoint[0] - circleRadius * Math.sin(radian));
        float anchorY2 = (float) (anchorPoint[1] + circleRadius * Math.cos(radian));


        // The local anchorPoint shadows the field, hence this. on the field reads; the midpoint is
        // the control point of both curves, pinching the band in the middle.
        PointF anchorPoint = new PointF((this.anchorPoint[0] + this.dragPoint[0]) / 2, (this.anchorPoint[1] + this.dragPoint[1]) / 2);

        //移动到初始位置
        path.moveTo(anchorX1, anchorY1);
        //绘制二阶贝塞尔曲线
        path.quadTo(anchorPoint.x, anchorPoint.y, dragX1, dragY1);

        //绘制直线（底部连接拖动圆）
        path.lineTo(dragX2, dragY2);
        // Returns from the drag side to the anchor side so the closed shape encloses the band.
        path.quadTo(anchorPoint.x, anchorPoint.y, anchorX2, anchorY2);

        //关闭绘制的Path
        path.close();
        return path;
    }


    protected void onDraw(Canvas canvas) {
        // Drawing uses the same window-based coordinates as anchorPoint and dragPoint.
        if (state == DragState.DRAG_INIT) {
            // Falls back to contactBitmap when dragBitmap is absent or already recycled by
            // resetView.
            Bitmap bitmap = dragBitmap != null && !dragBitmap.isRecycled() ? dragBitmap : contactBitmap;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, anchorPoint[0] - bitmap.getWidth() / 2,
                        anchorPoint[1] - bitmap.getHeight() / 2, paint);
            }
        } else if (state == DragState.DRAGING) {
            // Circle and band appear only while touchDistance is below dropThreshold, since
            // circleRadius is 0 beyond it.
            if (circleRadius > 0) {
                Log.d(TAG, "onDraw: draw path");
                canvas.drawPath(getBezierPath(), paint);
                canvas.drawCircle(anchorPoint[0], anchorPoint[1], circleRadius, paint);
            }
            Bitmap bitmap = dragBitmap != null && !dragBitmap.isRecycled() ? dragBitmap : contactBitmap;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, dragPoint[0] - bitmap.getWidth() / 2,
                        dragPoint[1] - bitmap.getHeight() / 2, paint);
            }
        } else {
            // Unscaled icon at the view's top-left.
            if (contactBitmap != null) {
                canvas.drawBitmap(contactBitmap, 0, 0, paint);
            }
        }
    }


    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size seen in NORMAL records the original dimensions and layout params;
        // later changes from applyOverlayLayout or resetView are ignored because viewWidth is then
        // non-zero.
        if (state == DragState.NORMAL && viewWidth == 0) {
            originalLayoutParams = getLayoutParams();
            viewWidth = w;
            viewHeight = h;
            // Integer halves, e.g. w 121 gives centerX 60.
            centerX = w / 2;
            centerY = h / 2;
            if (contactBitmap == null) {
                contactBitmap = IconBitmaps.createDefaultIcon(getContext(), (int) iconSize, slotColor);
            }
        }
    }

    /**
     * At the end of each gesture that reached DRAGING exactly one of these is called, if a
     * listener is set.
     */
    public interface OnDropListener {
        void onDrop();

        void onDragCancel();
    }

    private OnDropListener dropListener;

    public OnDropListener getDropListener() {
        return dropListener;
    }

    public void setDropListener(OnDropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * Does nothing until startDrag has set windowLocation. E.g. iconSize 120, dropThreshold 1280
     * and touchDistance 640 give maxRadius 60 and circleRadius 60 × (1 − 0.5) = 30.
     */
    private void updateDragPosition(float currentX, float currentY) {
        if (windowLocation != null) {
            touchDistance = (float) Math.sqrt((currentX - windowLocation[0] - centerX) * (currentX - windowLocation[0] - centerX)
                    + (currentY - windowLocation[1] - centerY) * (currentY - windowLocation[1] - centerY));
            if (dragPoint == null) {
                dragPoint = new float[2];
            }
            dragPoint[0] = currentX;
            dragPoint[1] = currentY;
            //这里其实就是用"贝塞尔曲线"来画两个圆之间的连接物
            if (touchDistance < dropThreshold) { //拖动距离未超过释放阈值时，固定圆随距离缩小

                maxRadius = iconSize / 2.0f;
                circleRadius = maxRadius * (1 - touchDistance / (dropThreshold));
            } else {
                circleRadius = 0;
            }
            postInvalidate();
        }
    }

    /**
     * 拖动结束后回到初始状态
     */
    private void resetView() {
        // Restores the size captured in onSizeChanged; recycling dragBitmap makes onDraw fall back
        // to contactBitmap.
        Log.d(TAG, "resetView: " + viewWidth + viewHeight + originalLayoutParams);
        originalLayoutParams.width = viewWidth;
        originalLayoutParams.height = viewHeight;
        setLayoutParams(originalLayoutParams);
        if (dragBitmap != null && !dragBitmap.isRecycled()) {
            dragBitmap.recycle();
        }
    }

    /**
     * 初始化拖动状态：记录固定点位置，生成拖动图片并扩大控件布局
     */
    private void startDrag() {
        Log.d(TAG, "initDrag: ");
        // Cleared so the previous gesture's distance does not carry over into this one.
        touchDistance = 0;
        // The window location is measured once and cached, so later drags anchor at the first
        // measured position.
        if (windowLocation == null) {
            windowLocation = new int[2];
            getLocationInWindow(windowLocation);
        }

        // Keeps the enlarged view drawn above its siblings.
        bringToFront();

        anchorPoint = new float[2];
        anchorPoint[0] = windowLocation[0] + viewWidth / 2;
        anchorPoint[1] = windowLocation[1] + viewHeight / 2;

        // Copy scaled by scaleFactor (1.2) shown while dragging.
        dragBitmap = IconBitmaps.scaleBitmap(contactBitmap, scaleFactor);
        applyOverlayLayout();

        // Set last; the handler and touch events both run on the main thread, so the next move
        // sees the completed setup.
        state = DragState.DRAG_INIT;
    }


    /**
     * 取消背景，设置全屏size，来扩大拖动范围
     */
    private void applyOverlayLayout() {
        // Transparent background and parent-filling RelativeLayout params, created once and
        // reused, let the icon be drawn anywhere in the parent.
        setBackgroundColor(Color.TRANSPARENT);
        if (fullLayoutParams == null) {
            fullLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setLayoutParams(fullLayoutParams);

    }

    public TextView getNameTv() {
        return nameTv;
    }

    public void setNameTv(TextView nameTv) {
        this.nameTv = nameTv;
    }

    private int slotIndex;
    private int slotGroup;
    private Bitmap contactBitmap;
    private float iconSize;
    private int slotColor;

    /**
     * null empties the slot, a ContactInfo binds it, and any other type is ignored.
     */
    public void bindData(Object object) {
        if (object == null) {
            clearContact();
        } else if (object instanceof ContactInfo) {
            bindContact(((ContactInfo) object));
        }
    }

    private void clearContact() {
        // The SlotInfo tag marks the view as an empty slot of this group and index.
        setTag(new SlotInfo(slotGroup, slotIndex));
        contactBitmap = IconBitmaps.createDefaultIcon(getContext(), (int) iconSize, slotColor);
        // The name label is removed from its parent and the reference dropped, so getNameTv
        // returns null afterwards.
        if (nameTv != null) {
            if (nameTv.getParent() != null) {
                ((ViewGroup) nameTv.getParent()).removeView(nameTv);
            }
            nameTv = null;
        }
        postInvalidate();
    }

    public void bindContact(ContactInfo contact) {
        contactBitmap = IconBitmaps.loadContactBitmap(getContext(), contact, (int) iconSize);
        Log.d(TAG, "updateContactInfo: " + contactBitmap);
        // The tag keeps the contact so onAttachedToWindow can reload its icon.
        setTag(contact);
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Made again after onDetachedFromWindow recycled it: the bound contact's icon, or the empty
        // slot's default icon.
        if (contactBitmap == null && getTag() instanceof ContactInfo) {
            bindContact((ContactInfo) getTag());
        } else if (contactBitmap == null && viewWidth != 0) {
            contactBitmap = IconBitmaps.createDefaultIcon(getContext(), (int) iconSize, slotColor);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Nulled after recycling, so onDraw skips it until the view is attached again or bindData
        // creates a new one.
        if (contactBitmap != null && !contactBitmap.isRecycled()) {
            contactBitmap.recycle();
            contactBitmap = null;
        }
    }
}
