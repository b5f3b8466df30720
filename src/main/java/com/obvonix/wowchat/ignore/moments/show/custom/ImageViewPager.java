/*
 * A ViewPager subclass that adds nothing: both constructors only pass through, so it behaves
 * exactly like ViewPager.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 相册全屏预览的翻页控件。
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
