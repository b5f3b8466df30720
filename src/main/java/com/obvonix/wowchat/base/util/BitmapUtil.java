/*
 * Prepares chat images by shrinking them with power-of-two sampling before sending, masking them
 * with a bubble nine-patch, and keeping decoded bitmaps in one process-wide memory cache.
 * compressImage and getBitmapCache both go through decode and differ only in the size limit.
 * getBitmapCache and the public get and put methods share the same cache, keyed by string.
 */
package com.obvonix.wowchat.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 聊天图片: 发送前压缩, 按气泡形状裁剪, 以及内存缓存
 */
public class BitmapUtil {
    private static final int MAX_SIZE = 1280;
    private static final int CACHE_IMAGE_SIZE = 400;

    /**
     * Capacity is counted in bytes, not entries: sizeOf returns row bytes times height, so a
     * 400x300 ARGB_8888 bitmap costs 480,000 of the 8 MiB. Least recently used entries are evicted
     * once the limit is passed.
     */
    private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    /** 压缩为边长不超过 1280 的 JPEG (同目录 compress_ 前缀); 失败时返回原文件 */
    public static File compressImage(File file) {
        try {
            Bitmap bitmap = decode(file.getAbsolutePath(), MAX_SIZE);
            if (bitmap == null) {
                return file;
            }
            // The output goes next to the source with a prefixed name, and an existing file of
            // that name is overwritten.
            File out = new File(file.getParentFile(), "compress_" + file.getName());
            FileOutputStream fos = new FileOutputStream(out);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
            // If compress reports failure, the caller still gets the original file, just as for a
            // failed decode or any exception.
            return ok ? out : file;
        } catch (Exception e) {
            return file;
        }
    }

    /** 以气泡 (.9 图) 为遮罩裁剪图片 */
    public static Bitmap cutImage(NinePatchDrawable drawable, Bitmap bitmap) {
        if (bitmap == null || drawable == null) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, so the areas outside the bubble can stay transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The nine-patch is stretched to exactly the bitmap's size, so the bubble outline and the
        // picture line up pixel for pixel.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_IN keeps the picture's pixels only where the bubble was drawn, and leaves the areas
        // where the bubble's alpha is zero transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    public static Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }

    /** 按路径读取 (缩小后) 图片并缓存 */
    public static Bitmap getBitmapCache(String path) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            bitmap = decode(path, CACHE_IMAGE_SIZE);
            // putBitmap ignores a null decode result, so a missing or unreadable file is decoded
            // again on every call.
            putBitmap(path, bitmap);
        }
        return bitmap;
    }

    private static Bitmap decode(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles until both sides fit. A 4000x3000 image with a 1280 limit tries 1 and
        // 2, then stops at 4, decoding about 1000x750. If the bounds pass fails, both dimensions
        // are -1, the sample stays 1, and the second decode returns null.
        while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
