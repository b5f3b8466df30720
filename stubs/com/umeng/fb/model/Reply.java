package com.umeng.fb.model;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * feedback. One reply of a feedback conversation.
 */
public class Reply {
    public String content;
    public boolean sent = false;

    public Reply(String content) {
        this.content = content;
    }
}
