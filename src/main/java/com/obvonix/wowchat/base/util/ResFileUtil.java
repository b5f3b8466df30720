/*
 * Builds android.resource URIs that address one of this app's raw resources by name.
 */
package com.obvonix.wowchat.base.util;

import android.content.Context;
import android.net.Uri;

/**
 * 资源文件工具
 */
public class ResFileUtil {

    public ResFileUtil() {
    }

    /**
     * 获取raw路径
     *
     * @param context
     * @param fileName
     *
     * @return
     */
    public static Uri getRawResUri(Context context,String fileName){
        return Uri.parse(spellUriPath(context,"raw", fileName));
    }

    private static String spellUriPath(Context context,String type,String resName) {
        String packageName = context.getPackageName();
        String path = "android.resource://" + packageName
                + "/" + type + "/" + resName;
        return path;
    }
}
