/*
 * Shows one user's moments in a bottom-paging list, with the user taken from the "freepp_id" extra
 * or, failing that, the current account. Views and the adapter are built first; the list is then
 * reset to a TOP header entry followed by a page read from the local database, which is read only
 * for the current account, and a server request is issued through MomentsManager. Results come
 * back asynchronously as messages through the UiEventCenter subscription into handleMessage, which
 * re-reads the database or rebuilds the list. The adapter holds the same m_dataList object that
 * this activity mutates, and the two paging cursors (a moment id for the server, a create time for
 * the database) carry position between calls.
 */
package com.obvonix.wowchat.ignore.moments.show.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.AccountManager;
import com.obvonix.wowchat.ignore.moments.MomentsManager;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment;
import com.obvonix.wowchat.ignore.moments.entity.BaseMoment.MomentType;
import com.obvonix.wowchat.ignore.moments.entity.Moment;
import com.obvonix.wowchat.ignore.moments.entity.TopOfMoment;
import com.obvonix.wowchat.ignore.moments.event.UiEventCenter;
import com.obvonix.wowchat.ignore.moments.show.common.BaseMomentsActivity;
import com.obvonix.wowchat.ignore.moments.show.component.audio.MomentsAudioHelper;
import com.obvonix.wowchat.ignore.moments.show.custom.PullRefrashListView;
import com.obvonix.wowchat.ignore.moments.show.custom.PullRefrashListView.OnRefreshBottomListener;
import com.obvonix.wowchat.ignore.moments.show.custom.PullRefrashListView.OnRefreshListener;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader;
import com.obvonix.wowchat.ignore.moments.util.ImageAsyncLoader.ImageLoadedComplete;
import com.obvonix.wowchat.ignore.moments.util.ImageResult;

import java.util.ArrayList;
import java.util.List;

public class UserMomentActivity extends BaseMomentsActivity implements Callback, ImageLoadedComplete
{
	private String TAG = UserMomentActivity.class.getSimpleName();

	/**
	 * Whose moments are shown; compared with the current account's id to decide whether the send
	 * button appears and whether the local database is read.
	 */
	private String freeppId;
	private PullRefrashListView m_pullRefrashListView;
	/**
	 * Shared with the adapter, which renders it in order: header entries from m_topList first,
	 * then moments.
	 */
	private ArrayList<BaseMoment> m_dataList;
	private ArrayList<BaseMoment> m_topList;
	/**
	 * Holds only the most recent database page; getDataFromDB replaces it instead of appending.
	 */
	private ArrayList<Moment> m_momentList;
	private UserMomentAdapter m_dataAdapter;

