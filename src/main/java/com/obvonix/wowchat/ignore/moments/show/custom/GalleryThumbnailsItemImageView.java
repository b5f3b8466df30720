/*
 * ImageView that reports its measured size to one listener after every measure pass.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 相册缩略图：测量后把自身宽高告诉监听者，以便按这个尺寸解码图片。
 */
public class GalleryThumbnailsItemImageView extends ImageView {

    public interface OnMeasureListenerible {
        void onMeasureSize(int width, int height);
    }

    private OnMeasureListenerible onMeasureListener;

    public GalleryThumbnailsItemImageView(Context context) {
        super(context);
    }

    public GalleryThumbnailsItemImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMeasureListener(OnMeasureListenerible listener) {
        onMeasureListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (onMeasureListener != null) {
            // Runs on every measure pass, which can happen several times per layout, so the
            // listener may get the same size more than once and must tolerate repeats.
            onMeasureListener.onMeasureSize(getMeasuredWidth(), getMeasuredHeight());
        }
    }
}
