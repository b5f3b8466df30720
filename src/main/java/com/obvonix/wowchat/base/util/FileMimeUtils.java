/*
 * Maps a file extension to the platform's MIME type, lowercasing it first so "JPG" and "jpg"
 * match; a null extension gives null.
 */
package com.obvonix.wowchat.base.util;

import android.webkit.MimeTypeMap;

/**
 * 由扩展名猜 MIME 类型
 */
public class FileMimeUtils {
    public static String guessMimeTypeFromExtension(String extension) {
        if (extension == null) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }
}
