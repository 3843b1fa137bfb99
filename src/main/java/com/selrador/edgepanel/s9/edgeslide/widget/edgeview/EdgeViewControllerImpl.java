/*
 * Shows a small overlay window on the screen edge that the user can tap or drag along the edge.
 * The constructor inflates the view, reads the saved position from PrefsHelper, substitutes
 * defaults for negative values and builds the window params. show adds the view through
 * WindowUtils, and hide fades it out before removing it. onTouch tells taps from drags using a
 * squared slop and moves the window vertically while dragging. On release it saves Y and calls
 * snapToEdge, which picks a side from position plus fling velocity, saves that X and animates
 * there. The single layoutParams object is both the live window position and the source of the
 * saved coordinates.
 */
package com.selrador.edgepanel.s9.edgeslide.widget.edgeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.util.DisplayUtils;
import com.selrador.edgepanel.s9.edgeslide.util.PrefsHelper;
import com.selrador.edgepanel.s9.edgeslide.widget.edgeview.window.WindowUtils;
import com.note8.edge.EdgeApplication;

public class EdgeViewControllerImpl implements View.OnTouchListener, EdgeViewController {

  /**
   * 停靠在最右侧
   */
  private static final int anchor_right = 2;

  private Context context;

  private WindowManager windowManager;

  private ImageView defaultEdgeImage;

  private ImageView customEdgeImage;

  private View floatView;

  private WindowManager.LayoutParams layoutParams;

  /**
   * These hold the last raw screen point consumed. Until dragging starts they stay at the
   * ACTION_DOWN point, so offsets accumulate until they pass the slop.
   */
  private float touchX;
  private float touchY;


  /**
   * The value 2 (anchor_right) selects the right side. snapToEdge sets 1 for the left side, with
   * the left icon and a target X of 0.
   */
  private int anchorSide = anchor_right;
  /**
   * edge最大x 设置过后不再修改
   */
  private int maxX;
  /**
   * edge最大y 设置过后不再修改
   */
  private int maxY;
  /**
   * 窗口X-edge沿数值
   */
  private int edgeX;

  /**
   * 窗口Y-edge的值，即在控件边上滑
   */
  private int edgeY;


  /**
   * 用于记录用户滑动
   */
  private VelocityTracker velocityTracker;

  /**
   * 滑动距离判断阈值（平方值）
   */
  //点击和滑动需要设置一个阈值，当滑动手势移动的距离在这个阈值以内都可以视为点击
  private int touchSlop;

  /**
   * 标记用户是否在拖动
   */
  private boolean dragging;
  private View.OnClickListener clickListener;

  public EdgeViewControllerImpl(Context context, View.OnClickListener clickListener) {
    this.context = context.getApplicationContext();
    this.clickListener = clickListener;
    // floatView is still null here, so initView only inflates and wires listeners. windowManager
    // is assigned afterwards.
    initView();
    initParams();
    windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    // Squared so the distance test in onTouch needs no square root. For example, a slop of 8 px
    // becomes 64.
    touchSlop *= touchSlop;
  }

  private void initParams() {
    if (context == null) {
      context = EdgeApplication.getInstance().getApplicationContext();
    }
    //边缘位置，移到最右侧
    maxX = DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPx(context, 27.0F);
    //窗口X轴的值
    edgeX = PrefsHelper.getFloatX(context);
    edgeY = PrefsHelper.getFloatY(context);
    Log.d("IEdgeViewControllerImpl", "initEdgeViewParams: x = " + edgeX + ", y=" + edgeY);
    //X轴小于0且停靠在右侧时，设置成默认状态的右侧
    if (edgeX < 0 && anchorSide == anchor_right) {
      // A negative stored X falls back to maxX. anchorSide is always right during construction, so
      // this default is the right edge.
      edgeX = maxX;
    }
    //edge最大y轴不会变化
    maxY = DisplayUtils.getScreenHeight(context) - DisplayUtils.dpToPx(context, 95.0F);
    //没保存过则默认位于Y轴中间
    if (edgeY < 0) {
      // No saved Y centres the view vertically. For example, maxY 1750 gives 875.
      edgeY = maxY / 2;
    }
    // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner, the same origin as
    // the raw touch coordinates.
    layoutParams = WindowUtils.createLayoutParams(edgeX, edgeY, Gravity.TOP | Gravity.LEFT);
  }

