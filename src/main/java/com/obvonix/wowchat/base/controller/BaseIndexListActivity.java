/*
 * Adds a letter side index to the list screen. Touching a letter looks up its list position in
 * alphaIndexer, scrolls the list there and shows the letter in an overlay. The overlay hides
 * itself shortly after the last change. Subclasses fill alphaIndexer, and letters without an entry
 * are ignored.
 */
package com.obvonix.wowchat.base.controller;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.view.MyLetterListView;

import java.util.Hashtable;
import java.util.Map;

public abstract class BaseIndexListActivity extends BaseListActivity {
    // 快速选择控件
    protected MyLetterListView letterListView;
    // 快速选择字母显示
    protected TextView myLetterOverLay;
    protected Handler handler;

    // 首字母索引
    protected Map<String, Integer> alphaIndexer;
    protected OverlayThread overlayThread;

    @Override
    protected void initComponent() {
        // Looked up before super.initComponent, so both views are already set while the parent
        // class initializes.
        letterListView = (MyLetterListView) this.findViewById(R.id.imsdk_myLetter);
        myLetterOverLay = (TextView) this.findViewById(R.id.imsdk_myLayoutOverLay);
        super.initComponent();

        handler = new Handler();
        // Hashtable accepts no null keys or values. Letters absent from the map are skipped by the
        // touch listener.
        alphaIndexer = new Hashtable<String, Integer>();

        overlayThread = new OverlayThread();
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (null != alphaIndexer && null != alphaIndexer.get(s)) {
                    int position = alphaIndexer.get(s);
                    listView.setSelectionFromTop(position, 0);

                    myLetterOverLay.setText(s);
                    myLetterOverLay.setVisibility(View.VISIBLE);
                    // Removing the pending hide restarts the 600 ms timer. The overlay stays
                    // visible while the finger keeps moving and disappears 600 ms after the last
                    // letter change.
                    handler.removeCallbacks(overlayThread);
                    // 延迟后执行，让overlay为不可见
                    handler.postDelayed(overlayThread, 600);
                }
            }
        });
    }

    /**
     * A Runnable, not a thread: posted to handler, it runs on the looper of the thread that
     * created handler in initComponent.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            myLetterOverLay.setVisibility(View.GONE);
        }
    }
}
