/*
 * Describes one image to load. The type picks how ImageAsyncLoader decodes it, key is a file path
 * or a Freepp ID depending on the type, and the size and square fields shape the decode.
 */
package com.obvonix.wowchat.ignore.moments.util;

import android.view.View;

import java.util.Locale;

public class ImageRequest {

    public String key;
    public View view;
    public String requester;
    public int type;
    public int m_picId;
    public boolean isSquare = true;
    public boolean isReload = false;

    public int imageWidth = 0;
    public int imageHeight = 0;

    public static final int TYPE_REQ_SERVICEAVATAR_BY_IMGPATH = 504;

    public static final int TYPE_REQ_STICKER_THUMBNAIL = 506;

    public static final int TYPE_REQ_MMSTHUMBNAIL_BY_IMGPATH = 508;

    public static final int TYPE_REQ_IMAGE_BY_PATH = 509;

    public static final int TYPE_REQ_IMAGE_BY_PATH_FOR_GALLERY = 510;

    public static final int TYPE_REQ_IMAGE_BY_PATH_FOR_GALLERY_BOTTOM = 511;

    public static final int TYPE_REQ_IMAGE_BY_FREEPPID = 512;

    public static final int TYPE_THUMBNAIL_BY_ORIGINAL_PATH = 513;



    /**
     * Cache and dedup key built from type, key and isSquare only: type 509, key "/a.jpg" and
     * square give "509/a.jpgtrue". Requests that differ only in size, view or isReload share one
     * entry.
     */
    protected String getUniqueKey() {
        return type + key + isSquare;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "type=%d, requester=%s, key=%s", type, requester, key);
    }

}
