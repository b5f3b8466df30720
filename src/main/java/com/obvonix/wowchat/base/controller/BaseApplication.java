/*
 * Keeps the application context for subclasses and gives them helpers to configure the shared
 * image loader, set the log tag and end their own process. context is assigned in onCreate, so
 * initImageLoader has to be called after super.onCreate().
 */
package com.obvonix.wowchat.base.controller;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import org.rallera.base.util.LogUtil;

/**
 * 应用基类: 保存 context, 初始化图片加载器和日志
 */
public class BaseApplication extends Application {
    protected Context context = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /** 图片加载器: 磁盘缓存在 cacheDir, 内存缓存 memCacheSize 字节 */
    protected void initImageLoader(String cacheDir, int memCacheSize) {
        // The disk cache lives in an "images" subfolder; the result of mkdirs is ignored, and a
        // folder that already exists is fine.
        File dir = new File(cacheDir, "images");
        dir.mkdirs();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheSize(memCacheSize)
                .diskCache(new UnlimitedDiskCache(dir))
                .build();
        // The loader is a process-wide singleton, so on a second call the first configuration
        // stays and the new size or folder has no effect.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(configuration);
        }
    }

    protected void initLog(String tag) {
        LogUtil.setTag(tag);
    }

    protected void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
