/*
 * ListView with a pull-down header and a load-more footer, both plain TextViews added in the
 * constructor. The header is hidden by a negative top padding equal to its measured height;
 * onTouchEvent reveals it in step with the drag and calls onRefresh on release past that height.
 * The footer calls onRefreshBottom on a click or when scrolling stops with the last row visible.
 * The refreshing and loadingBottom flags block overlapping loads until the caller reports back
 * through onRefreshComplete or onRefreshBottomComplete.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 朋友圈列表：顶部下拉松开后刷新（OnRefreshListener），滚到底部或点击底部时加载更多（OnRefreshBottomListener）。
 * onRefreshBottomComplete的参数：0加载失败，1还有更多，2没有更多。
 */
public class PullRefrashListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnRefreshBottomListener {
        void onRefreshBottom();
    }

    private OnRefreshListener refreshListener;
    private OnRefreshBottomListener refreshBottomListener;

    private final TextView header;
    private final TextView footer;
    private final int headerHeight;

    private boolean headerEnabled = true;
    private boolean footerShown = true;
    private boolean refreshing = false;
    private boolean loadingBottom = false;
    private boolean hasMoreData = true;
    private float downY = -1;

    public PullRefrashListView(Context context) {
        this(context, null);
    }

    public PullRefrashListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉刷新");
        // Measured without constraints before it is attached, so headerHeight is the natural text
        // height and stays fixed from here on; at top padding -headerHeight the header is fully
        // hidden.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight();
        setHeaderTop(-headerHeight);
        // false makes the header and footer unselectable rows, but they still count in getCount,
        // which the scroll check in onScrollStateChanged relies on.
        addHeaderView(header, null, false);

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, pad, 0, pad);
        footer.setText("加载更多");
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadBottom();
            }
        });
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setonRefreshBottomListener(OnRefreshBottomListener listener) {
        refreshBottomListener = listener;
    }

    /**
     * Must be called after each onRefresh, because touches skip the pull logic while refreshing is
     * true.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
        setHeaderTop(-headerHeight);
    }

    public void onRefreshBottomComplete(int state) {
        loadingBottom = false;
        // After a failure hasMoreData keeps its value, so a tap on the footer retries through
        // startLoadBottom.
        if (state == 0) {
            footer.setText("加载失败，点击重试");
        } else if (state == 1) {
            hasMoreData = true;
            footer.setText("加载更多");
        } else {
            hasMoreData = false;
            footer.setText("没有更多了");
        }
    }

    public void setHasMoreData(boolean hasMore) {
        hasMoreData = hasMore;
        // While a load is running the footer keeps its loading text, and onRefreshBottomComplete
        // sets the text afterwards.
        if (!loadingBottom) {
            footer.setText(hasMore ? "加载更多" : "没有更多了");
        }
    }

    public void hideListHeader() {
        headerEnabled = false;
        // headerEnabled stays false afterwards, so the pull logic is off for good and nothing adds
        // the header back.
        removeHeaderView(header);
    }

    public void hideListFooter() {
        if (footerShown) {
            footerShown = false;
            removeFooterView(footer);
        }
    }

    private void setHeaderTop(int top) {
        header.setPadding(0, top, 0, 0);
    }

    private void startLoadBottom() {
        // Any one of these blocks a load: the footer is removed, a bottom load or refresh is
        // running, there is no more data, or no listener is set.
        if (!footerShown || loadingBottom || refreshing || !hasMoreData || refreshBottomListener == null) {
            return;
        }
        loadingBottom = true;
        footer.setText("正在加载…");
        refreshBottomListener.onRefreshBottom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerEnabled && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts tracking only when the list is at its first row; otherwise -1 means
                    // no pull is in progress.
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that begins mid-list starts tracking once the first row comes into
                    // view, measured from that point.
                    if (downY < 0 && getFirstVisiblePosition() == 0) {
                        downY = ev.getY();
                    }
                    if (downY >= 0) {
                        // Half the finger travel: a 200px drag with a 60px header gives dy 100,
                        // top padding min(40, 60) = 40, and the release text because dy reaches
                        // 60.
                        int dy = (int) ((ev.getY() - downY) / 2);
                        if (dy > 0) {
                            setHeaderTop(Math.min(dy - headerHeight, headerHeight));
                            header.setText(dy >= headerHeight ? "松开刷新" : "下拉刷新");
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Uses the same halved distance as the move step, so the release text and the
                    // refresh decision agree; a shorter pull or a missing listener snaps the
                    // header back out of view.
                    if (downY >= 0 && (ev.getY() - downY) / 2 >= headerHeight && refreshListener != null) {
                        refreshing = true;
                        header.setText("正在刷新…");
                        setHeaderTop(0);
                        refreshListener.onRefresh();
                    } else {
                        setHeaderTop(-headerHeight);
                    }
                    downY = -1;
                    break;
                default:
                    break;
            }
        }
        // Always passes the event on, so normal scrolling and clicks keep working during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires when scrolling stops with the last row visible; while the footer is attached, that
        // row is the footer itself.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadBottom();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
