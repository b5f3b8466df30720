/*
 * Fragment version of the letter side index. Touching a letter scrolls the list to the position
 * stored for it in alphaIndexer and shows the letter in an overlay until 600 ms after the last
 * change. Subclasses fill the map, and letters without an entry are ignored.
 */
package com.obvonix.wowchat.base.controller;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.view.MyLetterListView;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseIndexListFragment extends BaseListFragment {
    // 快速选择控件
    protected MyLetterListView letterListView;
    // 快速选择字母显示
    protected TextView myLetterOverLay;
    protected Handler handler;

    // 首字母索引
    protected Map<String, Integer> alphaIndexer;
    protected OverlayThread overlayThread;

    @Override
    protected void initComponent(View mainView) {
        // These lookups go through getViewById, so they run inside the inflated main view. They
        // are made before super.initComponent.
        letterListView = (MyLetterListView) this.getViewById(R.id.imsdk_myLetter);
        myLetterOverLay = (TextView) this.getViewById(R.id.imsdk_myLayoutOverLay);
        super.initComponent(mainView);

        handler = new Handler();
        // HashMap accepts a null key and null values; a letter mapped to null is skipped like a
        // missing one.
        alphaIndexer = new HashMap<String, Integer>();

        overlayThread = new OverlayThread();
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // alphaIndexer is read without a null check here, so it must stay non-null after
                // initComponent.
                if (null != alphaIndexer.get(s)) {
                    int position = alphaIndexer.get(s);
                    listView.setSelectionFromTop(position, 0);

                    myLetterOverLay.setText(s);
                    myLetterOverLay.setVisibility(View.VISIBLE);
                    // Removing the pending hide restarts the 600 ms countdown, so rapid letter
                    // changes keep the overlay visible.
                    handler.removeCallbacks(overlayThread);
                    // 延迟后执行，让overlay为不可见
                    handler.postDelayed(overlayThread, 600);
                }
            }
        });
    }

    /**
     * Runs on the looper of the thread that created handler, and only hides the overlay.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            myLetterOverLay.setVisibility(View.GONE);
        }
    }
}