	/**
	 * Paging cursor passed to the server; null until a moment id is known. resetList clears it.
	 */
	private String m_currentOldestMomentId;
	/**
	 * Database paging cursor: the create time of the last moment read, 0 after reset.
	 */
	private long m_currentOldestMomentTime;
	private View m_sendMomentView;
	private final int PULL_REFRESH = 0;
	private final int BOTTOM_REFRESH = 1;
	/**
	 * Toggled by the add button; reset on every resume so the first click after returning shows
	 * the menu.
	 */
	private boolean isShowSendMomentMenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_moments);

		// Must run before initializeData: it sets freeppId and creates m_dataAdapter, both of
		// which initializeData and getDataFromDB use.
		initComponents();

		initializeData();
		// For the current account the database page just read supplies the cursor, so the server
		// request starts after the last cached moment; for others the cursor stays null.
		getData4Server(BOTTOM_REFRESH);
		// Lets handleMessage receive the manager's results; undone in onDestroy.
		UiEventCenter.subscribe("MOMENTS_MANAGER_TOPIC", this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (intent != null)
		{
			// Same resolution as in initComponents, but the views and the send button's visibility
			// are not rebuilt here.
			freeppId = intent.getStringExtra("freepp_id");
			if(freeppId == null){
				freeppId = AccountManager.getInstance().getCurrentAccount().getFreeppId();
			}
			initializeData();
			getData4Server(BOTTOM_REFRESH);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isShowSendMomentMenu = false;
		// Registered on each resume so loaded images reach onLoadImageComplete.
		ImageAsyncLoader.registerListener(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		UiEventCenter.unsubscribe("MOMENTS_MANAGER_TOPIC", this);
	}

	private void initComponents()
	{
		// FreeppId from the intent, defaulting to the current account
		if(getIntent() != null){
			freeppId = getIntent().getStringExtra("freepp_id");
			if(freeppId == null){
				freeppId = AccountManager.getInstance().getCurrentAccount().getFreeppId();
			}
		
		}		

		m_dataList = new ArrayList<BaseMoment>();
		m_topList = new ArrayList<BaseMoment>();
		m_momentList = new ArrayList<Moment>();
		
		m_pullRefrashListView = (PullRefrashListView) findViewById(R.id.lv_message);
		// The pull-down header is hidden; the onRefresh listener below only ends the refresh
		// state.
		m_pullRefrashListView.hideListHeader();
		m_sendMomentView = findViewById(R.id.root_send_moment);
		createMomentSendView(m_sendMomentView);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		Button sendMomentButton = (Button) findViewById(R.id.btn_add);
		// Sending is offered only when viewing the current account's own moments.
		if(AccountManager.getInstance().getCurrentAccount().getFreeppId().equals(freeppId)){
			sendMomentButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					m_sendMomentView.setVisibility(View.VISIBLE);
				}
			});
			sendMomentButton.setVisibility(View.VISIBLE);
		}else{
			sendMomentButton.setVisibility(View.GONE);
		}
		
		// setOnClickListener keeps a single listener, so this one replaces the listener set above
		// and clicks toggle the send menu through isShowSendMomentMenu.
		findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (AccountManager.getInstance().getCurrentAccount().getFreeppId().equals(freeppId))
				{
					isShowSendMomentMenu = !isShowSendMomentMenu;
					if (isShowSendMomentMenu)
					{
						m_sendMomentView.setVisibility(View.VISIBLE);
					}
					else
					{
						m_sendMomentView.setVisibility(View.GONE);
					}
				}
				else
				{
					v.setVisibility(View.GONE);
				}
			}
		});

		// The adapter receives the same list object, so changes to m_dataList appear after
		// notifyDataSetChanged.
		m_dataAdapter = new UserMomentAdapter(this, m_dataList);
		m_pullRefrashListView.setAdapter(m_dataAdapter);

		m_pullRefrashListView.setonRefreshListener(new OnRefreshListener()
		{

			@Override
			public void onRefresh()
			{
				m_pullRefrashListView.onRefreshComplete();
			}
		});

		m_pullRefrashListView.setonRefreshBottomListener(new OnRefreshBottomListener()
		{

			@Override
			public void onRefreshBottom()
			{
				// Reaching the bottom asks the server for the next page; the result arrives later
				// through handleMessage.
				getData4Server(BOTTOM_REFRESH);
			}
		});
	}

	/**
	 * Issues the server request for the chosen refresh mode; PULL_REFRESH does nothing. For
	 * BOTTOM_REFRESH, if no id cursor is set yet, it takes the last moment of the current database
	 * page. For example, a page of 5 moments whose last id is X sends X as the cursor.
	 */
	private void getData4Server(int refreshWay)
	{
		switch (refreshWay)
		{
			case PULL_REFRESH:
				break;
			case BOTTOM_REFRESH:
				if (m_currentOldestMomentId == null && m_momentList.size() > 0)
				{
					m_currentOldestMomentId = m_momentList.get(m_momentList.size() - 1).getMomentId();
				}

				MomentsManager.getInstance().getUserMoments(freeppId, m_currentOldestMomentId);
				break;
		}
	}

	/**
	 * Clears all three lists and both cursors; it must precede initializeTopList, or the header
	 * entry would be added a second time.
	 */
	private void resetList(){
		m_currentOldestMomentTime = 0;
		m_currentOldestMomentId = null;

		m_dataList.clear();
		m_topList.clear();
		m_momentList.clear();
	}
	
	/**
	 * Adds one TOP entry carrying freeppId, which becomes the first row, because callers reset
	 * m_dataList just before.
	 */
	private void initializeTopList()
	{
		List<MomentType> momentTypes = new ArrayList<MomentType>();
		TopOfMoment momentOfTop = new TopOfMoment();
		momentTypes.add(MomentType.TOP);
		momentOfTop.setMomentTypes(momentTypes);
		momentOfTop.setFreeppId(freeppId);
		
		m_topList.add(momentOfTop);
		m_dataList.addAll(m_topList);
	}

	/**
	 * Clears m_dataList but not m_topList, so the list becomes the header plus this entry. For
	 * example, [TOP] becomes [TOP, NOT_EACH_OTHER_FRIEND]. setHasMoreData(false) stops further
	 * bottom loading.
	 */
	private void createNotEacnOtherFriendView()
	{
		m_pullRefrashListView.setHasMoreData(false);
		m_dataList.clear();

		BaseMoment notEachOtherFriend = new BaseMoment();
		List<MomentType> momentNotEachOtherFriend = new ArrayList<BaseMoment.MomentType>();
		momentNotEachOtherFriend.add(MomentType.MOMENT_NOT_EACH_OTHER_FRIEND);
		notEachOtherFriend.setMomentTypes(momentNotEachOtherFriend);
		m_topList.add(notEachOtherFriend);

		m_dataList.addAll(m_topList);
		m_dataAdapter.notifyDataSetChanged();
	}

	private void initializeData()
	{
		resetList();

		initializeTopList();

		// Other users' moments are not read from the local database here; they arrive only after
		// the server request.
		if(freeppId.equals(AccountManager.getInstance().getCurrentAccount().getFreeppId())){
			getDataFromDB();
		}
		
	}

	/**
	 * Reads the next database page from the time cursor and reports to the list whether more may
	 * follow. A page of exactly 20 sets the id cursor to its last moment and completes with 1. Any
	 * other size, including empty, completes with 2 and leaves the id cursor as it was.
	 */
	private void updateDataList()
	{
		getDataFromDB();
		if (m_momentList != null && m_momentList.size() > 0)
		{
			// a full page of 20 means more may be left
			if (m_momentList.size() == 20)
			{
				m_currentOldestMomentId = m_momentList.get(m_momentList.size() - 1).getMomentId();
				m_pullRefrashListView.onRefreshBottomComplete(1);
				return;
			}
		}

		m_pullRefrashListView.onRefreshBottomComplete(2);
	}
	
	
	/**
	 * The query starts at m_currentOldestMomentTime, and afterwards the cursor moves to the last
	 * moment's create time, so repeated calls walk through pages. On a null or empty result
	 * nothing is appended and the cursor stays put, but the adapter is still notified.
	 */
	private void getDataFromDB()
	{
		m_momentList = (ArrayList<Moment>) MomentsManager.getInstance()
				.getSomeoneOfMoments(m_currentOldestMomentTime, freeppId);

		setFreeppIdAndDisplayName(buildDisplayNameMap(m_momentList));
		
		if (m_momentList != null && m_momentList.size() > 0)
		{
			m_dataList.addAll(m_momentList);
			m_currentOldestMomentTime = m_momentList.get(m_momentList.size() - 1).getCreateTime();
		}

		m_dataAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops playback and restores the playing row's start button so no audio continues after
		// the screen is left.
		MomentsAudioHelper.getInstance().stopAudio();
		m_dataAdapter.resetAudioView();
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		Print.i(TAG, "-------------------handleMessages---------------------");
		// Each branch either rebuilds the list, reads more from the database, only refreshes the
		// rows, or ends the bottom-loading state.
		switch (msg.what)
		{
			case 9070001:
				Print.i(TAG, "-------------------WHAT_MOMENTS_REFRASH---------------------");
				// Full rebuild: reset, header entry, then a database page for the current account.
				initializeData();
				break;
			case 9070002:
				Print.i(TAG, "-------------------WHAT_MOMENTS_HISTORY---------------------");
				updateDataList();
				break;
			case 9070003:
				Print.i(TAG, "-------------------WHAT_MOMENTS_DELETE---------------------");
				updateDataList();
				// falls through to refresh the adapter
			case 9070007:
				Print.i(TAG, "-------------------WHAT_MOMENT_ATTACH_DOWNLOAD_COMPLETE---------------------");
				m_dataAdapter.notifyDataSetChanged();
				break;
			case 9070008:
				// Ends bottom loading with 0 without touching the data.
				m_pullRefrashListView.onRefreshBottomComplete(0);
				break;
			case 9070009:
				// Replaces the list with the not-friend row and hides the footer, so no further
				// paging is shown.
				createNotEacnOtherFriendView();
				m_pullRefrashListView.hideListFooter();
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onLoadImageComplete(ImageResult halfImage)
	{
		Print.d(TAG, "----------onLoadImageComplete------------------key : " + halfImage.key + "         type : "
				+ halfImage.type);
		View imageHolder = halfImage.getView();
		// getClass().equals matches only exact ImageView instances, not subclasses.
		if (imageHolder != null && imageHolder.getClass().equals(ImageView.class))
		{
			ImageView imageView = (ImageView) imageHolder;
			imageView.setImageDrawable(halfImage.resource);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// After the send-moment screen returns with result 1, the list is rebuilt from the
		// database and scrolled to the top row.
		if (1 == requestCode && resultCode == 1)
		{
			Print.d(TAG, "----------Send moment after , update UI------------------");
			if(data != null){
				freeppId = data.getStringExtra("freepp_id");
			}
			resetList();
			initializeTopList();
			// Here the database is read regardless of whether freeppId is the current account.
			updateDataList();
			new LocateListViewItemTask().start(0);
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, paramKeyEvent);
	}
	
	/**
	 * Does no background work; its onPostExecute runs on the main thread after the current
	 * message, so the selection is applied once the list has taken the pending data change.
	 */
	private class LocateListViewItemTask extends AsyncTask<Integer, Integer, Integer>
	{
		private int m_position;

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}

		public void start(int position)
		{
			m_position = position;
			// An AsyncTask instance can be executed only once, so each use creates a new task.
			execute(0);
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			m_pullRefrashListView.setSelection(m_position);
		}
	}
}
