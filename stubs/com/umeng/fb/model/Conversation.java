package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the UMeng SDK (outside code that is not served by a registry): 
 * feedback. The user's replies are kept (in memory and in SharedPreferences "umeng_feedback")
 * and sync reports the unsent ones as sent.
 */
public class Conversation {
    public interface SyncListener {
        void onSendUserReply(List<Reply> replies);

        void onReceiveDevReply(List<DevReply> replies);
    }

    private final Context context;
    private final List<Reply> replies = new ArrayList<Reply>();

    public Conversation(Context context) {
        this.context = context;
    }

    public void addUserReply(String content) {
        replies.add(new Reply(content));
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>();
        SharedPreferences sp = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
        for (Reply reply : replies) {
            if (!reply.sent) {
                int count = sp.getInt("count", 0);
                sp.edit().putString("reply_" + count, reply.content).putInt("count", count + 1).commit();
                reply.sent = true;
                sent.add(reply);
            }
        }
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(new ArrayList<DevReply>());
        }
    }
}
