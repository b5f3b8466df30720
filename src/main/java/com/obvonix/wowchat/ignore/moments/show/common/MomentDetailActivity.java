/*
 * Detail screen that shows one moment in a list through FriendMomentAdapter and reuses the base
 * class reply bar, with the list as the touch-to-hide area. onCreate must build the components
 * before loading data, because initializeData adds to the list and adapter that initComponents
 * creates. The list is redrawn on resume, whenever an image finishes loading and when a new intent
 * arrives. Audio stops on pause.
 */
package com.obvonix.wowchat.ignore.moments.show.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.show.component.audio.MomentsAudioHelper;
import com.obvonix.wowchat.ignore.moments.show.main.FriendMomentAdapter;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;

import java.util.ArrayList;

public class MomentDetailActivity extends BaseMomentsActivity implements ImageAsyncLoader.ImageLoadedComplete {

	public static final String TAG = MomentDetailActivity.class.getSimpleName();
	private ListView m_lv_moment_detail;
	private View m_root_emoji_edittext;
	
	private FriendMomentAdapter m_dataAdapter;
	private ArrayList<BaseMoment> m_dataList;
	
	private BaseMoment m_moment_base = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moment_detail);
		initComponents();
		initializeData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume so finished image loads redraw the list.
		ImageAsyncLoader.registerListener(this);
		m_dataAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null) {
			m_moment_base = (BaseMoment) intent.getSerializableExtra("moment_base");
		}
		// The new moment is appended rather than replacing the old one, so repeated intents stack
		// moments in the list. With a null intent the previous moment is added again.
		m_dataList.add(m_moment_base);
		m_dataAdapter.notifyDataSetChanged();
	}
	
	private void initComponents() {
		m_root_emoji_edittext = findViewById(R.id.root_emoji_edittext);
		m_lv_moment_detail = (ListView) findViewById(R.id.lv_moment_detail);
		createEmojiEditText(m_root_emoji_edittext, m_lv_moment_detail);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Result code 1 goes back to whichever activity started this screen.
				setResult(1);
				finish();
			}
		});
		
		m_dataList = new ArrayList<BaseMoment>();
		m_dataAdapter = new FriendMomentAdapter(this, m_dataList);
		m_lv_moment_detail.setAdapter(m_dataAdapter);
	}
	
	private void initializeData() {
		Intent it = getIntent();
		if(it != null) {
			m_moment_base = (BaseMoment) it.getSerializableExtra("moment_base");
		}
		// If the extra is missing, null is added to the list.
		m_dataList.add(m_moment_base);
		m_dataAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping on pause keeps moment audio from playing after the screen is left.
		MomentsAudioHelper.getInstance().stopAudio();
	}

	@Override
	public void onLoadImageComplete(ImageResult result) {
		Print.d(TAG, "----------onLoadImageComplete------------------key : " + result.key + "         type : " + result.type);
		m_dataAdapter.notifyDataSetChanged();
	}
	
}
