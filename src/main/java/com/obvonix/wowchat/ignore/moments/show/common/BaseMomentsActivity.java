/*
 * Base screen for moments lists. It wires two optional panels. The first is a "send moment" panel
 * whose buttons each open MomentPostTextActivity with a send_way code. The second is a reply bar
 * (edit text plus send button) that turns typed text into a Comment on a chosen moment and
 * refreshes that moment's adapter. createEmojiEditText must run before showReplyView,
 * hideReplyView or the back key, since they use the reply bar's root layout without a null check.
 * The id-to-display-name map is static, so every instance shares it, and CommentListView reads it
 * through its host activity.
 */
package com.obvonix.wowchat.ignore.moments.show.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.ignore.moments.entity.Comment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.show.component.audio.MomentsAudioHelper;
import com.obvonix.wowchat.ignore.moments.show.send.MomentPostTextActivity;
import com.obvonix.wowchat.ignore.moments.util.MomentsHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BaseMomentsActivity extends Activity implements View.OnClickListener{

	/**
	 * Values for the "send_way" extra that onClick passes to MomentPostTextActivity, one per send
	 * button.
	 */
	public static final int MOMENT_CAMERA = 0;
	public static final int MOMENT_ALBUM = 1;
	public static final int MOMENT_TEXT = 2;
	public static final int MOMENT_AUDIO = 3;

	/*
	 * this value is used to  judge how many moment will be show
	 * */
	public final int PAGE_COUNT = 20;
	/**
	 * Set only by createEmojiEditText; showReplyView, hideReplyView, the touch-to-hide listener
	 * and onKeyDown all dereference it.
	 */
	private LinearLayout m_replyRootLinearLayout;
	private EditText m_smiliesEditText;
	private View m_sendMomentView;
	/**
	 * Non-null only between showReplyView and hideReplyView; while it is null, pressing send posts
	 * nothing.
	 */
	private Moment m_replyMoment;
	/**
	 * Empty means a top-level comment; otherwise the id of the user being answered, passed on to
	 * MomentsHelper.replyMoment.
	 */
	private String m_replyUserId;
	private BaseAdapter m_adapter;
	/**
	 * 是否显示emoji
	 */
	private boolean m_isEmojiView = false;
	
	private AudioManager m_audioManager;

	private String TAG = BaseMomentsActivity.class.getSimpleName();
	
	/**
	 * Static, so ids collected by buildDisplayNameMap pile up across calls and instances; nothing
	 * in this class clears it.
	 */
	private static LinkedList<String> m_freeppIds;
	/**
	 * Static and shared; showReplyView and CommentListView look up names here, so it must be set
	 * before replying to a user.
	 */
	private static Map<String, String> m_freeppIdAndDisplayName;
	
	/**
	 * The send buttons start MomentPostTextActivity with request code 1, and that result arrives
	 * here; this class adds nothing to the superclass handling.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for onKeyDown, which routes the volume keys to the music stream.
		m_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	}
	public void setFreeppIdAndDisplayName(Map<String, String> freeppIdAndDisplayName) {
		m_freeppIdAndDisplayName = freeppIdAndDisplayName;
	}
	public Map<String, String> getFreeppIdAndDisplayName() {
		return m_freeppIdAndDisplayName;
	}
	
	/**
	 * With a null view no listeners are attached and m_sendMomentView stays null; the ll_add and
	 * btn_* cases in onClick can only fire through these listeners.
	 */
	protected void createMomentSendView(View sendMomentView) {
		if (sendMomentView != null) {
			this.m_sendMomentView = sendMomentView;
			sendMomentView.findViewById(R.id.ll_add).setOnClickListener(this);
			sendMomentView.findViewById(R.id.btn_camera).setOnClickListener(this);
			sendMomentView.findViewById(R.id.btn_album).setOnClickListener(this);
			sendMomentView.findViewById(R.id.btn_text).setOnClickListener(this);
			sendMomentView.findViewById(R.id.btn_audio).setOnClickListener(this);
		}
	}

	/**
	 * Touching touchHide closes the reply bar when it is showing; onTouch returns false so the
	 * touch still reaches that view. The listener reads m_replyRootLinearLayout, so emojiInputView
	 * should not be null.
	 */
	@SuppressLint("ClickableViewAccessibility")
	protected void createEmojiEditText(View emojiInputView, View touchHide) {
		if (touchHide != null) {
			
			touchHide.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (m_replyRootLinearLayout.getVisibility() == View.VISIBLE) {
						hideReplyView();
					}
					return false;
				}
			});
		}
		if (emojiInputView != null) {
			m_replyRootLinearLayout = (LinearLayout) emojiInputView.findViewById(R.id.ll_reply_root);
			m_smiliesEditText = (EditText) emojiInputView.findViewById(R.id.et_comment);
			m_smiliesEditText.setOnClickListener(this);
			emojiInputView.findViewById(R.id.btn_send).setOnClickListener(this);
		}
	}
	/**
	 * 显示评论view.
	 * @param moment
	 * @param replyUserId
	 * @param adapter
	 */
	public void showReplyView(final Moment moment, final String replyUserId, final BaseAdapter adapter) {
		// Records the target moment, the reply user and the adapter that the send button
		// refreshes. The hint is the plain comment label when replyUserId is empty, otherwise "回复:
		// " plus the mapped name; an id missing from the map shows as "null".
		m_replyMoment = moment;
		m_replyUserId = replyUserId;
		m_adapter = adapter;
		m_replyRootLinearLayout.setVisibility(View.VISIBLE);
		if(TextUtils.isEmpty(replyUserId)) {
			m_smiliesEditText.setHint("评论");
		} else {
	        m_smiliesEditText.setHint("回复: " + m_freeppIdAndDisplayName.get(replyUserId));
		}
		// Focus goes to the edit text first so that the forced soft keyboard attaches to it.
		m_smiliesEditText.requestFocus();
		showKeyboard();
	}
	
	/**
	 * 隐藏评论view
	 */
	protected void hideReplyView() {
		// Clearing the target makes a later send do nothing until showReplyView runs again; the
		// typed text is left in place.
		m_replyMoment = null;
		m_replyRootLinearLayout.setVisibility(View.GONE);
		hideKeyboard();
	}
	
	/**
	 * 显示键盘.
	 */
	private void showKeyboard() {
		if(m_smiliesEditText != null) {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(m_smiliesEditText, InputMethodManager.SHOW_FORCED);
		}
	}
	

	/**
	 * 隐藏键盘.
	 */
	public void hideKeyboard() {
		if(m_smiliesEditText != null) {
			InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(m_smiliesEditText.getWindowToken(), 0);
		}
	}
	
	/**
	 * Adds each moment's sender, every commenter and every non-empty reply target to the static
	 * list, skipping duplicates, then asks ContactModule for their names. Example: a moment from A
	 * with comments B->A and C gives [A, B, C]. Ids from earlier calls stay in the lookup, and the
	 * returned map is not stored here.
	 */
	public Map<String, String> buildDisplayNameMap(ArrayList<Moment> momentList) {
		
		if (m_freeppIds == null) {
			m_freeppIds = new LinkedList<String>();
		}

		for (Moment moment : momentList) {
			if (!m_freeppIds.contains(moment.getSenderId())) {
				m_freeppIds.add(moment.getSenderId());
			}
			// 设置评论列表的freepp id
			List<Comment> comments = moment.getCommentList();
			if (comments != null) {
				for (Comment comment : comments) {
					if (!m_freeppIds.contains(comment.getFromUserId())) {
						m_freeppIds.add(comment.getFromUserId());
					}
					if (!TextUtils.isEmpty(comment.getToUserId())) {
						if (!m_freeppIds.contains(comment.getToUserId())) {
							m_freeppIds.add(comment.getToUserId());
						}
					}
				}
			}
		}

		Map<String, String> freeppIdAndDisplayName = ContactModule.getInstance().getContactNameByFreePpId(m_freeppIds);
		return freeppIdAndDisplayName;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hides a visible reply bar and otherwise finishes the activity; while m_isEmojiView
		// is true it does nothing. Hiding by back leaves the keyboard and m_replyMoment as they
		// are. Every key returns true, so none reach the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!m_isEmojiView) {
				if (!m_isEmojiView && m_replyRootLinearLayout.getVisibility() == View.VISIBLE) {
					m_replyRootLinearLayout.setVisibility(View.GONE);
				} else if (!m_isEmojiView && m_replyRootLinearLayout.getVisibility() == View.GONE) {
					this.finish();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			m_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			m_audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_send:
			// Any playing moment audio is stopped before a comment is sent.
			if (MomentsAudioHelper.getInstance().isPlaying()) {
				MomentsAudioHelper.getInstance().stopAudio();
			}
			
			String content = m_smiliesEditText.getText().toString();
			// Empty text or no target leaves the bar open. Over 1000 characters shows a toast and
			// keeps the text so the user can shorten it.
			if (m_replyMoment != null && !TextUtils.isEmpty(content)) {
				if (content.length() > 1000) {
					Toast.makeText(this, "评论最多1000个字符", Toast.LENGTH_SHORT).show();
					break;
				}
				m_smiliesEditText.setText("");
				// The new comment is appended to the moment's own list, which is created if
				// absent, and the adapter is notified so the comment appears without reloading.
				Comment comment = MomentsHelper.replyMoment(m_replyMoment, m_replyUserId, content);

				if (m_replyMoment != null) {
					List<Comment> commentList = m_replyMoment.getCommentList();
					if (commentList == null) {
						commentList = new ArrayList<Comment>();
						m_replyMoment.setCommentList(commentList);
					}
					commentList.add(comment);
					m_adapter.notifyDataSetChanged();
				}
				hideReplyView();
			}
			break;

		case R.id.et_comment:
			// Tapping the edit text resets the emoji flag so the back key works normally again.
			m_isEmojiView = false;
			break;

		case R.id.ll_add:
			// ll_add only closes the send panel.
			m_sendMomentView.setVisibility(View.GONE);
			break;
		// Each send button closes the panel and opens the same posting screen with request code 1,
		// differing only in the send_way value.
		case R.id.btn_camera:
			m_sendMomentView.setVisibility(View.GONE);
			
			Intent intent = new Intent(this, MomentPostTextActivity.class);
			intent.putExtra("send_way", MOMENT_CAMERA);
			startActivityForResult(intent, 1);
			
			break;
		case R.id.btn_album:
			m_sendMomentView.setVisibility(View.GONE);
			
			Intent intentAlbum = new Intent(this, MomentPostTextActivity.class);
			intentAlbum.putExtra("send_way", MOMENT_ALBUM);
			startActivityForResult(intentAlbum, 1);
				
			break;
		case R.id.btn_text:
			m_sendMomentView.setVisibility(View.GONE);
			
			Intent intent1 = new Intent(this, MomentPostTextActivity.class);
			intent1.putExtra("send_way", MOMENT_TEXT);
			startActivityForResult(intent1, 1);
			
			break;
		case R.id.btn_audio:
			m_sendMomentView.setVisibility(View.GONE);
			
			Intent intentAudio = new Intent(this, MomentPostTextActivity.class);
			intentAudio.putExtra("send_way", MOMENT_AUDIO);
			startActivityForResult(intentAudio, 1);
		
			break;

		}
	}
}
