/*
 * Gives screens a shared edge-to-edge window set-up. Content is laid out under the system bars,
 * and from API 21 on the bars are painted transparent.
 */
package com.selrador.edgepanel.s9.edgeslide.base;

import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of every screen. A FragmentActivity, so the support fragments in the app have a host.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Lays the window out behind transparent status and navigation bars. Call it before
     * setContentView.
     */
    protected void initWindow() {
        Window window = getWindow();
        // LAYOUT_STABLE keeps the content insets fixed while the bars show or hide; the other two
        // flags place content under the status bar and the navigation bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // setStatusBarColor and setNavigationBarColor exist only from API 21, and the colours take
        // effect only once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * The same window set-up for screens that call it after setContentView.
     */
    protected void initBaseViews() {
        initWindow();
    }
}
