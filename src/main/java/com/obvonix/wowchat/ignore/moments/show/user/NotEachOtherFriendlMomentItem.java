/*
 * A list row for the not-each-other-friend case. The constructor inflates a fixed layout once and
 * getItemView returns that same view, while setItemContent binds nothing, so the row shows only
 * the layout's static content.
 */
package com.obvonix.wowchat.ignore.moments.show.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;

public class NotEachOtherFriendlMomentItem implements MomentItem
{

	private View m_rootView;
	private Context m_context;

	public NotEachOtherFriendlMomentItem(Context context)
	{
		m_context = context;
		// Inflated with no parent, so the layout root's params are not resolved against the list
		// here.
		m_rootView = LayoutInflater.from(context).inflate(R.layout.item_moments_user_not_each_other_friend,
				null);
	}

	@Override
	public String getDescription()
	{
		return "This is a not each other friend View";
	}

	@Override
	public View getItemView()
	{
		return m_rootView;
	}

	@Override
	public void setItemContent(BaseMoment moment, BaseAdapter adapter)
	{
	}
}
