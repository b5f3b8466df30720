/*
 * Uses a directory as a read-only cache and finds a key by checking that each of its valueCount
 * files exists. open checks maxSize and valueCount and creates the directory if needed. get builds
 * a Snapshot of plain files whose streams are opened only when asked for.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 相册图片的磁盘缓存（读取部分）：每个键的第i个值存放在缓存目录下的“键.i”文件里，
 * get在所有值文件都存在时返回快照，否则返回null。
 */
public final class GalleryDiskLruCache {

    private final File directory;
    private final int valueCount;

    private GalleryDiskLruCache(File directory, int valueCount) {
        this.directory = directory;
        this.valueCount = valueCount;
    }

    public static GalleryDiskLruCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        // A zero or negative maxSize or valueCount throws before the directory is touched.
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        // A directory that already exists is reused as it is; if mkdirs fails, IOException is
        // thrown.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new GalleryDiskLruCache(directory, valueCount);
    }

    public synchronized Snapshot get(String key) throws IOException {
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = new File(directory, key + "." + i);
            // Stops at the first missing or non-regular file: with valueCount 2, a key with only
            // key.0 present gives null.
            if (!files[i].isFile()) {
                return null;
            }
        }
        return new Snapshot(files);
    }

    /** 一个键在某一时刻的全部值 */
    public static final class Snapshot {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        public InputStream getInputStream(int index) throws FileNotFoundException {
            // Each call opens a new stream that the caller must close; if the file was deleted
            // after get, this throws FileNotFoundException.
            return new FileInputStream(files[index]);
        }
    }
}
