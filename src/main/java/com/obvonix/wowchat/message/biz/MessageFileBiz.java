/*
 * Starts attachment downloads through FreeppSDK and turns the SDK's progress and result calls into
 * broadcasts sent by ActionTipsManager. Each download request first records its entity in the map
 * for its kind, and image requests also queue the size asked for, before downloadMessageAttachment
 * is called. downloadAttachmentResult later uses the message id to find that record, updates the
 * file status in memory and through the data provider, broadcasts the outcome and drops the
 * record. messageImagePath picks the local name for an image and starts any download it still
 * needs.
 */
package com.obvonix.wowchat.message.biz;

import android.content.Intent;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.data.entity.MessageEntity;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

/**
 * Pending downloads are kept in four maps keyed by message id. downloadAttachmentResult finds the
 * entity by checking thumbnail, original, voice and then file. The first map that holds the id
 * wins, and the entry is removed once handled. An image result skips the map of the size it does
 * not answer.
 */
public class MessageFileBiz {

	/**
	 * Thumbnail requests, filled for size 1.
	 */
	private HashMap<String, MessageEntity> imageMessageDownloadMap = new HashMap<String, MessageEntity>();
	/**
	 * Original requests, filled for size 0 and also by the fallback in messageDownloadImage.
	 */
	private HashMap<String, MessageEntity> orgImageMessageDownloadMap = new HashMap<String, MessageEntity>();
	private HashMap<String, MessageEntity> voiceMessageDownloadMap = new HashMap<String, MessageEntity>();
	private HashMap<String, MessageEntity> fileMessageDownloadMap = new HashMap<String, MessageEntity>();
	// The image sizes asked for under each message id, oldest first. The SDK answers requests one
	// at a time in the order they were sent and names only the message, so the oldest size still
	// listed is the one a result answers.
	private HashMap<String, LinkedList<Integer>> imageSizeRequestMap = new HashMap<String, LinkedList<Integer>>();
	
	protected MessageFileBiz(){
		
	}

	protected void  messageDownloadVoice(MessageEntity messageEntity){
	
		if(!messageEntity.getMessageType().equals("sound")){
			LogUtil.e("error downloading type", new Exception(" not sound"));
			return;
		}
		voiceMessageDownloadMap.put(messageEntity.getMessageId(), messageEntity);
		// Voice and plain files are always asked for with size 0 under their stored name, with no
		// suffix added.
		FreeppSDK.getInstance().downloadMessageAttachment(messageEntity.getMessageId(), 0, messageEntity.getMessageFileName());
	}
	
	protected void  messageDownloadImage(MessageEntity messageEntity,int imageSize){
		if(!messageEntity.getMessageType().equals("image")){
			LogUtil.e("error downloading type", new Exception(" not IMAGE "));
			return;
		}
		// The name (not its folders) is lowercased, so ".PNG" and ".JPG" are matched too.
		String fileName = lowerCaseName(messageEntity.getMessageFileName());
		
		// Example: "/sd/Pic/A.JPG" with size 1 becomes "/sd/Pic/a.jpg", then
		// "/sd/Pic/a_thumb.jpg", and the entity goes into the thumbnail map.
		if(imageSize == 1){
			fileName = fileName.replace(".png", "_thumb.png");
			fileName = fileName.replace(".jpg", "_thumb.jpg");
			fileName = fileName.replace(".jpeg", "_thumb.jpeg");
			imageMessageDownloadMap.put(messageEntity.getMessageId(), messageEntity);
		}else if(imageSize==0){
			fileName = fileName.replace(".png", "_orig.png");
			fileName = fileName.replace(".jpg", "_orig.jpg");
			fileName = fileName.replace(".jpeg", "_orig.jpeg");
			orgImageMessageDownloadMap.put(messageEntity.getMessageId(), messageEntity);
		}
		// Reached when no suffix was added, which happens for a size other than 0 or 1, or a name
		// without .png, .jpg or .jpeg.
		if(!fileName.contains("_thumb") && !fileName.contains("_orig")){
		
			// "bothDownload" is the status set once an original has been fetched, so here the
			// "_orig" name is chosen.
			if(messageEntity.getMessageFileStatue().equals("bothDownload")){
				fileName = fileName.replace(".png", "_orig.png");
				fileName = fileName.replace(".jpg", "_orig.jpg");
				fileName = fileName.replace(".jpeg", "_orig.jpeg");
			}else{
				fileName = fileName.replace(".png", "_thumb.png");
				fileName = fileName.replace(".jpg", "_thumb.jpg");
				fileName = fileName.replace(".jpeg", "_thumb.jpeg");
			}
			orgImageMessageDownloadMap.put(messageEntity.getMessageId(), messageEntity);
		}
		// Example: asking for size 1 and then size 0 leaves [1, 0] here; the first result polls 1
		// and the second polls 0.
		if (!imageSizeRequestMap.containsKey(messageEntity.getMessageId())) {
			imageSizeRequestMap.put(messageEntity.getMessageId(), new LinkedList<Integer>());
		}
		imageSizeRequestMap.get(messageEntity.getMessageId()).add(imageSize);
		// The SDK receives the size together with the lowercased, suffixed local name.
		FreeppSDK.getInstance().downloadMessageAttachment(messageEntity.getMessageId(), imageSize, fileName);
	}
	
