/*
 * Lists the user's teams and lets the user open one or create a new one. refresh shows a
 * cancelable progress dialog and starts a contact fetch through CompanyContactBSGetData. Whether
 * the fetch succeeds or fails, it then loads the department list from TeamModule on a background
 * thread, replaces dateList and hides the list when it is empty. Coming back from team creation
 * (request 1001) with RESULT_OK reloads the list. Coming back from a team's contact screen
 * (request 2001) reloads it when the result is RESULT_OK or when the public static isModifySuccess
 * flag is true.
 */
package com.obvonix.wowchat.team.controller;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseListActivity;
import com.obvonix.wowchat.base.util.GroupLogoUtil;
import com.obvonix.wowchat.team.TeamModule;
import com.obvonix.wowchat.team.biz.CompanyContactBSGetData;
import com.obvonix.wowchat.team.data.CompanyContactDataProvider;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.List;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;
import org.rallera.base.util.SystemUtil;

public class TeamListActivity extends BaseListActivity {
	public static final String TEAMINFO = "teamInfo";
	/**
	 * Static, so its value is shared by every instance and outlives any one screen.
	 * onActivityResult clears it after it triggers a reload.
	 */
	public static boolean isModifySuccess = false;
	private int count = 0;
	private Button createTeamButton;

	@Override
	public void createView(Bundle savedInstanceState){
		setContentView(R.layout.imsdk_layout_team_list);
	}

	/**
	 * Pull-up and pull-down are both disabled in initComponent, so these hooks stay empty.
	 */
	@Override
	protected void addMore() {
	}

	@Override
	protected void refreshData() {
	}
	
	@Override
	protected View setAdapterView(int position, View convertView,
			ViewGroup viewGroup) {
		// A recycled row is reused as a TeamView and only rebound to the department at this
		// position.
		TeamView view = null;
		if (convertView == null) {
			view = new TeamView(context);
		} else {
			view = (TeamView) convertView;
		}
		view.setDepartment((DepartmentInfo)dateList.get(position));
		return view;
	}

	@Override
	protected void initData() {
		refresh();
	}

	private void getData(){
		// THREAD_POOL_EXECUTOR lets the load run in parallel instead of queuing behind other
		// AsyncTasks on the default serial executor.
		new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
	}
	
	public void refresh(){
		showProgressDialog(getString(R.string.imsdk_loading), true);
		// Both callbacks call getData, so the list is read from TeamModule even when the contact
		// fetch fails.
		CompanyContactBSGetData.setListener(new CompanyContactBSGetData.GetContactListener() {
			
			@Override
			public void getContactSuccess() {
				getData();
			}
			
			@Override
			public void getContactFault(Exception e) {
				getData();
			}
		});
		
		CompanyContactBSGetData.startGetData();

	}
	
	@Override
	protected void initComponent() {
		super.initComponent();
		pullToRefreshView.setEnablePullDown(false);
		pullToRefreshView.setEnablePullUp(false);

		// Set Divider
		listView.setDivider(getResources().getDrawable(
				R.drawable.linear_diver_vertical));
		listView.setDividerHeight((int) SystemUtil.getScreenDensity(context));
		createTeamButton = (Button) findViewById(R.id.createTeam);
	}
	
	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(context, CompanyContactActivity.class);
				IntentObjectPool.putStringExtra(it, "companyId", ((DepartmentInfo)dateList.get(position)).getDepartmentId());
				IntentObjectPool.putStringExtra(it, "companyName", ((DepartmentInfo)dateList.get(position)).getDepartmentName());
				// The request codes 2001 and 1001 here are the ones onActivityResult checks.
				startActivityForResult(it, 2001);
			}
		});
		createTeamButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, CreateTeamActivity.class);
				startActivityForResult(it, 1001);
			}
		});
	}

	private class TeamView extends LinearLayout {
		private TextView teamNameText = null;
		private TextView groupLogoText = null;
		public TeamView(Context context) {
			super(context);
			init();
		}

		private void init() {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.imsdk_list_team_item, this);
			teamNameText = (TextView) findViewById(R.id.imsdk_teamNameText);
			groupLogoText = (TextView) findViewById(R.id.tv_group_logo_text);

		}

		public void setDepartment(DepartmentInfo department) {
			teamNameText.setText(department.getDepartmentName());
			// The department id is looked up to get a logo id, which selects both the badge
			// background and its text colour.
			String logoid = CompanyContactDataProvider.getInstance().getLogoIdByDepartMentId(department.getDepartmentId());
			groupLogoText.setBackgroundResource(GroupLogoUtil.getInstance().getLogoBgByLogoId(logoid));
			groupLogoText.setTextColor(GroupLogoUtil.getInstance().getLogoTextColorByLogoId(logoid));
		}
		
		public void setStr(String str) {
			teamNameText.setText(str);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1001 && resultCode == RESULT_OK){
			showToast(R.string.create_group_success);
			refresh();
		}
		if(requestCode == 2001){
			// The flag is reset after use so that later returns do not reload again because of a
			// stale value.
			if(isModifySuccess){
				refresh();
				isModifySuccess = false;
			}
			if(resultCode == RESULT_OK){
				refresh();
			}
			
		}
	}

	public class MyAsyncTask extends AsyncTask<Void, Void, List<DepartmentInfo>>{

		@Override
		protected List<DepartmentInfo> doInBackground(Void... params) {
			return TeamModule.getInstance().getDepartmentInfo();
		}

		@Override
		protected void onPostExecute(List<DepartmentInfo> result) {
			// onPostExecute runs on the UI thread, so dateList is replaced here rather than in
			// doInBackground.
			dateList.clear();
			dateList.addAll(result);
			LogUtil.d("teamlist size = " + dateList.size());
			// An empty result hides the list entirely.
			if(dateList.size() < 1){
				listView.setVisibility(View.GONE);
			}else{
				listView.setVisibility(View.VISIBLE);
			}
			refreshFinished();
			// The dialog shown by refresh is dismissed only here, so it stays up until the
			// background load ends.
			dismissProgressDialog();
		}
		
	}
}
