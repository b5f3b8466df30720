/*
 * Turns a session's list of MessageEntity objects into chat rows, using one of five layouts per
 * row: text, file, image, voice or system. getView inflates a layout for a fresh row and caches
 * its child views in a holder subclass, then dispatches on the message type string to a handle
 * method. Each handle method first calls handleBaseMessage, which shows the timestamp, picks the
 * sender or receiver side through isSendSide and shows the avatar and send status. The
 * type-specific code then reads the isSender field that this call left behind. Voice playback
 * state is static, so one MediaPlayer serves every adapter and plays one clip at a time, and
 * proximity sensor events switch the audio mode.
 */
package com.obvonix.wowchat.message.controller.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.NinePatchDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.util.BitmapUtil;
import com.obvonix.wowchat.base.util.FileUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.config.ImageMessageConfig;
import com.obvonix.wowchat.message.config.VoiceMessageConfig;
import com.obvonix.wowchat.message.controller.activity.ImageShowActivity;
import com.obvonix.wowchat.message.data.entity.MessageEntity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.common.ImageLoaderFactory;
import org.rallera.base.util.LogUtil;
import org.rallera.base.util.ToastUtil;

/** 
 * 消息列表adapter，按消息类型分别处理不同的item. 
 * 
 */
public class MessageAdapter extends BaseAdapter implements SensorEventListener {
    // 异常
    public static final int MESSAGE_TYPE_INVALID = -1;
    // 文本
    public static final int MESSAGE_TYPE_TETX = 0;
    // 图片
    public static final int MESSAGE_TYPE_IMAGE = 1;
    // 声音
    public static final int MESSAGE_TYPE_SOUND = 2;
    //文件
    public static final int MESSAGE_TYPE_FILE = 3;
    //系统通知
    public static final int MESSAGE_TYPE_SYSTEM = 4;
    // item视图类型数目
    private static final int VIEW_TYPE_COUNT = 5;

    /**
     * Used for inflating, reading resources and strings, showing toasts, starting the image viewer
     * and getting system services.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on the next
     * getView or notifyDataSetChanged.
     */
    private List<MessageEntity> mMsgList;
    private LayoutInflater mInflater;
    /**
     * Its session type sets isGroupType, and its contact id is passed when a failed message is
     * resent.
     */
    private SessionEntity sessionEntity;
    /** 正在点击 */
    protected boolean inClickAction = false;
    /** 图片加载器*/ 
	protected static  ImageLoader imageLoader=ImageLoaderFactory.getImageLoader();
    /** 判断是否是群聊*/
    private static boolean isGroupType = false;
    
    /** 当前消息是否由当前用户发送的标记*/
    protected boolean isSender;
    /** 图片消息显示的最大宽度和高度*/
    protected static ImageMessageConfig config = 
    		MessageModule.getInstance().getConfigProvider().getImageMessageConfig();
    /**
     * Read once, when the class loads, from the image message config; matrixImage scales every
     * image against these two limits.
     */
    protected static int MaxImageWidth = config.MaxImageWidth; 
    protected static int MaxImageHeight = config.MaxImageHeight;
    /** 语音config*/
    protected static VoiceMessageConfig vmc = MessageModule.getInstance().getConfigProvider().getVoiceMessageConfig();
    
    
    /** 上一条消息的时间*/
	private long preTime = 0;
	private int msgPosition = 0;
	// 播放声音
	private static boolean isPlaying = false;
	/**
	 * Static playback state shared by all adapter instances: the icon currently animated, the file
	 * path being played and which side's idle icon stopVoice should restore.
	 */
	private static ImageView currentImageView=null;
	private static String currentFilePath = null;
	private static boolean isRightSide = false;
	private static MediaPlayer mediaPlayer;
	/** 用来切换声音模式*/ 
	private static AudioManager audioManager=null;
	/** 链接无法打开（没有浏览器）的标记*/
	private boolean _isClickLinks;
	
	/** 域名后缀列表*/
	private List<String> doMainNameList = new ArrayList<String>();
    
	
	//距离传感器
	private SensorManager mSensorManager = null;
	/**
	 * The default proximity sensor; onSensorChanged compares each reading with its maximum range.
	 */
	private Sensor mProximiny = null;
	private float f_proximiny;
    /**
     * isGroupType is static, so the session type of the most recently constructed adapter applies
     * to every instance.
     */
    public MessageAdapter(Context context, List<MessageEntity > list, SessionEntity sessionEntity) {
        super();
        this.mContext = context;
        this.mMsgList = list;
        this.mInflater = LayoutInflater.from(context);
        this.sessionEntity = sessionEntity;
        // The constant is on the left, so a null session type gives false instead of throwing.
        isGroupType = "group_type".equals(sessionEntity.getSessionType());
        
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		mProximiny = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); // 距离感应器
		
