/*
 * Runs the moments feed on the device. Public methods either pass requests to the shared HTTP kit
 * or read and write the local DAO, and server replies come back through callBackListener once
 * bindListener has registered the singleton. Sending a moment with attachments is a chain: the
 * prepare request reports each attachment's id and MD5, and the prepare reply swaps the local
 * moment id for the server's and drops attachments the server already holds. The remaining
 * attachments are uploaded by repeated requests, and sendMoment goes out only after the last one.
 * A failing result code at the prepare, upload or send step marks the moment's send status in the
 * DAO. Fetched feeds are parsed into Moment, Attachment and Comment objects, cached through the
 * DAO, and announced to the UI by posts on one UiEventCenter topic.
 */
package com.obvonix.wowchat.ignore.moments;

import android.text.TextUtils;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.ignore.moments.dao.MomentsDao;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.entity.Comment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.event.UiEventCenter;
import com.obvonix.wowchat.ignore.moments.http.HttpCallbackListener;
import com.obvonix.wowchat.ignore.moments.http.HttpCallbackManager;
import com.obvonix.wowchat.ignore.moments.http.NewHttpKit;
import com.obvonix.wowchat.ignore.moments.http.ReqResponse;
import com.obvonix.wowchat.ignore.moments.util.SDCardUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友圈管理者
 */
public class MomentsManager implements HttpCallbackListener{
	private static final String TAG = MomentsManager.class.getSimpleName();

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	private static MomentsManager m_instance = new MomentsManager();// 单例
	/**
	 * Null until first use; always read it through getMomentsDao rather than directly.
	 */
	private MomentsDao m_momentsDao;//朋友圈数据库操作
	/**
	 * Read from Freepp's static field once, when the singleton is built, so later changes to that
	 * field are not seen here.
	 */
	private NewHttpKit m_httpKit = Freepp.http_kit;//内核Http代理，发送网络请求

	private MomentsManager() {
	}

	// 首次使用时创建数据库操作对象
	private MomentsDao getMomentsDao() {
		if (m_momentsDao == null) {
			m_momentsDao = new MomentsDao();
		}
		return m_momentsDao;
	}

	/**
	 * 单例模式，保证全局只有一个对象
	 * 
	 * @return 朋友圈管理者
	 */
	public static MomentsManager getInstance() {
		return m_instance;
	}

