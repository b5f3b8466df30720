/*
 * Entry point for the moments feature, holding its shared state in static fields. create stores
 * the Context on the first call and returns that same instance afterwards, so later contexts are
 * ignored. initClient then builds the static NewHttpKit for a fixed host and port and registers
 * the image loader and the moments and vcard listeners. Configuration objects are reached through
 * static getters.
 */
package com.obvonix.wowchat.ignore.moments;

import android.content.Context;

import com.obvonix.wowchat.ignore.moments.config.CommonConfig;
import com.obvonix.wowchat.ignore.moments.config.Config;
import com.obvonix.wowchat.ignore.moments.http.NewHttpKit;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.vcard.VcardManager;

/**
 *
 * 功能: 朋友圈的核心入口
 *
 *
 */
public class Freepp {

    // LOG标记
    private static final String TAG = Freepp.class.getSimpleName();

    public static NewHttpKit http_kit;

    /**
     * Set by the first create call; initClient reads it, as can any code that uses Freepp.context.
     */
    public static Context context = null;

    private static Freepp mInstance = null;

    private Freepp(Context context) {
        Freepp.context = context;
    }


    public static Freepp create(Context context) {
        if(mInstance==null)
            mInstance = new Freepp(context);
        return mInstance;
    }

    public void initClient() {

        // Each call replaces the shared http_kit with a new one.
        http_kit = new NewHttpKit(context);
        http_kit.initMobileHost("203.0.113.52", 80);

        ImageAsyncLoader.registerObservers(context);//图片加载异步
        MomentsManager.getInstance().bindListener();//绑定各种侦听往来数据
        VcardManager.getInstance().bindListener();

    }

    public static CommonConfig getCommonConfig() {
        return CommonConfig.getInstance();
    }

    public static Config getConfig() {
        return Config.getInstance();
    }

}
