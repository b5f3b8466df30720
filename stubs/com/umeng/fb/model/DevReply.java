package com.umeng.fb.model;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * feedback. A reply from the developer (this stand-in receives none).
 */
public class DevReply extends Reply {
    public DevReply(String content) {
        super(content);
    }
}
