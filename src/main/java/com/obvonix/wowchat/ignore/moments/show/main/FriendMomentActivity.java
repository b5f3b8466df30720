/*
 * Shows the moments feed: header rows for the current account and, when failed posts exist, a
 * resend row, followed by moments read from the local database one page at a time. getData4Server
 * only calls MomentsManager.getMoments with an id. The list changes when handleMessage reacts to
 * messages on the two subscribed UiEventCenter topics and rebuilds or extends the list from the
 * database. Paging uses two cursors: the oldest loaded creation time for database reads and the
 * oldest moment id for server requests. The adapter holds the same m_dataList instance that the
 * methods here clear and refill, and onResume rebuilds it from scratch.
 */
package com.obvonix.wowchat.ignore.moments.show.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.AccountManager;
import com.obvonix.wowchat.ignore.moments.MomentsManager;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.entity.TopOfMoment;
import com.obvonix.wowchat.ignore.moments.event.UiEventCenter;
import com.obvonix.wowchat.ignore.moments.show.common.BaseMomentsActivity;
import com.obvonix.wowchat.ignore.moments.show.component.audio.MomentsAudioHelper;
import com.obvonix.wowchat.ignore.moments.show.custom.PullRefrashListView;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈主界面
 */
public class FriendMomentActivity extends BaseMomentsActivity implements Handler.Callback,
		ImageAsyncLoader.ImageLoadedComplete {
	private String TAG = FriendMomentActivity.class.getSimpleName();
	private PullRefrashListView m_pullRefrashListView;
	/**
	 * Backs the adapter, so it is cleared and refilled in place and never replaced.
	 */
	private ArrayList<BaseMoment> m_dataList;
	private ArrayList<BaseMoment> m_topList;
	/**
	 * Holds only the page most recently read from the database, because getDataFromDB replaces it
	 * on each read.
	 */
	private ArrayList<Moment> m_momentList;
	private FriendMomentAdapter m_dataAdapter;
	/**
	 * Cursor for database paging. It is 0 after resetList, then the createTime of the last moment
	 * of the latest non-empty page.
	 */
	private long m_currentOldestMomentTime;// 当前数据列表中最早的一条朋友圈时间
	/**
	 * Cursor for server paging. Null asks for the newest moments.
	 */
	private String m_currentOldestMomentId;// 当前数据列表中最早的一条朋友圈id，
											// 导航时使用
	private final int PULL_REFRESH = 0;// 下拉刷新
	private final int BOTTOM_REFRESH = 1;// 上拉刷新
	private View m_sendMomentView;
	private boolean isShowSendMomentMenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moments_main);
		initComponents();
		// Only requests the newest moments; the visible list is first filled from the database in
		// onResume.
		getData4Server(PULL_REFRESH);
		// Messages on these topics arrive in handleMessage until onDestroy unsubscribes.
		UiEventCenter.subscribe("MOMENTS_MANAGER_TOPIC", this);
		UiEventCenter.subscribe("VCARD_MANAGER_TOPIC", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageAsyncLoader.registerListener(this);// 注册头像下载监听器
		// Runs on every resume, so returning from another screen discards any older pages that had
		// been loaded.
		initializeData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback and restores the playing row's start button so audio does not continue
		// while the screen is hidden.
		MomentsAudioHelper.getInstance().stopAudio();
		m_dataAdapter.resetAudioView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiEventCenter.unsubscribe("MOMENTS_MANAGER_TOPIC", this);
		UiEventCenter.unsubscribe("VCARD_MANAGER_TOPIC", this);
	}

	/**
	 * 初始化界面根组件
	 */
	private void initComponents() {
		m_dataList = new ArrayList<BaseMoment>();
		m_topList = new ArrayList<BaseMoment>();
		m_momentList = new ArrayList<Moment>();
		m_pullRefrashListView = (PullRefrashListView) findViewById(R.id.lv_message);// 列表

		// 回复moment
		View emojiEditTextRootView = findViewById(R.id.root_emoji_edittext);
		createEmojiEditText(emojiEditTextRootView, m_pullRefrashListView);

		// 发送moment视图
		m_sendMomentView = findViewById(R.id.root_send_moment);
		createMomentSendView(m_sendMomentView);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				finish();
			}
		});

		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShowSendMomentMenu = !isShowSendMomentMenu;
				if (isShowSendMomentMenu) {
					m_sendMomentView.setVisibility(View.VISIBLE);
				} else {
					m_sendMomentView.setVisibility(View.GONE);
				}
			}
		});

		// The adapter gets m_dataList itself, so later clear and addAll calls followed by
		// notifyDataSetChanged decide what it shows.
		m_dataAdapter = new FriendMomentAdapter(this, m_dataList);
		m_pullRefrashListView.setAdapter(m_dataAdapter);
		m_pullRefrashListView.setonRefreshListener(new PullRefrashListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getData4Server(PULL_REFRESH);
			}
		});

		m_pullRefrashListView.setonRefreshBottomListener(new PullRefrashListView.OnRefreshBottomListener() {

			@Override
			public void onRefreshBottom() {
				getData4Server(BOTTOM_REFRESH);
			}
		});
	}

	/**
	 * 从服务器获取数据
	 */
	private void getData4Server(int refreshWay) {
		// 从服务器获取数据
		switch (refreshWay) {
		case PULL_REFRESH:
			// Pull refresh always restarts from the newest moments, so the id cursor is cleared
			// before the request.
			m_currentOldestMomentId = null;
			MomentsManager.getInstance().getMoments(m_currentOldestMomentId);
			break;
		case BOTTOM_REFRESH:
			// If no id cursor is set, for example after a page of fewer than 20 moments, the last
			// moment of the latest page is used instead. With nothing loaded, the request goes out
			// with null.
			if (m_currentOldestMomentId == null && m_momentList.size() > 0) {
				m_currentOldestMomentId = m_momentList.get(m_momentList.size() - 1).getMomentId();
			}
			MomentsManager.getInstance().getMoments(m_currentOldestMomentId);
			break;

		}
	}

	/**
	 * 重置列表信息
	 */
	private void resetList() {
		isShowSendMomentMenu = false;
		// Resets paging so the next database read passes 0 instead of a previous page's time, and
		// the next server request starts from the newest moments.
		m_pullRefrashListView.setHasMoreData(true);
		m_currentOldestMomentTime = 0;
		m_currentOldestMomentId = null;

		// Clearing m_dataList also empties what the adapter shows until it is refilled.
		m_dataList.clear();
		m_topList.clear();
		m_momentList.clear();
	}

	/**
	 * 初始化头部列表，当有失败的朋友圈时，会显示重发条目
	 */
	private void initializeTopList() {
		// 头部（既是发布新朋友圈按钮,个人头像，个人昵称）
		TopOfMoment momentOfTop = new TopOfMoment();
		List<BaseMoment.MomentType> momentTypeTop = new ArrayList<BaseMoment.MomentType>();
		momentTypeTop.add(BaseMoment.MomentType.TOP);
		momentOfTop.setMomentTypes(momentTypeTop);
		momentOfTop.setFreeppId(AccountManager.getInstance().getCurrentAccount().getFreeppId());
		m_topList.add(momentOfTop);

		// 重发列表
		if (MomentsManager.getInstance().exsitFailMoments()) {
			BaseMoment sendFail = new BaseMoment();
			List<BaseMoment.MomentType> momentTypeFail = new ArrayList<BaseMoment.MomentType>();
			momentTypeFail.add(BaseMoment.MomentType.MOMENT_SEND_FAIL);
			sendFail.setMomentTypes(momentTypeFail);
			m_topList.add(sendFail);
		}
		// Header rows end up first because resetList has just emptied m_dataList.
		m_dataList.addAll(m_topList);
	}

	/**
	 * 初始化数据
	 */
	private void initializeData() {
		// 重置列表数据
		resetList();
		// 添加头部
		initializeTopList();
		// 从数据库获取数据
		getDataFromDB();
	}

	/**
	 * 刷新列表数据
	 */
	private void updateDataList() {
		// 重置列表数据
		resetList();
		// 添加头部
		initializeTopList();
		// 获取数据
		getDataFromDB();

		// 刷新listview
		m_pullRefrashListView.onRefreshComplete();
		// Only a full page of exactly 20 moments moves the id cursor to its last moment and
		// completes the bottom bar with 1. A page of 19 moments, or none, completes it with 2.
		if (m_momentList != null && m_momentList.size() > 0 && m_momentList.size() == 20) {
			m_currentOldestMomentId = m_momentList.get(m_momentList.size() - 1).getMomentId();
			m_pullRefrashListView.onRefreshBottomComplete(1);
		} else {
			m_pullRefrashListView.onRefreshBottomComplete(2);
		}
	}

	/**
	 * 加载更多数据
	 */
	private void loadHistoryData() {
		getDataFromDB();
		// There is no reset here, unlike updateDataList, so the page read at the current time
		// cursor is appended after the moments already shown.
		if (m_momentList != null && m_momentList.size() > 0
				&& m_momentList.size() == 20) {
			m_currentOldestMomentId = m_momentList.get(m_momentList.size() - 1).getMomentId();
			m_pullRefrashListView.onRefreshBottomComplete(1);
		} else {
			m_pullRefrashListView.onRefreshBottomComplete(2);
		}
	}

	/**
	 * 从数据库获取朋友圈
	 */
	private void getDataFromDB() {
		// Empties the previous page before the manager's result replaces the list.
		m_momentList.clear();
		// 获取朋友圈数据
		m_momentList = (ArrayList<Moment>) MomentsManager.getInstance().getMoments(m_currentOldestMomentTime);

		// Only a non-empty page is added and moves the time cursor to its last moment's creation
		// time. An empty page leaves both unchanged.
		if (m_momentList != null && m_momentList.size() > 0) {
			// 改换朋友圈对应的freepp id和用户昵称
			setFreeppIdAndDisplayName(buildDisplayNameMap(m_momentList));
			m_dataList.addAll(m_momentList);
			m_currentOldestMomentTime = m_momentList.get(m_momentList.size() - 1).getCreateTime();
		}
		// Runs even for an empty page, which also evicts the adapter's cached rows.
		m_dataAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Refresh, delete and node-change messages rebuild the whole list. History appends a page,
		// failure ends both refresh indicators, and download messages only redraw.
		switch (msg.what) {
		case 9070001:// 刷新
			Print.i(TAG, "-------------------WHAT_MOMENTS_REFRASH---------------------");
			updateDataList();
			break;
		case 9070002:// 加载历史数据
			Print.i(TAG, "-------------------WHAT_MOMENTS_HISTORY---------------------");
			loadHistoryData();
			break;
		case 9070003:// 删除某个朋友圈
			Print.i(TAG, "-------------------WHAT_MOMENTS_DELETE---------------------");
			updateDataList();
			break;
		case 9070005:// 收到节点变化消息
			Print.i(TAG, "-------------------WHAT_MOMENTS_FMN_CHANGE---------------------");
			updateDataList();
			break;
		case 9070008:// 获取数据失败
			Print.i(TAG, "-------------------WHAT_MOMENTS_REQUEST_FAIL---------------------");
			m_pullRefrashListView.onRefreshComplete();
			// Both indicators are ended so the list does not stay in a loading state after a
			// failed request.
			m_pullRefrashListView.onRefreshBottomComplete(0);
			Toast.makeText(this, R.string.STR_LOADING_DATA_FAIL, Toast.LENGTH_SHORT).show();
			break;
		case 9070007:// 附件下载完毕
			Print.i(TAG, "-------------------WHAT_MOMENT_ATTACH_DOWNLOAD_COMPLETE---------------------");
			m_dataAdapter.notifyDataSetChanged();
			break;
		case 9080001:// 头像下载完毕
			Print.i(TAG, "-------------------WHAT_VCARD_AVATAR_DOWNLOAD_COMPLETE---------------------");
			m_dataAdapter.notifyDataSetChanged();
			break;
		}
		// Returning false reports the message as not consumed to the caller.
		return false;
	}

	@Override
	public void onLoadImageComplete(ImageResult imageResult) {
		Print.d(TAG, "----------onLoadImageComplete------------------" + "key : " + imageResult.key + "         type : "
				+ imageResult.type);
		View view = imageResult.getView();// 得到由于等待图片而阻塞的界面显示
		if (view != null) {
			// Only a view whose class is exactly ImageView gets the drawable. Subclasses of
			// ImageView fail this check.
			if (view.getClass() == ImageView.class) {
				ImageView imageView = (ImageView) view;
				imageView.setImageDrawable(imageResult.resource);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 rebuilds the list and scrolls to the top, whatever the result code is.
		if (requestCode == 1) {
			Print.d(TAG, "----------Send moment after , update UI------------------");
			m_currentOldestMomentId = null;
			// onPostExecute is posted to the main thread, so it runs after updateDataList below
			// has refilled the list, and row 0 is selected in the new data.
			new LocateListViewItemTask().start(0);
			updateDataList();
		}
	}

	/**
	 * 定位ListView中的某一项
	 */
	private class LocateListViewItemTask extends AsyncTask<Integer, Integer, Integer> {
		private int m_position;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * An AsyncTask instance can execute only once, so each scroll needs a new task.
		 */
		public void start(int position) {
			m_position = position;
			this.execute(0);
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			// There is no background work. The result is ignored, and the task only defers
			// setSelection to a later main-thread turn.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			m_pullRefrashListView.setSelection(m_position);
		}
	}
}
