package com.obvonix.wowchat.ignore.moments.config;

import android.util.DisplayMetrics;

import com.obvonix.wowchat.ignore.moments.Freepp;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 朋友圈的公共配置：手机屏幕的宽高（key.screen.whit / key.screen.height），取自Freepp的context。
 */
public class CommonConfig {

    private static CommonConfig mInstance;

    private final ConcurrentHashMap<String, Integer> values = new ConcurrentHashMap<String, Integer>();

    private CommonConfig() {
        if (Freepp.context != null) {
            DisplayMetrics dm = Freepp.context.getResources().getDisplayMetrics();
            values.put("key.screen.whit", dm.widthPixels);
            values.put("key.screen.height", dm.heightPixels);
        }
    }

    public static synchronized CommonConfig getInstance() {
        if (mInstance == null) {
            mInstance = new CommonConfig();
        }
        return mInstance;
    }

    public int getInt(String key, int defValue) {
        Integer v = values.get(key);
        return v != null ? v : defValue;
    }
}
