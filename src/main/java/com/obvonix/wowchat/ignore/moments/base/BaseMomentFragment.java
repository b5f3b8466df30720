/*
 * Fragment base whose event hook does nothing until a subclass overrides it.
 */
package com.obvonix.wowchat.ignore.moments.base;

import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * 朋友圈相册预览页的Fragment基类；子类在dispatcherEvent里处理图片视图发来的事件。
 */
public class BaseMomentFragment extends Fragment {

    public void dispatcherEvent(Message msg) {
    }
}
