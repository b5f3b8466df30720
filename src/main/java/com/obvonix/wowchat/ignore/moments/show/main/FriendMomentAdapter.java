/*
 * Turns the shared list into rows of three kinds: header, resend and moment rows. A moment row
 * wraps a base item in one decorator per content type and is cached by moment id in an LRU of 30.
 * Header and resend rows are rebuilt on every call. Every notifyDataSetChanged empties the cache.
 * m_momentId, set by callers, picks the row whose audio controls resetAudioView restores.
 */
package com.obvonix.wowchat.ignore.moments.show.main;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.show.component.audio.MomentItemWithAudio;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;
import com.obvonix.wowchat.ignore.moments.show.component.multipicture.MomentItemWithMultiPicture;
import com.obvonix.wowchat.ignore.moments.show.component.sendfail.SendFailMomentItem;
import com.obvonix.wowchat.ignore.moments.show.component.singlepicture.MomentItemWithSinglePicture;
import com.obvonix.wowchat.ignore.moments.show.component.text.MomentItemWithText;
import com.obvonix.wowchat.ignore.moments.show.component.top.TopMomentItem;

import java.util.ArrayList;
import java.util.List;

public class FriendMomentAdapter extends BaseAdapter {
	public static final String TAG = FriendMomentAdapter.class.getSimpleName();
	private Context m_context;
	/**
	 * Same instance as the activity's list, so removeItem also changes the activity's data.
	 */
	private ArrayList<BaseMoment> m_momentList;// 数据资源
	private LruCache<String, MomentItem> m_contentViews;// moment内容视图（用于缓存）
	/**
	 * Holds one entry, so caching a new playing item evicts the previous one.
	 */
	private LruCache<String, MomentItem> m_currentPlayingView;
	private static final int CACHE_SIZE = 30;
	private String m_momentId;// 最新的momentId

	public void setMomentId(String momentId) {
		m_momentId = momentId;
	}

	public String getMomentId() {
		return m_momentId;
	}

	public LruCache<String, MomentItem> getContentViews() {
		return m_contentViews;
	}

	public void cacheCurrentPlayingView(MomentItem momentItem) {
		// Requires setMomentId first, because LruCache.put throws NullPointerException for a null
		// key.
		m_currentPlayingView.put(m_momentId, momentItem);
	}

	public void resetAudioView() {
		if (m_momentId != null) {
			// The row may be missing after an eviction or notifyDataSetChanged, and then nothing
			// is reset. m_momentId is cleared either way.
			MomentItem momentItem = m_contentViews.get(m_momentId);
			if (momentItem != null) {
				View view = momentItem.getItemView();
				RelativeLayout playerRelativeLayout = (RelativeLayout) view.findViewById(R.id.rl_player);
				Button startButton = (Button) view.findViewById(R.id.btn_player_start);
				playerRelativeLayout.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);
			}
		}
		m_momentId = null;
	}

	public void removeItem(BaseMoment moment) {
		if (moment != null) {
			m_momentList.remove(moment);
			notifyDataSetChanged();
		}
	}

	private static final int ITEM_STYLE_MOMENT = 0;
	private static final int ITEM_STYLE_SEND_FAIL = 1;
	private static final int ITEM_STYLE_TOP = 2;
	private static final int TOTAL_ITEM_STYLE = 3;

	public FriendMomentAdapter(Context context, ArrayList<BaseMoment> momentList) {
		m_context = context;
		m_momentList = momentList;
		m_contentViews = new LruCache<String, MomentItem>(CACHE_SIZE);
		m_currentPlayingView = new LruCache<String, MomentItem>(1);
	}

	@Override
	public int getCount() {
		return m_momentList.size();
	}

	@Override
	public Object getItem(int position) {
		return m_momentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not follow items when the list changes.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TOTAL_ITEM_STYLE;
	}

	@Override
	public int getItemViewType(int position) {
		int itemStyle = -1;
		BaseMoment baseMoment = m_momentList.get(position);
		if (baseMoment != null) {
			List<BaseMoment.MomentType> momentTypes = baseMoment.getMomentTypes();
			// TOP is checked first, so an entry with both TOP and MOMENT_SEND_FAIL is drawn as the
			// header. A null entry yields -1.
			if (momentTypes.contains(BaseMoment.MomentType.TOP)) {
				itemStyle = ITEM_STYLE_TOP;
			} else if (momentTypes.contains(BaseMoment.MomentType.MOMENT_SEND_FAIL)) {
				itemStyle = ITEM_STYLE_SEND_FAIL;
			} else {
				itemStyle = ITEM_STYLE_MOMENT;
			}
		}
		return itemStyle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseMoment baseMoment = m_momentList.get(position);
		int itemStyle = getItemViewType(position);
		MomentItem momentItem = null;
		List<BaseMoment.MomentType> momentTypes = baseMoment.getMomentTypes();

		switch (itemStyle) {
		case ITEM_STYLE_MOMENT:
			// Moment-style entries must be Moment instances for this cast.
			String momentId = ((Moment) baseMoment).getMomentId();
			momentItem = m_contentViews.get(momentId);
			// A cached row is returned as it is, without calling setItemContent again.
			if (momentItem != null) {
				return momentItem.getItemView();
			}
			// baseMoment is instance of moment that from server
			momentItem = new FriendMomentItem(m_context);
			// Each matching type wraps the previous item in the order text, single picture, multi
			// picture, audio. For a text-with-audio moment, the audio wrapper is outermost.
			if (momentTypes.contains(BaseMoment.MomentType.TEXT)) {// 文本消息
				momentItem = new MomentItemWithText(m_context, momentItem);
			}
			if (momentTypes.contains(BaseMoment.MomentType.SINGLE_PICTURE)) {// 单张图片
				momentItem = new MomentItemWithSinglePicture(m_context, momentItem);
			}
			if (momentTypes.contains(BaseMoment.MomentType.MULTI_PICTURE)) {// 多张图片
				momentItem = new MomentItemWithMultiPicture(m_context, momentItem);
			}
			if (momentTypes.contains(BaseMoment.MomentType.AUDIO)) {// 音频消息
				momentItem = new MomentItemWithAudio(m_context, momentItem);
			}
			m_contentViews.put(momentId, momentItem);
			break;
		case ITEM_STYLE_SEND_FAIL:
			momentItem = new SendFailMomentItem(m_context);
			break;
		case ITEM_STYLE_TOP:
			momentItem = new TopMomentItem(m_context);
			break;
		default:
			break;
		}

		// The list's convertView is ignored; the view always comes from the chosen item.
		convertView = momentItem.getItemView();
		momentItem.setItemContent(baseMoment, this);
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Evicting first means every moment row is rebuilt with current content on the next
		// getView calls.
		m_contentViews.evictAll();
		super.notifyDataSetChanged();
	}

}
