/*
 * Floating loading indicator. On construction it inflates a circular progress bar into itself,
 * applies a background drawable and, from API 21 on, an elevation. It also prepares a shrink
 * animation that scales the whole layout from full size down to nothing. When that animation ends,
 * the layout hides itself with GONE and notifies the registered OnLoadingEndListener, if there is
 * one.
 */
package com.selrador.edgepanel.s9.edgeslide.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.selrador.edgepanel.s9.edgeslide.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 加载pb
 */
public class LoadingLayout extends FrameLayout {
    private MaterialProgressBar progressBar;
    private Drawable    background;
    private AnimatorSet animator;
    public LoadingLayout(Context context) {
        super(context);
        init();
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Inflating with attachToRoot true adds the layout to this view and returns this view, so
        // findViewById searches the newly added children.
        progressBar = ((LayoutInflater) getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE)).inflate(R.layout.include_loading_pb, this, true)
                .findViewById(R.id.loading_cir_pb);

        background = getContext().getResources().getDrawable(R.drawable.bg_loading_pb);
        setBackgroundDrawable(background);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Elevation is given in pixels and is applied only on Lollipop and later, where the
            // call exists.
            setElevation(10);
        }

        animator = new AnimatorSet();
        // Both axes shrink from 1 to 0 in 500 ms and play together, so the view collapses evenly
        // toward its pivot.
        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f,0f).setDuration(500);
        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f,0f).setDuration(500);
        animator.playTogether( animScaleX, animScaleY);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("showRecyclerView", "onAnimationStart: ");
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Log.d("showRecyclerView", "onAnimationEnd: ");
                // Hiding after the scale reaches 0 takes the view out of layout before the
                // listener runs.
                setVisibility(GONE);
                if (loadingEndListener != null)
                    loadingEndListener.onLoadingEnd();
            }
        });
    }
    public interface OnLoadingEndListener{
        void onLoadingEnd();
    }

    /**
     * Null until set; when no listener is set, the end notification is simply skipped.
     */
    private OnLoadingEndListener loadingEndListener;
    public void setOnLoadingEndListener(OnLoadingEndListener onLoadingEndListener) {
        this.loadingEndListener = onLoadingEndListener;
    }
}
