/*
 * Builds the header view shown at the top of a moments list. The constructor inflates the layout
 * once and looks up its child views, and getItemView returns that same root view every time.
 * setItemContent must then be given a TopOfMoment: it stores the owner id that the avatar click
 * listener compares, and fills in the avatar and name. The avatar comes from a stored file through
 * the shared image loader, or a vCard download is started when that file is missing. The name
 * comes from the hosting activity's id-to-name map, so the context must be a BaseMomentsActivity.
 */
package com.obvonix.wowchat.ignore.moments.show.component.top;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.AccountManager;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.TopOfMoment;
import com.obvonix.wowchat.ignore.moments.show.common.BaseMomentsActivity;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;
import com.obvonix.wowchat.ignore.moments.show.main.FriendMomentActivity;
import com.obvonix.wowchat.ignore.moments.show.user.UserMomentActivity;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageRequest;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;
import com.obvonix.wowchat.ignore.moments.util.ImageUtil;
import com.obvonix.wowchat.ignore.moments.util.SDCardUtil;
import com.obvonix.wowchat.ignore.moments.vcard.VcardManager;

import java.util.Map;

public class TopMomentItem implements MomentItem
{
	/**
	 * Besides inflating, the context decides behaviour: instanceof checks pick the click and
	 * prompt handling, and setItemContent casts it to BaseMomentsActivity.
	 */
	private Context m_context;
	private View m_rootView;

	// 头像
	private ImageView m_avatar;

	// new message tint
	private LinearLayout m_messageCountLinearLayout;
	private TextView m_name;
	private TextView m_momentCount;

	// 背景图
	private ImageView m_backgroundPicture;

	private View m_messagePromptView;
	private FrameLayout m_messagePromptClickFrameLayout;

	/**
	 * It save the freepp id of avatar.
	 */
	private String m_freeppId;

	public TopMomentItem(Context context)
	{
		this.m_context = context;
		// The view is inflated with a null parent and attachToRoot false, so the list attaches it
		// when it takes the view from getItemView.
		this.m_rootView = LayoutInflater.from(context).inflate(
				R.layout.item_moments_main_top, null, false);
		m_avatar = (ImageView) m_rootView.findViewById(R.id.iv_avatar);
		m_messageCountLinearLayout = (LinearLayout) m_rootView
				.findViewById(R.id.ll_count);
		m_name = (TextView) m_rootView.findViewById(R.id.tv_name);
		m_momentCount = (TextView) m_rootView
				.findViewById(R.id.tv_moment_count);
		m_backgroundPicture = (ImageView) m_rootView
				.findViewById(R.id.iv_background);
		m_messagePromptView = m_rootView.findViewById(R.id.rl_message_prompt);
		m_messagePromptClickFrameLayout = (FrameLayout) m_rootView
				.findViewById(R.id.fl_message_prompt);

		// INVISIBLE rather than GONE keeps the prompt's space, so the header keeps the same height
		// in the user feed.
		if (m_context instanceof UserMomentActivity)
		{
			m_messagePromptView.setVisibility(View.INVISIBLE);
		}

		m_avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				// In the friends feed the avatar always opens the current account's own moments,
				// not m_freeppId's, passed under the "freepp_id" extra.
				if (m_context instanceof FriendMomentActivity)
				{
					Intent intent = new Intent(m_context,
							UserMomentActivity.class);
					intent.putExtra("freepp_id", AccountManager
							.getInstance().getCurrentAccount().getFreeppId());
					m_context.startActivity(intent);
				} else
				{
					// If I am in UserMomentActivity, don't respond for clicks
					if (m_freeppId.equals(AccountManager.getInstance()
							.getCurrentAccount().getFreeppId()))
					{
						return;
					}
				}
			}
		});
	}

	@Override
	public String getDescription()
	{
		return "This is Top view";
	}

	@Override
	public View getItemView()
	{
		return this.m_rootView;
	}

	@Override
	public void setItemContent(BaseMoment baseMoment, BaseAdapter adapter)
	{
		// The cast throws ClassCastException if any other BaseMoment subtype is passed.
		TopOfMoment momentOfTop = (TopOfMoment) baseMoment;
		// This is stored before the views change so that the click listener compares against the
		// latest bound owner; it stays null until the first call.
		this.m_freeppId = momentOfTop.getFreeppId();

		// 设置头像
		Drawable drawable = getAvatar(momentOfTop.getFreeppId());
		// A null drawable leaves whatever the avatar view already shows, such as the layout
		// default or the previous owner's picture.
		if (drawable != null)
		{
			m_avatar.setImageDrawable(drawable);
		}

		// 设置昵称
		String name = getDisplayName(momentOfTop.getFreeppId(),
				(BaseMomentsActivity) m_context);
		m_name.setText(name);
	}

	/**
	 * Get avatar; starts a download if it is not stored yet.
	 */
	private Drawable getAvatar(String freeppId)
	{
		// For example, id "abc" gives AVATAR_PATH + "abc.jpg", the same file name a completed
		// avatar download is looked up under.
		String avatarPath = SDCardUtil.AVATAR_PATH + freeppId + ".jpg";
		// exists avatar,set it.
		if (ImageUtil.isBitmap(avatarPath))
		{
			ImageRequest request = new ImageRequest();
			request.key = avatarPath;
			request.type = 504;
			request.view = m_avatar;
			request.isSquare = false;
			ImageResult result = ImageAsyncLoader
					.sendPendingRequestQuryCache(request);
			// Only a cache hit returns a drawable; a miss falls through to return null.
			if (result != null)
			{
				return result.resource;
			}
		} else
		{
			// Nothing is shown this time: the avatar appears only on a later setItemContent, once
			// the file exists.
			VcardManager.getInstance().downloadAvatar(freeppId);
		}
		return null;
	}

	/**
	 * get name for display.
	 */
	private String getDisplayName(String userName, BaseMomentsActivity activity)
	{
		// The parameter holds a freepp id. With map {"abc":"Ann"}, "abc" gives "Ann" and "xyz"
		// gives "xyz". A null map also falls back to the id.
		Map<String, String> userNameAndNickname = activity
				.getFreeppIdAndDisplayName();
		String displayName = null;
		if (userNameAndNickname != null)
		{
			displayName = userNameAndNickname.get(userName);
			// it haven't nickname, display username
			if (displayName == null)
			{
				return userName;
			}
		} else
		{
			return userName;
		}
		return displayName;
	}
}
