package com.obvonix.wowchat.ignore.moments.base;

import android.app.Activity;

/**
 * 朋友圈简单页面（录音、相册、名片）的基类；页面只用到Activity本身的功能。
 */
public class BaseMomentActivity extends Activity {
}