	// 下载文件
	protected void messageDownloadFile(MessageEntity messageEntity){
		if(!messageEntity.getMessageType().equals("file")){
			LogUtil.e("error downloading type", new Exception(" not File "));
			return;
		}
		fileMessageDownloadMap.put(messageEntity.getMessageId(), messageEntity);
		FreeppSDK.getInstance().downloadMessageAttachment(messageEntity.getMessageId(), 0, messageEntity.getMessageFileName());
	}

	/**
	 * messageId 用于区部是哪条消息在下载
	 */
	protected void downloadingProgress(String messageId,int progress){
		// Only broadcasts the id and progress; no map or stored status is changed, and the same
		// holds for upload progress below.
		Intent it = new Intent(MessageBiz.MUDC_MESSAGE_FILE_DOWNLOAD_PROGRESS);
		it.putExtra(MessageBiz.MESSAGE_ID, messageId);
		it.putExtra(MessageBiz.PROGRESS, progress);
		ActionTipsManager.getInstance().sendBroadCast(it);
	}

	
	protected void uploadMessageAttachmentProgress(String messageId, int progress){
		Intent it = new Intent(MessageBiz.MUDC_MESSAGE_FILE_UPLOAD_PROGRESS);
		it.putExtra(MessageBiz.MESSAGE_ID, messageId);
		it.putExtra(MessageBiz.PROGRESS, progress);
		ActionTipsManager.getInstance().sendBroadCast(it);
	}
	
