/*
 * A stand-alone LinearLayout for system notices in the chat list: an optional timestamp plus one
 * line of text. Message id "0" shows that someone left the group, using the content as the name,
 * and id "1" describes an invitation that is resolved on a background thread. Any other id leaves
 * the text as it was. bindSeq is raised on every bind, each background result carries the sequence
 * it started with, and the handler drops results whose sequence is stale. This keeps a view
 * rebound to another message from showing an earlier message's text.
 */
package com.obvonix.wowchat.message.view.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.data.entity.MessageEntity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 类    名：ChatSystemMessageView
 *
 */
public class ChatSystemMessageView extends LinearLayout{
    private TextView              timeText;
    private TextView              systemText;//系统消息提醒内容
    private int bindSeq = 0;
    /**
     * Runs on the thread that created the view; the arg1 check discards replies from lookups
     * started before the latest bind.
     */
    private Handler mainHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 != bindSeq) {
                return;
            }
            String content = msg.obj.toString();
            systemText.setText(content);
        };
    };
    public ChatSystemMessageView(Context context) {
        super(context);
        this.timeText   = null;
        this.systemText = null;
        onCreateView();
    }

    protected void onCreateView() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.list_item_message_system, this, true);
        this.timeText   = (TextView)findViewById(R.id.systemTime);
        this.systemText = (TextView)findViewById(R.id.systemMessage);
    }

    public void systemMessage(MessageEntity messageEntity,boolean needShowTime) {
        // Must change before any lookup starts, so that replies from earlier binds stop matching.
        bindSeq++;
        if(needShowTime){
            timeText.setVisibility(View.VISIBLE);
            String ftime = AppCommonUtil.MatchRule.formatTimeString(messageEntity.getMessageSendTime());
            timeText.setText(ftime);
        }else{
            timeText.setVisibility(View.GONE);
        }
        if("0".equals(messageEntity.getMessageId())){
        	//有人退群了
        	String content = messageEntity.getMessageContent()+"已退群";
        	systemText.setText(content);
        }
        if("1".equals(messageEntity.getMessageId())){
        	//有人被邀请加入群
        	getJoinInfo(messageEntity);
        }
    }
    
    /**
     * The content holds comma-separated ids: the first is the inviter and the rest are the
     * invitees. For example, "a,b,c" looks up the inviter "a" and the invitees ["b","c"],
     * producing text such as "Ann邀请了\nBob,Cat加入". The inviter falls back to the raw id when no
     * contact is found, and only invitees returned by the lookup are named.
     */
    private void getJoinInfo(final MessageEntity messageEntity){
    	// Captured now, because bindSeq may change before the thread finishes.
    	final int seq = bindSeq;
    	new Thread(){
    		@Override
    		public void run() {
            	String [] freeppIds = messageEntity.getMessageContent().split(",");
    			FreePpContactInfo invaterContact = MessageModule.getInstance().getMessageModuleNeed().getFreeppContactInfoByFreeppId(freeppIds[0]);
    			String content = (invaterContact == null ? freeppIds[0] : invaterContact.getContactName()) + "邀请了\n";
    			StringBuilder sb = new StringBuilder();
    			// The array is sized one shorter because the inviter's id is removed from the
    			// copied list before it is filled.
    			String [] inver = new String[freeppIds.length-1];
    			LinkedList<String> tempList = new LinkedList<String>();
    			Collections.addAll(tempList, freeppIds);
    			tempList.remove(0);
    			tempList.toArray(inver);
    			List<FreePpContactInfo> freePpContactInfoList = MessageModule.getInstance().getMessageModuleNeed().getFreeppContactInfoByFreeppIds(inver);
    			
    			for (int i=0;freePpContactInfoList != null && i<freePpContactInfoList.size();i++) {
    				FreePpContactInfo freePpContactInfo = freePpContactInfoList.get(i);
    				sb.append(","+freePpContactInfo.getContactName());
				}
    			// Each name was added with a leading comma, so the first character is removed to
    			// leave "Bob,Cat" rather than ",Bob,Cat".
    			if (sb.length() > 0) {
    				sb.deleteCharAt(0);
    			}
    			content = content + sb.toString() + "加入";
    			Message msg = mainHandler.obtainMessage();
    			msg.obj = content;
    			msg.arg1 = seq;
    			mainHandler.sendMessage(msg);
    		}
    	}.start();
    }
}
