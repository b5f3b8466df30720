/*
 * Lists the contacts returned by the data provider's getAllFreePpContactInfo, grouped under pinyin
 * initials, with a side letter bar for jumping through them. initData starts ContactVipAsyncTask,
 * whose onPostExecute copies the results into contactList and calls loadData. loadData fills the
 * adapter's dateList and builds alphaIndexer, and setAdapterView then reads dateList to draw rows
 * and letter headers. The same task runs again when the "imSdkrefresh_ui" broadcast arrives.
 * Returning from the detail screen only rebuilds the rows from the contactList already held.
 * Touching the letter bar scrolls by way of alphaIndexer and shows an overlay that a Handler hides
 * again.
 */
package com.obvonix.wowchat.contact.controller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseListFragment;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.MyLetterListView;
import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.controller.activity.ContactDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

public class ContactVipFragment extends BaseListFragment {
	/**
	 * Holds the last loaded contacts apart from dateList, so loadData can rebuild the rows without
	 * another database read.
	 */
	private ArrayList<ContactInfo> contactList;
	private LinearLayout menuLayout;
	private TextView myLetterOverLay;
	private RefreshReceiver refreshReceiver;
	/**
	 * Maps a letter to the first row with that initial. Later rows with the same letter are stored
	 * under the letter plus their row index, so they never replace the first entry.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private MyLetterListView letterListView;
	private OverlayThread overlayThread;
	private Handler handler;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static int backFromDetail = 17;
	private AsyncTask<List, Integer, String> task;
	@Override
	protected void initComponent(View mainView) {
		super.initComponent(mainView);
		this.letterListView = (MyLetterListView) mainView
				.findViewById(R.id.imsdk_myLetter);
		this.myLetterOverLay = (TextView) mainView
				.findViewById(R.id.imsdk_myLayoutOverLay);
		this.menuLayout = (LinearLayout) mainView.findViewById(R.id.imsdk_menu);
		// Both pull gestures are turned off, so dragging never reloads the list.
		pullToRefreshView.setEnablePullUp(false);
		pullToRefreshView.setEnablePullDown(false);

		// The receiver is registered on the host activity and stays until onDestroy unregisters
		// it. Each matching broadcast reloads the list from the database.
		this.refreshReceiver = new RefreshReceiver();
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction("imSdkrefresh_ui");
		getActivity().registerReceiver(refreshReceiver,
				refreshFilter);
	}

	@Override
	protected void initData() {
		this.contactList = new ArrayList<ContactInfo>();
		this.alphaIndexer = new HashMap<>();
		this.handler = new Handler();
		this.overlayThread = new OverlayThread();
		getDateFromDB();
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		// Removes any click listener from the empty-state button.
		emptyButton.setOnClickListener(null);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		navigationLine.setBackButtonEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();

			}
		});
		navigationLine.setActionButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}

		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(context, ContactDetailActivity.class);
				// The tapped row's contact is handed to the detail screen through
				// IntentObjectPool, together with its row position.
				ContactInfo contactInfo=(ContactInfo)dateList.get(position);
				IntentObjectPool.putObjectExtra(it, "contactInfo", contactInfo);
				it.putExtra("position", position);
				startActivityForResult(it, backFromDetail);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the detail screen trigger a rebuild. The rebuild redraws from
		// contactList in memory and does not query the database again.
		if (backFromDetail == requestCode) {
			loadData();
		}
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMainView(R.layout.imsdk_fragmet_contact_vip_list);
	}
	@Override
	protected void refreshData() {
		showProgressDialog(getString(R.string.imsdk_refreshingContact));
		ContactVipAsyncTask task=new ContactVipAsyncTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void getDateFromDB() {
		showProgressDialog(getString(R.string.imsdk_loading));
		ContactVipAsyncTask task=new ContactVipAsyncTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected View setAdapterView(int position, View view, ViewGroup viewGroup) {
		ContactView contactView = null;
		if (view == null) {
			contactView = new ContactView(context, false);
		} else {
			contactView = (ContactView) view;
		}
		contactView.setContactInfo(position);
		// A single space never equals a getAlpha result, which is one letter or "#", so the first
		// row always gets its header.
		String preAlpha = " ";
		if (position - 1 >= 0) {
			preAlpha = getAlpha(((ContactInfo) dateList.get(position - 1)).getPinYin());
		}
		String currentAlpha = getAlpha(((ContactInfo) dateList.get(position)).getPinYin());
		// The header appears only on the first row of each letter. For example, initials B, B, C
		// show headers on rows 0 and 2 and hide the header on row 1.
		if (currentAlpha.equals(preAlpha)) {
			contactView.alpha.setVisibility(View.GONE);
		} else {
			contactView.alpha.setVisibility(View.VISIBLE);
			contactView.alpha.setText(currentAlpha);
		}
		return contactView;
	}

	@Override
	protected void addMore() {
	}

	/**
	 * A list row view that inflates the contact item layout into itself. A recycled instance is
	 * rebound through setContactInfo.
	 */
	private class ContactView extends LinearLayout {
		private Context context;
		private ImageView contactAvatar = null;
		private TextView contactNameText = null;
		private ImageView contactMarkButton = null;
		public TextView alpha = null;
		private Button inviteButton = null;
		private View contactRecordInnerLine = null;
		private View contactRecordLastLine = null;
		private boolean showInviteBtn = false;

