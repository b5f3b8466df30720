/*
 * Lazily built singleton that holds the screen width and height in a map and returns them by key,
 * or a default.
 */
package com.obvonix.wowchat.ignore.moments.config;

import com.obvonix.wowchat.ignore.moments.Freepp;

import java.util.concurrent.ConcurrentHashMap;

import org.rallera.base.util.SystemUtil;

/**
 * 朋友圈的公共配置：手机屏幕的宽高（key.screen.whit / key.screen.height），取自Freepp的context。
 */
public class CommonConfig {

    private static CommonConfig mInstance;

    private final ConcurrentHashMap<String, Integer> values = new ConcurrentHashMap<String, Integer>();

    /**
     * If Freepp.context is still null when the first instance is built, no sizes are stored and
     * every getInt returns its default for the rest of the process, because the instance is never
     * rebuilt.
     */
    private CommonConfig() {
        if (Freepp.context != null) {
            int[] size = SystemUtil.getScreenWidthAndHeight(Freepp.context);
            values.put("key.screen.whit", size[0]);
            values.put("key.screen.height", size[1]);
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
