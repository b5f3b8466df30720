/*
 * Team settings for a department: shows the company name, logo and member count, and lets a
 * "super" member rename the team, change its logo or remove members, while other members get an
 * exit button. initData takes the team info, member list and ids from the intent. It sets
 * is_supper by comparing the logged-in user's normalized phone number with each member's main
 * number. Rename and logo edits run in ModifyGroupInfoActivity under codes 1200 and 1201; their
 * results update the UI and CompanyContactDataProvider and set isModifySuccess. Back then returns
 * RESULT_OK and sets TeamListActivity.isModifySuccess. Exiting calls ExitTeamBiz and, if the
 * parent has a chat group, leaves it via FreeppSDK.
 */
package com.obvonix.wowchat.team.controller;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarovex.freeppsdk.FreeppSDK;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.util.GroupLogoUtil;
import com.obvonix.wowchat.base.view.CircleImageView;
import com.obvonix.wowchat.base.view.LSNavigationLine;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.team.biz.CompanyContactBSGetData;
import com.obvonix.wowchat.team.biz.ExitTeamBiz;
import com.obvonix.wowchat.team.data.CompanyContactDataProvider;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

public class IMSDKTeamSettingActivity extends BaseActivity {
	private RelativeLayout mLayoutGroupName;
	private LinearLayout mLayoutLogo;

	private CircleImageView mImgSetLogo;

	private TextView mTvGroupName;
	private LSNavigationLine listCallNavigation;
	private RelativeLayout addTeamMemberLayout;

	private LinearLayout delTeamMemberLayout;

	private Button exitTeamButton;

	private DepartmentInfo teaminfo;

	/**
	 * The user's own phone number after mathPhoneNumber normalization. It is used to find the user
	 * in the member list and is sent to the exit call.
	 */
	private String matchPhone;

	/**
	 * Taken from the user's own member entry. It stays 0 when the user is not in the list, and 1
	 * unlocks rename, logo and member removal.
	 */
	private int is_supper;

