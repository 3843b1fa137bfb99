/*
 * Pixel sizes of the screen, and a conversion from dp to pixels.
 */
package com.selrador.edgepanel.s9.edgeslide.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

public class DisplayUtils {

    /**
     * Size of the activity's display in pixels.
     */
    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        // getSize fills the Point in place and follows the current rotation.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounded to the nearest pixel, e.g. 27dp at density 2 gives 54.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive input: 1.5dp at
        // density 1.5 gives 2.25 + 0.5 = 2.75, which becomes 2.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
