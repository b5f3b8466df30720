/*
 * Shows the members of one company department in an indexed list, with links to the department's
 * group chat, a team meeting, adding members and the team settings screen. initData reads the
 * department, company and logo values from the intent, loads teamInfo from the local database, and
 * then calls refreshData. onResume and a successful return from settings also call refreshData.
 * refreshData loads the member map asynchronously, fills dateList and alphaIndexer, and switches
 * between the list and the empty layout. isModifySuccess makes the back button report RESULT_OK to
 * the caller.
 */
package com.obvonix.wowchat.team.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseIndexListActivity;
import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.DepartmentContactListItemView;
import com.obvonix.wowchat.team.TeamModule;
import com.obvonix.wowchat.team.biz.CompanyDepartmentBSGetContactList;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;
import java.util.Map;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

/**
 * company department member list
 */
public class DepartmentActivity extends BaseIndexListActivity {
	/**
	 * Members from the last successful load. It is null until then, and it is handed to the
	 * settings and meeting screens as it stands.
	 */
	private ArrayList<CompanyContactInfo> companyContactInfoList;
	/**
	 * Intent keys that initData reads; callers must supply the same keys.
	 */
	public static final String COMPANY_ID = "companyId";
	public static final String DEPARTMENT_ID = "departmentId";
	public static final String COMPANY_NAME = "companyName";
	public static final String LOGO_ID = "logoId";
	/**
	 * The department as stored locally, loaded once in initData. The settings, add-member and
	 * message/meeting paths use this copy, not the server result held in departmentInfo.
	 */
	private DepartmentInfo teamInfo;
	private Button enterMesssage;
	private Button enterVoip;
	private String departmentId;
	private String companyId;
	private String companyName;
	private String logoId;
	private DepartmentInfo departmentInfo;