  private void initView() {
    if (context == null) {
      context = EdgeApplication.getInstance().getApplicationContext();
    }
    // Only a view that is still attached is detached and unwired before a fresh one is inflated.
    if (floatView != null && floatView.getParent() != null) {
      WindowUtils.removeViewSafely(windowManager, floatView);
      //必须重新新的View
      floatView.setOnTouchListener(null);
      floatView.setOnClickListener(null);
      floatView = null;
    }
    //膨胀VIEW
    floatView = View.inflate(context, R.layout.view_float_view, null);
    defaultEdgeImage = floatView.findViewById(R.id.default_edge_img);
    customEdgeImage = floatView.findViewById(R.id.custom_edge_view);
    //添加onTouch监听和click监听
    floatView.setOnTouchListener(this);
    floatView.setOnClickListener(clickListener);
  }

  @Override
  public void show() {
    Log.d("IEdgeViewControllerImpl", "showEdgeView: ");
    // Exceptions from addView, such as adding an already attached view, are caught and printed
    // inside WindowUtils.
    WindowUtils.addViewSafely(windowManager, floatView, layoutParams);
  }

  @Override
  public void hide() {
    // Does nothing when the view is not attached.
    if (floatView.getParent() != null) {
      ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(floatView,
          PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, floatView.getWidth()),
          PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f));
      objectAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // The same view instance is re-added by show, so alpha and translation are restored
          // first; otherwise it would reappear transparent and shifted.
          floatView.setAlpha(1.0f);
          floatView.setTranslationX(0);
          WindowUtils.removeViewSafely(windowManager, floatView);
        }
      });
      objectAnimator.start();
    }
  }

  @Override
  public boolean isShown() {
    Log.d("IEdgeViewControllerImpl", "onStartCommand: " + (floatView != null) + floatView.isShown());
    return floatView != null && floatView.isShown();
  }


  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returning true during a drag skips the View's own touch handling, so the click listener
    // fires only for touches that never passed the slop.
    boolean consume = false;
    //Raw坐标是相对于屏幕左上角的值
    float curRawX = event.getRawX();
    float curRawY = event.getRawY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchX = curRawX;
        touchY = curRawY;
        //初始化是否滑动标记
        dragging = false;
        //在ACTION_DOWN中初始化VelocityTracker
        velocityTracker = VelocityTracker.obtain();
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        touchY = touchX = 0;
        if (dragging) {
          //在滑动结束后就可以保存在PrefUtil了。
          PrefsHelper.setFloatY(context, layoutParams.y);
          //计算后可以通过VelocityTracker.getXVelocity()，getYVelocity() 方法获得横向、纵向的滑动速度
          velocityTracker.computeCurrentVelocity(1000);
          float xVelocity = velocityTracker.getXVelocity();
          Log.d("IEdgeViewControllerImpl", "onTouch: xVelocity" + xVelocity);
          velocityTracker.clear();
          velocityTracker.recycle();
          //松开自动吸附到左、右侧
          snapToEdge(xVelocity);
          consume = true;
        } else {
          velocityTracker.recycle();
        }
        break;
      case MotionEvent.ACTION_MOVE:
        //手指移动的时候计算手指移动的距离并更新悬浮球位置
        int offsetX = (int) (curRawX - touchX);
        int offsetY = (int) (curRawY - touchY);
        // With a squared slop of 64, an offset of (5,6) gives 61 and stays a tap, while (6,6)
        // gives 72 and starts dragging.
        if (!dragging) {
          if ((offsetX * offsetX + offsetY * offsetY) > touchSlop) {
            dragging = true;
          }
        }
        if (dragging) {
          //与VelocityTracker.getXVelocity()，getYVelocity()有联系
          velocityTracker.addMovement(event);
          moveBy(offsetX, offsetY);
          // Moving the reference point makes the next offset incremental rather than measured from
          // the down point.
          touchX = curRawX;
          touchY = curRawY;
          consume = true;
        }
        break;
    }
    return consume;
  }


  /**
   * 自动靠近屏幕边缘
   *
   * @param xVelocity xVelocity &gt; 0向右运行，&lt; 0向左运动
   */
  private void snapToEdge(final float xVelocity) {
    // Animation runs only when X lies strictly between 0 and maxX. moveBy never changes X, so once
    // the view sits at either bound no animation runs.
    if (layoutParams.x > 0 && layoutParams.x < maxX) {
      // Velocity in px/s is added to X as a bias against half the screen minus half the view
      // width. With a width of 1080 and a view of 80 the threshold is 500: X 400 at +200 gives 600
      // and goes right, while X 400 at -50 gives 350 and goes left.
      final int screenWidth = DisplayUtils.getScreenWidth(context);
      //当前X + x轴的速度 大于 应有的偏移量（屏幕一半减去View宽度的一半）
      if (layoutParams.x + xVelocity > screenWidth / 2 - floatView.getWidth() / 2) {
        //吸附到右侧
        anchorSide = anchor_right;
        defaultEdgeImage.setImageResource(R.drawable.ic_anchor);
      } else {
        //吸附到左侧
        anchorSide = 1;
        defaultEdgeImage.setImageResource(R.drawable.ic_anchor_left);
      }
      //开始回弹动画要用在左侧（最小）还是右侧（最大）
      final float start;
      final float end;
      //目的地为左侧
      if (anchorSide == 1) {
        start = layoutParams.x;
        //贴目的地移动
        end = 0;
      } else {
        //贴在右侧
        start = layoutParams.x;
        end = maxX;
      }
      //保存停泊的左右两侧
      PrefsHelper.setFloatX(context, (int) end);
      //回弹动画
      ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, end);
      valueAnimator.setDuration(400);
      // OvershootInterpolator carries X briefly past end before settling, so the window can
      // momentarily pass 0 or maxX.
      valueAnimator.setInterpolator(new OvershootInterpolator());
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float newX = (float) animation.getAnimatedValue();
          // Each frame writes the animated X into the shared params and pushes it to the window;
          // the wrapper catches failures, for example once the view has been removed.
          layoutParams.x = (int) newX;
          WindowUtils.updateViewSafely(windowManager, floatView, layoutParams);
        }
      });
      valueAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          dragging = false;
        }
      });
      valueAnimator.start();
    } else {
      dragging = true;
    }
  }

  /**
   * 返回截取过的根据偏移量分别得到的最大最小位置，注意每个位置都有最大和最小值
   *
   * @param dx x轴偏移量
   * @param dy y轴偏移量
   */
  private int[] computeClampedPosition(int dx, int dy) {
    // Each axis is held within [0, max]. With maxY 1750, y 1700 and dy 100 give 1750, and y 30 and
    // dy -50 give 0.
    int[] positions = new int[2];
    //当前的悬浮球坐标
    int x = layoutParams.x;
    int y = layoutParams.y;
    //X、Y分别限制在[0, 最大值]范围内
    if (x + dx > maxX) {
      positions[0] = maxX;
    } else if (x + dx < 0) {
      positions[0] = 0;
    } else {
      positions[0] = x + dx;
    }
    if (y + dy > maxY) {
      positions[1] = maxY;
    } else if (y + dy < 0) {
      positions[1] = 0;
    } else {
      positions[1] = y + dy;
    }
    return positions;
  }

  private void moveBy(int dx, int dy) {
    int[] clampedPosition = computeClampedPosition(dx, dy);
    //更新y的位置即可
    edgeY = layoutParams.y = clampedPosition[1];
    windowManager.updateViewLayout(floatView, layoutParams);
  }
}
