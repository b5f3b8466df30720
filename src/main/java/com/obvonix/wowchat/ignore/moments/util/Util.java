package com.obvonix.wowchat.ignore.moments.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 朋友圈的文件拷贝工具：发送前把附件拷到朋友圈目录。
 */
public class Util {

    /** 拷贝文件，目标目录不存在时先创建 */
    public static void fileCopy(File src, File dst) throws IOException {
        streamToFile(new FileInputStream(src), dst);
    }

    /** 把输入流写入文件并关闭输入流，目标目录不存在时先创建 */
    public static void streamToFile(InputStream in, File dst) throws IOException {
        try {
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
