/*
 * Loads one page of up to ten messages for a chat session from the message_record table as a
 * background task. The caller sets sessionId, and optionally timeLong, before the task runs.
 * onExecute queries the rows newest first, maps each row to a MessageEntity, attaches the sender's
 * contact info to messages not written by the current user, and returns the list oldest first.
 * Paging backwards means passing the send time of the oldest loaded message as timeLong.
 */
package com.obvonix.wowchat.message.dataprovider.persistence;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.data.entity.MessageEntity;

import java.util.ArrayList;

import org.rallera.base.util.LogUtil;

public class MessageListPersistence extends MessageDbPersistence {
    private String sessionId = null;
    /**
     * Zero selects the latest page; any other value is a send_time cutoff.
     */
    private long timeLong = 0;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public MessageListPersistence(Context context) {
        super(context);
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    @Override
    protected Object onExecute() throws Exception {
        // A missing session id fails the task with an exception instead of returning an empty
        // list.
        if (TextUtils.isEmpty(this.sessionId)) {
            throw new Exception("session id is null");
        }

        LogUtil.d("start search message ");
        Cursor cursor = null;
        ArrayList<MessageEntity> messageEntityList = new ArrayList<MessageEntity>();

        // timeLong == 0 loads the newest page, otherwise the page older than timeLong
        if (timeLong == 0) {
            cursor = sqlDB.rawQuery("select * from message_record where session_id =? "
                    + " order by send_time desc limit 0,10;", new String[] { this.sessionId });
        } else {
            // The strict less-than leaves out the message whose send time was passed as the
            // cutoff, so it is not loaded twice.
            cursor = sqlDB.rawQuery("select * from message_record where session_id =? "
                    + " and send_time < " + timeLong
                    + " order by send_time desc limit 10;", new String[] { this.sessionId });
        }

        if (cursor != null) {
            try {
            if (cursor.moveToFirst()) {
                for (;;) {
                    MessageEntity messageEntity = new MessageEntity();
                    // The record_id column holds the sender's id and becomes the message's creator
                    // id.
                    String senderId = cursor.getString(cursor.getColumnIndex("record_id"));

                    messageEntity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    messageEntity.setMessageContent(cursor.getString(cursor.getColumnIndex("content")));
                    messageEntity.setMessageType(cursor.getString(cursor.getColumnIndex("message_type")));
                    messageEntity.setMessageCreatorId(senderId);
                    messageEntity.setMessageId(cursor.getString(cursor.getColumnIndex("message_id")));
                    messageEntity.setMessageFileStatue(cursor.getString(cursor.getColumnIndex("file_status")));
                    messageEntity.setMessageFileName(cursor.getString(cursor.getColumnIndex("file_path")));
                    messageEntity.setMessageSessionId(cursor.getString(cursor.getColumnIndex("session_id")));
                    messageEntity.setMessageStatue(cursor.getString(cursor.getColumnIndex("message_status")));
                    messageEntity.setMessageReadStatue(cursor.getString(cursor.getColumnIndex("read_status")));
                    messageEntity.setMessageSendTime(cursor.getLong(cursor.getColumnIndex("send_time")));

                    // Messages by the logged-in user keep no creator info; for every other sender
                    // the contact is looked up by the sender id.
                    if (!messageEntity.getMessageCreatorId().equals(
                            AppCommonUtil.UserInformation.getUserInfo().getFreeppId())) {
                        FreePpContactInfo freePpContactInfo = MessageModule.getInstance()
                                .getMessageModuleNeed()
                                .getFreeppContactInfoByFreeppId(senderId);
                        messageEntity.setCreatorInfo(freePpContactInfo);
                    }
                    // rows come newest first; insert at the head to keep chronological order
                    messageEntityList.add(0, messageEntity);
                    // Both queries return at most ten rows, so the loop ends when the cursor runs
                    // out of rows.
                    if (!cursor.moveToNext() || messageEntityList.size() > 10) {
                        cursor.close();
                        break;
                    }
                }
            }
            } finally {
                cursor.close();
            }
        }

        LogUtil.d("end search message ");
        // Returns an empty list when the session has no matching rows.
        return messageEntityList;
    }
}