	// 预上传朋友圈附件信息
	public void prepareUploadAttach(Moment moment) {
		// The list must be non-null; sendMoment only routes here when it is.
		List<Attachment> attachList = moment.getAttachList();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;
		for (Attachment attach : attachList) {
			jsonObject = new JSONObject();
			// If a put fails, the object is still appended, so the array keeps one entry per
			// attachment in list order.
			try {
				jsonObject.put("attid", attach.getAttachId());
				jsonObject.put("md5", attach.getMd5());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}

		Print.d(TAG, String.format("prepareUploadAttach ---- json array = %s ", jsonArray.toString()));
		// The reply arrives in callBackListener as type 10066 and continues in
		// handlePrepareUploadMomentResponse.
		m_httpKit.prepareUploadMoment(moment, jsonArray.toString());
	}

	// 上传朋友圈附件
	public void uploadAttach(Moment moment, List<Attachment> needUploadattachList) {
		// Each reply (type 10067) drops the first entry of this same list and calls back in here
		// with the rest, until one entry is left.
		m_httpKit.uploadMomentAttachment(moment, needUploadattachList);
	}
	
	//下载朋友圈中的图片或者语音
	public void downloadAttach(Attachment attach,String thumbwidth) {
		// A successful reply (type 10068) that carries the attachment is posted to the UI from
		// callBackListener.
		m_httpKit.downloadMomentAttachment(attach, thumbwidth);
	}
	
	//是否存在发送失败的朋友圈
	public boolean exsitFailMoments(){
		List<Moment> momentList = getMomentsDao().queryFailMoments();
		// A null or empty result from the DAO both count as no failed moments.
		if(momentList!=null&&momentList.size()>0){
			return true;
		}else{
			return false;
		}
	}

	//发表朋友圈
	public void sendMoment(Moment moment) {
		List<Attachment> attachList = moment.getAttachList();
		// Any non-null list, even an empty one, takes the prepare route; for example, an empty
		// list sends the JSON array "[]". Only a null list sends the moment directly.
		if (attachList != null) {
			// 带有附件的直接先预上传
			prepareUploadAttach(moment);
		} else {
			m_httpKit.sendMoment(moment);
		}
	}

	//删除朋友圈
	public void deleteMoment(Moment moment) {
		// The local row goes first, so it is gone even if the server request later fails.
		getMomentsDao().deleteMoment(moment.getMomentId());
		m_httpKit.deleteMoment(moment, moment.getMomentId());
	}

	//发表朋友圈评论
	public void sendComment(Comment comment) {
		m_httpKit.sendMomentComment(comment, comment.getMomentId(), comment.getContent(), comment.getToUserId());
	}

	//删除评论
	public void deleteComment(Comment comment) {
		//先在本地手机数据库删除
		getMomentsDao().deleteComment(comment.getCommentId());
		// Only REPLY comments are deleted on the server; any other type, such as a like, is
		// removed only from the local database.
		if (comment.getCommentType() == Comment.CommentType.REPLY) {
			//再在服务器上删除
			m_httpKit.deleteMomentComment(comment, comment.getCommentId());
		}
	}

	//点赞
	public void setLike(Comment comment,int like) {
		m_httpKit.setMomentLike(comment, comment.getMomentId(),like);
	}

	//从服务器拉取指定朋友圈或者最新的朋友圈。另外如果momentId为空，则拉取最新的朋友圈。
	public void getMoments(String momentId) {
		boolean isHistory = false;
		// Any non-null id counts as a history request. handleGetFriendMomentsResponse later reads
		// an is_history value to choose which event to post.
		if (momentId != null) {
			isHistory = true;
		}
		m_httpKit.getFriendMoments(momentId, isHistory);
	}

	//从服务器拉取指定好友的历史朋友圈。
	public void getUserMoments(String freeppNum,String momentId){
		m_httpKit.getUserMoments(freeppNum, momentId);
	}
	
	//读取本地手机缓存的朋友圈
	public List<Moment> getMoments(long time) {
		return getMomentsDao().queryMoments(time);
	}

	//缓存朋友圈到本地手机
	public void saveMoment(List<Moment> moments) {
		// Insert-or-update, so moments fetched again replace their cached rows instead of
		// duplicating them.
		getMomentsDao().insertOrUpdateMoments(moments);
	}

	//保存新发送的朋友圈
	public void saveMoment(Moment moment) {
		getMomentsDao().insertMoment(moment);
	}

	//添加评论
	public void addComment(Comment comment) {
		getMomentsDao().insertOneOfComment(comment);
	}

	//设置朋友圈是否有评论
	public void setHasComment(Moment moment, int hasComment) {
		getMomentsDao().updateHasComment(moment.getMomentId(), hasComment);
	}

	//更新服务器返回的评论Id到本地数据库
	public void updateCommentId(String newCommentId, String oldCommentId) {
		getMomentsDao().updateCommentId(newCommentId, oldCommentId);
	}

	//更新本地数据库中的朋友圈
	public void updateMoment(Moment moment){
		getMomentsDao().updateMomentTable(moment);
	}
	
	//从本地数据库查询指定好友的朋友圈
	public List<Moment> getSomeoneOfMoments(long time,String userId){
		return getMomentsDao().querySomeoneOfMoments(time, userId);
	}
	
	/**
	 * 网络回调处理者，接收服务器返回的网络请求
	 * 
	 * @param reqResponse
	 */
	@Override
	public void callBackListener(ReqResponse reqResponse) {
		// Unknown types fall to default and are ignored. The send-comment case posts its refresh
		// even when handleCommentResponse returns null, and the like case posts nothing.
		switch (reqResponse.getType()) {
		case 10066:
			handlePrepareUploadMomentResponse(reqResponse);
			break;// 预上传朋友圈
		case 10067:
			handleUploadMomentAttachmentResponse(reqResponse);
			break;// 上传朋友圈附件
		case 10068:
			Attachment attach = handleDownloadMomentAttachmentResponse(reqResponse);
			// A null attachment means a failed result or a missing value, and then no event is
			// posted.
			if(attach!=null){
				UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070007, attach);
			}
			break;// 下载朋友圈附件
		case 10069:
			handleSendMomentResponse(reqResponse);
			break;// 发送朋友圈
		case 10070:
			// Posted without checking the result code.
			UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070003, null);
			break;// 删除朋友圈
		case 10073:
			handleCommentResponse(reqResponse);
			UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070001, null);
			break;// 发送评论
		case 10074:
			handleCommentResponse(reqResponse);
			break;// 点赞
		case 10075:
			handleCommentDeleteResponse(reqResponse);
			break;// 删除评论
		case 10071:
			handleGetFriendMomentsResponse(reqResponse);
			break;// 拉取好友朋友圈
		case 10072:
			handleGetUserMomentsResponse(reqResponse);
			break;// 拉取指定好友朋友圈（历史）
		case 10085:
			handleGetMomentsResponse(reqResponse);
			break;//拉取自己朋友圈
		default:
			break;
		}
	}

	//处理预发送的响应
	private void handlePrepareUploadMomentResponse(ReqResponse reqResponse) {
		// The Moment object comes back from the response's transmission values and is also needed
		// on the failure path, so it is read before the result code is checked.
		Object momentObj = reqResponse.getTransmissionValue().get("moment");
		if (reqResponse.getResultCode() == 0) {
			if (momentObj != null) {
				Moment moment = (Moment) momentObj;
				String responseJsonStr = reqResponse.getJsonValue();
				JSONObject responseJsonObject;
				try {
					responseJsonObject = new JSONObject(responseJsonStr);
					String momentId = responseJsonObject.optString("mtid");//服务器返回的朋友圈Id
					// The DAO is told the old local id before setMomentId overwrites it, because
					// the old id locates the row. For example, local "L1" with server "S9": the
					// row becomes S9, then every attachment and the moment itself take S9.
					getMomentsDao().updateMomentId(momentId, moment.getMomentId());
					for (Attachment attach : moment.getAttachList()) {
						attach.setMomentId(momentId);//本地手机保存的朋友圈Id替换为服务器的朋友圈Id
					}
					moment.setMomentId(momentId);
					
					// A copy, so removeAll below does not shrink the moment's own list; skipped
					// attachments stay in the moment, flagged as not needing upload.
					List<Attachment> attachList = new ArrayList<Attachment>(moment.getAttachList());//需要上传的附件列表
					List<Attachment> existAttachList = new ArrayList<Attachment>();//不需要上传的附件列表
					JSONArray uploadedAttachmentIndex = responseJsonObject.optJSONArray("exists");//排除已经上传过的附件
					if (uploadedAttachmentIndex != null && uploadedAttachmentIndex.length() > 0) {
						//从朋友圈移除已经上传过的附件
						for (int i = 0; i < uploadedAttachmentIndex.length(); i++) {
							// Each entry of exists is matched against attachment ids, and an entry
							// that matches nothing has no effect. For example, ids 1, 2 and 3 with
							// exists [2] leave [1, 3] to upload and flag attachment 2.
							int attachId = uploadedAttachmentIndex.optInt(i);
							for (int j = 0; j < moment.getAttachList().size(); j++) {
								Attachment attach = moment.getAttachList().get(j);
								if (attach.getAttachId() == attachId) {
									existAttachList.add(attach);
									attach.setNeedUpload(false);
								}
							}
						}
						attachList.removeAll(existAttachList);
					}
					
					//继续上传剩余附件
					if (attachList.size() > 0) {
						uploadAttach(moment, attachList);
					} else {//附件不用上传，直接发送朋友圈
						m_httpKit.sendMoment(moment);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Only the JSONObject constructor can throw in this block, so the moment still
					// carries its local id when it is marked here.
					getMomentsDao().updateMomentSendStatus(moment.getMomentId(), -1);//更新朋友圈标记为发送失败
				}
				
			} else {
				// Without the moment there is no id to mark, so nothing is recorded as failed.
				Print.e(TAG, "handlePrepareUploadMomentResponse Transmission moment is missed! ");
			}
		} else {
			Print.e(TAG, "prepare upload fail!");
			if (momentObj != null) {
				Moment moment = (Moment) momentObj;
				getMomentsDao().updateMomentSendStatus(moment.getMomentId(), -1);//更新朋友圈标记为发送失败
			}
		}
	}

	//上传朋友圈附件的回调
	private void handleUploadMomentAttachmentResponse(ReqResponse reqResponse) {
		Object momentObj = reqResponse.getTransmissionValue().get("moment");
		if (reqResponse.getResultCode() == 0) {
			Object attachsObj = reqResponse.getTransmissionValue().get("attachs");
			// On success with either value missing, the chain stops: nothing is sent and nothing
			// is marked.
			if (attachsObj != null && momentObj != null) {
				List<Attachment> needUploadAttachList = (List<Attachment>) attachsObj;
				Moment moment = (Moment) momentObj;
				
				// Index 0 is always the attachment this reply confirms.
				Print.e(TAG, "one attachment upload OK!  attach id : " + needUploadAttachList.get(0).getAttachId());
				
				// The list is changed in place and sent again. With three attachments: the first
				// reply leaves two and uploads again, the second leaves one and uploads again, and
				// the third sends the moment.
				if (needUploadAttachList.size() > 1) {
					needUploadAttachList.remove(0);
					uploadAttach(moment, needUploadAttachList);//继续一条一条发
				} else {
					Print.e(TAG, "all attachment is finish! ");
					m_httpKit.sendMoment(moment);//发送朋友圈
				}
			}
		} else {
			Print.e(TAG, "upload attach fail!");
			if (momentObj != null) {
				Moment moment = (Moment) momentObj;
				getMomentsDao().updateMomentSendStatus(moment.getMomentId(), -1);//更新朋友圈标记为发送失败
			}
		}
	}

	//删除评论回调
	private Comment handleCommentDeleteResponse(ReqResponse reqResponse) {
		// Returns the comment only on a successful result that carries it; otherwise it returns
		// null.
		if (reqResponse.getResultCode() == 0) {
			Object commentObj = reqResponse.getTransmissionValue().get("moment_comment");
			if (commentObj != null) {
				return (Comment) commentObj;
			}
		}
		return null;
	}

	//发表朋友圈回调
	private void handleSendMomentResponse(ReqResponse reqResponse) {
		Object momentObj = reqResponse.getTransmissionValue().get("moment");
		if (reqResponse.getResultCode() == 0) {
			if (momentObj != null) {
				Moment moment = (Moment) momentObj;
				String responseJsonStr = reqResponse.getJsonValue();
				Print.d(TAG, reqResponse.getRequestId() + "---send_moment.php callack jsonValue  :  " + responseJsonStr);
				// Marked successful before the body is parsed, so a parse error still leaves the
				// moment marked as sent and still posts the refresh.
				getMomentsDao().updateMomentSendStatus(moment.getMomentId(), 1);//更新朋友圈标记为发送成功
				try {
					JSONObject responseJsonObject = new JSONObject(responseJsonStr);
					// Only moments without attachments still hold their local id here; moments
					// with attachments had theirs replaced in the prepare reply.
					if (moment.getAttachList() == null) {
						String momentId = responseJsonObject.optString("mtid");//服务器返回的朋友圈Id
						getMomentsDao().updateMomentId(momentId, moment.getMomentId());
					}
					UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070001, null);
				} catch (Exception e) {
					e.printStackTrace();
					UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070001, null);
				}
			}
		} else {
			Print.e(TAG, "moment send fail!");
			if (momentObj != null) {
				Moment moment = (Moment) momentObj;
				// A failed send posts the same refresh event as a successful one, after marking
				// the moment failed.
				getMomentsDao().updateMomentSendStatus(moment.getMomentId(), -1);
				UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070001, null);
			}
		}
	}

	//下载朋友圈附件回调
	private Attachment handleDownloadMomentAttachmentResponse(ReqResponse reqResponse) {
		// Returns the attachment only on a successful result that carries one; otherwise null,
		// which suppresses the UI event.
		if (reqResponse.getResultCode() == 0) {
			Object attachObj = reqResponse.getTransmissionValue().get("attach");
			if (attachObj != null) {
				return (Attachment) attachObj;
			}
		}
		return null;
	}

	//添加评论回调
	private Comment handleCommentResponse(ReqResponse reqResponse) {
		if (reqResponse.getResultCode() == 0) {
			Object commentObj = reqResponse.getTransmissionValue().get("moment_comment");
			if (commentObj != null) {
				Comment comment = (Comment) commentObj;
				// Only REPLY comments swap their local id for the server's "ctid"; any other type
				// is returned as it is. A parse error returns null.
				if (comment.getCommentType() == Comment.CommentType.REPLY) {
					String responseJsonStr = reqResponse.getJsonValue();
					JSONObject responseJsonObject;
					try {
						responseJsonObject = new JSONObject(responseJsonStr);
						String commentId = responseJsonObject.optString("ctid");//无论评论还回复都返回评论ID
						updateCommentId(commentId, comment.getCommentId());
						return comment;
					} catch (JSONException e) {
						Print.e(TAG, "parse friend moment json an error");
						e.printStackTrace();
					}
				} else {
					return comment;
				}
			}
		}
		return null;
	}

	//解析json格式的朋友圈（评论、点赞、等解析在这和下面的json解析一起）
	private List<Moment> parseMoments(String momentsJson, String freeppId) throws JSONException {
		Set<String> freeppIds = new HashSet<String>();
		List<Moment> momentList = new ArrayList<Moment>();
		JSONObject responseJsonObject = new JSONObject(momentsJson);// {"moments":[]}
		JSONArray momentsJsonArray = responseJsonObject.getJSONArray("moments");// json数组
		for (int i = 0; i < momentsJsonArray.length(); i++) {// 遍历拉取的朋友圈
			JSONObject momentsJsonItem = momentsJsonArray.getJSONObject(i);
			// Moment
			Moment moment = new Moment();
			// Fetched moments are stored with the same status value that handleSendMomentResponse
			// writes on a successful send.
			moment.setMomentStatus(1);
			moment.setMomentId(momentsJsonItem.optString("mtid"));//朋友圈Id
			if (freeppId != null) {
				moment.setSenderId(freeppId);//通过参数传入
			} else {
				moment.setSenderId(momentsJsonItem.optString("freepp"));//从json解析
			}
			freeppIds.add(moment.getSenderId());
			moment.setText(momentsJsonItem.optString("text"));//口水
			moment.setCreateTime(momentsJsonItem.optLong("time"));//时间
			// optBoolean gives false when "isvd" is absent, so such moments are stored as 0.
			if (momentsJsonItem.optBoolean("isvd")) {//是否有效
				moment.setIsValid(1);
			} else {
				moment.setIsValid(0);
			}
			moment.setMentionIds(momentsJsonItem.optString("mtns"));//提及的用户
			JSONObject locationJsonObject = momentsJsonItem.optJSONObject("lct");//朋友圈的地理位置
			if (locationJsonObject != null) {
				// When "lct" is present but a coordinate is missing, optDouble yields NaN for it.
				moment.setLongitude(locationJsonObject.optDouble("lgt"));
				moment.setLatitude(locationJsonObject.optDouble("lat"));
			}

			JSONArray attachJsonArray = momentsJsonItem.optJSONArray("atts");// 附件列表
			// The has-attachment flag is set whenever "atts" is an array, even an empty one.
			if (attachJsonArray != null) {
				moment.setHasAttach(1);//标记有附件
				List<Attachment> attachList = new ArrayList<Attachment>();
				for (int j = 0; j < attachJsonArray.length(); j++) {
					JSONObject attachJsonItem = attachJsonArray.getJSONObject(j);
					Attachment attach = new Attachment();
					attach.setAttachId(attachJsonItem.optInt("attid"));
					attach.setMomentId(moment.getMomentId());
					attach.setMine(attachJsonItem.optString("mime"));
					attach.setCreateTime(attachJsonItem.optLong("time"));
					
					// optString returns "" for a missing "mime", which falls into the image
					// branch. For example, "audio/amr" gets an audio path and "image/jpeg" gets a
					// .jpg path and a thumbnail path.
					if (attach.getMine().startsWith("audio")) {
						attach.setDuration(attachJsonItem.optInt("dur"));
						// For moment "S9" and attachment 3, the path is the audio directory plus
						// "S9_3.faa".
						attach.setPath(SDCardUtil.MOMENTS_AUDIOS_SAVE_PATH + attach.getMomentId() + "_" + attach.getAttachId() + ".faa");
						attach.setThumbnailImagePath("");//语音没有缩略图
					} else {
						attach.setPath(SDCardUtil.MOMENTS_IMAGES_SAVE_PATH + attach.getMomentId() + "_" + attach.getAttachId() + ".jpg");
						attach.setThumbnailImagePath(SDCardUtil.MOMENTS_IMAGES_SAVE_PATH + attach.getMomentId() + "_" + attach.getAttachId() + "_thumb.jpg");
					}
					attachList.add(attach);
				}
				moment.setAttachList(attachList);
			}

			// Comment
			List<Comment> commentList = new ArrayList<Comment>();
			JSONArray commentJsonArray = momentsJsonItem.optJSONArray("cts");// 评论列表
			// Every server comment is stored as a REPLY; likes are added below as LIKE comments in
			// the same list.
			if (commentJsonArray != null && commentJsonArray.length() > 0) {
				moment.setHasComment(1);
				for (int j = 0; j < commentJsonArray.length(); j++) {
					JSONObject commentJsonItem = commentJsonArray.getJSONObject(j);
					Comment comment = new Comment();
					comment.setMomentId(moment.getMomentId());
					comment.setCommentId(commentJsonItem.optString("ctid"));
					comment.setFromUserId(commentJsonItem.optString("src"));//评论来源
					comment.setToUserId(commentJsonItem.optString("dst"));//评论去向
					comment.setContent(commentJsonItem.optString("text"));//评论口水
					comment.setCreateTime(commentJsonItem.optLong("time"));
					comment.setCommentType(Comment.CommentType.REPLY);
					commentList.add(comment);
				}
			}
			// Like
			String likerStr = momentsJsonItem.optString("lks");// 点赞列表
			// optString turns an array value into its JSON text, so "lks" may arrive as an array
			// or as a string holding one. Text that is not a valid array throws JSONException to
			// the caller.
			if (!TextUtils.isEmpty(likerStr)) {
				JSONArray likersJsonArray = new JSONArray(likerStr);
				if (likersJsonArray != null && likersJsonArray.length() > 0) {
					moment.setHasComment(1);
					for (int j = 0; j < likersJsonArray.length(); j++) {
						// Each liker entry must be a JSON string for this cast to succeed.
						String likerId = (String) likersJsonArray.get(j);
						Comment comment = new Comment();
						comment.setMomentId(moment.getMomentId());
						comment.setFromUserId(likerId);
						// A like is always aimed at the moment's sender.
						comment.setToUserId(moment.getSenderId());
						comment.setCommentType(Comment.CommentType.LIKE);
						commentList.add(comment);
					}
				}
			}

			// The list is set only when it has entries, so moments without comments or likes keep
			// their default.
			if (commentList != null && commentList.size() > 0) {
				moment.setCommentList(commentList);//评论、点赞
			}
			momentList.add(moment);//朋友圈
		}

		// A non-empty result is cached before it is returned.
		if (momentList.size() > 0 && momentList != null) {
			saveMoment(momentList);//缓存朋友圈
		} else {
			momentList = null;
		}
		return momentList;

	}

	// 拉取指定好友的历史朋友圈
	private void handleGetUserMomentsResponse(ReqResponse reqResponse) {
		if (reqResponse.getResultCode() == 0) {
			try {
				String responseJsonStr = reqResponse.getJsonValue();
				Object freeppIdObj = reqResponse.getTransmissionValue().get("freepp");
				// Without a "freepp" transmission value, nothing is parsed and no event is posted.
				if(freeppIdObj!=null){
					String freeppId = (String) freeppIdObj;
					parseMoments(responseJsonStr, freeppId);
					UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070002, null);
				}
				
			} catch (JSONException e) {
				Print.e(TAG, "parse user moment json an error" );
				e.printStackTrace();
				UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070008, null);//拉取失败
			}
		} else if(reqResponse.getResultCode() == 6004){
			UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070009, null);
		} else {
			UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070008, null);//拉取失败
		}
	}

	// 拉取自己朋友圈
	private void handleGetMomentsResponse(ReqResponse reqResponse) {
		if (reqResponse.getResultCode() == 0) {
			try {
				String responseJsonStr = reqResponse.getJsonValue();
				List<Moment> momentList = parseMoments(responseJsonStr, null);
				// Posts only when at least one moment was parsed; parse errors and failing result
				// codes post nothing.
				if(momentList!=null&&momentList.size()>0){
					UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070005, null);
				}
			} catch (JSONException e) {
				Print.e(TAG, "parse friend moment json an error" );
				e.printStackTrace();
			}
		} 
	}

	// 拉取好友朋友圈
	private void handleGetFriendMomentsResponse(ReqResponse reqResponse) {
		if (reqResponse.getResultCode() == 0) {
			try {
				String responseJsonStr = reqResponse.getJsonValue();
				parseMoments(responseJsonStr, null);
				Object momentIdObj = reqResponse.getTransmissionValue().get("is_history");
				// Without an "is_history" value, the moments are still parsed and cached, but no
				// event is posted.
				if(momentIdObj!=null){
					if((Boolean) momentIdObj){
						UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070002, null);//历史朋友圈
					}else{
						UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070001, null);//最新朋友圈
					}
				}
			} catch (JSONException e) {
				Print.e(TAG, "parse friend moment json an error" );
				e.printStackTrace();
				UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070008, null);//拉取失败
			}
		} else {
			UiEventCenter.post("MOMENTS_MANAGER_TOPIC", 9070008, null);//拉取失败
		}
	}

	/**
	 * Until this registers the singleton, no server reply reaches callBackListener, so the send
	 * chains and fetches never complete.
	 */
	public void bindListener() {
		HttpCallbackManager.getInstance().registListener(this);
	}
}