	private TextView addMemberToTeam;
	private View noMember;
	private View mainLayout;
	/**
	 * Set once settings return RESULT_OK; the back button then passes RESULT_OK on.
	 */
	private boolean isModifySuccess;
	/**
	 * Assigned only when getFooterView inflates the footer, so refreshData needs the footer in
	 * place before it shows a member count.
	 */
	private TextView totalNumber;

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.imsdk_fragment_department_contact);
		// Hidden when the loaded department has no members; noMember is shown in its place.
		mainLayout = findViewById(R.id.team_member_list);
	}

	@Override
	protected void addMore() {

	}

	@Override
	protected void refreshData() {
		showProgressDialog(getString(R.string.imsdk_loading),false);
		CompanyDepartmentBSGetContactList getList = new CompanyDepartmentBSGetContactList(
				context);
		getList.setDepartmentId(departmentId);
		getList.setOnSuccessHandler(new TaskService.OnSuccessHandler() {

			@Override
			public void onSuccess(TaskService taskService, Object result) {
				dismissProgressDialog();
				// The result maps each department to its member list.
				Map<DepartmentInfo, ArrayList<CompanyContactInfo>> map = (Map<DepartmentInfo, ArrayList<CompanyContactInfo>>) result;
				LogUtil.d("map == " + map);
				// toArray fills this one-slot array only when the map has exactly one key. With no
				// keys, slot 0 is set to null. With several keys, a new array is returned and this
				// one stays null. Either null case ends the activity below.
				DepartmentInfo[] departments = new DepartmentInfo[1];
				map.keySet().toArray(departments);
				departmentInfo = departments[0];
				companyContactInfoList = map.get(departmentInfo);
				if (departmentInfo == null) {
					DepartmentActivity.this.finish();
				} else {
					DepartmentActivity.this.navigationLine
							.setTitle(companyName);
					// Opens settings under request code 2004 with teamInfo and the member list
					// just loaded; onActivityResult reloads on 2004.
					navigationLine
							.setActionButtonClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											DepartmentActivity.this,
											IMSDKTeamSettingActivity.class);
									IntentObjectPool.putObjectExtra(intent,IMSDKTeamSettingActivity.TEAMINFO,teamInfo);
									IntentObjectPool.putStringExtra(intent,"companyName",companyName);
									IntentObjectPool.putStringExtra(intent,COMPANY_ID,companyId);
									IntentObjectPool.putObjectExtra(intent,IMSDKTeamSettingActivity.CONTACTINFOLIST,companyContactInfoList);
									IntentObjectPool.putStringExtra(intent,"logoId",logoId);
									IntentObjectPool.putStringExtra(intent,IMSDKTeamSettingActivity.DEPARTMENT_ID,departmentId);
									startActivityForResult(intent, 2004);
								}
							});

					// The list is cleared first so that repeated refreshes (onResume, return from
					// settings) do not duplicate rows.
					dateList.clear();
					ArrayList<CompanyContactInfo> tempList = map
							.get(departmentInfo);
					LogUtil.d("tempList = " + tempList.toString());
					if (tempList.size() == 0) {
						mainLayout.setVisibility(View.GONE);
						noMember.setVisibility(View.VISIBLE);
					} else {
						noMember.setVisibility(View.GONE);
						mainLayout.setVisibility(View.VISIBLE);
						// For example, five members give the team prefix string, then "5", then
						// the member suffix string.
						totalNumber.setText(getString( R.string.imsdk_team_have_substring) +tempList.size() + getString(R.string.imsdk_team_member_stbstring));
					}
					dateList.addAll(tempList);
					// Builds the index-bar lookup from the same member list that feeds dateList,
					// so sections line up with rows.
					alphaIndexer = AppCommonUtil.MatchRule
							.matchDepartmentContactInfoKey(map
									.get(departmentInfo));
					refreshFinished();
				}
			}
		});
		// On failure the dialog closes and the previous list content stays on screen.
		getList.setOnFaultHandler(new TaskService.OnFaultHandler() {

			@Override
			public void onFault(TaskService taskService, Exception error) {
				dismissProgressDialog();
				LogUtil.e("get department error", error);
			}
		});
		getList.asyncExecute();
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		// Both pull gestures are off, so data reloads only when refreshData is called directly.
		pullToRefreshView.setEnablePullDown(false);
		pullToRefreshView.setEnablePullUp(false);
		listView.setDividerHeight(0);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						CompanyContactDetailInfoActivity.class);
				// The footer is added as non-selectable, so only member rows reach this handler.
				// Setting the department name needs departmentInfo, which exists only after a
				// successful load.
				CompanyContactInfo cci = (CompanyContactInfo) adapter
						.getItem(position);
				cci.setDepartmentName(departmentInfo.getDepartmentName());
				IntentObjectPool.putObjectExtra(intent, "companyContactInfo", cci);
				IntentObjectPool.putObjectExtra(intent, "companyName", companyName);
				IntentObjectPool.putStringExtra(intent, "companyNameLogoId", logoId);
				startActivity(intent);
			}
		});

		navigationLine.setBackButtonEvent(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a settings change the caller gets the default result.
				if (isModifySuccess) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});

		// These views are looked up here, not in createView, so noMember is null until this method
		// has run.
		enterMesssage = (Button) findViewById(R.id.imsdk_start_team_message);
		enterVoip = (Button) findViewById(R.id.imsdk_start_team_meating);
		noMember = findViewById(R.id.imsdk_no_member_layout);
		addMemberToTeam = (TextView) findViewById(R.id.imsdk_add_team_member);
		addMemberToTeam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DepartmentActivity.this,
						AddTeamMemberActivity.class);
				IntentObjectPool.putObjectExtra(intent,
						IMSDKTeamSettingActivity.TEAMINFO, teamInfo);
				startActivity(intent);
			}
		});
	}

	/**
	 * 进入即时消息聊天窗口和视频电话
	 * @param view
	 */
	public void enterMessageOrMeeting(View view) {
		// Both branches work on the parent department's group id. The message branch first reloads
		// the department by teamInfo's id from the database.
		if (view.getId() == R.id.imsdk_start_team_message) {
			DepartmentInfo info = ChatFrogDatabaseManager.Company.getDepartmentInfoById(teamInfo.getDepartmentId());
			LogUtil.d("team_id = " + teamInfo.getDepartmentId()
					+ " info.getDepartmentParent().getGroupId() = "
					+ info.getDepartmentParent().getGroupId()
					+ "info.getGroupId() === " + info.getGroupId());
			TeamModule.getInstance()
					.getTeamModuleNeed()
					.sendMessageToGroup(this,
							info.getDepartmentParent().getGroupId());
		} else if (view.getId() == R.id.imsdk_start_team_meating) {
			// The meeting screen gets the member list from the last load and the parent's group
			// id.
			Intent intent = new Intent(this, TeamMeetingActivity.class);
			IntentObjectPool.putObjectExtra(intent,
					IMSDKTeamSettingActivity.CONTACTINFOLIST,
					companyContactInfoList);
			IntentObjectPool.putStringExtra(intent,
					"groupId",
					teamInfo.getDepartmentParent().getGroupId());
			LogUtil.d("DepartmentActivity groupId is "
					+ teamInfo.getDepartmentParent().getGroupId());
			startActivity(intent);
		}
	}

	@Override
	public View getFooterView() {
		LinearLayout view = (LinearLayout) getLayoutInflater().inflate(
				R.layout.department_footer_text, null);
		totalNumber = (TextView) view.findViewById(R.id.totalNumber);
		return view;
	}

	@Override
	protected void addFooterView() {
		// Passing false for isSelectable keeps footer taps out of the item click listener.
		listView.addFooterView(getFooterView(), null, false);
	}

	@Override
	protected View setAdapterView(int position, View convertView,
			ViewGroup parent) {
		DepartmentContactListItemView view = null;
		// Reuses a recycled row when one is offered, so each row view is bound again through
		// setContactInfo.
		if (convertView == null) {
			view = new DepartmentContactListItemView(context);
		} else {
			view = (DepartmentContactListItemView) convertView;
		}
		view.setContactInfo(position, adapter);
		return view;
	}

	@Override
	protected void initData() {
		departmentId = IntentObjectPool.getStringExtra(getIntent(),DEPARTMENT_ID);
		// Looked up locally by the intent's department id; every teamInfo use assumes this record
		// exists.
		teamInfo = ChatFrogDatabaseManager.Company.getDepartmentInfoById(departmentId);
		companyId = IntentObjectPool.getStringExtra(getIntent(),COMPANY_ID);
		logoId = IntentObjectPool.getStringExtra(getIntent(),LOGO_ID);
		LogUtil.d("company department logoid = " + logoId);
		companyName = IntentObjectPool.getStringExtra(getIntent(), COMPANY_NAME);
		refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the screen comes back to the front, so changes made on child screens
		// show up.
		refreshData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On 2003 with OK, this screen passes RESULT_OK upward and closes.
		if (requestCode == 2003 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		// A settings change reloads the list and marks the screen so that back reports RESULT_OK.
		if (requestCode == 2004 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			refreshData();
			isModifySuccess = true;
		}
	}
}
