/*
 * Vertical layout that builds a moment's comment rows by hand, each row a WordClickTextView with
 * clickable user names. createReplyDataSource stores the moment and adapter, then
 * createReplyViewItem adds a separator and row per comment up to a limit, followed by a "more" row
 * that opens MomentDetailActivity. A tap on someone else's comment opens the host's reply bar
 * aimed at its author, while a tap on one's own comment offers copy or delete. A long press always
 * shows a menu. The context must be a BaseMomentsActivity, because rows cast it for display names
 * and the reply bar.
 */
package com.obvonix.wowchat.ignore.moments.show.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.AccountManager;
import com.obvonix.wowchat.ignore.moments.MomentsManager;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.ClickUserName;
import com.obvonix.wowchat.ignore.moments.entity.Comment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.show.component.audio.MomentsAudioHelper;
import com.obvonix.wowchat.ignore.moments.show.custom.wordclickedtextview.WordClickTextView;
import com.obvonix.wowchat.ignore.moments.show.user.UserMomentActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentListView extends LinearLayout implements WordClickTextView.WordClickTexViewAble {
	/**
	 * Static, so it is shared by every instance. While true, the next tap on a comment's text
	 * skips clickOperate, and that tap always resets it to false.
	 */
	public static boolean CLICK_LINK = false;

	private Context m_context;
	private BaseMoment m_baseMoment;
	private List<Comment> m_commentList;
	/**
	 * listview的适配器.
	 */
	private BaseAdapter m_adapter;
	/**
	 * 默认显示的评论个数
	 */
	private final int DEFAULT_SHOW_REPLY_COUNT = 7;
	/**
	 * 显示的评论个数.
	 */
	private int m_showReplyCount = DEFAULT_SHOW_REPLY_COUNT;

	public CommentListView(Context context) {
		super(context);
		this.m_context = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public CommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.m_context = context;
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 设置动态中评论显示的个数.
	 * @param showCommentCount
	 */
	public void setShowReplyCount(int showCommentCount) {
		this.m_showReplyCount = showCommentCount;
	}

	/**
	 * 
	 * @param baseMoment
	 * @param replyUserId
	 * @param adapter
	 */
	public void createReplyDataSource(final BaseMoment baseMoment, String replyUserId, final BaseAdapter adapter) {
		// Must run before any row is clicked or deleted: the click handlers, the deletion path and
		// the "more" row all use these two fields.
		m_baseMoment = baseMoment;
		m_adapter = adapter;
	}

	/**
	 * 根据传进来的数据创建评论列表.
	 * @param commentList
	 */
	public void createReplyViewItem(List<Comment> commentList) {
		// Keeps the caller's list itself, so deleteOneOfReply and addOneOfReply change it.
		// Existing children are not removed first. Example: 10 comments with a limit of 7 give
		// rows 0 to 6, each under a separator (only the first full width), then a "more" row
		// showing 3.
		m_commentList = commentList;
		for (int i = 0; i < commentList.size(); i++) {
			if (i >= m_showReplyCount) {
				createMoreReplyView(commentList.size() - i);
				break;
			}
			createLineView(i == 0);
			createOneOfReplyViewItem(commentList.get(i));
		}
	}
	/**
	 * 删除一条评论.
	 * @param commentOfReply
	 */
	public void deleteOneOfReply(Comment commentOfReply) {
		// Rebuilds every row so the separators and "more" count match the shortened list. The
		// comment is also removed from the moment's own list, which requires m_baseMoment to be a
		// Moment.
		this.removeAllViews();
		m_commentList.remove(commentOfReply);
		Moment moment = (Moment)m_baseMoment;
		moment.getCommentList().remove(commentOfReply);
		createReplyViewItem(m_commentList);
	}
	
	/**
	 * 增加一条评论.
	 * @param momentOfReply
	 */
	public void addOneOfReply(Comment momentOfReply) {
		// The row goes at the bottom with no separator and without checking the display limit.
		m_commentList.add(momentOfReply);
		createOneOfReplyViewItem(momentOfReply);
	}

	/**
	 * 创建分割线.
	 */
	private void createLineView(boolean isFirstLine) {
		// Lines are 1px high. The first spans the full width; later ones are inset 66 left and 30
		// right, matching the row padding so they line up with the text.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		if (!isFirstLine) {
			params.leftMargin = 66;
			params.rightMargin = 30;
		}

		View lineView = new View(m_context);
		lineView.setBackgroundColor(this.getResources().getColor(R.color.argb_ffe7e7e7));

		this.addView(lineView, params);
	}

	/**
	 * 创建一条评论.
	 * @param momentOfReply
	 */
	private void createOneOfReplyViewItem(final Comment momentOfReply) {
		LinearLayout linearLayout = new LinearLayout(m_context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		WordClickTextView textView = new WordClickTextView(m_context);

		linearLayout.setPadding(66, 18, 30, 18);

		textView.setWordClickTexViewAble(this);
		textView.setTextSize(17);
		textView.setTextColor(this.getResources().getColor(R.color.argb_ff181818));
		textView.setClickTextColor(m_context.getResources().getColor(R.color.argb_ff3a6d40));
		// The author is always a clickable name, and the reply target only when non-empty. Names
		// come from the host activity's shared map, and taps on them arrive in
		// wordClickTexViewCallback.
		List<ClickUserName> clickUserNameList = new ArrayList<ClickUserName>();
		ClickUserName clickUserName = new ClickUserName();
		clickUserName.setFreeppId(momentOfReply.getFromUserId());
		clickUserName.setDisplayName(((BaseMomentsActivity)(m_context)).getFreeppIdAndDisplayName().get(momentOfReply.getFromUserId()));
		clickUserNameList.add(clickUserName);
		if (!TextUtils.isEmpty(momentOfReply.getToUserId())) {
			ClickUserName clickUserName1 = new ClickUserName();
			clickUserName1.setFreeppId(momentOfReply.getToUserId());
			clickUserName1.setDisplayName(((BaseMomentsActivity)(m_context)).getFreeppIdAndDisplayName().get(momentOfReply.getToUserId()));
			clickUserNameList.add(clickUserName1);
		}
		textView.setText(momentOfReply.getContent(), clickUserNameList);
		// The comment is tagged on both the text and its row because clickOperate and
		// longClickOperate read it from whichever view was tapped.
		textView.setTag(momentOfReply);
		linearLayout.setTag(momentOfReply);
		

		linearLayout.addView(textView, params);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		this.addView(linearLayout, params1);
		
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CLICK_LINK) {
					clickOperate(v, momentOfReply);
				}
				CLICK_LINK = false;
			}
		});

		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickOperate(v, momentOfReply);
			}
		});

		textView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				longClickOperate(v, momentOfReply);

				// Returning true consumes the long press, so the click handler does not also run
				// when the finger is released.
				return true;
			}
		});

		linearLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				longClickOperate(v, momentOfReply);

				return true;
			}
		});
	}

	/**
	 * 处理短点击事件.
	 * @param view
	 * @param momentOfReply
	 */
	private void clickOperate(View view, final Comment momentOfReply) {
		// Views without a Comment tag are ignored. The author is compared with the current
		// account's id. For one's own comment, menu index 0 copies and 1 deletes; any other choice
		// only dismisses the dialog.
		if (view.getTag() instanceof Comment) {
			final Comment reply = (Comment)view.getTag();

			if (!reply.getFromUserId().equals(AccountManager.getInstance().getCurrentAccount().getFreeppId())) {
				
				((BaseMomentsActivity)m_context).showReplyView((Moment) m_baseMoment, reply.getFromUserId(), m_adapter);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setItems(new String[]{m_context.getResources().getString(R.string.STR_COPY), m_context.getResources().getString(R.string.STR_DELETE), m_context.getResources().getString(R.string.STR_CANCEL)}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							copy(momentOfReply.getContent());
							break;
						case 1:
							// Playing audio is stopped and the list refreshed first. The comment
							// is then removed locally before MomentsManager is asked to delete it.
							if (MomentsAudioHelper.getInstance().isPlaying()) {
								MomentsAudioHelper.getInstance().stopAudio();
								m_adapter.notifyDataSetChanged();
							}
							deleteOneOfReply(reply);
							MomentsManager.getInstance().deleteComment(reply);
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}
	}

	/**
	 * 处理长点击事件.
	 * @param view
	 * @param momentOfReply
	 */
	private void longClickOperate(View view, final Comment momentOfReply) {
		// Long press never opens the reply bar: others' comments offer copy or cancel, and one's
		// own add delete at index 1.
		if (view.getTag() instanceof Comment) {
			final Comment reply = (Comment)view.getTag();

			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			if (!reply.getFromUserId().equals(AccountManager.getInstance().getCurrentAccount().getFreeppId())) {
				builder.setItems(new String[]{m_context.getResources().getString(R.string.STR_COPY), m_context.getResources().getString(R.string.STR_CANCEL)}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							copy(momentOfReply.getContent());
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
			} else {
				builder.setItems(new String[]{m_context.getResources().getString(R.string.STR_COPY), m_context.getResources().getString(R.string.STR_DELETE), m_context.getResources().getString(R.string.STR_CANCEL)}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							copy(momentOfReply.getContent());
							break;
						case 1:
							if (MomentsAudioHelper.getInstance().isPlaying()) {
								MomentsAudioHelper.getInstance().stopAudio();
								m_adapter.notifyDataSetChanged();
							}
							deleteOneOfReply(reply);
							MomentsManager.getInstance().deleteComment(reply);
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				});
			}

			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * 创建详细评论
	 * @param otherReplyCount
	 */
	private void createMoreReplyView(int otherReplyCount) {
		// Sizes here are in pixels. The hidden-comment count is wrapped in a green font tag and
		// inserted into the string resource, and Html.fromHtml renders the colour.
		TextView textView = new TextView(m_context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(16);
		textView.setTextColor(this.getResources().getColor(R.color.argb_ff8b8b8b));
		textView.setHeight(78);

		StringBuilder builder = new StringBuilder();
		builder.append("<font color='#40aa4c'>")
				.append(otherReplyCount)
				.append("</font>");
		String text = m_context.getString(R.string.STR_CHECK_DETAIL_REPLY, builder.toString());
		textView.setText(Html.fromHtml(text));
		textView.setTag(null);

		this.addView(textView);

		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(m_context, MomentDetailActivity.class);
				// The moment travels as a serializable extra under "moment_base", the key
				// MomentDetailActivity reads.
				intent.putExtra("moment_base", m_baseMoment);
				m_context.startActivity(intent);
			}
		});
	}

	@Override
	public void wordClickTexViewCallback(ClickUserName clickUserName) {
		// Tapping a highlighted user name opens that user's moments, passing the id as
		// "freepp_id".
		Intent intent = new Intent(m_context, UserMomentActivity.class);
		intent.putExtra("freepp_id", clickUserName.getFreeppId());
		m_context.startActivity(intent);
	}

	/**
	 * 工具类方法,用于复制.
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	private void copy(String content) {
		// Uses the deprecated text-only clipboard; surrounding whitespace is trimmed before
		// copying.
		ClipboardManager c = (ClipboardManager)m_context.getSystemService(Context.CLIPBOARD_SERVICE);

		c.setText(content.trim());
	}

}
