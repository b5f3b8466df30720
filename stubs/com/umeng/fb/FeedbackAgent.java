package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * feedback. Hands out the one default conversation.
 */
public class FeedbackAgent {
    private static Conversation defaultConversation = null;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        synchronized (FeedbackAgent.class) {
            if (defaultConversation == null) {
                defaultConversation = new Conversation();
            }
            return defaultConversation;
        }
    }
}
