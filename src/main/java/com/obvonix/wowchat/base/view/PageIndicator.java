package com.obvonix.wowchat.base.view;

import android.support.v4.view.ViewPager;

/**
 * Indicator bound to a ViewPager. It is itself the page change listener and forwards events to the
 * listener given in setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * 设置viewpager
     *
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * 设置viewpager当前的页卡
     *
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set a page change listener which will receive forwarded events.</p>
     *
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
