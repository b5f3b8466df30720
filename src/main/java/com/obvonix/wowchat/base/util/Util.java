/*
 * Converts a pixel size to density-independent pixels, rounded to the nearest whole dp.
 */
package com.obvonix.wowchat.base.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class Util {
    public static int px2dip(Context context, int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds instead of truncating: 45 px at density 2 is 22.5,
        // which becomes 23.
        return (int) (px / scale + 0.5f);
    }
}