	public static final String TEAMINFO = "teaminfo";
	public static final String CONTACTINFOLIST = "contactinfolist";
	public static final String SETTING = "setting";
	public static final String DEPARTMENT_ID = "departmentId";
	private String myfreeppid;
	private String companyName = "";
	private String logoId = "";
	/**
	 * True after a rename or logo change comes back OK; it decides whether leaving reports
	 * RESULT_OK.
	 */
	private boolean isModifySuccess;
	private String companyId = "";
	private TextView numberSet;
	private ArrayList<CompanyContactInfo> contactinfolist;
	private String departmentId;
	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.imsdk_team_setting_layout);
	}

	@Override
	protected void initComponent() {
		mLayoutGroupName = (RelativeLayout) findViewById(R.id.teamName_layout);
		mLayoutLogo = (LinearLayout) findViewById(R.id.teamAvatar_LinearLayout);
		mImgSetLogo = (CircleImageView) findViewById(R.id.image_set_logo);
		mTvGroupName = (TextView) findViewById(R.id.teamNameText);

		listCallNavigation = (LSNavigationLine) findViewById(R.id.teamSetingNavigation);
		addTeamMemberLayout = (RelativeLayout) findViewById(R.id.addTeamMember_layout);
		delTeamMemberLayout = (LinearLayout) findViewById(R.id.delTeamMember_LinearLayout);
		exitTeamButton = (Button) findViewById(R.id.exitTeam);
		numberSet = (TextView) findViewById(R.id.numberSet);
	}

	@Override
	protected void initData() {
		departmentId = IntentObjectPool.getStringExtra(getIntent(),DEPARTMENT_ID);
		teaminfo = (DepartmentInfo) IntentObjectPool.getObjectExtra(getIntent(),TEAMINFO, null);
		companyName = IntentObjectPool.getStringExtra(getIntent(),"companyName");
		logoId = IntentObjectPool.getStringExtra(getIntent(),"logoId");
		companyId = IntentObjectPool.getStringExtra(getIntent(),"companyId");
		LogUtil.d("teamInfo =" + teaminfo.getDepartmentId());
		LogUtil.d("company setting logo id=" + logoId);
		mTvGroupName.setText(companyName);
		mImgSetLogo.setImageResource(GroupLogoUtil.getInstance().getLogoByLogoId(logoId));
		myfreeppid = AppCommonUtil.UserInformation.getUserInfo().getFreeppId();
		matchPhone = AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber();
		matchPhone = AppCommonUtil.MatchRule.mathPhoneNumber(matchPhone);
		contactinfolist = (ArrayList<CompanyContactInfo>) IntentObjectPool.getObjectExtra(getIntent(),CONTACTINFOLIST, null);
		// For example, seven members show "7/120"; a missing list shows "0/120".
		numberSet.setText((contactinfolist == null ? 0 : contactinfolist.size())+"/"+"120");
		if (contactinfolist != null) {
			// Both sides are normalized with mathPhoneNumber before comparing, and the first match
			// wins.
			for (CompanyContactInfo companyContactInfo : contactinfolist) {
				if (matchPhone.equals(AppCommonUtil.MatchRule.mathPhoneNumber(companyContactInfo.getMainNumber()))) {
					 is_supper = companyContactInfo.getIssupper();
					 break;
				}
			}
		}
		// Super members see member removal and cannot exit; everyone else gets only the exit
		// button.
		if (1 == is_supper) {
			delTeamMemberLayout.setVisibility(View.VISIBLE);
			exitTeamButton.setVisibility(View.GONE);
		} else {
			delTeamMemberLayout.setVisibility(View.GONE);
			exitTeamButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		mLayoutGroupName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_supper == 0) {
					showToast(getResources().getString(R.string.you_are_no_vip));
				} else {
					Intent intent = new Intent(IMSDKTeamSettingActivity.this, ModifyGroupInfoActivity.class);
					IntentObjectPool.putStringExtra(intent,SETTING,"name");
					IntentObjectPool.putStringExtra(intent,"companyName", companyName);
					// The parent id is passed as the company id, and onActivityResult updates the
					// provider under the same parent id.
					IntentObjectPool.putStringExtra(intent,"companyId", teaminfo.getParentId());
					startActivityForResult(intent, 1200);
				}
			}
		});
		mLayoutLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_supper == 0) {
					showToast(getResources().getString(R.string.you_are_no_vip));
				} else {
					Intent intent = new Intent(IMSDKTeamSettingActivity.this, ModifyGroupInfoActivity.class);
					IntentObjectPool.putStringExtra(intent,SETTING,"logo");
					IntentObjectPool.putStringExtra(intent,"companyId", teaminfo.getParentId());
					startActivityForResult(intent, 1201);
				}
			}
		});

		// Same result handling as the back key in onKeyDown, so both exits report a modification
		// in the same way.
		listCallNavigation.setBackButtonEvent(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isModifySuccess) {
					TeamListActivity.isModifySuccess = true;
					setResult(RESULT_OK);
					finish();
				} else {
					finish();
				}
			}
		});

		// This entry has no is_supper check, unlike rename, logo and removal.
		addTeamMemberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IMSDKTeamSettingActivity.this,AddTeamMemberActivity.class);
				IntentObjectPool.putObjectExtra(intent,TEAMINFO, teaminfo);
				startActivity(intent);
			}
		});

		delTeamMemberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IMSDKTeamSettingActivity.this,DelTeamMemberActivity.class);
				IntentObjectPool.putObjectExtra(intent,TEAMINFO, teaminfo);
				IntentObjectPool.putStringExtra(intent,DEPARTMENT_ID, departmentId);
				startActivity(intent);
			}
		});

		exitTeamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog(
						getString(R.string.loading),false);
				// new Integer parses the id strings and throws NumberFormatException when either
				// is not numeric.
				exitTeamInterface(matchPhone, new Integer(teaminfo.getParentId()),new Integer(teaminfo.getDepartmentId()));
			}
		});
	}

	private void exitTeamInterface(String phone, int teamId, int gid) {
		ExitTeamBiz event = new ExitTeamBiz(context);
		event.exitTeam(phone, teamId, gid, new ExitTeamBiz.ExitTeamListener() {
			@Override
			public void success(Object object) {
				dismissProgressDialog();
				JSONObject jsonObject = (JSONObject) object;
				// statue stays 0 when the response lacks an int "code"; "desc" is read but not
				// used.
				int statue = 0;
				try {
					statue = jsonObject.getInt("code");
					jsonObject.getString("desc");
				} catch (JSONException e) {
					LogUtil.e("getTeamGroupCode error ", e);
				}
				// Codes not listed here close the dialog without a toast, and the screen stays
				// open.
				switch (statue) {
				case ChatApi.CODE_SUCCESS:
					// With a chat group, the screen finishes at once and the AsyncTask reports the
					// group-leave result afterwards. Without one, only contact data is reloaded.
					if (!TextUtils.isEmpty(teaminfo.getDepartmentParent().getGroupId())) {
						exitFromChatGroup();
						setResult(RESULT_OK);
						finish();
					} else {
						CompanyContactBSGetData.startGetData();
						showToast(R.string.exit_team_success);
						setResult(RESULT_OK);
						finish();
					}
					break;
				case 9999:
					showToast(R.string.system_error);
					break;
				case ChatApi.CODE_USER_NOT_EXIST:
					showToast(R.string.user_not_exist);
					break;
				}
			}

			@Override
			public void fault(Exception ex) {
				dismissProgressDialog();
				showToast(R.string.errorRegistError);
			}
		});
	}

	private void exitFromChatGroup() {
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the main thread; the SDK's integer result comes back to onPostExecute.
				return FreeppSDK.getInstance().leaveGroupChat(
						teaminfo.getDepartmentParent().getGroupId(),
						new String[] { myfreeppid });
			}

			@Override
			protected void onPostExecute(Integer groupResult) {
				super.onPostExecute(groupResult);
				dismissProgressDialog();
				int result = groupResult;
				LogUtil.d("add group member result is " + result);
				// A zero result counts as success: contacts are reloaded and the group's message
				// session is deleted. Any other value only shows a failure toast.
				if (result == 0) {
					showToast("已退出");
					CompanyContactBSGetData.startGetData();
					MessageModule.getInstance().deleteSessionByGroupId(teaminfo.getDepartmentParent().getGroupId());
				} else {
					showToast("退出失败，请稍后重试");
				}
			}
		}.execute();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1200 && resultCode == RESULT_OK) {
			// The edit screen returns the new name as a plain Intent extra, not through
			// IntentObjectPool.
			String nickName = data.getStringExtra("name");
			mTvGroupName.setText(nickName);
			isModifySuccess = true;
			CompanyContactDataProvider.getInstance().updateNameByDepartMentId(teaminfo.getParentId(), nickName);
		}
		if (requestCode == 1201 && resultCode == RESULT_OK) {
			// This local variable hides the logoId field, so the field keeps the logo from the
			// intent.
			String logoId = data.getStringExtra("logoId");
			mImgSetLogo.setImageResource(GroupLogoUtil.getInstance().getLogoByLogoId(logoId));
			isModifySuccess = true;
			CompanyContactDataProvider.getInstance().updateLogoIdByDepartMentId(teaminfo.getParentId(), logoId);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a modified screen sets the result and finishes here; super.onKeyDown still runs
		// afterwards for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isModifySuccess) {
				TeamListActivity.isModifySuccess = true;
				setResult(RESULT_OK);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
