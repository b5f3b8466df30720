/*
 * Shows the members of a group chat and lets the user quit the group or open the add-member
 * screen. initData takes the session passed under GROUP_INFO. Every onResume reloads the member
 * list from the data provider, so members recorded by SessionGroupAddFragment appear on return.
 * The action button passes the current member list and the group to that screen under its MEMBER
 * and GROUP keys. Quitting runs on a worker thread and reports back through uiHandler.
 */
package com.obvonix.wowchat.message.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovex.freeppsdk.FreeppSDK;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.controller.BaseListFragment;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.controller.activity.SessionGroupAddActivity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;

import java.util.List;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;

/**
 * 群详情页面
 * 
 */
public class SessionGroupDetailFragment extends BaseListFragment
{

	/**
	 * Intent object-pool key for the SessionEntity this screen opens with; both the group and the
	 * session ID come from it.
	 */
	public static final String	GROUP_INFO		= "groupInfo";

	/**
	 * 群聊组信息
	 */
	private SessionGroupContactEntity groupInfo;

	private TextView groupText;

	private Button quitButton;

	/**
	 * Session removed locally after a successful server-side quit.
	 */
	private String sessionId;

	/**
	 * Created on the thread that builds the fragment, so handleMessage runs there. what 0 means
	 * the quit succeeded. In that case the group is removed locally, other screens in this package
	 * are notified by broadcast, and the activity closes. Any other value shows an error toast.
	 * Both go through context, the host activity, which stays set when the user has left the
	 * screen before the quit returns.
	 */
	private Handler	uiHandler	= new Handler()
									{

										@Override
										public void handleMessage(Message msg)
										{
											super.handleMessage(msg);

											if (msg.what == 0)
											{
												MessageModule.getInstance().getDataProvider().deleteTempGroup(groupInfo.getGroupId());

												Intent broadcastIntent = new Intent("quitGroupAction");

												broadcastIntent.setPackage(context.getPackageName());
												context.sendBroadcast(broadcastIntent);

												((Activity) context).finish();
											}
											else
											{
												showToast(context.getString(R.string.quitGroupError));
											}
										}
									};

