/*
 * Creates an empty, full-width view 60 dp tall (120 px at density 2); its AbsListView layout
 * params let it be added to a list.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.widget.AbsListView;

/**
 * 列表底部的空白
 */
public class FooterView extends android.view.View {
    public FooterView(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                (int) (60 * context.getResources().getDisplayMetrics().density)));
    }
}
