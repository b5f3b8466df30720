package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * WeChat share content.
 */
public class WeiXinShareContent extends BaseShareContent {
}
