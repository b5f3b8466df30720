/*
 * Lets the user pick contacts to add to an existing group chat and then submits them. initData
 * reads the member limit, the group and its current members from IntentObjectPool, and then calls
 * refreshData. refreshData loads all contacts in the background, drops the user and the current
 * members, and builds a first-letter index. Tapping a row or its checkbox flips the selected flag
 * stored on the contact in dateList. The action button runs createMeeting, which checks the limit
 * and records the new members locally; it calls the server first unless the group ID contains
 * "temp".
 */
package com.obvonix.wowchat.message.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovex.freeppsdk.FreeppSDK;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.controller.BaseIndexListFragment;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.regex.Pattern;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

public class SessionGroupAddFragment extends BaseIndexListFragment
{

	/**
	 * Intent object-pool key for the target group's SessionGroupContactEntity;
	 * SessionGroupDetailFragment puts it and initData reads it.
	 */
	public static final String	GROUP	= "groupName";

	/**
	 * Key for the current member list, read as an ArrayList<FreePpContactInfo> and used only to
	 * collect member IDs into nowFreeppId.
	 */
	public static final String	MEMBER	= "member";

	/**
	 * Upper bound on the member count after adding. It comes from the SDK parameter
	 * max_group_member, or is 150 when that parameter is empty or not all digits.
	 */
	private int					maxGroupMember;

	/**
	 * 群名称长度限制
	 */
	private int					maxGroupNameLength	= 20;

	/**
	 * Target group: its name becomes the title, and its ID decides between the local-only path and
	 * the server path in createMeeting.
	 */
	private SessionGroupContactEntity groupInfo;

	private TextView			tittleTextView		= null;

	/**
	 * IDs of members already in the group, filled once in initData. They are hidden from the list
	 * and count toward maxGroupMember.
	 */
	private HashSet<String>		nowFreeppId			= new HashSet<String>();

	private int textLength = 0;

