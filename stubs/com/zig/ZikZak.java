/*
 * Plain stand-in for the ad SDK's start call (com.zig.ZikZak): ad services are not rebuilt, this
 * only logs.
 */
package com.zig;

import android.content.Context;
import android.util.Log;

public class ZikZak {
    public static void init(Context context) {
        Log.d("ZikZak", "ad SDK stand-in: init");
    }
}
