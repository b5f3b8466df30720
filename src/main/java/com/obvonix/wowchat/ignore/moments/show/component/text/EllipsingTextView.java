package com.obvonix.wowchat.ignore.moments.show.component.text;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈正文：排版后文字超出最大行数时通知监听者（是否被截断），列表据此显示“全文”。
 */
public class EllipsingTextView extends TextView {

    public interface EllipsizeListener {
        void ellipsizeStateChanged(boolean ellipsized);
    }

    private final List<EllipsizeListener> ellipsizeListeners = new ArrayList<EllipsizeListener>();
    private int maxLines = Integer.MAX_VALUE;
    private boolean ellipsized = false;

    public EllipsingTextView(Context context) {
        super(context);
    }

    public EllipsingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEllipsizeListener(EllipsizeListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        ellipsizeListeners.add(listener);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        this.maxLines = maxlines;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        int lines = layout.getLineCount();
        boolean now = lines > maxLines || (lines > 0 && layout.getEllipsisCount(lines - 1) > 0);
        if (now != ellipsized) {
            ellipsized = now;
            for (EllipsizeListener l : ellipsizeListeners) {
                l.ellipsizeStateChanged(now);
            }
        }
    }
}
