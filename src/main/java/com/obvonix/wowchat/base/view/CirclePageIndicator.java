/*
 * Draws one dot per ViewPager page and fills the dot of the current page. setViewPager registers
 * this view as the pager's page change listener. From then on it tracks the selected page for
 * redrawing and forwards every page event to an optional second listener. Both the measured width
 * and the dot positions come from the page count and the radius, so a change in the page count
 * needs notifyDataSetChanged to remeasure.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager 的圆点页码指示器
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private ViewPager mViewPager;
    /**
     * Second listener that receives the pager events this view takes over.
     */
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled dot, updated by setCurrentItem and onPageSelected.
     */
    private int mCurrentPage;
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp, which is 8 px at density 2.
        mRadius = 4 * context.getResources().getDisplayMetrics().density;
        mPaintPage.setColor(Color.parseColor("#cccccc"));
        mPaintFill.setColor(Color.parseColor("#3399ff"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
        // Each dot gets a slot four radii wide, so 3 pages at radius 8 need 96 px plus padding.
        // With no pager or adapter the count is 0 and only the padding remains.
        int width = (int) (count * mRadius * 4 + getPaddingLeft() + getPaddingRight());
        // The height fits one dot diameter plus padding, with one extra pixel.
        int height = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        float spacing = mRadius * 4;
        // Centres the row of slots and puts the first dot half a slot in. With width 200, 3 dots
        // and spacing 32, start is 52 + 16 = 68, giving centres at 68, 100 and 132.
        float start = (getWidth() - count * spacing) / 2f + spacing / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * spacing, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing.
        if (mViewPager == view) {
            return;
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        // This takes the pager's page change listener slot, so code that also needs these events
        // should register through this indicator's setOnPageChangeListener.
        mViewPager.setOnPageChangeListener(this);
        // Relayout is needed because the page count sets the measured width.
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Binds first, because setCurrentItem throws when no pager is bound.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // Marks the dot at once instead of waiting for onPageSelected.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Same as setOnPageChangeListener.
     */
    public void setmListener(ViewPager.OnPageChangeListener listener) {
        setOnPageChangeListener(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stores the page before forwarding, so the dot follows the pager even when no listener is
        // set.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
