/*
 * Attaches an audio player block to a wrapped moment item and drives it through the shared
 * MomentsAudioHelper. The constructor inflates the block, wires its start and stop buttons and
 * appends it to the wrapped item's attachment container. setItemContent binds the wrapped item
 * first, then takes the path and formatted duration from the moment's first audio attachment.
 * startAudio tells the list adapter to reset its audio views and records this moment's id before
 * handing the path, time button, bar view and handler to the helper. stopAudio, which the helper's
 * callback also runs, restores the start button and clears that id.
 */
package com.obvonix.wowchat.ignore.moments.show.component.audio;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.Attachment;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentAttachment;
import com.obvonix.wowchat.ignore.moments.show.component.interfaces.MomentItem;
import com.obvonix.wowchat.ignore.moments.show.main.FriendMomentAdapter;
import com.obvonix.wowchat.ignore.moments.show.user.UserMomentAdapter;
import com.obvonix.wowchat.ignore.moments.util.DateUtils;

import java.util.List;

public class MomentItemWithAudio extends MomentAttachment {

	private Context m_context;
	private MomentItem m_momentItem;
	private View m_audioView;
	private ColumnAudioPlayerView m_columnAudioPlayerView;
	private String m_duration = "00:00";
	private String m_audioPath;
	/**
	 * Created on the constructing thread; the helper posts its clock ticks and fallback bar
	 * updates to it.
	 */
	private Handler m_handler = new Handler();
	private Button timeButton, startButton;
	private RelativeLayout playerRelativeLayout;
	private Moment m_moment;
	private BaseMoment m_momentBase;
	private BaseAdapter m_adapter;

	public MomentItemWithAudio(Context context, MomentItem momentItem) {
		m_context = context;
		m_momentItem = momentItem;
		m_audioView = LayoutInflater.from(context).inflate(
				R.layout.item_moments_main_sub_audio, null);
		m_columnAudioPlayerView = (ColumnAudioPlayerView) m_audioView.findViewById(R.id.custom_view_columnAudioPlayerView);
		playerRelativeLayout = (RelativeLayout) m_audioView.findViewById(R.id.rl_player);
		timeButton = (Button) m_audioView.findViewById(R.id.btn_time);
		startButton = (Button) m_audioView.findViewById(R.id.btn_player_start);
		Button stopButton = (Button) m_audioView.findViewById(R.id.btn_player_stop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopAudio();
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startAudio();
			}
		});
		LinearLayout attachLinearLayout = (LinearLayout) momentItem.getItemView().findViewById(R.id.ll_attach);
		// Every construction appends a new block to this same container.
		attachLinearLayout.addView(m_audioView);
	}

	@Override
	public String getDescription() {
		return super.getDescription() + "，type is audio";
	}

	@Override
	public View getItemView() {
		return m_momentItem.getItemView();
	}

	@Override
	public void setItemContent(BaseMoment baseMoment, BaseAdapter adapter) {
		m_momentItem.setItemContent(baseMoment, adapter);

		// The cast requires a Moment. A list with no audio attachment leaves the path and duration
		// from any earlier binding in place.
		Moment moment = (Moment) baseMoment;
		m_moment = moment;
		m_momentBase = baseMoment;
		m_adapter = adapter;
		List<Attachment> attachList = moment.getAttachList();
		// Matching is by prefix of getMine, and the loop breaks at the first match, so later audio
		// attachments are ignored.
		for (Attachment attach : attachList) {
			if (!attach.getMine().startsWith("audio"))
				continue;
			m_audioPath = attach.getPath();
			m_duration = DateUtils.getStandardTime(attach.getDuration());
			startButton.setText(m_duration);
			timeButton.setText(m_duration);
			break;
		}
	}

	private void stopAudio() {
		MomentsAudioHelper.getInstance().stopAudio();
		playerRelativeLayout.setVisibility(View.GONE);
		startButton.setVisibility(View.VISIBLE);
		timeButton.setText(m_duration);
		// Any adapter that is not a FriendMomentAdapter is cast to UserMomentAdapter.
		if (m_adapter instanceof FriendMomentAdapter) {
			((FriendMomentAdapter) m_adapter).setMomentId(null);
		} else {
			((UserMomentAdapter) m_adapter).setMomentId(null);
		}
	}

	private void startAudio() {
		// Skipped when no adapter has been bound yet, i.e. before setItemContent.
		if (m_adapter != null) {
			if (m_adapter instanceof FriendMomentAdapter) {
				((FriendMomentAdapter) m_adapter).resetAudioView();
				((FriendMomentAdapter) m_adapter).setMomentId(m_moment
						.getMomentId());
			} else {
				((UserMomentAdapter) m_adapter).resetAudioView();
				((UserMomentAdapter) m_adapter).setMomentId(m_moment
						.getMomentId());
			}
		}

		startButton.setVisibility(View.GONE);
		playerRelativeLayout.setVisibility(View.VISIBLE);

		// The helper invokes this callback both when playback completes and when starting fails,
		// so the start button comes back in either case.
		MomentsAudioHelper.getInstance().startAudio(m_audioPath, timeButton,
				m_columnAudioPlayerView, m_handler,
				new MomentsAudioHelper.AudioCallback() {
					public void setOnCompletionListener() {
						stopAudio();
					}
				});
	}
}
