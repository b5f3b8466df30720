/*
 * Renders a file message bubble: sent files on the right show name, size and upload state, and
 * received files on the left show name, size and a download state driven by the message's file
 * status string ("downloading", "dotDownload", "downloadFault", "didDownload"). initComponent
 * subscribes to two progress broadcasts, and onBroadcastReceive keeps only those whose messageId
 * matches the bound message. It then routes the percentage to setUploadProgress or
 * setDownloadProgress depending on isSender. Tapping a sent or downloaded file opens it through
 * the system, while tapping a not-downloaded or failed one marks it "downloading" and asks the
 * message business object to fetch it. At 100 percent the bubble switches to its finished look,
 * one second later for downloads.
 */
package com.obvonix.wowchat.message.view.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.util.FileUtil;
import com.obvonix.wowchat.message.MessageModule;

import java.io.File;

import org.rallera.base.util.LogUtil;
import org.rallera.base.util.ToastUtil;

public class ChatFileMessageView extends ChatBaseMessageView {
	protected ImageView	 leftDownloadStop	 	   = null;
	protected ImageView	 rightUploadStop		   = null;
	protected TextView	 leftFileSize		       = null;
	protected TextView	 rightFileSize			   = null;
	protected TextView	 leftFileStatue		 	   = null;
	protected TextView	 rightFileStatue 		   = null;
	protected TextView	 leftFileName				   = null;
	protected TextView	 rightFileName 		    	   = null;
	protected ProgressBar   rightFileUploadProgress	 = null;
	protected ProgressBar   leftFileDownloadProgress = null;

	public ChatFileMessageView(Context context) {
		super(context);
	}

	@Override
	protected void onCreateView() {
		setContentLayout(R.layout.list_item_message_file);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		// Subscribes to both progress actions; onBroadcastReceive matches these exact strings, so
		// they must stay in step.
		registerReceiver("mudcMessageFileUploadProgress","mudcMessageFileDownloadProgress");
	}

