/*
 * Binds one moment to a reusable list row and handles every tap inside it. The constructor
 * inflates the row and routes all its buttons to onClick. setItemContent must run before any
 * click, because onClick reads the moment and adapter it stores. Each bind shows the sender's
 * avatar, name and time, starts downloads for missing attachments, and splits the moment's
 * comments into replyList and likerList. Tapping like changes the moment's comment list and
 * likerList in place and redraws only the liker area, while delete and reply hand off to
 * MomentsHelper, the adapter or the hosting BaseMomentsActivity.
 */
package com.obvonix.wowchat.ignore.moments.show.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.AccountManager;
import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.MomentsManager;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.ClickUserName;
import com.obvonix.wowchat.ignore.moments.entity.Comment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.http.NewHttpKit;
import com.obvonix.wowchat.ignore.moments.show.common.BaseMomentsActivity;
import com.obvonix.wowchat.ignore.moments.show.common.CommentListView;
import com.obvonix.wowchat.ignore.moments.show.common.MomentDetailActivity;
import com.obvonix.wowchat.ignore.moments.show.component.audio.MomentsAudioHelper;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;
import com.obvonix.wowchat.ignore.moments.show.custom.wordclickedtextview.WordClickTextView;
import com.obvonix.wowchat.ignore.moments.show.user.UserMomentActivity;
import com.obvonix.wowchat.ignore.moments.util.DateUtils;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageRequest;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;
import com.obvonix.wowchat.ignore.moments.util.ImageUtil;
import com.obvonix.wowchat.ignore.moments.util.MomentsHelper;
import com.obvonix.wowchat.ignore.moments.util.SDCardUtil;
import com.obvonix.wowchat.ignore.moments.vcard.VcardManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves three roles: it is the row handed to the adapter, the callback for tapped liker names,
 * and the click listener for every button in the row.
 */
public class FriendMomentItem implements MomentItem,WordClickTextView.WordClickTexViewAble,View.OnClickListener {
	
	private static String TAG = FriendMomentItem.class.getSimpleName();

	private Context m_context;
	private View m_rootView;
	private LinearLayout m_momentDetailLinearLaout;//跳转到动态详情页的布局
	private ImageButton m_likeDetailButton;//跳转到动态详情页的图标按钮
	private ImageView m_senderAvatarImageView;
	private TextView m_senderNameTextView;
	private TextView m_createTimeTextView;
	private ImageButton m_deleteButton;
	private RelativeLayout m_deleteButtonLayout;
	private ImageButton m_likeButton;
	private ImageButton m_replyButton;
	private LinearLayout m_likerLinearLayout;
	private TextView m_likerCount;//赞的个数
	private WordClickTextView m_likersWordClickTexView;//展示赞的人
	private CommentListView m_commentView;//展示动态的评论
	private LinearLayout m_likeAndCommentLinearLayout;//上面是赞，下面是评论的布局
	private BaseMoment m_baseMoment;
	/**
	 * Refers to the same object as m_baseMoment after setItemContent, cast to Moment so its like
	 * flag, status and comment list can be reached.
	 */
	private Moment m_moment;//直接调用子类，以访问子类实现的方法
	private BaseAdapter m_adapter;
	
	/**
	 * Rebuilt from the moment's comments on each bind and cleared first, so entries from a
	 * previously bound moment never remain; likerList is also edited in place when the like button
	 * is toggled.
	 */
	List<Comment> replyList = new ArrayList<Comment>();
	List<Comment> likerList = new ArrayList<Comment>();
	
	public FriendMomentItem(Context context) {
		
		m_context = context;
		// Inflated without a parent; the adapter receives this view through getItemView.
		m_rootView = LayoutInflater.from(m_context).inflate(R.layout.item_moments_main, null);
		m_momentDetailLinearLaout = (LinearLayout) m_rootView.findViewById(R.id.ll_moment_detail);
		m_likeDetailButton = (ImageButton) m_rootView.findViewById(R.id.btn_like_detail);
		m_senderAvatarImageView = (ImageView)m_rootView.findViewById(R.id.iv_sender_avatar);
		m_senderNameTextView = (TextView)m_rootView.findViewById(R.id.tv_sender_name);
		m_createTimeTextView = (TextView)m_rootView.findViewById(R.id.tv_time);
		m_deleteButton = (ImageButton)m_rootView.findViewById(R.id.btn_delete);
		m_deleteButtonLayout = (RelativeLayout)m_rootView.findViewById(R.id.rl_delete);
		m_likeButton = (ImageButton)m_rootView.findViewById(R.id.btn_like);
		m_replyButton = (ImageButton)m_rootView.findViewById(R.id.btn_reply);
		m_likerLinearLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_liker);
		m_likerCount = (TextView)m_rootView.findViewById(R.id.tv_liker_count);
		m_likersWordClickTexView = (WordClickTextView)m_rootView.findViewById(R.id.tv_liker_names);
		m_commentView = (CommentListView)m_rootView.findViewById(R.id.commentView);
		m_likeAndCommentLinearLayout = (LinearLayout)m_rootView.findViewById(R.id.ll_like_comment);
		
