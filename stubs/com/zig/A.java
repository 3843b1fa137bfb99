/*
 * Plain stand-in for the ad SDK's second call (com.zig.A): ad services are not rebuilt, this only
 * logs.
 */
package com.zig;

import android.content.Context;
import android.util.Log;

public class A {
    public static void f(Context context) {
        Log.d("ZikZak", "ad SDK stand-in: f");
    }
}
