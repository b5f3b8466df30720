/*
 * Copies src to dst by handing a FileInputStream over src to FileUtil.streamToFile. A missing src
 * makes the stream constructor throw FileNotFoundException before anything is written.
 */
package com.obvonix.wowchat.ignore.moments.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.rallera.base.util.FileUtil;

/**
 * 朋友圈的文件拷贝工具：发送前把附件拷到朋友圈目录。
 */
public class Util {

    /** 拷贝文件，目标目录不存在时先创建 */
    public static void fileCopy(File src, File dst) throws IOException {
        FileUtil.streamToFile(new FileInputStream(src), dst, 8192);
    }
}