		// All eight views share onClick, which switches on the view id; the delete button and its
		// surrounding layout both reach the same delete case.
		m_likeButton.setOnClickListener(this);
		m_replyButton.setOnClickListener(this);
		m_deleteButton.setOnClickListener(this);
		m_deleteButtonLayout.setOnClickListener(this);
		m_senderNameTextView.setOnClickListener(this);
		m_senderAvatarImageView.setOnClickListener(this);
		m_likeDetailButton.setOnClickListener(this);
		m_momentDetailLinearLaout.setOnClickListener(this);
	}

	@Override
	public String getDescription() {
		return "This is a friend moment";
	}

	@Override
	public View getItemView() {
		return m_rootView;
	}

	@Override
	public void setItemContent(BaseMoment baseMoment,BaseAdapter adapter) {
		
		// The moment passed in must be a Moment, otherwise this cast throws ClassCastException.
		Moment moment = (Moment) baseMoment;
		this.m_moment = moment;
		this.m_baseMoment = baseMoment;
		this.m_adapter = adapter;
		
		// Rows are reused, so the like icon and liker area are reset here; createLikersView shows
		// the liker area again only when the moment has likes.
		m_likeButton.setImageResource(R.drawable.moment_btn_like_selector);
		m_likerLinearLayout.setVisibility(View.GONE);
		
		m_deleteButtonLayout.setVisibility(View.INVISIBLE);
		// For the current account's own moments, delete and the like/comment area appear only when
		// the status is 1, since onClick treats 0 as still sending and -1 as failed. Other users'
		// moments never show delete but always show like/comment.
		if (moment.getSenderId().equals(AccountManager.getInstance().getCurrentAccount().getFreeppId())) {//判断是否为自己发送的动态
			
			//判断是否是发送失败的数据
			if (m_moment.getMomentStatus() == 1) {//发送成功才显示删除按钮
				
				m_deleteButtonLayout.setVisibility(View.VISIBLE);
				m_likeAndCommentLinearLayout.setVisibility(View.VISIBLE);
				
			}
			else {
				
				m_deleteButtonLayout.setVisibility(View.GONE);
				m_likeAndCommentLinearLayout.setVisibility(View.GONE);
			}
		}
		else {
			
			m_deleteButtonLayout.setVisibility(View.GONE);
			m_likeAndCommentLinearLayout.setVisibility(View.VISIBLE);
		}
		
		// getAvatar returns null when the avatar file is missing or the cache has no entry yet, so
		// the placeholder is shown for this bind.
		Drawable avartarDrawable = getAvatar(m_moment.getSenderId(), m_senderAvatarImageView);
		if(avartarDrawable != null){
		    m_senderAvatarImageView.setImageDrawable(avartarDrawable);
		}else{
	         m_senderAvatarImageView.setImageResource(R.drawable.ic_call_contact_photo);
		}
		
		// The hosting context must be a BaseMomentsActivity; it supplies the map from ids to
		// display names.
		m_senderNameTextView.setText(getDisplayName(m_moment.getSenderId(),(BaseMomentsActivity)m_context));
		
		List<Attachment> attachs = moment.getAttachList();
        if (attachs != null) {//初始化语音和图片附件

            for (Attachment attach : attachs) 
            {//遍历每个附件的下载请求是否结束

                // An audio attachment is downloaded only when its file is missing and http_kit
                // reports FINISHED for the key momentId_attachId_null; concatenating null gives
                // the text "null", so moment "m1" with attachment "a2" gives "m1_a2_null". Any
                // other attachment is treated as an image and downloaded only when neither the
                // thumbnail nor the full path holds a bitmap; its key ends in "_180", the same
                // string passed to downloadAttach.
                if(attach.getMine().startsWith("audio")) {
                    
                    File audoFile = new File(attach.getPath());
                    if (audoFile.exists() == false) {

                        String reKey = attach.getMomentId() + "_" + attach.getAttachId() + "_" + null;
                        if (Freepp.http_kit.query(reKey) == NewHttpKit.Status.FINISHED){
                            Print.d(TAG,"start download audio attachment!");
                            MomentsManager.getInstance().downloadAttach(attach,null);
                        }
                    }
                    
                } else {
                    
                    if (!ImageUtil.isBitmap(attach.getThumbnailImagePath()) &&
                            !ImageUtil.isBitmap(attach.getPath())) {
                        String reKey = attach.getMomentId() + "_" + attach.getAttachId() + "_180";
                        if (Freepp.http_kit.query(reKey) == NewHttpKit.Status.FINISHED){
                            Print.d(TAG,"start download image attachment!");
                            MomentsManager.getInstance().downloadAttach(attach,"180");
                        }
                    }
                }
            }
        }
        
		// The creation time is stored as a string and parsed with Long.valueOf; a non-numeric
		// value throws NumberFormatException.
		m_createTimeTextView.setText(DateUtils.getStandardDate(Long.valueOf(moment.getCreateTime())));
		
		// Clears reply rows left over from the previously bound moment before new ones are built.
		m_commentView.removeAllViews();
		List<Comment> commentList = moment.getCommentList();
		replyList.clear();
		likerList.clear();
		
		if (commentList != null) {

			//创建listview的评论和点赞的数据源
			buildReplyAndLikerList(commentList);
			
			// The full reply count is passed to the comment view only on the detail screen.
			if (m_context instanceof MomentDetailActivity) {
				m_commentView.setShowReplyCount(replyList.size());
			}
			m_commentView.createReplyDataSource(baseMoment, moment.getSenderId(), adapter);
			m_commentView.createReplyViewItem(replyList);
			createLikersView(likerList);
		}
	}
	
	/**
	 * Any comment type other than REPLY is counted as a like. Finding the current account among
	 * the likers sets the like flag to true, but the flag is never set back to false here.
	 */
	private void buildReplyAndLikerList(List<Comment> commentList) {
		
		replyList.clear();
		likerList.clear();
		//区分一个动态中点赞的人数和评论的人数
		for (int i = 0; i < commentList.size(); i++) {
			
			Comment comment = commentList.get(i);
			if(comment.getCommentType() == Comment.CommentType.REPLY) {
				replyList.add(comment);
			}
			else {//遍历点赞数组，判断是否存在自己的ID,若有，设置m_moment为like，目的改变赞按钮的样式
				if (comment.getFromUserId().equals(AccountManager.getInstance().getCurrentAccount().getFreeppId())) {
					m_moment.setLike(true);
				}
				likerList.add(comment);
			}
		}
	}
	
	/**
	 * Liker comments are turned into clickable names, and the count text comes from that converted
	 * list. The like icon follows the moment's like flag.
	 */
	private void createLikersView(List<Comment> likerIdList){
		
		if(likerIdList.size()>0){
			
			List<ClickUserName> likerList = getLikers(likerIdList,(BaseMomentsActivity)m_context);	
			
			m_likersWordClickTexView.setWordClickTexViewAble(this);
			m_likersWordClickTexView.setClickTextColor(m_context.getResources().getColor(R.color.argb_ff3a6d40));
			m_likersWordClickTexView.setText(likerList);
			m_likerCount.setText(String.valueOf(likerList.size()));
			
			if (m_moment.isLike()) {
				m_likeButton.setImageResource(R.drawable.icon_like_keep);
			}
			else {
				m_likeButton.setImageResource(R.drawable.moment_btn_like_selector);
			}
			
			m_likerLinearLayout.setVisibility(View.VISIBLE);
			
			// Outside the detail screen, the task decides in onPostExecute whether the liker names
			// must be cut to two lines.
			if(!(m_context instanceof MomentDetailActivity)) {
				
				OpenLikerDetailTask openLikerDetailTask = new OpenLikerDetailTask();
				openLikerDetailTask.start();
			}
		}
		else{
			m_likerLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void wordClickTexViewCallback(ClickUserName clickUserName) {
		
		Intent intent = new Intent(m_context,UserMomentActivity.class);
		intent.putExtra("freepp_id", clickUserName.getFreeppId());
		m_context.startActivity(intent);
	}
	
	/**
	 * Looks for AVATAR_PATH + id + ".jpg". When that file holds a bitmap, it asks the async
	 * loader's cache for a drawable bound to this image view and returns it on a hit, or null on a
	 * miss. When the file holds no bitmap, it asks VcardManager to download the avatar and returns
	 * null.
	 */
	private Drawable getAvatar(String freeppId,ImageView iconImageView){
	    
	    Drawable drawable = null;
        String filePath = SDCardUtil.AVATAR_PATH + freeppId + ".jpg";
        if(ImageUtil.isBitmap(filePath)){
            ImageRequest request = new ImageRequest();
            request.key = filePath;
            // set as avatar
            request.type = 504;
            request.view = iconImageView;
            request.isSquare = false;
            ImageResult result = ImageAsyncLoader.sendPendingRequestQuryCache(request);
            if (result != null)
            {
                drawable = result.resource;
            }
        }else{
            VcardManager.getInstance().downloadAvatar(freeppId);
        }
       
       return drawable;
	}
	
	/**
	 * Falls back to the raw id when the activity has no map or the map lacks this id; for example,
	 * an unknown id "u9" is shown as "u9".
	 */
	private String getDisplayName(String freeppId,BaseMomentsActivity baseMomentsActivity) {
        
        String displayName = freeppId;
        Map<String,String> freeppIdAndDpMap = baseMomentsActivity.getFreeppIdAndDisplayName();
        if (freeppIdAndDpMap != null) {
            String name = freeppIdAndDpMap.get(freeppId);
            if (name != null) {
                displayName = name;
            }
        }
        return displayName;
    }
	
	/**
	 * Returns an empty list when the activity's map is null. Otherwise each liker is listed in
	 * order, named by the map or, if absent, by its id.
	 */
	private List<ClickUserName> getLikers(List<Comment> likeList,BaseMomentsActivity baseMomentsActivity) {
        
	    List<ClickUserName> list = new ArrayList<ClickUserName>();
        Map<String,String> freeppIdAndDpMap = baseMomentsActivity.getFreeppIdAndDisplayName();
        if (freeppIdAndDpMap != null) {
            for(int i=0;i<likeList.size();i++){
                
                String freeppId = likeList.get(i).getFromUserId();
                String name = freeppIdAndDpMap.get(freeppId);
                ClickUserName obj = new ClickUserName();
                obj.setFreeppId(freeppId);
                if (name != null) {
         	       obj.setDisplayName(name);
                }else{
                    obj.setDisplayName(freeppId);
                }

                list.add(obj);
             }
         }
        return list;
    }

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_delete:
		case R.id.rl_delete:
			// After confirmation, audio is stopped and the moment is deleted through
			// MomentsHelper. On the detail screen the activity sets result 1 and finishes;
			// elsewhere the adapter, which must be a FriendMomentAdapter, drops the item.
			new AlertDialog.Builder(m_context)
		    .setTitle(R.string.STR_PROMPT)
		    .setMessage(R.string.STR_DELETE_MOMENT_PROMPT)
		    .setPositiveButton(R.string.STR_OK, new DialogInterface.OnClickListener() {
		    	
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    		
		    		if (MomentsAudioHelper.getInstance().isPlaying()) {
		    			
		    			MomentsAudioHelper.getInstance().stopAudio();
		    		}
		    		//区分删除按钮的作用，一种是详情页，另一种是主页
		    		if(m_context instanceof MomentDetailActivity) {
		    			
		    			MomentsHelper.deleteMoment(m_moment);
		    			((MomentDetailActivity)m_context).setResult(1);//更新主界面
		        		((MomentDetailActivity)m_context).finish();
		    		}
		    		else {
		    			
		    			MomentsHelper.deleteMoment(m_moment);//更新动态
		    			((FriendMomentAdapter)m_adapter).removeItem(m_moment);
		    		}
		    		dialog.dismiss();
		    	}
		    })
		    .setNegativeButton(R.string.STR_CANCEL, new DialogInterface.OnClickListener() {
		    	
		    	@Override
		    	public void onClick(DialogInterface dialog, int which) {
		    		
		            dialog.dismiss();
		        }
		    }).show();
			break;
		// The moment is sent under "moment_base", so it must be a type Intent.putExtra accepts.
		// This case does nothing on the detail screen, while btn_like_detail below always opens
		// it.
		case R.id.ll_moment_detail:
			if(!(m_context instanceof MomentDetailActivity)) {//不在详情页才进行跳转，否则不进行操作
				
				Intent momentDetailIntent = new Intent(m_context,MomentDetailActivity.class);
	            momentDetailIntent.putExtra("moment_base", m_baseMoment);
	            m_context.startActivity(momentDetailIntent);
			}
			break;
		case R.id.tv_sender_name:
		case R.id.iv_sender_avatar:
			Intent intent_user = new Intent(m_context,UserMomentActivity.class);
			intent_user.putExtra("freepp_id", m_moment.getSenderId());
			m_context.startActivity(intent_user);
			
			break;
		case R.id.btn_like:
			
			//判断是否是发送失败的数据
			if (m_moment.getMomentStatus() == -1) {
				
				Toast.makeText(m_context, "该条动态发送失败，不能点赞！", Toast.LENGTH_SHORT).show();
				break;
			}
			else if (m_moment.getMomentStatus() == 0) {
				
				Toast.makeText(m_context, "该条动态正在发送，不能点赞！", Toast.LENGTH_SHORT).show();
				break;
			}
			else {
				
				// Playback is stopped whichever row started it, and the adapter resets its audio
				// views.
				if (MomentsAudioHelper.getInstance().isPlaying()) {
	    			
	    			MomentsAudioHelper.getInstance().stopAudio();
	    			((FriendMomentAdapter)m_adapter).resetAudioView();//停止当前播放（无论它是不是该列表的）
	    		}
				
				// isLike is the requested new state, the opposite of the current flag: 1 to like,
				// 0 to unlike. The icon changes before the helper call.
				int isLike = 0;
				
				if(m_moment.isLike()){
					isLike = 0;
					m_likeButton.setImageResource(R.drawable.moment_btn_like_selector);
				}
				else{
					isLike = 1;
					m_likeButton.setImageResource(R.drawable.icon_like_keep);
				}
				
				// The returned comment goes to refrashLikerUI, which still sees the old flag and
				// flips it itself.
				Comment liker = MomentsHelper.setlike(m_moment,isLike);
				refrashLikerUI(liker);
			}
			break;
		case R.id.btn_reply:
			
			if (MomentsAudioHelper.getInstance().isPlaying()) {
    			
    			MomentsAudioHelper.getInstance().stopAudio();
    			((FriendMomentAdapter)m_adapter).resetAudioView();//停止当前播放（无论它是不是该列表的）
    		}
			
			//调用showReplyView这个方法
			((BaseMomentsActivity)m_context).showReplyView(m_moment,null,m_adapter);
			break;
		
		case R.id.btn_like_detail:

			Intent momentDetailIntent = new Intent(m_context,MomentDetailActivity.class);
            momentDetailIntent.putExtra("moment_base", m_baseMoment);
            m_context.startActivity(momentDetailIntent);
			break;

		default:
			break;
		}
	}
	
	//只是刷新点赞和评论，不涉及到全部刷新
	private void refrashLikerUI(Comment liker) {
		
		List<Comment> commentList;
		
		// When the moment was liked, the flag is cleared and the current user's like is removed.
		// Otherwise the flag is set and the new like comment is appended.
		if (m_moment != null) {
			commentList = m_moment.getCommentList();
			if (m_moment.isLike()) {
				
				m_moment.setLike(false);
				// Only the first LIKE comment whose sender matches the returned liker is removed,
				// from both the moment's list and likerList.
				for (int i = 0; i < commentList.size(); i++) {
					
					Comment comment = commentList.get(i);
					
					if (comment.getCommentType() == Comment.CommentType.LIKE && comment.getFromUserId().equals(liker.getFromUserId())) {
						
						commentList.remove(i);
						likerList.remove(comment);
						break;
					}
				}
				
			}
			else {
				
				m_moment.setLike(true);
				// A moment with no comments gets a new list attached, so the like is kept on the
				// moment itself.
				if (commentList == null) {
					
					commentList = new ArrayList<Comment>();
					m_moment.setCommentList(commentList);
				}
				commentList.add(liker);
				likerList.add(liker);
			}
			
			// Redraws only the liker area from the updated likerList; replies are left as they
			// are.
			createLikersView(likerList);
		}
	}
	
	/**
	 * The background step returns immediately; onPostExecute then runs on the main thread, where
	 * it reads the liker text's line count.
	 */
	private class OpenLikerDetailTask extends AsyncTask<Integer, Integer, Integer> {

	    @Override
	    protected void onCancelled() {
	        
	        super.onCancelled();
	    }

	    @SuppressWarnings("unchecked")
	    public void start() {
	        
	        this.execute(0);
	    }

	    @Override
	    protected Integer doInBackground(Integer... params) {
	        
	        return 1;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
	        
	        super.onPostExecute(result);

	        // Beyond two lines, the names are clamped to two with a trailing ellipsis and the
	        // detail button appears. Otherwise lines are unlimited and the button is hidden with
	        // INVISIBLE, which keeps its space.
	        if (m_likersWordClickTexView.getLineCount() > 2) {
	            
                m_likersWordClickTexView.setMaxLines(2);
                m_likersWordClickTexView.setEllipsize(TextUtils.TruncateAt.END);
                m_likeDetailButton.setVisibility(View.VISIBLE);
            }
            else {
                m_likersWordClickTexView.setMaxLines(Integer.MAX_VALUE);
                m_likeDetailButton.setVisibility(View.INVISIBLE);
            }
	    }
	}
}
