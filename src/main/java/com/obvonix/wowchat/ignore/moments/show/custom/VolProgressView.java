/*
 * Draws a circular progress ring. onMeasure fits the radius and ring width to the smaller side of
 * the view. onDraw paints fixed grey and white background rings, then a green arc that starts at
 * the top and runs clockwise, with a sweep of m_curPosition out of m_maxPosition. Callers set the
 * maximum and then advance the current position; resetView clears both.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quarovex.freeppsdk.util.Print;

public class VolProgressView extends View {

    private static final String TAG = VolProgressView.class.getSimpleName();
    private long m_curPosition;
    private int m_maxPosition;

    private int m_centerX;
    private int m_centerY;
    private float m_progressRadius;
    private float m_progressOutlineWidth;

    /**
     * ARGB colors: green for the progress arc, light grey for the background rings.
     */
    private int m_showColor = 0xff4CD964;
    private int m_normalColor = 0xffe8e8e8;

    /**
     * A single Paint is shared by both draw steps, so each step sets stroke width, color and style
     * before it draws.
     */
    private Paint m_paint = new Paint();
    private boolean m_isresetView;

    public VolProgressView(Context context) {
        super(context);
    }

    public VolProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircleDefault(canvas);
        drawCirclePassed(canvas);
    }

    /**
     * 
     * @Description 默认的圆环样式
     * @param canvas
     */
    private void drawCircleDefault(Canvas canvas) {
        m_paint.setAntiAlias(true);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setColor(m_normalColor);
        // The outer grey ring is drawn with a stroke of three outline widths, centred three
        // outlines beyond the radius. The thin white and thin grey rings inside it follow, and the
        // progress arc lies on the thin grey one.
        m_paint.setStrokeWidth(m_progressOutlineWidth * 3);
        canvas.drawCircle(m_centerX, m_centerY, m_progressRadius + m_progressOutlineWidth * 3,
                m_paint);

        m_paint.setColor(Color.WHITE);
        m_paint.setStrokeWidth(m_progressOutlineWidth);
        canvas.drawCircle(m_centerX, m_centerY, m_progressRadius + m_progressOutlineWidth * 2,
                m_paint);

        m_paint.setColor(m_normalColor);
        m_paint.setStrokeWidth(m_progressOutlineWidth);
        canvas.drawCircle(m_centerX, m_centerY, m_progressRadius + m_progressOutlineWidth,
                m_paint);
    }

    /**
     * 
     * @Description 画变化圆环
     * @param canvas
     */
    private void drawCirclePassed(Canvas canvas) {
        m_paint.setStrokeWidth(m_progressOutlineWidth);
        m_paint.setColor(m_showColor);
        RectF oval = new RectF(
                m_centerX - m_progressRadius - m_progressOutlineWidth,
                m_centerY - m_progressRadius - m_progressOutlineWidth,
                m_centerX + m_progressRadius + m_progressOutlineWidth,
                m_centerY + m_progressRadius + m_progressOutlineWidth);
        m_paint.setStyle(Paint.Style.STROKE);

        if (m_maxPosition != 0) {
            // The sweep starts at -90 degrees, the top. For example, cur 30 and max 120 give
            // 360*30/120 = 90 degrees, a quarter circle. With max 0 nothing is drawn, which also
            // avoids dividing by zero.
            canvas.drawArc(oval, -90, 360.0f * m_curPosition / m_maxPosition, false, m_paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Print.i(TAG, "onMeasure");
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Example: a 200x100 view gives radius 50, outline 50/20 = 2.5, inner radius 50 - 12.5 =
        // 37.5 and centre (100, 50). The outer ring then reaches 37.5 + 7.5 + 3.75 = 48.75, which
        // stays inside the half-height.
        m_progressRadius = height / 2f < width / 2f ? height / 2f : width / 2f;
        m_progressOutlineWidth = m_progressRadius / 20;
        m_progressRadius = m_progressRadius - m_progressOutlineWidth * 5;
        m_centerX = (int) (width / 2.0f);
        m_centerY = (int) (height / 2.0f);
        // Any remeasure, such as after a layout change, clears the progress back to zero.
        resetView();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 
     * @Description 用于重置picture播放状态
     */
    public void resetView() {
        m_curPosition = 0;
        m_maxPosition = 0;
        m_isresetView = true;
        invalidate();
    }

    public int getMaxPositon() {
        return m_maxPosition;
    }

    public void setMaxPostion(int maxPostion) {
        // Does not invalidate, so the new maximum shows only on the next draw, such as the one
        // setCurPosition triggers.
        this.m_maxPosition = maxPostion;
    }

    public long getCurPosition() {
        return m_curPosition;
    }

    public void setCurPosition(long curPosition) {
        this.m_curPosition = curPosition;
        invalidate();
    }
}
