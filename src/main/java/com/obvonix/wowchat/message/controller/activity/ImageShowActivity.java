/*
 * Full-screen viewer for one chat image. initData takes the MessageEntity from IntentObjectPool
 * and finishes the activity if it is absent. For the user's own messages it shows the local file
 * name. For any other sender it shows the path that MessageBiz.messageImagePath returns. A
 * receiver registered in initComponent and unregistered in onDestroy waits for this message's
 * download result. On success it marks the entity bothDownload and shows the path again; otherwise
 * it shows a toast. showImage falls back to a default drawable whenever the path is null or
 * doesn't decode.
 */
package com.obvonix.wowchat.message.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.biz.MessageBiz;
import com.obvonix.wowchat.message.data.entity.MessageEntity;

import org.rallera.android.common.intent.IntentObjectPool;

/**
 * 查看大图: shows the image of the MessageEntity passed as "message_info". A received image shows
 * its thumbnail while the original downloads, then the original.
 */
public class ImageShowActivity extends BaseActivity {

	private ImageView showImage = null;
	private ProgressBar loadingProgress = null;
	private MessageEntity messageEntity = null;

	/**
	 * Broadcasts can arrive before initData sets messageEntity or after it finishes early, which
	 * is why the entity is checked for null first.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignores broadcasts that carry no result, and results for other messages, matched by
			// message id.
			if (messageEntity == null || !intent.hasExtra(MessageBiz.DOWNLOAD_RESULT)
					|| !messageEntity.getMessageId().equals(intent.getStringExtra(MessageBiz.MESSAGE_ID))) {
				return;
			}
			// The spinner is hidden on both success and failure, so a failed download doesn't
			// leave it spinning.
			loadingProgress.setVisibility(View.GONE);
			// A result of 0 means success. Any other value, including the -1 default, takes the
			// failure toast.
			if (intent.getIntExtra(MessageBiz.DOWNLOAD_RESULT, -1) == 0) {
				// MessageFileBiz sets the new status on the entity it tracked, which may be another copy.
				messageEntity.setMessageFileStatue("bothDownload");
				// The path is asked for again after the status change, so it can now resolve to
				// the original instead of the thumbnail.
				showImage(MessageModule.getInstance().getMessageBiz().messageImagePath(messageEntity, false));
			} else {
				showToast(R.string.tipsFileDownloadFault);
			}
		}
	};

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_show);
	}

	@Override
	protected void initComponent() {
		showImage = (ImageView) findViewById(R.id.showImage);
		loadingProgress = (ProgressBar) findViewById(R.id.imageLoadingProgress);
		// This registration must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(downloadReceiver, new IntentFilter(MessageBiz.MUDC_FILE_MESSAGE_DOWNLOAD_RESULT));
	}

	@Override
	protected void initData() {
		if (navigationLine != null) {
			navigationLine.setActionButtonVisibility(View.GONE);
		}
		messageEntity = (MessageEntity) IntentObjectPool.getObjectExtra(getIntent(), "message_info", null);
		if (messageEntity == null) {
			showToast(R.string.system_error);
			finish();
			return;
		}
		// The sender's own images are shown straight from their stored file name, without going
		// through messageImagePath.
		if (AppCommonUtil.UserInformation.isCurrentUserFreePpId(messageEntity.getMessageCreatorId())) {
			loadingProgress.setVisibility(View.GONE);
			showImage(messageEntity.getMessageFileName());
		} else {
			boolean hasOriginal = "bothDownload".equals(messageEntity.getMessageFileStatue());
			// The spinner is shown only while the original has not been downloaded yet.
			loadingProgress.setVisibility(hasOriginal ? View.GONE : View.VISIBLE);
			// Without the original this returns the thumbnail and starts the original download.
			showImage(MessageModule.getInstance().getMessageBiz().messageImagePath(messageEntity, false));
		}
	}

	private void showImage(String path) {
		// The whole file is decoded with no sampling. A null path, a missing file and an
		// undecodable file all end in the default image.
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			showImage.setImageResource(R.drawable.message_image_default);
		} else {
			showImage.setImageBitmap(bitmap);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}
}
