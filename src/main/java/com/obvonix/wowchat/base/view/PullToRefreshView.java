/*
 * Lets the user drag the children down while the list is scrolled to the top, or up while it is at
 * the bottom, and calls the header or footer listener if the drag passes a threshold on release.
 * onInterceptTouchEvent watches moves and takes over the gesture once it passes the touch slop in
 * an allowed direction. onTouchEvent then moves all children by half the finger distance and
 * decides on release. Once a refresh starts, the children stay shifted and touches go through to
 * them until one of the complete methods resets the state.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * 包住列表的容器: 列表在顶部时下拉 (或在底部时上拉) 超过一定距离后松手, 通知刷新 (或加载更多)
 */
public class PullToRefreshView extends LinearLayout {
    /**
     * The threshold applies to the shifted distance, which is half the finger's travel.
     */
    private static final int PULL_DISTANCE_DP = 60;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private OnHeaderRefreshListener headerRefreshListener;
    private OnFooterRefreshListener footerRefreshListener;
    private boolean enablePullDown = true;
    private boolean enablePullUp = true;
    /**
     * Set from the start of a refresh until a complete method is called; while it is set, no new
     * pull can begin.
     */
    private boolean refreshing = false;
    /**
     * Finger y at ACTION_DOWN; it is recorded during interception and used by both handlers.
     */
    private float downY;
    /**
     * 0 means no pull is in progress, and onTouchEvent then defers to LinearLayout.
     */
    private int pullMode = 0; // 1 下拉, -1 上拉
    /**
     * The platform's minimum movement before a move counts as a drag, so taps and small jitters
     * still reach the list.
     */
    private int touchSlop;

    public PullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.footerRefreshListener = listener;
    }

    public void setEnablePullDown(boolean enable) {
        this.enablePullDown = enable;
    }

    public void setEnablePullUp(boolean enable) {
        this.enablePullUp = enable;
    }

    /**
     * Both complete methods do the same work: clear the flag and move the children back to rest.
     */
    public void onHeaderRefreshComplete() {
        refreshing = false;
        setTranslation(0);
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
        setTranslation(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Each new gesture starts with no pull mode, so a leftover mode never carries
                // over.
                pullMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // A pull-down starts only when it is enabled, a listener is set, and the content
                // is at its top. Returning true takes the rest of the gesture away from the child.
                if (dy > touchSlop && enablePullDown && headerRefreshListener != null && isContentAtTop()) {
                    pullMode = 1;
                    return true;
                }
                // The same rule applies to pulling up at the bottom of the content.
                if (dy < -touchSlop && enablePullUp && footerRefreshListener != null && isContentAtBottom()) {
                    pullMode = -1;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pullMode == 0) {
            return super.onTouchEvent(event);
        }
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Children move half as far as the finger, and the clamp keeps a pull-down from
                // going above rest or a pull-up from going below it.
                setTranslation(pullMode == 1 ? Math.max(0, dy) / 2 : Math.min(0, dy) / 2);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // At density 2 the threshold is 120 px of shift, so the finger must travel 240 px.
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                int mode = pullMode;
                // The mode is cleared before the callbacks run, so the next gesture starts fresh.
                pullMode = 0;
                if (mode == 1 && dy / 2 >= distance) {
                    refreshing = true;
                    // The children stay shifted while the refresh runs; onHeaderRefreshComplete
                    // moves them back.
                    headerRefreshListener.onHeaderRefresh(this);
                } else if (mode == -1 && -dy / 2 >= distance) {
                    refreshing = true;
                    footerRefreshListener.onFooterRefresh(this);
                } else {
                    // A pull that falls short snaps straight back, with no animation.
                    setTranslation(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void setTranslation(float y) {
        // Every child is shifted, not only the list, so the whole content moves together.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(y);
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            // The first list child is preferred; otherwise the first child of any kind is used,
            // and having no child at all counts as both top and bottom.
            if (getChildAt(i) instanceof AbsListView) {
                return getChildAt(i);
            }
        }
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean isContentAtTop() {
        View content = getContentView();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            // A list with no child views counts as at the top; otherwise the first item must be
            // visible, with its top not above the list's top padding.
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return content == null || content.getScrollY() == 0;
    }

    private boolean isContentAtBottom() {
        View content = getContentView();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            int count = list.getCount();
            // An empty adapter counts as at the bottom; otherwise the last item must be visible
            // and end at or above the list's inner bottom edge.
            return count == 0 || (list.getLastVisiblePosition() == count - 1
                    && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
        }
        // For views that are not lists, canScrollVertically(1) being false means there is nothing
        // further below.
        return content == null || !content.canScrollVertically(1);
    }
}
