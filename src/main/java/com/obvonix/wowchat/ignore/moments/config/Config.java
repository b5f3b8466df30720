/*
 * Process-wide map of int and boolean settings, created eagerly and shared by every caller.
 */
package com.obvonix.wowchat.ignore.moments.config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 朋友圈进程内的键值配置（如相册最多可选张数、选择方式），页面之间用它传递设置。
 */
public class Config {

    private static final Config INSTANCE = new Config();

    private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>();

    public static Config getInstance() {
        return INSTANCE;
    }

    public void put(String key, int value) {
        values.put(key, value);
    }

    public void put(String key, boolean value) {
        values.put(key, value);
    }

    public int getInt(String key, int defValue) {
        Object v = values.get(key);
        // A missing key, or one holding the other type, gives the default: after put(k, true),
        // getInt(k, 5) returns 5.
        return v instanceof Integer ? (Integer) v : defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defValue;
    }
}
