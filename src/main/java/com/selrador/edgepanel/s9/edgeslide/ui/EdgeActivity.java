/*
 * Full-screen edge panel opened from the floating view. It shows a paged view with an indicator, a
 * fading background and a button to the settings screen. Unless it is launched with handleFloat
 * false, it binds EdgeService and hides the floating view when the binder arrives and again on
 * each resume. In onDestroy it shows the view again and unbinds. Page selection resumes the
 * compass when the index modulo 3 is 2 and pauses it otherwise. Back first closes an open contact
 * card.
 */
package com.selrador.edgepanel.s9.edgeslide.ui;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.selrador.edgepanel.s9.edgeslide.MainActivity;
import com.selrador.edgepanel.s9.edgeslide.R;
import com.selrador.edgepanel.s9.edgeslide.analytics.AnalyticsLogger;
import com.selrador.edgepanel.s9.edgeslide.base.BaseActivity;
import com.selrador.edgepanel.s9.edgeslide.service.EdgeService;
import com.selrador.edgepanel.s9.edgeslide.ui.Adapter.EdgesViewPagerAdapter;
import com.selrador.edgepanel.s9.edgeslide.widget.EdgeViewpager;
import com.selrador.edgepanel.s9.edgeslide.widget.transformer.LeftTransformer;
import com.rd.PageIndicatorView;

public class EdgeActivity extends BaseActivity {
    private          View                     contentView;
    private          View                     bgView;
    private          EdgeViewpager            viewPager;
    private          EdgesViewPagerAdapter    adapter;
    private          EdgeService.EdgeBinder serviceBinder;
    /**
     * Set from the launch intent's handleFloat extra, true by default. It decides both whether
     * onCreate binds and whether onDestroy unbinds, so the bind and the unbind stay paired.
     */
    private          boolean                  handleFloat = true;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            try {
                Log.d("EdgeActivity", "onServiceConnected: ");
                serviceBinder = (EdgeService.EdgeBinder) iBinder;
                // Hides on connect as well, because the binder can arrive after the first onResume
                // has already run.
                serviceBinder.hideEdgeFloatView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Nothing is cleared here; serviceBinder keeps its value until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("EdgeActivity", "onCreate: ");
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_edge);
        initViews();
        // getBooleanExtra returns true when the extra is absent, so the plain launch from
        // EdgeService binds.
        if (getIntent() != null)
            handleFloat = getIntent().getBooleanExtra("handleFloat", true);
        if(handleFloat){
            Intent serviceIntent = new Intent(this, EdgeService.class);
            // BIND_AUTO_CREATE starts EdgeService if it is not running.
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        AnalyticsLogger.INSTANCE.logEvent("edge");
    }

    private void initViews() {
        contentView = findViewById(R.id.content);
        contentView.setVisibility(View.VISIBLE);
        viewPager = findViewById(R.id.viewPager);
        adapter = new EdgesViewPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // keep all three pages live, so the adapter can reach the contact and compass pages
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new LeftTransformer());
        bgView = findViewById(R.id.bg_edge);
        PageIndicatorView indicatorView = findViewById(R.id.pageIndicatorView);
        indicatorView.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Example: selecting index 2 (or 5, 8 and so on) resumes the compass, while 0, 1,
                // 3 and so on pause it. The indicator gets the same index reduced to the range
                // 0–2.
                if (i % 3 != 2) {
                    adapter.pauseCompass();
                } else {
                    adapter.resumeCompass();
                }
                indicatorView.setSelection(i % 3);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        findViewById(R.id.open_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EdgeActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK clears any existing task of MainActivity
                // before it starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        fadeInBackground();
    }

    /**
     * Does nothing before initViews has set viewPager.
     */
    public void setViewPagerTouchable(boolean canTouchable) {
        if (viewPager != null)
            viewPager.setCanTouchable(canTouchable);
    }

    // 页面背景淡入动画。
    private void fadeInBackground() {

        // A 200 ms alpha ramp from transparent to opaque. The accelerate interpolator puts most of
        // the brightening near the end.
        ObjectAnimator dimAnimator = ObjectAnimator.ofFloat(
                bgView, View.ALPHA, 0f, 1f);
        dimAnimator.setInterpolator(new AccelerateInterpolator());
        dimAnimator.setDuration(200);
        dimAnimator.start();
    }

    @Override
    protected void onResume() {
        Log.d("EdgeActivity", "onResume: " + serviceBinder);
        // The same animation pair is set here and in onPause.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_right);
        super.onResume();
        if (serviceBinder != null) {
            serviceBinder.hideEdgeFloatView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("EdgeActivity", "onNewIntent: ");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.in_from_right, R.anim.out_from_right);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        Log.d("EdgeActivity", "onBackPressed: ");
        // While a contact card is shown, back hides it instead of closing the screen.
        if (adapter.isContactInfoShown()) {
            Log.d("EdgeActivity", "onBackPressed: ");
            adapter.hideContactInfo();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // A compass still running on its page stops with the screen.
        adapter.pauseCompass();
        // The float view is shown again before unbinding. The binder is then cleared so it is not
        // used after the unbind. The bind is undone even when its binder never arrived.
        if (handleFloat) {
            if (serviceBinder != null) {
                serviceBinder.showEdgeFloatView();
            }
            unbindService(serviceConnection);
            serviceBinder = null;
        }
        super.onDestroy();
    }
}
