/*
 * ImageView that feeds every touch to two detectors. A pinch detector scales the view itself
 * between 1x and 4x, and a tap detector reports a confirmed single tap to the registered listener.
 * The scale is kept in a field and multiplied by each pinch step, so zoom builds up across
 * gestures.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 相册全屏预览的图片：双指缩放，单击时以状态666通知监听者（预览页据此显示或隐藏上下栏）。
 */
public class GalleryPhotoView extends ImageView {

    public static final int STATUS_CLICKED = 666;

    public interface ImageCilckediblle {
        void getImageCilcked(int status);
    }

    private ImageCilckediblle imageCilckediblle;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector tapDetector;
    private float scale = 1f;

    public GalleryPhotoView(Context context) {
        this(context, null);
    }

    public GalleryPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the running scale by this step's factor and clamps it to 1..4: at 3.5
                // a factor of 1.2 gives 4.2, clamped to 4, and shrinking below the original size
                // is refused.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (imageCilckediblle != null) {
                    imageCilckediblle.getImageCilcked(STATUS_CLICKED);
                }
                return true;
            }
        });
    }

    /** 设置单击监听（名字沿用调用方的写法） */
    public void getImageCilckediblle(ImageCilckediblle listener) {
        imageCilckediblle = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so pinches and taps are tracked side by side; returning
        // true keeps the view receiving the rest of the gesture.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        return true;
    }
}