	/**
	 * For another user's image this may start up to two downloads per call. Example: "A.PNG" with
	 * mustThumb false and status "thumbnailsDownload" returns "a_thumb.png", asks for the original
	 * (size 0), and if that thumbnail file is missing asks for size 1 as well. Each call adds to
	 * the size queue again.
	 */
	protected String messageImagePath(MessageEntity messageEntity,boolean mustThumb){
		
		String fileName = lowerCaseName(messageEntity.getMessageFileName());

		// Only images from other users get a suffix or trigger downloads. For the user's own
		// messages the stored path, its name lowercased, is returned as is.
		if(!messageEntity.getMessageCreatorId().equals(AppCommonUtil.UserInformation.getUserInfo().getFreeppId())){

			int size = 1;
			// With mustThumb the thumbnail name is used whatever the status.
			if(mustThumb){
				fileName = fileName.replace(".png", "_thumb.png");
				fileName = fileName.replace(".jpg", "_thumb.jpg");
				fileName = fileName.replace(".jpeg", "_thumb.jpeg");
				size = 1;
			}else{
				if(messageEntity.getMessageFileStatue().equals("bothDownload")){
					fileName = fileName.replace(".png", "_orig.png");
					fileName = fileName.replace(".jpg", "_orig.jpg");
					fileName = fileName.replace(".jpeg", "_orig.jpeg");
				    size = 0;
				}else{
					fileName = fileName.replace(".png", "_thumb.png");
					fileName = fileName.replace(".jpg", "_thumb.jpg");
					fileName = fileName.replace(".jpeg", "_thumb.jpeg");
					size = 1;
					// Exceptions from starting a download are printed and dropped, so a file name
					// is still returned.
					try {
						messageDownloadImage(messageEntity, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Only the chosen name is checked; when it already exists no download for that size
			// starts here.
			File file = new File(fileName);
			if(!file.exists()){
				try {
					messageDownloadImage(messageEntity, size);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}

	/**
	 * 文件名小写: only the last path element, so the folders keep their case.
	 */
	private static String lowerCaseName(String path) {
		File file = new File(path);
		// When the path has no folder, getParent is null and File(null, name) gives the name
		// alone, so "A.PNG" becomes "a.png".
		return new File(file.getParent(), file.getName().toLowerCase()).getPath();
	}

	private void sendReceiveImageMessageBroadcast(MessageEntity message) {
		// Image and voice broadcasts carry the whole entity through IntentObjectPool rather than
		// plain extras.
		Intent it = new Intent(MessageBiz.MRC_RECEIVE_IMAGE_MESSAGE);
		IntentObjectPool.putObjectExtra(it, MessageBiz.MESSAGE, message);
		ActionTipsManager.getInstance().sendBroadCast(it);
	}

	private void sendReceiveVoiceMessageBroadcast(MessageEntity message) {
		Intent it = new Intent(MessageBiz.MRC_RECEIVE_VOICE_MESSAGE);
		IntentObjectPool.putObjectExtra(it, MessageBiz.MESSAGE, message);
		ActionTipsManager.getInstance().sendBroadCast(it);
	}

	private void sendFileMessageDownloadResultBroadcast(String messageId,
			String statue) {
		// File results carry the status string, while sendOriImageDownloadResult uses the same
		// action with the error code under DOWNLOAD_RESULT instead.
		Intent it = new Intent(MessageBiz.MUDC_FILE_MESSAGE_DOWNLOAD_RESULT);
		it.putExtra(MessageBiz.MESSAGE_ID, messageId);
		it.putExtra(MessageBiz.MESSAGE_STATUE, statue);
		ActionTipsManager.getInstance().sendBroadCast(it);
	}

	private void sendOriImageDownloadResult(String messageId, int errorCode) {
		Intent it = new Intent(MessageBiz.MUDC_FILE_MESSAGE_DOWNLOAD_RESULT);
		it.putExtra(MessageBiz.MESSAGE_ID, messageId);
		it.putExtra(MessageBiz.DOWNLOAD_RESULT, errorCode);
		ActionTipsManager.getInstance().sendBroadCast(it);
	}
	
	/**
	 * 
	 * @param messageId
	 * @param result
	 *            errorcode 0 =success
	 */
	protected void downloadAttachmentResult(String messageId, int result) {
		// For an image, the oldest size still asked for: 0 skips the thumbnail map, 1 the original's.
		LinkedList<Integer> sizes = imageSizeRequestMap.get(messageId);
		// Lists are removed once empty, so a listed one is never empty here; size stays null for
		// voice and file messages, so neither image map is skipped for them.
		Integer size = sizes == null ? null : sizes.poll();
		if (sizes != null && sizes.isEmpty()) {
			// Dropping the empty list lets the next request for this id start a fresh one.
			imageSizeRequestMap.remove(messageId);
		}
		if (result == 0) {
			// Continuing the [1, 0] example, the first result (1) checks the thumbnail map and the
			// second (0) skips it and checks the original map.
			MessageEntity messageEntity = Integer.valueOf(0).equals(size) ? null : imageMessageDownloadMap.get(messageId);
			if (messageEntity != null) {
				// Thumbnail status steps: "dotDownload" or "downloadFault" becomes
				// "thumbnailsDownload", and "thumbnailsDownload" stays as is. Any other
				// value is stored unchanged.
				String statue = messageEntity.getMessageFileStatue();
				if (statue.equals("dotDownload")
						|| statue
								.equals("downloadFault")) {
					statue = "thumbnailsDownload";
					messageEntity
							.setMessageFileStatue("thumbnailsDownload");
				} else if (statue
						.equals("thumbnailsDownload")) {
					statue = "thumbnailsDownload";
					messageEntity
							.setMessageFileStatue("thumbnailsDownload");
				}
				// The status is saved even when it was none of the three values above.
				MessageModule.getInstance().getDataProvider()
						.updateMessageAttachmentStatue(messageId, statue);
				sendReceiveImageMessageBroadcast(messageEntity);
				imageMessageDownloadMap.remove(messageId);
			} else {
				// For originals the in-memory entity takes the stored status too, so a thumbnail
				// answered after it keeps "bothDownload".
				messageEntity = Integer.valueOf(1).equals(size) ? null : orgImageMessageDownloadMap.get(messageId);
				if (messageEntity != null) {
					messageEntity.setMessageFileStatue("bothDownload");
					MessageModule.getInstance().getDataProvider()
							.updateMessageAttachmentStatue(messageId, "bothDownload");
					// On success this broadcasts the code 0.
					sendOriImageDownloadResult(messageId, result);
					orgImageMessageDownloadMap.remove(messageId);
				} else {
					messageEntity = voiceMessageDownloadMap.get(messageId);
					if (messageEntity != null) {
						messageEntity
								.setMessageFileStatue("didDownload");
						MessageModule.getInstance().getDataProvider()
								.updateMessageAttachmentStatue(messageId, "didDownload");
						sendReceiveVoiceMessageBroadcast(messageEntity);
						voiceMessageDownloadMap.remove(messageId);
					} else {
						messageEntity = fileMessageDownloadMap.get(messageId);
						if (messageEntity != null) {
							messageEntity
									.setMessageFileStatue("didDownload");
							MessageModule.getInstance().getDataProvider()
									.updateMessageAttachmentStatue(messageId, "didDownload");
							sendFileMessageDownloadResultBroadcast(messageId,
									messageEntity.getMessageFileStatue());
							fileMessageDownloadMap.remove(messageId);
						}
					}
				}
			}
		} else {

			MessageEntity messageEntity = Integer.valueOf(0).equals(size) ? null : imageMessageDownloadMap.get(messageId);
			if (messageEntity != null) {
				messageEntity
						.setMessageFileStatue("downloadFault");
				// The name is rebuilt the way messageDownloadImage built it for size 1, so the
				// thumbnail file is the one deleted.
				File attachmentFile = new File(lowerCaseName(messageEntity.getMessageFileName())
						.replace(".png", "_thumb.png").replace(".jpg", "_thumb.jpg").replace(".jpeg", "_thumb.jpeg"));
				// The partial thumbnail file is removed at this point.
				attachmentFile.delete();
				MessageModule.getInstance().getDataProvider()
						.updateMessageAttachmentStatue(messageId, "downloadFault");
				sendReceiveImageMessageBroadcast(messageEntity);
				imageMessageDownloadMap.remove(messageId);
			} else {
				// A failed original keeps its status, which is saved again unchanged, and no file
				// is deleted; only the error code is broadcast.
				messageEntity = Integer.valueOf(1).equals(size) ? null : orgImageMessageDownloadMap.get(messageId);
				if (messageEntity != null) {
					MessageModule.getInstance().getDataProvider()
							.updateMessageAttachmentStatue(messageId, messageEntity.getMessageFileStatue());
					sendOriImageDownloadResult(messageId, result);
					orgImageMessageDownloadMap.remove(messageId);
				} else {
					messageEntity = voiceMessageDownloadMap.get(messageId);
					if (messageEntity != null) {
						messageEntity
								.setMessageFileStatue("downloadFault");
						// Voice and plain files were saved under their stored name, so that path
						// is deleted as is.
						File attachmentFile = new File(messageEntity.getMessageFileName());
						attachmentFile.delete();
						MessageModule.getInstance().getDataProvider()
								.updateMessageAttachmentStatue(messageId, "downloadFault");
						sendReceiveVoiceMessageBroadcast(messageEntity);
						voiceMessageDownloadMap.remove(messageId);
					} else {
						messageEntity = fileMessageDownloadMap.get(messageId);
						if (messageEntity != null) {
							messageEntity
									.setMessageFileStatue("downloadFault");
							File attachmentFile = new File(messageEntity.getMessageFileName());
							attachmentFile.delete();
							MessageModule.getInstance().getDataProvider()
									.updateMessageAttachmentStatue(messageId, "downloadFault");
							sendFileMessageDownloadResultBroadcast(messageId,
									messageEntity.getMessageFileStatue());
							fileMessageDownloadMap.remove(messageId);
						}
					}
				}
			}
		}
	}



}
