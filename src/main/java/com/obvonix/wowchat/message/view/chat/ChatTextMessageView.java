/*
 * Shows a text message in the left or right bubble and offers a long-press popup with copy and
 * delete. Copy places the message content on the system clipboard. Delete removes the message by
 * id through the data provider, then broadcasts "imSdkrefresh_message_ui" limited to this app's
 * package, with a "messageid" extra. The listeners read the messageEntity field when pressed, so
 * they act on whichever message is bound at that moment.
 */
package com.obvonix.wowchat.message.view.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.data.entity.MessageEntity;

import org.rallera.base.util.ToastUtil;

/**
 * 类    名：ChatTextMessageView
 *
 */
public class ChatTextMessageView extends ChatBaseMessageView{
	private TextView rightTextView;
	private TextView leftTextView;
	private ClipboardManager clipBoard;
	public ChatTextMessageView(Context context) {
		super(context);
	}

	@Override
	protected void onCreateView() {
		setContentLayout(R.layout.list_item_message_text);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		
		rightTextView = (TextView)findViewById(R.id.rightMessageContent);
		leftTextView = (TextView)findViewById(R.id.leftMessageContent);
		
			// Both sides get a listener here, once per view; returning true consumes the long
			// press so no ordinary click follows.
			rightContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					rightContentLayout.setFocusable(true);
					showPopupWindow(rightContentLayout, messageEntity, rightTextView);
					return true;
				}
			});
			leftContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					leftContentLayout.setFocusable(true);
					showPopupWindow(leftContentLayout, messageEntity, leftTextView);
					return true;
				}
			});
	}

	@Override
	protected void initSendMessage() {
		setMessageContent((TextView)findViewById(R.id.rightMessageContent));
	}

	@Override
	protected void initReceiveMessage() {
		setMessageContent((TextView)findViewById(R.id.leftMessageContent));
	}

	/**
	 * The text content is set unchanged, with no formatting applied.
	 */
	protected void setMessageContent(TextView text){
		text.setText(messageEntity.getMessageContent());
	}

	/**
	 * A new popup is inflated on each long press. It is focusable and ignores outside touches, so
	 * it stays open until copy or delete dismisses it.
	 */
	private void showPopupWindow(View view, final MessageEntity messageEntity, TextView textView)
	{
		final View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_menu, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());//显示好看的动画，在后面设置setAnimationStyle才会生效
		popupWindow.setAnimationStyle(R.style.popup_window_style);
		popupWindow.setTouchable(true);//设置popupWindow里面的布局是否可点击
		popupWindow.setFocusable(true);//获取焦点，否则无法点击
		popupWindow.setOutsideTouchable(false);//设置popupWindow外边是否可点击

		TextView copyview=(TextView)contentView.findViewById(R.id.messageCopy);
		TextView delview=(TextView)contentView.findViewById(R.id.messageDel);

		copyview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clipboard service is fetched on first copy and kept for later ones.
				if (clipBoard == null) {
					clipBoard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				}
				ClipData clip = ClipData.newPlainText("copy", messageEntity.getMessageContent());
				clipBoard.setPrimaryClip(clip);
				ToastUtil.showToast(getContext(), getContext().getString(R.string.copy_success), 0);
				popupWindow.dismiss();
			}
		});

		delview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes from storage first, then tells listeners in this package which message
				// id to drop from the screen.
				MessageModule.getInstance().getDataProvider().deleteMessageByMessageId(messageEntity.getMessageId());
				Intent intent = new Intent();
				intent.setAction("imSdkrefresh_message_ui");
				intent.putExtra("messageid",messageEntity.getMessageId());
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
				popupWindow.dismiss();
			}
		});
		// Anchored below the message text, shifted 20 pixels left and up.
		popupWindow.showAsDropDown(textView, -20, -20);
	}
}
