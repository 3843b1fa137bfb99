/*
 * Builds params for a non-focusable overlay window and wraps WindowManager add, remove and update
 * calls in try/catch, so failures are only printed and never reach the caller. Callers create
 * params once with createLayoutParams and then pass the same object to the add and update helpers.
 */
package com.selrador.edgepanel.s9.edgeslide.widget.edgeview.window;

import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

public final class WindowUtils {

  public static WindowManager.LayoutParams createLayoutParams(int x, int y, int gravity) {
    final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT);

    // NOT_FOCUSABLE keeps key input with the app underneath. NOT_TOUCH_MODAL lets touches outside
    // the view reach windows behind it.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    layoutParams.format = PixelFormat.TRANSPARENT;
    // The window type depends on SDK level: TYPE_PHONE from N_MR1 up, TYPE_TOAST from KITKAT up to
    // N, and TYPE_PHONE below KITKAT.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
      layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
    } else {
      layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    }
    layoutParams.gravity = gravity;
    layoutParams.x = x;
    layoutParams.y = y;
    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    return layoutParams;
  }

  public static void addViewSafely(WindowManager windowManager, View view,
      WindowManager.LayoutParams layoutParams) {
    try {
      Log.d("WindowManagerUtils", "safelyAddView: ");
      windowManager.addView(view, layoutParams);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void removeViewSafely(WindowManager windowManager, View view) {
    try {
      Log.d("WindowManagerUtils", "safelyRemoveView: ");
      if (view != null && windowManager != null) {
        // removeViewImmediate detaches synchronously, so the view can be re-added right after.
        windowManager.removeViewImmediate(view);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void updateViewSafely(WindowManager windowManager, View view,
      WindowManager.LayoutParams layoutParams) {
    // A null argument makes this a silent no-op instead of an exception.
    if (view != null && layoutParams != null && windowManager != null) {
      try {
        Log.d("SJL", "safelyUpdateView: " + layoutParams.x);
        windowManager.updateViewLayout(view, layoutParams);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
