/*
 * Creates a directory, along with any missing parent directories, unless something already exists
 * at that path, whether a file or a directory.
 */
package com.obvonix.wowchat.ignore.moments.util;

import java.io.File;

/**
 * 朋友圈的目录工具。
 */
public class FileUtil {

    /** 目录不存在时创建（含上级目录） */
    public static void createDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
