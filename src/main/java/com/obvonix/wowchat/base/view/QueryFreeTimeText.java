/*
 * A TextView that gives itself equal padding on all four sides and centres its text, whichever
 * constructor builds it.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 显示剩余免费通话时长的文字 (通话记录列表的表头)
 */
public class QueryFreeTimeText extends TextView {
    public QueryFreeTimeText(Context context) {
        super(context);
        init(context);
    }

    public QueryFreeTimeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 10dp is scaled by the display density and truncated: at density 1.5 this is 15 pixels on
        // each side.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
    }
}