		// Fills the suffix list that isHyperlink matches against.
		initDomain();
    }

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed above
        // a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the type constants 0 to 4; getItemViewType returns -1
        // (Adapter.IGNORE_ITEM_VIEW_TYPE) for unknown types, and the list does not recycle such
        // rows.
        return VIEW_TYPE_COUNT;
    }

    @SuppressLint("NewApi") 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       MessageHolderBase holder = null;
       final int viewType = getItemViewType(position);
        // A view is inflated only when none is offered for reuse; a reused view comes from the
        // same view type, so its tag already holds the matching holder subclass.
        if (convertView == null && mInflater != null) {
        	holder = new MessageHolderBase();
            switch (viewType) {
            case MESSAGE_TYPE_TETX:// 文字
                convertView = mInflater.inflate(R.layout.list_item_message_text, parent, false);
                
                // Each init method looks up the child views once and stores them in the holder, so
                // later binds skip findViewById.
                holder=new TextMessageHolder();
                convertView.setTag(holder);
                initTextMessageHolder((TextMessageHolder) holder, convertView);
                break;
            case MESSAGE_TYPE_FILE://文件
            	convertView = mInflater.inflate(R.layout.list_item_message_file, parent, false);
                
                holder=new FileMessageHolder();
                convertView.setTag(holder);
                initFileMessageHolder((FileMessageHolder) holder, convertView);
                
                break;
            case MESSAGE_TYPE_IMAGE://图片
            	convertView = mInflater.inflate(R.layout.list_item_message_image, parent, false);
            	
            	holder=new ImageMessageHolder();
                convertView.setTag(holder);
                initImageMessageHolder((ImageMessageHolder)holder, convertView);
                
                break;
            case MESSAGE_TYPE_SOUND://语音
            	convertView = mInflater.inflate(R.layout.list_item_message_voice, parent, false);
            	
            	holder=new AudioMessageHolder();
                convertView.setTag(holder);
                initAudioMessage((AudioMessageHolder)holder, convertView);
                
                break;
            case MESSAGE_TYPE_SYSTEM://系统消息
            	convertView = mInflater.inflate(R.layout.list_item_message_system, parent, false);
            	
            	holder=new SystemMessageHolder();
                convertView.setTag(holder);
                initSystemMessage((SystemMessageHolder)holder, convertView);
            	break;
            default:
                break;
            }
        }else {
			// Reused row: the holder stored as the tag by the inflating branch above.
			holder = (MessageHolderBase) convertView.getTag();
		}

        final MessageEntity messageEntity = mMsgList.get(position);
        // 上一条消息时间
        if (position > 0) {
        	// handleBaseMessage compares against the previous item's time to decide whether to
        	// show a timestamp. For position 0 this keeps a value from an earlier call, but
        	// handleBaseMessage forces the first message's time to show anyway.
        	preTime = mMsgList.get(position-1).getMessageSendTime();
		}
        msgPosition = position;
        if (messageEntity != null) {
        	
            // These strings are the ones getItemViewType maps to layouts, so each cast matches the
            // holder that was created; for example, "sound" maps to type 2, which gives an
            // AudioMessageHolder.
            if (messageEntity.getMessageType().equals("text")) {// 文字
            	
            	handleTextMessage((TextMessageHolder)holder, messageEntity, parent);
            	
            }else if (messageEntity.getMessageType().equals("file")) {
            	
            	handleFileMessage((FileMessageHolder)holder, messageEntity, parent);
            	
            }else if (messageEntity.getMessageType().equals("image")) {
            	
            	handleImageMessage((ImageMessageHolder)holder, messageEntity, parent);
            	
            }else if (messageEntity.getMessageType().equals("sound")) {
            	
            	handleAudioMessage((AudioMessageHolder)holder, messageEntity, parent);
            	
            }else if (messageEntity.getMessageType().equals("system")) {
            	
            	handleSystemMessage((SystemMessageHolder)holder, messageEntity, parent);
			}
        }
        return convertView;
    }

    /***
	 * 根据信息判断出当前信息的type值
	 * */
    @Override
    public int getItemViewType(int position) {
    	// Also has a side effect: on each call it looks up the creator's contact and copies the
    	// avatar path onto the entity, which sendMessage and receiveMessage then show.
    	int type = MESSAGE_TYPE_INVALID;
    	try {
    		// Out-of-range positions keep the invalid type.
    		if(position < mMsgList.size()) {
    			final MessageEntity messageEntity = mMsgList.get(position);
    			FreePpContactInfo userInfo = MessageModule.getInstance().getMessageModuleNeed().
    					getFreeppContactInfoByFreeppId(messageEntity.getMessageCreatorId());
    			// If the lookup returns null, this throws, and the catch below turns the row into
    			// type -1.
    			messageEntity.setAvatarPath(userInfo.getContactAvatarPath());
    			String _msgType = messageEntity.getMessageType();
    			LogUtil.d("message adapter msgType = " + _msgType);
    			if (_msgType.equals("text")) {
    				type = MESSAGE_TYPE_TETX;
    			}else if (_msgType.equals("file")) {
    				type = MESSAGE_TYPE_FILE;
    			}else if (_msgType.equals("image")) {
    				type = MESSAGE_TYPE_IMAGE;
    			}else if (_msgType.equals("sound")) {
    				type = MESSAGE_TYPE_SOUND;
    			}else if (_msgType.equals("system")) {
    				type = MESSAGE_TYPE_SYSTEM;
    			}
    		}
    		return type;
		} catch (final Exception e) {
			// Any failure, in the lookup or in reading the message type, marks the row invalid.
			return -1;
		}
    }
    
    /**
     * handleBaseMessage, sendMessage and updateMessageStatue dereference these fields, so each of
     * the five layouts must define every one of these ids.
     */
    private void initBaseMessageHolder(MessageHolderBase holder,View convertView){
    	holder.systemTime = (TextView)convertView.findViewById(R.id.systemTime);
    	holder.messageItemLayout = (ViewGroup)convertView.findViewById(R.id.messageItemLayout);
    	holder.leftContentLayout = (ViewGroup)convertView.findViewById(R.id.leftContentLayout);
    	holder.rightContentLayout = (ViewGroup)convertView.findViewById(R.id.rightContentLayout);
    	holder.leftAvatar = (ImageView)convertView.findViewById(R.id.messageLeftAvatar);
    	holder.rightAvatar = (ImageView)convertView.findViewById(R.id.messageRightAvatar);
    	holder.sendError = (ImageView) convertView.findViewById(R.id.rightSendError);
    	holder.sendStatue = (TextView) convertView.findViewById(R.id.rightMessageSendStatue);
    	holder.contactName = (TextView) convertView.findViewById(R.id.contactName);
    	holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.rightProgressTips);
    	holder.systemMessage = (TextView)convertView.findViewById(R.id.systemMessage);
    }
    /**
	 *  初始化TextMessage相关item属性
	 *  */
    private void initTextMessageHolder(final TextMessageHolder holder, View convertView) {
    	// The base views are filled first, then the two text views for each side.
    	initBaseMessageHolder(holder, convertView);
		holder.leftMessageText = (TextView) convertView.findViewById(R.id.leftMessageContent);
		holder.rightMessageText = (TextView) convertView.findViewById(R.id.rightMessageContent);
		
	}
    /**
	 *  初始化ImageMessage相关item属性
	 *  */
    private void initImageMessageHolder(ImageMessageHolder holder, View convertView) {
    	initBaseMessageHolder(holder, convertView);
    	holder.leftMessageImage = (ImageView) convertView.findViewById(R.id.leftMessageImage);
    	holder.rightMessageImage = (ImageView) convertView.findViewById(R.id.rightMessageImage);
    }
	/**
	 *  初始化FileMessage相关item属性
	 *  */
	private void initFileMessageHolder(final FileMessageHolder holder, View convertView) {
		initBaseMessageHolder(holder, convertView);
		// 发送方
	    holder.rightFileSize = (TextView) convertView.findViewById(R.id.rightFileSize);
	    holder.rightFileStatue = (TextView) convertView.findViewById(R.id.rightFileStatue);
    	holder.rightFileName = (TextView) convertView.findViewById(R.id.rightFileName);
    	holder.rightUploadStop = (ImageView) convertView.findViewById(R.id.rightStopUploadFile);
    	holder.rightFileUploadProgress = (ProgressBar) convertView.findViewById(R.id.rightFileUploadProgress);
    	
    	// 接收方
    	holder.leftDownloadStop = (ImageView) convertView.findViewById(R.id.leftStopDownloadFile);
    	holder.leftFileSize = (TextView) convertView.findViewById(R.id.leftFileSize);
    	holder.leftFileStatue = (TextView) convertView.findViewById(R.id.leftFileStatue);
    	holder.leftFileName = (TextView) convertView.findViewById(R.id.leftFileName);
    	holder.leftFileDownloadProgress = (ProgressBar) convertView.findViewById(R.id.leftFileDownloadProgress);
	}
	/**
	 *  系统通知
	 *  */
	private void initSystemMessage(SystemMessageHolder holder,View convertView){
		initBaseMessageHolder(holder, convertView);
	}
	// 初始化AudioMessage相关item属性
	private void initAudioMessage(AudioMessageHolder holder,View convertView){
		initBaseMessageHolder(holder, convertView);
		// 播放用户
		holder.leftVoiceText = (TextView) convertView.findViewById(R.id.leftVoiceText);
		holder.rightVoiceText = (TextView) convertView.findViewById(R.id.rightVoiceText);
		holder.leftVoiceDuration = (TextView)convertView.findViewById(R.id.leftVoiceDuration);
    	holder.rightVoiceDuration = (TextView)convertView.findViewById(R.id.rightVoiceDuration);
    	holder.leftVoiceButton = (ViewGroup)convertView.findViewById(R.id.leftVoiceButton);
    	holder.rightVoiceButton = (ViewGroup)convertView.findViewById(R.id.rightVoiceButton);
    	holder.rightVoiceImage = (ImageView) convertView.findViewById(R.id.rightVoiceImage);
    	holder.leftVoiceImage = (ImageView) convertView.findViewById(R.id.leftVoiceImage);
	}
	/**
	 * 处理公共消息体，分别处理发送方和接收方
	 * */
	private void handleBaseMessage(final MessageHolderBase holder,final MessageEntity itemMessage){
		/** 是否显示系统时间*/
    	long currentTime = itemMessage.getMessageSendTime();
    	// Shows the time when the gap from the previous message is over 60 units of the send time;
    	// for example, preTime 1000 and current 1061 give 61, so the time shows, while 1060 hides
    	// it.
    	if ( (currentTime - preTime) > 60) {
    		holder.systemTime.setVisibility(View.VISIBLE);
        	String formatTime = AppCommonUtil.MatchRule.formatTimeString(currentTime); 
    		holder.systemTime.setText(formatTime);
		}else {
			holder.systemTime.setVisibility(View.GONE);
		}
    	
    	// The first message in the list, matched by id, shows its time whatever the gap.
    	if(mMsgList.get(0).getMessageId().equals(itemMessage.getMessageId())){
    		holder.systemTime.setVisibility(View.VISIBLE);
            String formatTime_tmp = AppCommonUtil.MatchRule.formatTimeString(mMsgList.get(0).getMessageSendTime()); 
    		holder.systemTime.setText(formatTime_tmp);
    	}
    	
    	// Visibilities are reset on every bind because a recycled row may last have shown the
    	// other side.
    	holder.messageItemLayout.setVisibility(View.VISIBLE);
    	holder.systemMessage.setVisibility(View.GONE);
    	// 初始化
    	holder.leftContentLayout.setVisibility(View.GONE);
    	holder.rightContentLayout.setVisibility(View.GONE);
    	holder.rightAvatar.setVisibility(View.GONE);
    	holder.leftAvatar.setVisibility(View.GONE);
		// 消息发送方的消息处理
		if(isSendSide(itemMessage.getMessageCreatorId())){
			
			sendMessage(holder, itemMessage);
			
		}else {
			
			receiveMessage(holder, itemMessage);
		}
		
		// A new listener is set on each bind so it resends the message now bound.
		// notifyDataSetChanged then redraws the list with the updated status.
		holder.sendError.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageModule.getInstance().getMessageBiz().resendMessage(itemMessage, isGroupType, sessionEntity.getSessionContactId());
				notifyDataSetChanged();
			}
		});
	}

    /**
 	 *  文字消息处理
 	 *  */
	private void handleTextMessage(final TextMessageHolder holder, final MessageEntity messageEntity, View parent){
		handleBaseMessage(holder, messageEntity);
		// 内容是链接但没有浏览器可以打开时，禁止链接点击
		if (isHyperlink(messageEntity.getMessageContent()) && !hasBrowser()) {
			holder.rightMessageText.setLinksClickable(false);
			holder.leftMessageText.setLinksClickable(false);
			_isClickLinks = true;
		}
		// isSender was set by the handleBaseMessage call above.
		if (isSender) {
			holder.rightMessageText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (_isClickLinks) {
						ToastUtil.showToast(mContext, mContext.getString(R.string.toastNoBrowser), 3000);
					}
				}
			});
			holder.rightMessageText.setText(messageEntity.getMessageContent());
		}else {
			holder.leftMessageText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (_isClickLinks) {
						ToastUtil.showToast(mContext, mContext.getString(R.string.toastNoBrowser), 3000);
					}
				}
			});
			holder.leftMessageText.setText(messageEntity.getMessageContent());
		}
	}

	/**
	 * System rows use only the base views.
	 */
	private static class SystemMessageHolder extends MessageHolderBase{
		
	}
	
	private static class AudioMessageHolder extends MessageHolderBase{
		/** 接收用户语音文本消息内容*/
    	TextView leftVoiceText;
    	/** 发送用户语音文本消息内容*/
    	TextView rightVoiceText;
    	/** 接收用户语音时长*/
    	TextView leftVoiceDuration;
    	/** 发送用户语音时长*/
    	TextView rightVoiceDuration;
    	/** 接收用户语音容器*/
    	ViewGroup leftVoiceButton;
    	/** 发送用户语音容器*/
    	ViewGroup rightVoiceButton;
    	/** 发送方声音图标*/
    	ImageView rightVoiceImage;
    	/** 接收方声音图标*/
    	ImageView leftVoiceImage;
	}
	
	private static class FileMessageHolder extends MessageHolderBase{
		// 发送方文件名字
    	TextView rightFileName;
    	// 发送方文件大小
    	TextView rightFileSize;
    	// 发送方消息文字播报
    	TextView rightFileStatue;
    	// 发送方停止上传文件的按钮
    	ImageView rightUploadStop;
    	// 发送方上传文件的文件的进度条
    	ProgressBar rightFileUploadProgress;
    	
    	// 停止接收用户的文件
    	ImageView leftDownloadStop;
    	// 接收方文件大小
    	TextView leftFileSize;
    	// 接收方文件名字
    	TextView leftFileName;
    	// 接收方文件接收消息
    	TextView leftFileStatue;
    	// 接收方文件接收进度
    	ProgressBar leftFileDownloadProgress;
   
   			
	}
	
	private static class ImageMessageHolder extends MessageHolderBase{
		// 接收方图标
		ImageView leftMessageImage;
		// 发送方图标
		ImageView rightMessageImage;
    	
	}
	
	private static class TextMessageHolder extends MessageHolderBase{
		// 接收方文字
		TextView leftMessageText;
		// 发送方文字
		TextView rightMessageText;
		
	}
	
	/**
	 * Holds the view references every row layout shares; initBaseMessageHolder fills it and
	 * handleBaseMessage reads it.
	 */
	private static class MessageHolderBase {
    	/** 系统时间*/
    	TextView systemTime;
    	/** 中间系统消息*/
    	TextView systemMessage;
		/** 消息item布局文件*/
		ViewGroup messageItemLayout;
		/** 接收用户消息容器*/
		ViewGroup leftContentLayout;
		/** 发送用户消息容器*/
		ViewGroup rightContentLayout;
		/** 接收方用户头像*/
		ImageView leftAvatar;
		/** 发送方用户头像*/
		ImageView rightAvatar;
		/** 发送失败的标记*/
		ImageView sendError;
		/** 发送状态标记*/
		TextView sendStatue;
		/** 群聊人名字*/
		TextView contactName;
		/** 发送进度条*/
	    ProgressBar sendingProgress;
		
    }
	
	/**
	 *  区分发送方和接收方显示的界面和值
	 *  */
	private void sendMessage(MessageHolderBase holder,MessageEntity messageEntity){
		// Avatar priority: a non-empty "userAvatar" preference comes first, then the entity's
		// avatar path, and otherwise the empty url goes to the loader, which shows its default
		// image.
		holder.rightAvatar.setVisibility(View.VISIBLE);
		holder.rightContentLayout.setVisibility(View.VISIBLE);
		// 显示自己头像
		String url = "";
		if (!"".equals(AppCommonUtil.sharedUtil.getString("userAvatar", ""))) {
			url = AppCommonUtil.sharedUtil.getString("userAvatar", "");
		} else {
			// "".equals(null) is false, so this order does not throw when the path is null.
			if (!"".equals(messageEntity.getAvatarPath()) && messageEntity.getAvatarPath() != null) {
				url = messageEntity.getAvatarPath();
			} 
		}
		LogUtil.d("MessageAdapter loading image right avatar = " + url);
		showAvatar(holder.rightAvatar, url);
		// "sending" and "field" are handled here for both session kinds; any other status goes to
		// updateMessageStatue.
		if(messageEntity.getMessageStatue().equals("sending")){
			holder.sendingProgress.setVisibility(View.VISIBLE);
			holder.sendError.setVisibility(View.GONE);
			holder.sendStatue.setVisibility(View.GONE);
		}else if(messageEntity.getMessageStatue().equals("field")){
			holder.sendingProgress.setVisibility(View.GONE);
			holder.sendError.setVisibility(View.VISIBLE);
			holder.sendStatue.setVisibility(View.GONE);
		}else{
			updateMessageStatue(holder, messageEntity.getMessageStatue());
		}
	}
	
	/**
	 * Shows the creator's avatar on the left; the avatar path was set on the entity in
	 * getItemViewType.
	 */
	private void receiveMessage(MessageHolderBase holder,MessageEntity messageEntity){
		holder.leftAvatar.setVisibility(View.VISIBLE);
		holder.leftContentLayout.setVisibility(View.VISIBLE);
		showAvatar(holder.leftAvatar,messageEntity.getAvatarPath());
		if(!isGroupType){
			holder.contactName.setVisibility(View.GONE);
			// In a one-to-one session, binding a received message with status "show" or "unshown"
			// reports it read to the server and stores "read" locally, so displaying the message
			// is what marks it read.
			if(messageEntity.getMessageReadStatue().equals("show") || 
					messageEntity.getMessageReadStatue().equals("unshown")){
				MessageModule.getInstance().getMessageBiz().reportMessageRead(
						messageEntity.getMessageCreatorId(), messageEntity.getMessageId());
				MessageModule.getInstance().getDataProvider().updateMessageReadStatue(messageEntity.getMessageId(), "read");
			}
		}else {
			// In a group, the creator's name is shown, or their account when the name is empty;
			// without creator info the label keeps its previous state.
			if(messageEntity.getCreatorInfo()!=null){
				holder.contactName.setVisibility(View.VISIBLE);LogUtil.d("getCreatorInfo = " + messageEntity);LogUtil.d("getCreatorInfo = " + messageEntity.getCreatorInfo());
				if(!TextUtils.isEmpty(messageEntity.getCreatorInfo().getContactName()))
					holder.contactName.setText(messageEntity.getCreatorInfo().getContactName());
				else
					holder.contactName.setText(messageEntity.getCreatorInfo().getAccount());
			}
		}
	}
	
	/**
	 *  消息是否是发送端发送的
	 *  */
	protected boolean isSendSide(String freePpId){
		// The side effect on isSender is what the handle methods read after handleBaseMessage.
		isSender = AppCommonUtil.UserInformation.isCurrentUserFreePpId(freePpId);
		return isSender;
	}
	
	/**
	 * The loader shows the default head image for an empty url or on failure; on success the image
	 * view gets a rounded-corner copy of the loaded bitmap.
	 */
	private void showAvatar(final ImageView imageView, String url){LogUtil.d("MessageAdapter loading image url = " + url);
		imageLoader.displayImage(url, imageView, AppCommonUtil.BitmapUtil.defaultHeadImage, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				LogUtil.e("MessageAdapter loading image " + imageUri + " error", failReason.getCause());
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
				LogUtil.d("MessageAdapter loading image " + imageUri);
	            if(bitmap != null){
	                imageView.setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(bitmap));
	            }
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
	}
	
	/**
	 * All three indicators are hidden first, then at most one is shown. Group sessions show only
	 * the progress or error mark, and "success" shows nothing. One-to-one sessions show text
	 * labels for "success", "received" and "read".
	 */
	public void updateMessageStatue(MessageHolderBase holder,String statue){
		holder.sendError.setVisibility(View.GONE);
		holder.sendingProgress.setVisibility(View.GONE);
		holder.sendStatue.setVisibility(View.GONE);
		if(isGroupType){
			if(statue.equals("sending")){
				holder.sendingProgress.setVisibility(View.VISIBLE);
			}else if(statue.equals("success")){
				
			}else if(statue.equals("field")){
				holder.sendError.setVisibility(View.VISIBLE);
			}
		}else {
			if(statue.equals("success")){
				holder.sendStatue.setVisibility(View.VISIBLE);
				holder.sendStatue.setText(R.string.tipsMessageSendSuccess);
			}else if(statue.equals("received")){
				holder.sendStatue.setVisibility(View.VISIBLE);
				holder.sendStatue.setText(R.string.tipsMessageRecevied);
			}else if(statue.equals("read")){
				holder.sendStatue.setVisibility(View.VISIBLE);
				holder.sendStatue.setText(R.string.tipsMessageRead);
			}else if(statue.equals("field")){
				holder.sendError.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 显示中间消息*/
	private void handleSystemMessage(final SystemMessageHolder holder,final MessageEntity messageEntity, View parent){
		// The base handling runs first, then its layout is overridden: the normal row is hidden,
		// and the centre text and its timestamp are shown whatever the time gap.
		handleBaseMessage(holder, messageEntity);
		holder.messageItemLayout.setVisibility(View.GONE);
		holder.systemMessage.setVisibility(View.VISIBLE);
		holder.systemTime.setVisibility(View.VISIBLE);
		String formatTime = AppCommonUtil.MatchRule.formatTimeString(messageEntity.getMessageSendTime()); 
		holder.systemTime.setText(formatTime);
		// The message id selects the format: "0" puts the creator's name before the content, and
		// "1" builds an invite line from the ids in the content.
		if("0".equals(messageEntity.getMessageId()) && messageEntity.getCreatorInfo() != null){
			holder.systemMessage.setText(messageEntity.getCreatorInfo().getContactName()+messageEntity.getMessageContent());
		}else if("1".equals(messageEntity.getMessageId())){//yy邀请了xx加入
			// The content is comma-separated ids with the inviter first. For example, "a,b, c"
			// gives inviter "a" and invitees ["b", "c"] after trimming, shown as "A邀请了\nB,C加入".
			// Only the invitee ids are trimmed.
			String[] freeppIds = messageEntity.getMessageContent().split(",");
			FreePpContactInfo invaterContact = MessageModule.getInstance().getMessageModuleNeed().getFreeppContactInfoByFreeppId(freeppIds[0]);
			String content = invaterContact.getContactName()+"邀请了\n";
			
			StringBuilder sb = new StringBuilder();
			// With a single id in the content this array is empty, so no invitee names are added.
			String[] inver = new String[freeppIds.length-1];
			for(int i=0;i<freeppIds.length-1;i++){
				inver[i] = freeppIds[i+1].trim();
			}
			List<FreePpContactInfo> freePpContactInfoList = MessageModule.getInstance().getMessageModuleNeed().getFreeppContactInfoByFreeppIds(inver);
			// A null result from the lookup is treated as no contacts.
			for(int i=0;freePpContactInfoList != null && i<freePpContactInfoList.size();i++){
				FreePpContactInfo freePpContactInfo = freePpContactInfoList.get(i);
				sb.append(",").append(freePpContactInfo.getContactName());
			}
			// This removes the leading comma. An empty builder, with no invitee contact, is left
			// as it is.
			if (sb.length() > 0) {
				sb.deleteCharAt(0);
			}
			content += sb.toString()+"加入";
			holder.systemMessage.setText(content);
		}
	}
	
    /**
 	 *  文件消息处理
 	 *  */
	private void handleFileMessage(final FileMessageHolder holder,final MessageEntity messageEntity, View parent){
		handleBaseMessage(holder, messageEntity);
		// 发送消息
		if(isSender){
			// The file name and size come from the local path stored in the message.
			File file = new File(messageEntity.getMessageFileName());
			holder.rightFileName.setText(file.getName());
			holder.rightFileSize.setText(AppCommonUtil.MatchRule.fileSize(file));
			
			// The status picks what the sender sees: a progress bar while "sending", failure text
			// on "field", and success text otherwise.
			if(messageEntity.getMessageStatue().equals("sending")){
				holder.rightFileUploadProgress.setVisibility(View.VISIBLE);
				holder.rightUploadStop.setVisibility(View.GONE);
				holder.rightFileStatue.setVisibility(View.GONE);
			}else if(messageEntity.getMessageStatue().equals("field")){
				holder.rightFileUploadProgress.setVisibility(View.GONE);
				holder.rightUploadStop.setVisibility(View.GONE);
				holder.rightFileStatue.setVisibility(View.VISIBLE);
				holder.rightFileStatue.setText(mContext.getString(R.string.uiSessionSendFileField));
			}else {
				holder.rightFileUploadProgress.setVisibility(View.GONE);
				holder.rightUploadStop.setVisibility(View.GONE);
				holder.rightFileStatue.setVisibility(View.VISIBLE);
				holder.rightFileStatue.setText(mContext.getString(R.string.uiSessionSendFileSuccess));
			}
			
			// 点击文件查看事件
			holder.rightContentLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The guard is cleared as soon as openFile returns, so it only stops a click
					// from re-entering during that call.
					if (!inClickAction) {
						inClickAction = true;
						openFile(messageEntity); 
					 
						inClickAction = false;
					}
				}
			});
	 
			// 设置文件上传进度
			if (messageEntity.getMessageProgress() != 0) {
				setUploadProgress(holder, messageEntity.getMessageProgress());
			}
		}else {
			File file = new File(messageEntity.getMessageFileName());
			holder.leftFileName.setText(file.getName());
			holder.leftFileSize.setText(AppCommonUtil.MatchRule.fileSize(file));
			holder.leftFileSize.setVisibility(View.VISIBLE);
			// Cleared first so a recycled row does not keep the listener from its previous status;
			// each branch below sets its own listener if it needs one.
			holder.leftContentLayout.setOnClickListener(null);
			if("downloading".equals(messageEntity.getMessageFileStatue())){
				holder.leftFileDownloadProgress.setVisibility(View.VISIBLE);
				holder.leftDownloadStop.setVisibility(View.GONE);
				holder.leftFileStatue.setVisibility(View.GONE);
				// INVISIBLE keeps the size label's space in the layout, whereas GONE would let the
				// row shift.
				holder.leftFileSize.setVisibility(View.INVISIBLE);
			}else if("dotDownload".equals(messageEntity.getMessageFileStatue())){
				holder.leftFileDownloadProgress.setVisibility(View.GONE);
				holder.leftDownloadStop.setVisibility(View.GONE);
				holder.leftFileStatue.setVisibility(View.VISIBLE);
				holder.leftFileStatue.setText(R.string.uiMessageFileNotDownload);
				holder.leftFileSize.setVisibility(View.INVISIBLE);
				// 点击文件查看事件
				holder.leftContentLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!inClickAction) {
							inClickAction = true;
							try {
								// The status changes before the download starts so the next bind
								// shows progress; on an exception it goes to "downloadFault",
								// which offers a retry.
								messageEntity.setMessageFileStatue("downloading");
								MessageModule.getInstance().getMessageBiz().downloadFileAttachment(messageEntity);
							} catch (Exception e) {
								LogUtil.e("download file error ", e);
								ToastUtil.showToast(mContext, mContext.getString(R.string.tipsFileDownloadFault), 0);
								messageEntity.setMessageFileStatue("downloadFault");
							}
							inClickAction = false;
						}
					}
				});
			}else if("downloadFault".equals(messageEntity.getMessageFileStatue())){
				holder.leftFileDownloadProgress.setVisibility(View.GONE);
				holder.leftDownloadStop.setVisibility(View.GONE);
				holder.leftFileStatue.setVisibility(View.VISIBLE);
				holder.leftFileStatue.setText(R.string.uiMessageFileFault);
				// 点击重新下载
				holder.leftContentLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!inClickAction) {
							inClickAction = true;
							try {
								messageEntity.setMessageFileStatue("downloading");
								MessageModule.getInstance().getMessageBiz().downloadFileAttachment(messageEntity);
							} catch (Exception e) {
								ToastUtil.showToast(mContext, mContext.getString(R.string.tipsFileDownloadFault), 0);
								messageEntity.setMessageFileStatue("downloadFault");
							}
							inClickAction = false;
						}
					}
				});
			}else if("didDownload".equals(messageEntity.getMessageFileStatue())){
				holder.leftFileDownloadProgress.setVisibility(View.GONE);
				holder.leftDownloadStop.setVisibility(View.GONE);
				holder.leftFileStatue.setVisibility(View.VISIBLE);
				holder.leftFileStatue.setText(mContext.getString(R.string.uiMessageFileFinish));
				// 点击文件查看事件
				holder.leftContentLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!inClickAction) {
							inClickAction = true;
							openFile(messageEntity); 
						 
							inClickAction = false;
						}
					}
				});
			}else {
				// Unknown statuses show a fixed error label, and the row gets no click action.
				holder.leftFileStatue.setVisibility(View.VISIBLE);
				holder.leftFileStatue.setText("-------文件状态错误------");
			}
			
			// This runs after the status branch. A nonzero progress shows the progress bar and
			// removes the click listener set above, for any status other than didDownload.
			if (messageEntity.getMessageProgress() != 0
					&& !"didDownload".equals(messageEntity.getMessageFileStatue())) {
				setDownloadProgress(holder, messageEntity);
			}
		}
	}
	
	/**
 	 *  图片消息处理
 	 *  */
	private void handleImageMessage(ImageMessageHolder holder , final MessageEntity messageEntity, View parent){
		// Both branches load the same nine-patch; initImage uses it as the shape that
		// BitmapUtil.cutImage cuts the scaled bitmap to.
		handleBaseMessage(holder, messageEntity);
		
		if (isSender) {
			NinePatchDrawable res = (NinePatchDrawable) mContext.getResources().getDrawable(R.drawable.message_bg_left);
			initImage(holder.rightMessageImage, res, messageEntity);
		}else {
			NinePatchDrawable res = (NinePatchDrawable) mContext.getResources().getDrawable(R.drawable.message_bg_left);
			initImage(holder.leftMessageImage, res, messageEntity);
		}
	}
	
	/**
 	 *  语音消息处理
 	 *  */
	@SuppressLint("NewApi")
	private void handleAudioMessage(final AudioMessageHolder holder , final MessageEntity messageEntity, View parent){
		handleBaseMessage(holder, messageEntity);
		if (isSender) {
			// A negative duration means the local file could not be read, and the row shows an
			// error text instead of a play action.
			int soundSecond = FileUtil.getAudioFileDuration(mContext, messageEntity.getMessageFileName());
			if (soundSecond >= 0) {
				// The bubble widens with the duration; see getSoundWidth.
				holder.rightVoiceText.setWidth(getSoundWidth(soundSecond));
				holder.rightVoiceDuration.setText(soundSecond + "″");
				holder.rightVoiceButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						playFile(true,messageEntity.getMessageFileName(), holder.rightVoiceImage,mContext);
					}
				});
	 
			}else {
				holder.rightVoiceText.setText(mContext.getString(R.string.tipsMessageGetVoiceError));
			}
		}else {
	        // 当多媒体元素已经下载完毕时
			if ("didDownload".equals(messageEntity.getMessageFileStatue())) {
				int soundSecond = FileUtil.getAudioFileDuration(mContext, messageEntity.getMessageFileName());
				if (soundSecond >= 0) {
					holder.leftVoiceText.setWidth(getSoundWidth(soundSecond));
					holder.leftVoiceDuration.setText(soundSecond + "″");
					holder.leftVoiceText.setText("");
					
					holder.leftVoiceButton.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							playFile(false, messageEntity.getMessageFileName(), holder.leftVoiceImage,mContext);
						}
					});
					
				} else {
					holder.leftVoiceText.setText(R.string.tipsMessageGetVoiceError);
				}
			} else {
				holder.leftVoiceText.setText(R.string.imsdk_tipsSoundDownloadError);
				holder.leftVoiceButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ToastUtil.showToast(mContext, mContext.getString(R.string.imsdk_tipsSoundDownloadError), 1);
					}
				});
				
			}
		}
	}

	/**
	 * 设置业务文件的上传进度
	 * @param holder
	 * @param progress
	 */
	protected void setUploadProgress(FileMessageHolder holder, int progress) {
		// Any value below 100 only moves the bar; 100 hides the bar and shows the success text.
		holder.rightFileUploadProgress.setProgress(progress);
		if (progress == 100) {
			holder.rightFileUploadProgress.setVisibility(View.GONE);
			holder.rightFileStatue.setVisibility(View.VISIBLE);
			holder.rightFileStatue.setText(R.string.uiSessionSendFileSuccess);
		}
	}
	
	/**
	 * 设置业务文件的下载进度
	 * @param holder
	 * @param messageEntity
	 */
	protected void setDownloadProgress(final FileMessageHolder holder, final MessageEntity messageEntity) {
		// The bar is shown and the status text hidden for any nonzero progress. At 100, unless
		// already "didDownload", the size and finished text appear after a one-second delay.
		holder.leftFileDownloadProgress.setVisibility(View.VISIBLE);
		holder.leftFileStatue.setVisibility(View.GONE);
		holder.leftFileDownloadProgress.setProgress(messageEntity.getMessageProgress());
		String fileStatus = mContext.getString(R.string.uiMessageFileFinish);
		if (messageEntity.getMessageProgress() == 100) {
			if(!"didDownload".equals(messageEntity.getMessageFileStatue())){
				// The Handler is created on the calling thread, the UI thread during getView, and
				// the Runnable changes this holder's views 1000 ms later.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						File file = new File(messageEntity.getMessageFileName());
						holder.leftFileSize.setVisibility(View.VISIBLE);
						holder.leftFileSize.setText(AppCommonUtil.MatchRule.fileSize(file));
						holder.leftFileDownloadProgress.setVisibility(View.GONE);
						holder.leftFileStatue.setVisibility(View.VISIBLE);
						holder.leftFileStatue.setText(R.string.uiMessageFileFinish);
					}
				}, 1000);
			}
		}
		holder.leftContentLayout.setOnClickListener(null);
	}
	
	// 打开文件
	protected void openFile(MessageEntity messageEntity) {
		// Opening is handed to FileUtil with the stored local path.
		FileUtil.openFileBySystem(messageEntity.getMessageFileName(), mContext);
	}
	
	// 处理对图片的点击事件
	@SuppressWarnings("deprecation")
	protected void initImage(ImageView imageView, NinePatchDrawable res,final MessageEntity messageEntity) { 
		
		 // A tap opens the full image viewer; inClickAction blocks re-entry during showOrigImage.
		 imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!inClickAction) {
					inClickAction = true;
					showOrigImage(messageEntity);
					inClickAction = false;
				}
				
			}
		});
		 
		 Bitmap bitmap;
		 File file;
		 // The sender's image is read from its own stored path; for a received image the path
		 // comes from the message business layer.
		 if(isSender){
			 file = new File(messageEntity.getMessageFileName());
		 }else {
			 file = new File(MessageModule.getInstance().getMessageBiz().messageImagePath(messageEntity,true));
		 }
		 // A missing file gives the cached default bitmap, so the row still shows a placeholder.
		 if(file.exists()){
			 bitmap = BitmapUtil.getBitmapCache(file.getAbsolutePath());
		 }else {
			 bitmap = getDeafaultBitmap();
		}
		 	// The bitmap is scaled first and then cut to the nine-patch shape, so the shape is
		 	// applied at display size.
		 	bitmap = matrixImage(bitmap);
		 	//切割
		 	bitmap = BitmapUtil.cutImage(res, bitmap);
		 	//设置
		 	imageView.setImageBitmap(bitmap);
	 
	}
	
	// 查看原图
	protected void showOrigImage(MessageEntity messageEntity) {
		// The entity is passed to the viewer through IntentObjectPool under "message_info" rather
		// than as a standard intent extra.
		Intent intent = new Intent(mContext, ImageShowActivity.class);
		IntentObjectPool.putObjectExtra(intent, "message_info", messageEntity);
		mContext.startActivity(intent);
	}
	
   /**
	 * 按照最大宽高比例缩放图片
	 * @param bitmap 原始图片
	 * @return 缩放后的图片
	 */
	protected Bitmap matrixImage(Bitmap bitmap){
		// With MaxImageWidth 200 and MaxImageHeight 300: a 400x200 image (wide) becomes 200x100. A
		// 300x800 image exceeds the height by 500 > 150 and becomes 200x300. A 200x400 image
		// becomes 150x300.
		int bmw = bitmap.getWidth();
		int bmh = bitmap.getHeight();
		int maxWidth = 1;
       int maxHeight = 1;

		boolean mode = false; 
		if(bmw>=bmh)
			mode = true;
		else mode = false;
		
		
		if(mode){
			maxWidth = MaxImageWidth;
			// Wide or square images get the full maximum width, and their height follows the
			// aspect ratio.
			maxHeight = (int) (((float)maxWidth*1.0f/(float)bmw)*(float)bmh);
		}else {
			
			// 超出最高限制
			if(bmh-MaxImageHeight>(MaxImageHeight/2)){
				maxWidth = MaxImageWidth;
				maxHeight = MaxImageHeight;
			}else {
				maxHeight = MaxImageHeight;
				maxWidth = (int) (((float)maxHeight*1.0f/(float)bmh)*(float)bmw);
			}
		}
		// Extreme ratios can round to 0, for example 1000x1 gives a height of 0.2, so both sizes
		// are clamped to 1 to keep the scale factors and the new bitmap non-zero.
		if(maxWidth == 0)
			maxWidth = 1;
		if(maxHeight == 0)
			maxHeight = 1;
				
				
		// A pure scale matrix: x is scaled by target width / source width and y by target height /
		// source height, with no translation.
		float[] value = new float[]{
				(float)maxWidth*1.0f/(float)bmw,	0.0f, 		0.0f,
				0.0f,	(float)maxHeight*1.0f/(float)bmh, 0.0f,
				0.0f,		0.0f,   	   1.0f
		};
		Matrix matrix = new Matrix();
		matrix.setValues(value);
		// Filtering is on, so resized pixels are smoothed.
		return Bitmap.createBitmap(bitmap, 0, 0, bmw, bmh, matrix, true);
	}
	
	protected Bitmap getDeafaultBitmap() {
		// The decoded default is cached in BitmapUtil under "default_message", so the resource is
		// decoded only when that cache has no entry.
		Bitmap bitmap = BitmapUtil.getBitmap("default_message");
		if(bitmap == null){
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.message_image_default);
			BitmapUtil.putBitmap("default_message", bitmap);
		}
		
		return bitmap;
	}
	
	/**
	 * 根据声音时长调整view的宽度
	 * @param duration
	 * @return
	 */
	private int getSoundWidth(int duration){
		// Linear in duration: BaseWidth at 0 seconds, reaching 40% of the screen width at
		// maxTimeSecond. For example, screen 1000, base 100 and max 60 give 100 + 300 * 30 / 60 =
		// 250 for 30 seconds; longer clips go past 40%.
		double maxWidth = vmc.getScreenWidth()*0.4;
		double d = vmc.BaseWidth + (maxWidth-vmc.BaseWidth)*duration/vmc.maxTimeSecond;
		int width = (int) d; 
		
		return width;
	}
	
	// 播放和暂停声音
	private synchronized static void playFile(boolean isRight, String filePath, ImageView voiceButton,Context context) {
		// Tapping the clip that is playing stops it; tapping a different clip stops the current
		// one and then starts the new one.
		if (isPlaying && filePath.equals(currentFilePath)) {
			stopVoice();
		} else {
			if (isPlaying && !filePath.equals(currentFilePath)) {
				stopVoice();
			}
			currentFilePath = filePath;
			currentImageView = voiceButton;
			isRightSide = isRight;
			
			// stopVoice releases the player and sets it to null, so each play after a stop gets a
			// new MediaPlayer.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			try {
				// The audio manager is fetched and set to ringtone mode only on the first play;
				// after that, mode changes come from onSensorChanged.
				if (audioManager == null) {
					audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);  
					audioManager.setMode(AudioManager.MODE_RINGTONE);
				}
				
				// 说话效果
				if (isRight) {
					// Sets the animated drawable for the side; stopVoice swaps it back to the idle
					// icon for the side recorded in isRightSide.
					voiceButton.setImageResource(R.drawable.mv_right_anim);
				}else {
					voiceButton.setImageResource(R.drawable.mv_left_anim);
				}
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.setLooping(false);
				// prepare runs synchronously on the calling thread before playback starts.
				mediaPlayer.prepare();
				mediaPlayer.start();
				// isPlaying is set only after start returns, so a failed start does not leave the
				// playing flag on.
				isPlaying = true;
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// At the end of the clip the idle icon is restored and the player is
						// released.
						stopVoice();
					}
				});
			} catch (IOException e) {
				LogUtil.e("play voice error", e);
				// The player is released and set to null first, so stopVoice only resets the state
				// and icon.
				mediaPlayer.release();
				mediaPlayer = null;
				stopVoice();
			} 
		}
	}
	
	private static void stopVoice() {
		// The state is cleared before the icon and player, so a later playFile sees nothing
		// playing.
		currentFilePath = null;
        isPlaying = false;
        if (currentImageView != null) {
			if (isRightSide) {
				currentImageView.setImageResource(R.drawable.imsdk_mv_right_3);
			}else {
				currentImageView.setImageResource(R.drawable.imsdk_mv_left_3);
			}
			currentImageView = null;
		}
        if (mediaPlayer != null) {
        	// stop, reset and release run in that order; the null reference lets playFile create a
        	// fresh player next time.
        	mediaPlayer.stop();
	        mediaPlayer.reset();
	        mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * 停止播放
	 * */
	public static void stop() {
		// Lets outside code end playback and release the shared player.
		stopVoice();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		f_proximiny = event.values[0];
		// A reading equal to the sensor's maximum range counts as nothing nearby and restores
		// normal mode; any closer reading switches to in-call mode.
		if (f_proximiny == mProximiny.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else { // 贴近耳朵
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}
	
	/**
	 * 确认链接是否可以打开
	 * */
	private boolean hasBrowser() {
		boolean result = false;
		PackageManager pm = mContext.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Asks whether any activity accepts a browsable VIEW intent for an http url; one match is
		// enough.
		intent.setData(Uri.parse("http://"));
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		if (list != null) {
			result = (list.size() > 0);
		}
		return result;
	}
	

	/**
	 * 内容后缀匹配域名后缀
	 * 
	 * @param url
	 * @return true||false
	 */
	private boolean isHyperlink(String url) {
		int index = url.lastIndexOf(".");
		String str = url.substring(index + 1, url.length());
		boolean isLink = false;
		for (int i = 0; i < doMainNameList.size(); i++) {
			if (str.equalsIgnoreCase(doMainNameList.get(i))) {
				isLink = true;
				break;
			}
		}

		return isLink;
	}
	
	/**
	 * 初始化域名后缀列表
	 * 
	 * */
	private void initDomain() {
		// These suffixes are all isHyperlink matches; a message ending in any other suffix is not
		// treated as a link.
		doMainNameList.add("com");
		doMainNameList.add("cn");
		doMainNameList.add("edu");
		doMainNameList.add("gov");
		doMainNameList.add("int");
		doMainNameList.add("mil");
		doMainNameList.add("net");
		doMainNameList.add("org");
		doMainNameList.add("biz");
		doMainNameList.add("info");
		doMainNameList.add("pro");
		doMainNameList.add("name");
		doMainNameList.add("museum");
		doMainNameList.add("coop");
		doMainNameList.add("aero");
		doMainNameList.add("xxx");
	}
}
