/*
 * Holds one loaded drawable with the request fields it came from. It starts expired;
 * ImageAsyncLoader clears the flag on each fresh load and sets it again on invalidation.
 */
package com.obvonix.wowchat.ignore.moments.util;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class ImageResult {
    public int type;
    public String requester;
    public String key;
    public Drawable resource;
    WeakReference<View> view;

    protected boolean isExpired = true;
    public boolean isSquare = true;

    public View getView() {
        return null == view ? null : view.get();
    }

}