		public ContactView(Context context, boolean showInviteBtn) {
			super(context);
			this.context = context;
			this.showInviteBtn = showInviteBtn;
			initWidget();
		}

		private void initWidget() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.imsdk_list_item_contact, this);
			this.contactAvatar = (ImageView) this
					.findViewById(R.id.imsdk_contactAvatar);
			this.contactNameText = (TextView) this
					.findViewById(R.id.imsdk_contactNameText);
			this.contactMarkButton = (ImageView) this
					.findViewById(R.id.imsdk_contactMarkButton);
			this.inviteButton = (Button) this.findViewById(R.id.imsdk_inviteButton);
			this.contactRecordLastLine = this
					.findViewById(R.id.imsdk_contactRecordLastLine);
			this.contactRecordInnerLine = this
					.findViewById(R.id.imsdk_contactRecordInnerLine);
			if (this.showInviteBtn) {
				LogUtil.d("showInViewBtn");
				this.inviteButton.setVisibility(View.VISIBLE);
				this.contactMarkButton.setVisibility(View.GONE);
			}
			// alpha is public so that setAdapterView can show or hide the letter header directly.
			alpha=(TextView)findViewById(R.id.imsdk_alpha);
			alpha.setVisibility(View.VISIBLE);
			
		}

		/**
		 * Each bind resets the mark button and divider visibility, because a recycled row may
		 * carry settings from an earlier position.
		 */
		public void setContactInfo(int position) {
			ContactInfo contactInfo = (ContactInfo) dateList.get(position);
			ContactVipFragment.this.imageLoader.displayImage(contactInfo.getContactAvatarPath(), contactAvatar,
					AppCommonUtil.BitmapUtil.defaultHeadImage);
			this.contactNameText.setText(contactInfo.getContactName());
			this.contactMarkButton.setVisibility(View.VISIBLE);
			this.contactRecordInnerLine.setVisibility(View.GONE);
			this.contactRecordLastLine.setVisibility(View.VISIBLE);
		}

		public void setInviteBtnClickListener(OnClickListener onClickListener) {
			this.inviteButton.setOnClickListener(onClickListener);
		}

		public void setInviteButtonText(String text) {
			this.inviteButton.setText(text);
		}
	}


	/**
	 * 恢复联系人
	 */
	private void renewContact() {
	}

	private void deleteContacts(ArrayList<ContactInfo> contactInfoList, int index) {
	}

	class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters with no contacts are ignored. Only the plain letter key is looked up, so the
			// list jumps to the first row of that letter.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listView.setSelectionFromTop(position, 0);
				myLetterOverLay.setText(s);
				myLetterOverLay.setVisibility(View.VISIBLE);
				// Removing the pending hide before posting it again restarts the 600 ms timer. The
				// overlay therefore stays up while the finger keeps moving across letters.
				handler.removeCallbacks(overlayThread);
				handler.postDelayed(overlayThread, 600);
			}

		}
	}

	private void loadData() {
		// A null or empty contactList leaves the current rows as they are. The empty state is set
		// by ContactVipAsyncTask instead.
		if (contactList == null || contactList.isEmpty()) {
			return;
		}
		dateList.clear();
		alphaIndexer.clear();
		dateList.addAll(contactList);
		String preAlpha = "";
		// Worked case: initials B, B, C yield the keys "B"->0, "B1"->1 and "C"->2. preAlpha starts
		// as "", so row 0 always gets a plain key.
		for (int i = 0; i < contactList.size(); i++) {
			String alpha = getAlpha(contactList.get(i).getPinYin());
			if (!alpha.equals(preAlpha)) {
				alphaIndexer.put(alpha, i);
			} else {
				alphaIndexer.put(alpha + i, i);
			}
			preAlpha = alpha;
		}
		// Rows replace the insert-contact hint that an earlier empty load may have shown.
		pullToRefreshView.setVisibility(View.VISIBLE);
		emptyButton.setVisibility(View.GONE);
		refreshFinished();
	}

	// 得到汉语拼音首字母
	private String getAlpha(String pinYin) {
		String alpha;
		if (pinYin == null) {
			alpha = "#";
		} else if (pinYin.trim().length() == 0) {
			alpha = "#";
		} else {
			// Only the first character of the trimmed pinyin counts. For example, " li" gives "L",
			// while "3x", blank input and null all give "#".
			char firstChar = pinYin.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(firstChar + "").matches()) {
				alpha = (firstChar + "").toUpperCase();
			} else {
				alpha = "#";
			}
		}
		return alpha;
	}

	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("refreshReceiver");
			if (intent.getAction()
					.equals("imSdkrefresh_ui")) {
				getDateFromDB();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.refreshReceiver != null) {
			context.unregisterReceiver(refreshReceiver);
		}
	}

	/**
	 * A Runnable rather than a thread. It is posted through handler and hides the letter overlay
	 * when it runs.
	 */
	class OverlayThread implements Runnable {

		@Override
		public void run() {
			 myLetterOverLay.setVisibility(View.GONE);

		}

	}

	private void addContact() {
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/person");
		intent.setType("vnd.android.cursor.dir/contact");
		intent.setType("vnd.android.cursor.dir/raw_contact");
		startActivity(intent);
	}

	private void backupsContact() {
	}

	public class ContactVipAsyncTask extends AsyncTask<Void, Void, ArrayList<ContactInfo>>{
		@Override
		protected ArrayList<ContactInfo> doInBackground(Void... params) {
			// Runs off the main thread. The result is applied only in onPostExecute, which runs on
			// the main thread and is the only place that writes contactList.
			ArrayList<ContactInfo> list = ContactModule.getInstance()
					.getDataProvider().getAllFreePpContactInfo();
			return list;
		}
		@Override
		protected void onPostExecute(ArrayList<ContactInfo> contactsList) {
			// Null and empty results both clear contactList and show the insert-contact message.
			// The progress dialog is dismissed in either branch.
			if (contactsList == null || contactsList.isEmpty()) {
				contactList.clear();
				ContactVipFragment.this.loadDataEmpty(context.getString(R.string.imsdk_insert_contact_message));
			}else{
				contactList.clear();
				contactList.addAll(contactsList);
				loadData();
			}
			dismissProgressDialog();
		}
	}
}