	@Override
	protected void refreshData()
	{
		asynTaskService(new BaseFragment.TaskListener()
		{

			@Override
			public Object onBackground()
			{
				return MessageModule.getInstance().getDataProvider().getSessionGroupMemberList(groupInfo.getGroupId());
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(TaskService taskService, Object object)
			{
				// Members are stored on groupInfo and dateList points to the same list.
				// setAdapterView reads the list through groupInfo and the add screen receives it
				// as dateList, so both use the same data.
				groupInfo.setGroupMembers((List) object);

				dateList = groupInfo.getGroupMembers();

				adapter.notifyDataSetChanged();
			}

			// Failures are ignored, so the list keeps whatever it showed before.
			@Override
			public void onFault(TaskService taskService, Exception exception)
			{

			}
		});
	}

	@Override
	protected void addMore()
	{

	}

	@Override
	protected void initComponent(View view)
	{
		super.initComponent(view);

		pullToRefreshView.setEnablePullDown(false);

		pullToRefreshView.setEnablePullUp(false);

		quitButton = (Button) view.findViewById(R.id.quitGroup);

		// Looked up here and filled with the group name in initData.
		groupText = (TextView) view.findViewById(R.id.groupName);
	}

	@Override
	protected View setAdapterView(int position, View convertView, ViewGroup parent)
	{
		MemberView memberView = null;

		if (convertView == null)
		{
			memberView = new MemberView(this.context);
		}
		else
		{
			memberView = (MemberView) convertView;
		}

		memberView.setContactInfo(groupInfo.getGroupMembers().get(position));

		return memberView;
	}

	@Override
	protected void initData()
	{
		// Without a session the screen shows an error and closes, and groupInfo stays null.
		SessionEntity sessionEntity = (SessionEntity) IntentObjectPool.getObjectExtra(getActivity().getIntent(), GROUP_INFO, null);

		if (sessionEntity == null)
		{
			showToast(R.string.system_error);

			getActivity().finish();
		}
		else
		{
			groupInfo = sessionEntity.getGroupContactInfo();

			sessionId = sessionEntity.getSessionId();

			groupText.setText(groupInfo.getGroupName());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Reloading on each resume picks up members that SessionGroupAddFragment wrote to the data
		// provider before closing.
		refreshData();

	}

	@Override
	protected void initWidgetEvent()
	{
		super.initWidgetEvent();

		quitButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Quitting needs confirmation; the negative button has no handler, so cancel only
				// dismisses the dialog.
				showAlertDialog(null, getString(R.string.exitGroupMessage), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						quitGroup();
					}
				}, null);
			}
		});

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
				Intent addMemberIntent = new Intent(context, SessionGroupAddActivity.class);

				// The loaded members let the add screen hide existing members and count them
				// toward its limit.
				IntentObjectPool.putObjectExtra(addMemberIntent, SessionGroupAddFragment.MEMBER, dateList);

				IntentObjectPool.putObjectExtra(addMemberIntent, SessionGroupAddFragment.GROUP, groupInfo);

				startActivity(addMemberIntent);
			}
		});

	}

	private void quitGroup()
	{
		new Thread()
		{

			@Override
			public void run()
			{
				Message msg = uiHandler.obtainMessage();

				// Groups whose ID contains "temp" are quit without calling the SDK and report
				// success directly.
				if (groupInfo.getGroupId().contains("temp"))
				{
					msg.what = 0;
				}
				else
				{
					// Leaves the group on the server for the logged-in user only. On 0, the local
					// membership and session are removed before success is reported.
					int ret = FreeppSDK.getInstance().leaveGroupChat(groupInfo.getGroupId(), new String[]
						{ AppCommonUtil.UserInformation.getUserInfo().getFreeppId() });

					if (ret == 0)
					{
						MessageModule.getInstance().getDataProvider().deletePersonFromGroup(groupInfo.getGroupId());

						MessageModule.getInstance().getDataProvider().deleteSessionBySessionId(sessionId);

						msg.what = 0;
					}
					else
					{
						msg.what = 1;

						// On failure the handler receives what 1, and the SDK's last error code is
						// logged.
						Log.d("CHAT_LOG", "exit group error code is " + FreeppSDK.getInstance().getLastErrorCode());
					}

				}

				// Sent to uiHandler so the local cleanup, broadcast and finish run on the
				// handler's thread instead of this worker.
				uiHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setMainView(R.layout.fragment_group_detail);
	}

	/**
	 * 联系人列表布局
	 */
	private class MemberView extends LinearLayout
	{

		private TextView	recordName			= null;

		private TextView	recordPhoneNumber	= null;

		private ImageView	recordAvatar		= null;

		public MemberView(Context context)
		{
			super(context);
			initWidget();
		}

		private void initWidget()
		{
			// 填充list_item_group_member子布局
			LayoutInflater inflater = (LayoutInflater) SessionGroupDetailFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.list_item_group_member, this);
			recordName = (TextView) findViewById(R.id.recordName);
			recordPhoneNumber = (TextView) findViewById(R.id.recordPhoneNumber);
			recordAvatar = (ImageView) findViewById(R.id.recordAvatar);

		}

		/**
		 * 设置列表项的联系人信息
		 * 
		 * @param contactInfo
		 *            联系人信息对象
		 */
		public void setContactInfo(FreePpContactInfo contactInfo)
		{
			recordName.setText(contactInfo.getContactName());

			// Shows the match number, not the plain phone number that the add screen displays.
			recordPhoneNumber.setText(contactInfo.getPhoneNumberInfo().getMatchNumber());

			imageLoader.displayImage(contactInfo.getContactAvatarPath(), recordAvatar, AppCommonUtil.BitmapUtil.defaultHeadImage, new ImageLoadingListener()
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

					// A completed load without a bitmap falls back to the default head image;
					// otherwise the bitmap gets rounded corners.
					if (loadedImage == null)
					{
						recordAvatar.setImageResource(R.drawable.imsdk_default_head_135);
					}
					else
					{
						recordAvatar.setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(loadedImage));
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{

				}
			});
		}
	}
}