	@Override
	protected void initSendMessage() {
		rightFileSize   		 = (TextView)findViewById(R.id.rightFileSize);
		rightFileStatue 	     = (TextView)findViewById(R.id.rightFileStatue);
		rightFileName 			 = (TextView)findViewById(R.id.rightFileName);
		rightUploadStop 		 = (ImageView)findViewById(R.id.rightStopUploadFile);
		rightFileUploadProgress = (ProgressBar)findViewById(R.id.rightFileUploadProgress);
		// The stored file name is used as a path: the bubble shows its last segment and a size
		// computed from the local file.
		File file 				 = new File(messageEntity.getMessageFileName());
		rightFileName.setText(file.getName());
		rightFileSize.setText(AppCommonUtil.MatchRule.fileSize(file));
		// Three send states: "sending" shows only the progress bar, "field" shows the failure
		// text, and any other status shows the success text. The status is expected to be non-null
		// here, since equals is called on it.
		if(messageEntity.getMessageStatue().equals("sending")){
			rightFileUploadProgress.setVisibility(View.VISIBLE);
			rightUploadStop.setVisibility(View.GONE);
			rightFileStatue.setVisibility(View.GONE);
		}else if(messageEntity.getMessageStatue().equals("field")){
			rightFileUploadProgress.setVisibility(View.GONE);
			rightUploadStop.setVisibility(View.GONE);
			rightFileStatue.setVisibility(View.VISIBLE);
			rightFileStatue.setText(getContext().getString(R.string.uiSessionSendFileField));
		}else{
			rightFileUploadProgress.setVisibility(View.GONE);
			rightUploadStop.setVisibility(View.GONE);
			rightFileStatue.setVisibility(View.VISIBLE);
			rightFileStatue.setText(getContext().getString(R.string.uiSessionSendFileSuccess));
		}
		// The right bubble opens the file whatever the send state; inClickAction is set for the
		// duration of the call so a nested click during it is skipped.
		rightContentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!inClickAction){
					inClickAction = true;
					openFile();
					inClickAction = false;
				}
			}
		});
	}

	@Override
	protected void initReceiveMessage() {
		leftDownloadStop	 	  = (ImageView) findViewById(R.id.leftStopDownloadFile);
		leftFileSize 			  = (TextView)findViewById(R.id.leftFileSize);
		leftFileStatue		 	  = (TextView)findViewById(R.id.leftFileStatue);
		leftFileName  			  = (TextView)findViewById(R.id.leftFileName);
		leftFileDownloadProgress  = (ProgressBar)findViewById(R.id.leftFileDownloadProgress);
		File file 				  = new File(messageEntity.getMessageFileName());
		leftFileName.setText(file.getName());
        leftFileSize.setText(AppCommonUtil.MatchRule.fileSize(file));
        leftFileSize.setVisibility(View.VISIBLE);
        // Clears any listener from an earlier state, because only the "dotDownload",
        // "downloadFault" and "didDownload" branches attach a new one.
        leftContentLayout.setOnClickListener(null);
        // Comparing the constant against the status lets a null file status fall through to the
        // final else branch.
        if("downloading".equals(messageEntity.getMessageFileStatue())){
        	leftFileDownloadProgress.setVisibility(View.VISIBLE);
            leftDownloadStop.setVisibility(View.GONE);
            leftFileStatue.setVisibility(View.GONE);
    		// INVISIBLE rather than GONE keeps the size text's space in the layout while it is
    		// hidden.
    		leftFileSize.setVisibility(View.INVISIBLE);
        }else if("dotDownload".equals(messageEntity.getMessageFileStatue())){
        	leftFileDownloadProgress.setVisibility(View.GONE);
            leftDownloadStop.setVisibility(View.GONE);
            leftFileStatue.setVisibility(View.VISIBLE);
            leftFileStatue.setText(R.string.uiMessageFileNotDownload);
    		leftFileSize.setVisibility(View.INVISIBLE);
            // A tap starts the download: the status is set to "downloading" before the call, and
            // if the call throws, the status becomes "downloadFault" and a toast is shown. The
            // visible state is not redrawn here; later progress broadcasts update it.
            leftContentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!inClickAction){
						inClickAction = true;
						try {
							messageEntity.setMessageFileStatue("downloading");
							MessageModule.getInstance().getMessageBiz().downloadFileAttachment(messageEntity);
						} catch (Exception e) {
							LogUtil.e("download file error ",e);
							ToastUtil.showToast(getContext(), getContext().getString(R.string.tipsFileDownloadFault), 0);
							messageEntity.setMessageFileStatue("downloadFault");
						}
						inClickAction = false;
					}
				}
			});
        }else if("downloadFault".equals(messageEntity.getMessageFileStatue())){
        	// Unlike the not-downloaded case, the size text stays visible on failure.
        	leftFileDownloadProgress.setVisibility(View.GONE);
            leftDownloadStop.setVisibility(View.GONE);
            leftFileStatue.setVisibility(View.VISIBLE);
            leftFileStatue.setText(R.string.uiMessageFileFault);
            // Retry works the same way as the first download, but without logging the exception.
            leftContentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!inClickAction){
						inClickAction = true;
						try {
							messageEntity.setMessageFileStatue("downloading");
							MessageModule.getInstance().getMessageBiz().downloadFileAttachment(messageEntity);
						} catch (Exception e) {
							ToastUtil.showToast(getContext(), getContext().getString(R.string.tipsFileDownloadFault), 0);
							messageEntity.setMessageFileStatue("downloadFault");
						}
						inClickAction = false;
					}
				}
			});
        }else if("didDownload".equals(messageEntity.getMessageFileStatue())){
        	leftFileDownloadProgress.setVisibility(View.GONE);
            leftDownloadStop.setVisibility(View.GONE);
            leftFileStatue.setVisibility(View.VISIBLE);
            leftFileStatue.setText(getContext().getString(R.string.uiMessageFileFinish));
            // A downloaded file opens on tap, just as a sent file does.
            leftContentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!inClickAction){
						inClickAction = true;
						openFile();
						inClickAction = false;
					}
				}
			});
        }else{
            // Unknown status: only the status text is changed, and the progress and stop views
            // keep whatever visibility they already had.
            leftFileStatue.setVisibility(View.VISIBLE);
            leftFileStatue.setText("-------文件状态错误------");
        }
	}
	
	protected void openFile(){
		FileUtil.openFileBySystem(messageEntity.getMessageFileName(), context);
	}
	
	/**
	 * The side is chosen by isSender, not by which broadcast arrived: own messages move the upload
	 * bar and received ones move the download bar.
	 */
	private void updateMessageFileProgress(int progress){
		if(isSender){
			setUploadProgress(progress);
		}else{
			setDownloadProgress(progress);
		}
	}
	
	@Override
	protected void onBroadcastReceive(Intent intent) {
		super.onBroadcastReceive(intent);
		String action = intent.getAction();
		// Both actions are handled the same way. For example, a broadcast with messageId "m1" and
		// progress 40 updates only the view bound to "m1". The messageId extra must be present,
		// and a missing progress counts as 0.
		if("mudcMessageFileUploadProgress".equals(action)||
			   "mudcMessageFileDownloadProgress".equals(action)){
			String messageId = intent.getStringExtra("messageId");
			if(messageId.equals(messageEntity.getMessageId())){
				int progress = intent.getIntExtra("progress",0);
				updateMessageFileProgress(progress);
			}
		}
	}

	@Override
	public void updateMessageStatue(String statue) {
		super.updateMessageStatue(statue);
		// Only "field" needs file-specific handling; the views are looked up again instead of
		// relying on fields assigned in initSendMessage.
		if(statue.equals("field")){
            rightFileUploadProgress = (ProgressBar)findViewById(R.id.rightFileUploadProgress);
            rightFileUploadProgress.setVisibility(View.GONE);
            rightFileStatue = (TextView)findViewById(R.id.rightFileStatue);
            rightFileStatue.setVisibility(View.VISIBLE);
            rightFileStatue.setText(R.string.uiSessionSendFileField);
		}
	}

	/**
	 * Only exactly 100 finishes the upload: it hides the base sendingProgress and this bar and
	 * shows the success text. For example, 99 just moves the bar, and 100 switches the bubble to
	 * success.
	 */
	protected void setUploadProgress(final int progress){
        rightFileUploadProgress = (ProgressBar)findViewById(R.id.rightFileUploadProgress);
        rightFileUploadProgress.setProgress(progress);
        if(progress==100){
	        sendingProgress.setVisibility(View.GONE);
			rightFileUploadProgress.setVisibility(View.GONE);
            rightFileStatue = (TextView)findViewById(R.id.rightFileStatue);
			rightFileStatue.setVisibility(View.VISIBLE);
			rightFileStatue.setText(R.string.uiSessionSendFileSuccess);
        }
	}
	
	/**
	 * Every update shows the bar, hides the status and detaches the click listener, so the bubble
	 * can't be tapped mid-transfer.
	 */
	protected void setDownloadProgress(int progress){
		leftFileDownloadProgress = (ProgressBar)findViewById(R.id.leftFileDownloadProgress);
        leftFileStatue		     = (TextView)findViewById(R.id.leftFileStatue);
		leftFileDownloadProgress.setVisibility(View.VISIBLE);
		leftFileStatue.setVisibility(View.GONE);
        leftFileDownloadProgress.setProgress(progress);
        leftContentLayout.setOnClickListener(null);
        if(progress==100){
    		// new Handler() binds to the current thread's Looper. After 1000 ms the runnable
    		// re-reads the size from the now-present file, shows the finished text, resets
    		// inClickAction and attaches the same open-file listener as the "didDownload" state.
    		new Handler().postDelayed(new Runnable(){
 	           public void run() {
 	        	  leftFileSize				   = (TextView)findViewById(R.id.leftFileSize);
                  File file 				   = new File(messageEntity.getMessageFileName());
          		  leftFileSize.setVisibility(View.VISIBLE);
          		  leftFileSize.setText(AppCommonUtil.MatchRule.fileSize(file));
 	        	   	leftFileDownloadProgress.setVisibility(View.GONE);
 	   				leftFileStatue.setVisibility(View.VISIBLE);
 	            	leftFileStatue.setText(R.string.uiMessageFileFinish);
 	          	inClickAction = false;
                leftContentLayout.setOnClickListener(new OnClickListener() {
 				@Override
 				public void onClick(View v) {
 					if(!inClickAction){
 						inClickAction = true;
 						openFile();
 						inClickAction = false;
 					}
 				}
                 });
 	           }
 	        }, 1000);
		}
	}
}