	@Override
	protected void refreshData()
	{
		showProgressDialog(getString(R.string.loadingTips));

		// Contacts are fetched off the UI thread; onSuccess and onFault both close the progress
		// dialog opened above.
		asynTaskService(new BaseFragment.TaskListener()
		{

			@Override
			public Object onBackground()
			{
				return MessageModule.getInstance().getMessageModuleNeed().getAllFreePpContactInfo();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(TaskService taskService, Object object)
			{

				// A null result shows the empty-state message, while a non-null empty list still
				// reaches refreshFinished with nothing added.
				if (object != null)
				{

					for (FreePpContactInfo freePpObj : (ArrayList<FreePpContactInfo>) object)
					{
						// 把自己和已有成员剔除
						String checkId = freePpObj.getPhoneNumberInfo().getFreePpId();
						// Keeps a contact only if its ID is not the logged-in user's and not an
						// existing member's, so neither can be selected again.
						if (!checkId.equals(AppCommonUtil.UserInformation.getUserInfo().getFreeppId()) && !nowFreeppId.contains(checkId))
						{
							dateList.add(freePpObj);
						}
					}

					// 建立首字母索引
					String preAlpha = "";
					// Each row's letter is compared with the previous row's: a new letter is
					// stored under the letter itself, and a repeat under letter plus row index so
					// it does not replace the first. Letters A, A, B give A to 0, A1 to 1, B to 2.
					// If the same letter starts a second run later, that run's index overwrites
					// the plain key.
					for (int i = 0;i < dateList.size();i++) {
						String str = getAlpha(((FreePpContactInfo) dateList.get(i)).getPinYinSpell());
						if (!str.equals(preAlpha)) {
							alphaIndexer.put(str, i);
						} else {
							alphaIndexer.put(str+i, i);
						}
						preAlpha = str;
					}

					refreshFinished();

				}
				else
				{
					loadDataEmpty(getString(R.string.imsdk_insert_contact_message));
				}

				dismissProgressDialog();
			}

			@Override
			public void onFault(TaskService taskService, Exception exception)
			{
				dismissProgressDialog();
				LogUtil.e("get free pp list error", exception);
			}
		});
	}

	@Override
	protected void addMore()
	{
		// No paging is done: the whole contact list arrives in one load, and pulling is disabled
		// in initComponent.
		return;
	}

	@Override
	protected void initWidgetEvent()
	{
		super.initWidgetEvent();

		navigationLine.setBackButtonEvent(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});
		navigationLine.setActionButtonClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				createMeeting();
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Flips the flag stored on the contact itself, so the choice survives row
				// recycling, then redraws so the checkbox shows it.
				FreePpContactInfo freePpInfo = (FreePpContactInfo) dateList.get(position);
				((FreePpContactInfo) dateList.get(position)).setSelected(!freePpInfo.isSelected());
				refreshFinished();
			}
		});
	}

	@Override
	protected void initComponent(View view)
	{
		super.initComponent(view);

		// Both pull gestures are off because the list is filled only by the single load in
		// refreshData.
		pullToRefreshView.setEnablePullUp(false);

		pullToRefreshView.setEnablePullDown(false);
	}

	@Override
	protected View setAdapterView(int position, View convertView, ViewGroup parent)
	{
		// Rows handed back by the adapter are reused, and any convertView is cast to a
		// ContactView.
		ContactView contactView = null;
		if (null == convertView)
		{
			contactView = new ContactView(this.context);
		}
		else
		{
			contactView = (ContactView) convertView;
		}

		contactView.setContactInfo(position);

		// 与上一项首字母相同时隐藏分组字母
		String preAlpha;
		// The letter header shows only where the letter changes. Row 0 is compared with a single
		// space, which getAlpha never returns (it yields "#" or an upper-case letter), so the
		// first row always shows its header.
		if (position-1 >= 0) {
			preAlpha = getAlpha(((FreePpContactInfo) dateList.get(position-1)).getPinYinSpell());
		} else preAlpha = " ";
		String alpha = getAlpha(((FreePpContactInfo) dateList.get(position)).getPinYinSpell());
		if (alpha.equals(preAlpha)) {
			contactView.alpha.setVisibility(View.GONE);
		} else {
			contactView.alpha.setVisibility(View.VISIBLE);
			contactView.alpha.setText(getAlpha(((FreePpContactInfo) dateList.get(position)).getPinYinSpell()));
		}

		return contactView;
	}

	@Override
	protected void initData()
	{
		String maxNumberOfMember = FreeppSDK.getInstance().getParameter("max_group_member");
		// A non-empty all-digit value is parsed, so "200" gives 200; "" or "2e2" fall back to 150.
		if (TextUtils.isEmpty(maxNumberOfMember) || !TextUtils.isDigitsOnly(maxNumberOfMember))
			maxGroupMember = 150;
		else
			maxGroupMember = Integer.parseInt(maxNumberOfMember);

		Intent intent = getActivity().getIntent();

		@SuppressWarnings("unchecked")
		ArrayList<FreePpContactInfo> nowContactInfo = (ArrayList<FreePpContactInfo>) IntentObjectPool.getObjectExtra(intent, SessionGroupAddFragment.MEMBER, null);

		groupInfo = (SessionGroupContactEntity) IntentObjectPool.getObjectExtra(intent, SessionGroupAddFragment.GROUP, null);

		for (FreePpContactInfo freePpObj : nowContactInfo)
		{
			nowFreeppId.add(freePpObj.getPhoneNumberInfo().getFreePpId());
		}

		navigationLine.setTitle(groupInfo.getGroupName());

		// Loading starts only after nowFreeppId is filled, because the filter in onSuccess reads
		// it.
		refreshData();
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setMainView(R.layout.fragment_chat_group_add_new);
	}

	private void createMeeting()
	{
		showProgressDialog("\u63d0\u4ea4\u4e2d...");

		HashSet<String> addNewFreeppIdSet = new HashSet<String>();

		// Collecting into a set means each contact ID is submitted once, even if several selected
		// rows carry it.
		for (Object object : dateList)
		{
			if (object != null && object instanceof FreePpContactInfo)
			{
				FreePpContactInfo freeppInfo = (FreePpContactInfo) object;

				if (freeppInfo.isSelected())
				{
					addNewFreeppIdSet.add(freeppInfo.getPhoneNumberInfo().getFreePpId());
				}
			}
		}

		final String[] ids = new String[addNewFreeppIdSet.size()];

		addNewFreeppIdSet.toArray(ids);

		// Current and newly selected members are counted together. With 148 members and a limit of
		// 150, picking 3 gives 151 and is refused, while picking 2 gives 150 and proceeds. With
		// nothing selected the check passes and an empty array is submitted.
		if (nowFreeppId.size() + ids.length > maxGroupMember)
		{
			dismissProgressDialog();

			showToast("\u7fa4\u6210\u5458\u4eba\u6570\u8d85\u8fc7\u4e0a\u9650");

			return;
		}

		// For these groups only the local data provider is updated, synchronously and with no
		// server call, and then the screen closes.
		if (groupInfo.getGroupId().contains("temp"))
		{
			showToast("\u65b0\u589e\u6210\u5458\u5df2\u6dfb\u52a0");

			MessageModule.getInstance().getDataProvider().addNewMemberToGroup(groupInfo.getGroupId(), ids);

			dismissProgressDialog();

			getActivity().finish();
		}
		else
		{
			// Other groups are updated on the server in the background. The local data provider
			// changes only after a result of 0, so a failed invite leaves local membership as it
			// was.
			new AsyncTask<Void, Void, Integer>()
			{

				@Override
				protected Integer doInBackground(Void... params)
				{

					return MessageModule.getInstance().addNewMemberToGroup(groupInfo.getGroupId(), ids);
				}

				@Override
				protected void onPostExecute(Integer result)
				{
					super.onPostExecute(result);

					dismissProgressDialog();

					LogUtil.d("add group member result is " + result.intValue());
					if (result.intValue() == 0)
					{
						showToast("\u9080\u8bf7\u6210\u529f");

						MessageModule.getInstance().getDataProvider().addNewMemberToGroup(groupInfo.getGroupId(), ids);

						// The activity may be gone when the task ends, so finish is called only
						// while it is still attached.
						if (getActivity() != null)
						{
							getActivity().finish();
						}
					}
					else
					{
						showToast("\u9080\u8bf7\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
					}
				}
			}.execute();
		}
	}

	/**
	 * 取字符串首字母（大写），非字母返回"#"
	 */
	private String getAlpha(String str) {
	    if (str == null) {
	        return "#";
	    }
	    if (str.trim().length() == 0) {
	        return "#";
	    }
	    // Only the first non-blank character is checked, and only ASCII letters match: "  zhang"
	    // gives "Z", while "3d" gives "#".
	    char c = str.trim().substring(0, 1).charAt(0);
	    Pattern pattern = Pattern.compile("^[A-Za-z]+$");
	    if (pattern.matcher(c + "").matches()) {
	        return (c + "").toUpperCase();
	    } else {
	        return "#";
	    }
	}

	/**
	 * 内嵌类: 通讯录列表View
	 * 
	 */
	private class ContactView extends LinearLayout
	{

		private CheckBox	contactCheckBox			= null;
		private ImageView	contactRecordVipMark	= null;
		private ImageView	contactAvatar			= null;
		private TextView	contactNumberText		= null;
		private TextView	contactNameText			= null;

		/**
		 * Public so setAdapterView can show or hide the letter header for each row.
		 */
		public TextView alpha = null;

		private View		contactRecordInnerLine	= null;
		private View		contactRecordLastLine	= null;;

		public ContactView(Context context)
		{
			super(context);
			initWidget();
		}

		private void initWidget()
		{
			// 填充imsdk_list_item_meeting_select子布局
			LayoutInflater inflater = (LayoutInflater) SessionGroupAddFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates the row layout into this LinearLayout itself, so the views found by ID
			// below are children of the row.
			inflater.inflate(R.layout.imsdk_list_item_meeting_select, this);
			contactCheckBox = (CheckBox) findViewById(R.id.imsdk_contactCheck);
			contactAvatar = (ImageView) findViewById(R.id.imsdk_contactAvatar);
			contactRecordVipMark = (ImageView) findViewById(R.id.imsdk_contactRecordVipMark);
			contactNameText = (TextView) findViewById(R.id.imsdk_contactNameText);
			contactNumberText = (TextView) findViewById(R.id.imsdk_contactNumberText);
			alpha = (TextView) findViewById(R.id.imsdk_alpha);
			alpha.setVisibility(View.VISIBLE);
			contactRecordLastLine = findViewById(R.id.imsdk_contactRecordLastLine);
			contactRecordInnerLine = findViewById(R.id.imsdk_contactRecordInnerLine);
		}
		

		/**
		 * 设置列表项的联系人信息
		 * 
		 * @param position
		 */
		public void setContactInfo(final int position)
		{
			// The contact is read from dateList by position on every bind, since recycled rows get
			// rebound to other contacts.
			final FreePpContactInfo contactInfo = (FreePpContactInfo) dateList.get(position);

			// 设置联系人头像图片
			imageLoader.displayImage(contactInfo.getContactAvatarPath(), contactAvatar, AppCommonUtil.BitmapUtil.defaultHeadImage, new ImageLoadingListener()
			{

				@Override
				public void onLoadingStarted(String imageUri, View view)
				{

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{

					// A completed load with no bitmap falls back to the default head image;
					// otherwise the bitmap gets rounded corners.
					if (loadedImage == null)
					{
						contactAvatar.setImageResource(R.drawable.imsdk_default_head_135);
					}
					else
					{
						contactAvatar.setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(loadedImage));
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{

				}
			});

			// INVISIBLE rather than GONE keeps the mark's space, so rows without a FreePp ID keep
			// the same layout.
			if (!TextUtils.isEmpty(contactInfo.getPhoneNumberInfo().getFreePpId()))
			{
				contactRecordVipMark.setVisibility(View.VISIBLE);
			}
			else
			{
				contactRecordVipMark.setVisibility(View.INVISIBLE);
			}

			// 设置联系人名称
			contactNameText.setText(contactInfo.getContactName());

			// 设置联系人号码
			contactNumberText.setText(contactInfo.getPhoneNumberInfo().getPhoneNumber());

			// 设置checkbox状态
			contactCheckBox.setChecked(contactInfo.isSelected());

			// The listener is replaced on each bind so it captures this row's position. It copies
			// the checkbox state into the contact, where createMeeting reads it, without a redraw.
			contactCheckBox.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					((FreePpContactInfo) dateList.get(position)).setSelected(contactCheckBox.isChecked());
				}
			});

			// Only the last row shows the closing divider; every other row shows the inner one.
			if (position != dateList.size() - 1)
			{
				contactRecordInnerLine.setVisibility(View.VISIBLE);
				contactRecordLastLine.setVisibility(View.GONE);
			}
			else
			{
				contactRecordInnerLine.setVisibility(View.GONE);
				contactRecordLastLine.setVisibility(View.VISIBLE);
			}
		}
	}
}
