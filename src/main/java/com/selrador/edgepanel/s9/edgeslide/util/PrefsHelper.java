/*
 * Wraps the app's default SharedPreferences. putValue writes one key using the typed put that
 * matches the value's boxed class and saves it asynchronously with apply, and typed getters read
 * values back with defaults. Named helpers fix the keys and defaults for the rated flag, the edge
 * switch, the first-launch flag and a saved floating position.
 */
package com.selrador.edgepanel.s9.edgeslide.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {



    public static void markRated(Context context, boolean rated) {
        putValue(context, "rated", rated);
    }


    /**
     * Supports only Integer, Long, Boolean, Float and String; any other value, including null or a
     * Double, throws IllegalArgumentException before anything is written.
     */
    public static void putValue(Context context, String name, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences
                (context).edit();
        if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        } else if (value instanceof String) {
            editor.putString(name, (String) value);
        } else {
            throw new IllegalArgumentException("not support value type");
        }
        editor.apply();
    }

    public static int getInt(Context context, String tag, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences
                (context).getInt(tag, defaultValue);
    }


    public static boolean getBoolean(Context context, String tag, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences
                (context).getBoolean(tag, defaultValue);
    }

    public static void setEdgeEnabled(Context context, boolean enabled) {
        putValue(context, "edge_switch", enabled);
    }

    public static boolean isEdgeEnabled(Context context) {
        // Defaults to true, so the edge stays on until it is switched off.
        return getBoolean(context, "edge_switch", true);
    }


    public static boolean isFirstLaunch(Context context) {
        // Reads true until markFirstLaunchDone has stored false.
        return getBoolean(context, "first_launch", true);
    }

    public static void markFirstLaunchDone(Context context) {
        putValue(context, "first_launch", false);
    }


    public static void setFloatX(Context context, int x) {
        // int boxes to Integer and is stored with putInt. That must stay the case, or getInt
        // would fail with a type mismatch.
        putValue(context, "float_x", x);
    }

    public static int getFloatX(Context context) {
        // -1 means no position has been saved yet; getFloatY uses the same default.
        return getInt(context, "float_x", -1);
    }

    public static void setFloatY(Context context, int y) {
        putValue(context, "float_y", y);
    }

    public static int getFloatY(Context context) {
        return getInt(context, "float_y", -1);
    }


}
