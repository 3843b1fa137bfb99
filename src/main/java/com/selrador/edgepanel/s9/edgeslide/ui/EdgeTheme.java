/*
 * Lazily created singleton that holds a fixed palette of six colors and the slot counts used for
 * the panels. colorAt cycles through the palette by index, and indexOfColor finds a color's index
 * or returns -1. The slot counts are static, and the instance getters return the same values as
 * the static ones. The instance takes the application context the first time getInstance is
 * called.
 */
package com.selrador.edgepanel.s9.edgeslide.ui;

import android.content.Context;

import com.note8.edge.EdgeApplication;

/**
 * 管理颜色的单例类
 */
public class EdgeTheme {

    public static final int[] colors = {
            0xfff46042,
            0xffff9d16,
            0xff79bc0c,
            0xff00abbd,
            0xff5891f9,
            0xfff75b88
    };

    private Context context;



    private EdgeTheme() {
        context = EdgeApplication.getInstance().getApplicationContext();
    }

    /**
     * 获取EdgeTheme的单例
     *
     * @return EdgeTheme实例
     */
    public static EdgeTheme getInstance() {
        return ThemeHolder.instance;
    }

    static private class ThemeHolder {
        static final EdgeTheme instance = new EdgeTheme();
    }

    /**
     * Example: index 7 gives colors[1]. A negative index yields a negative remainder and throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int colorAt(int index) {
        return colors[index % colors.length];
    }

    /**
     * Nothing in this class changes either count.
     */
    private static int slotCount = 10;
    private static int altSlotCount = 5;

    public static int getSlotCount() {
        return slotCount;
    }

    public static int getAltSlotCount() {
        return altSlotCount;
    }

    public int getInstanceSlotCount() {
        return slotCount;
    }

    public int getInstanceAltSlotCount() {
        return altSlotCount;
    }

    /**
     * Needs an exact ARGB match, alpha included; a color outside the palette returns -1.
     */
    public static int indexOfColor(int color) {
        for (int i = 0; i < colors.length; i++) {
            if (color == colors[i]) {
                return i;
            }
        }
        return -1;
    }

}
