/*
 * Collects free-text feedback and sends it through the Umeng feedback agent's default conversation
 * when the action button of the inherited navigationLine is pressed. A counter under the field
 * tracks the typed length. Both listeners set in initWidgetEvent use the views found in
 * initComponent, so that method relies on initComponent having run first. A successful send
 * callback shows a toast chosen by network state and then closes the screen.
 */
package com.obvonix.wowchat.assemble.controller.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;

import java.util.List;

import org.rallera.base.util.SystemUtil;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity{	

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.layout_feedback);
		
	}

	/** 意见 **/
	private EditText suggestionEditText;
	/**
	 * Shows the current length against 200, e.g. "5/200" after typing "hello".
	 */
	private TextView suggestionLen;
	

	@Override
	protected void initComponent() {
		suggestionEditText = (EditText) findViewById(R.id.suggestionEditText);
		suggestionLen = (TextView) findViewById(R.id.suggestionLen);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initWidgetEvent() {
		this.navigationLine.setActionButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = suggestionEditText.getText().toString();
				// Empty text stops here with a toast, so no blank reply is added to the
				// conversation.
				if(TextUtils.isEmpty(content)){
					Toast.makeText(context, getString(R.string.setting_suggestion_empty), Toast.LENGTH_SHORT).show();
					return;
				}
				FeedbackAgent agent = new FeedbackAgent(context);
				Conversation conversation = agent.getDefaultConversation();
				// The reply is first added locally; sync then sends it and reports back through
				// the listener.
				conversation.addUserReply(content);
				conversation.sync(new Conversation.SyncListener() {
					@Override
					public void onSendUserReply(List<Reply> list) {
						String msg;
						// The toast wording depends on whether the device is online when the
						// callback runs; the activity finishes in both cases.
						if (SystemUtil.isOnline(context)) {
							msg= getResources().getString(R.string.suggestion_tip1);
						}else{
							msg= getResources().getString(R.string.suggestion_tip2);
						}
						showToast(msg);
						finish();
					}					
					@Override
					public void onReceiveDevReply(List<DevReply> list) {
						
					}
				});
			}
		});
		suggestionEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = suggestionEditText.getText().toString();
				int len = content.length();
				// Reads the whole field instead of using count, so pastes and deletions still give
				// the full total.
				suggestionLen.setText(len+"/200");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	
}
