/*
 * Holds the topic strings passed to UiEventCenter's subscribe and post methods.
 */
package com.obvonix.wowchat.ignore.moments.event;

/**
 * 统一管理消息TOPIC
 *
 */
public class UiEventTopic {

    /**
     * Non-empty, so posting to it reaches only its own subscribers rather than broadcasting.
     */
    public static final String PUBLIC_TOPIC = "__PUBLIC_TOPIC_IN_EVENT_CENTER__";

    
    /**
     * 朋友圈业务订阅该消息主题
     */
    public static final String MOMENTS_MANAGER_TOPIC = "MOMENTS_MANAGER_TOPIC";
    
    /**
     * 用户关系业务订阅该消息主题
     */
    public static final String VACARD_MANAGER_TOPIC = "VCARD_MANAGER_TOPIC";
    
    /**
     * 系统通知消息主题
     */
    public static final String SYSTEM_NOTIFICATION_TOPIC = "SYSTEM_NOTIFICATION_TOPIC";
}
