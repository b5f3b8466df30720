/*
 * Adapts the shared list of moments into rows of three styles chosen from each moment's types: a
 * header, a not-each-other-friend notice, and moment rows. Moment rows are built by wrapping a
 * UserMomentItem in text, picture and audio decorators, then cached by moment id in an LruCache
 * that every notifyDataSetChanged empties. The id of the moment playing audio is kept so its
 * player controls can be reset. Android's convertView is not reused: every row comes from the
 * cache or is built fresh.
 */
package com.obvonix.wowchat.ignore.moments.show.user;

import android.content.Context;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment.MomentType;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.show.component.audio.MomentItemWithAudio;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;
import com.obvonix.wowchat.ignore.moments.show.component.text.MomentItemWithText;
import com.obvonix.wowchat.ignore.moments.show.component.top.TopMomentItem;
import com.obvonix.wowchat.ignore.moments.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class UserMomentAdapter extends BaseAdapter
{
	public static final String TAG = UserMomentAdapter.class.getSimpleName();

	/**
	 * At most 30 built moment rows are kept; older ones are evicted first.
	 */
	private static final int CACHE_SIZE = 30;

	private ArrayList<BaseMoment> m_momentList;

	private Context m_context;

	/**
	 * Only moment-style rows are cached here; header and notice rows are never cached.
	 */
	private LruCache<String, MomentItem> m_contentViews;
	private LruCache<String, MomentItem> m_currentPlayingView;
	// Item view styles, as returned by getItemViewType()
	private final static int ITEM_STYLE_MOMENT = 0;
	private final static int ITEM_STYLE_TOP = 1;
	private final static int ITEM_STYLE_NOT_EACH_OTHER_FRIEND = 2;
	// number of item styles
	private final static int TOTAL_ITEM_STYLE = 3;

	/**
	 * Id of the row whose audio is active; set through setMomentId and cleared by resetAudioView.
	 */
	private String m_momentId;

	public void setMomentId(String id)
	{
		m_momentId = id;
	}

	public LruCache<String, MomentItem> getContentViews()
	{
		return m_contentViews;
	}

	/**
	 * Uses m_momentId as the key, so setMomentId must be called first.
	 */
	public void cacheCurrentPlayingView(MomentItem moment)
	{
		m_currentPlayingView.put(m_momentId, moment);
	}

	/**
	 * Hides the player of the cached row for m_momentId and shows its start button again, then
	 * clears the id either way. If the row was evicted, for example by notifyDataSetChanged, no
	 * view is changed.
	 */
	public void resetAudioView()
	{
		if (m_momentId != null)
		{
			MomentItem momentItem = m_contentViews.get(m_momentId);
			if (momentItem != null)
			{
				View contentView = momentItem.getItemView();

				RelativeLayout playerRelativeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_player);
				Button startButton = (Button) contentView.findViewById(R.id.btn_player_start);
				playerRelativeLayout.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);
			}
		}

		m_momentId = null;
	}

	public void removeItem(BaseMoment moment)
	{
		if (moment != null)
		{
			// The list is shared, so this also removes the moment from the activity's data list.
			m_momentList.remove(moment);
			notifyDataSetChanged();
		}

	}

	public UserMomentAdapter(Context context, ArrayList<BaseMoment> list)
	{
		m_context = context;
		m_momentList = list;

		m_contentViews = new LruCache<String, MomentItem>(CACHE_SIZE);
		// Capacity 1, so each put replaces the previous playing row.
		m_currentPlayingView = new LruCache<String, MomentItem>(1);
	}

	@Override
	public int getCount()
	{
		return m_momentList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_momentList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return TOTAL_ITEM_STYLE;
	}

	/**
	 * TOP takes precedence over the not-friend type, which takes precedence over plain moments.
	 * For example, types [TOP, TEXT] give style 1. A null entry yields -1.
	 */
	@Override
	public int getItemViewType(int position)
	{
		BaseMoment moment = m_momentList.get(position);
		int style = -1;
		if (moment == null)
			return style;

		List<MomentType> types = moment.getMomentTypes();
		if (types.contains(MomentType.TOP))
		{
			style = ITEM_STYLE_TOP;
		}
		else if (types.contains(MomentType.MOMENT_NOT_EACH_OTHER_FRIEND))
		{
			style = ITEM_STYLE_NOT_EACH_OTHER_FRIEND;
		}
		else
		{
			style = ITEM_STYLE_MOMENT;
		}
		return style;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		BaseMoment moment = m_momentList.get(position);
		int style = getItemViewType(position);

		List<MomentType> types = moment.getMomentTypes();

		MomentItem momentItemWapper = null;

		switch (style)
		{
			case ITEM_STYLE_MOMENT:
				Moment user_moment = (Moment) moment;
				String momentId = user_moment.getMomentId();
				// A cached row is returned without rebinding; data changes rely on
				// notifyDataSetChanged emptying the cache.
				MomentItem cachedMomentItem = m_contentViews.get(momentId);
				if (cachedMomentItem != null)
				{
					View cachedMomentItemView = cachedMomentItem.getItemView();
					return cachedMomentItemView;
				}

				boolean isDisplayDate = true;
				// Reads the previous entry, so a moment row must never be at position 0; the
				// header entry occupies it.
				BaseMoment lastMoment = m_momentList.get(position - 1);
				if (lastMoment instanceof Moment)
				{
					// The date is shown only when it differs from the previous moment's, so
					// moments from the same date share one heading.
					isDisplayDate = isDisplayMomentDate((Moment) lastMoment, (Moment) moment);
					momentItemWapper = new UserMomentItem(m_context, isDisplayDate);
				}
				else
				{
					momentItemWapper = new UserMomentItem(m_context, true);
				}

				// Decorators stack in order text, picture, audio. For example, TEXT plus AUDIO
				// yields audio wrapping text wrapping the base item.
				if (types.contains(MomentType.TEXT))
				{
					momentItemWapper = new MomentItemWithText(m_context, momentItemWapper);
				}
				if (types.contains(MomentType.SINGLE_PICTURE) || types.contains(MomentType.MULTI_PICTURE))
				{
					momentItemWapper = new UserMomentItemWithPicture(m_context, momentItemWapper);
				}
				if (types.contains(MomentType.AUDIO))
				{
					momentItemWapper = new MomentItemWithAudio(m_context, momentItemWapper);
				}
				m_contentViews.put(momentId, momentItemWapper);
				break;
			case ITEM_STYLE_TOP:
				momentItemWapper = new TopMomentItem(m_context);
				break;
			case ITEM_STYLE_NOT_EACH_OTHER_FRIEND:
				momentItemWapper = new NotEachOtherFriendlMomentItem(m_context);
				break;
			default:
				break;
		}

		// convertView is ignored; each call returns the wrapper's own view.
		convertView = momentItemWapper.getItemView();
		momentItemWapper.setItemContent(moment, this);

		return convertView;
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Emptying the cache on every change makes rows rebuild with fresh data and date flags.
		m_contentViews.evictAll();
		super.notifyDataSetChanged();
	}

	/**
	 * Formats both create times with DateUtils.getTime and compares the strings, so the result
	 * follows that format's granularity.
	 */
	private boolean isDisplayMomentDate(Moment lastMoment, Moment currentMoment)
	{
		String date = null;
		String lastDate = null;
		lastDate = DateUtils.getTime(lastMoment.getCreateTime());
		date = DateUtils.getTime(currentMoment.getCreateTime());

		return !lastDate.equals(date);
	}
}
