/*
 * Static image helpers for the moments feature. They check that a path holds a decodable image,
 * decode a file either whole or downsampled by a power of two toward a target size, and wrap a
 * rounded-corner copy of a bitmap in a Drawable. Each decode method returns null for an empty path
 * instead of touching the file system.
 */
package com.obvonix.wowchat.ignore.moments.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.obvonix.wowchat.base.util.AppCommonUtil;

import java.io.File;

/**
 * 朋友圈的图片工具：判断文件是否为图片、按路径解码、按目标尺寸解码缩略图、切圆角头像。
 */
public class ImageUtil {

    /** 文件存在且能读出图片尺寸时为true */
    public static boolean isBitmap(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only the image header is read, so no pixels are allocated. When the file can't be
        // decoded, outWidth and outHeight are set to -1, so the check below returns false.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts.outWidth > 0 && opts.outHeight > 0;
    }

    public static Bitmap decodePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /** 按宽高缩小采样解码；宽或高为0时按原图解码 */
    public static Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // If the file is missing or can't be decoded, the bounds stay at -1. The loop then never
        // runs, and the final decode returns null.
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        if (width > 0 && height > 0) {
            // The sample doubles only while halving again still leaves both sides at or above the
            // target. For a 4000x3000 image and a 500x500 target, it stops at 4 (1000x750),
            // because 8 would give a height of 375.
            while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        // The bounds pass must be turned off, or the second decodeFile would again return no
        // bitmap.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /** 把图片切成圆角，圆角半径为短边的八分之一 */
    public static Drawable cutImgToRoundCorner(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), AppCommonUtil.BitmapUtil.roundCornerImage(bitmap));
    }
}
