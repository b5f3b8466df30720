/*
 * Lets the user move contacts into or out of one group. Two radio buttons switch the list between
 * the current members and all other contacts. Tapping a row removes that contact on the member tab
 * or adds it on the other tab. getGroupMemberList fetches both lists together, and loadData copies
 * the chosen list into dateList and rebuilds alphaIndexer. setMemberList has to run before
 * initData, because the fetch uses groupId, which stays 0 until then. The lists are fetched again
 * after each add or remove.
 */
package com.obvonix.wowchat.contact.controller.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseIndexListFragment;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.ContactGroupManageItemView;
import com.obvonix.wowchat.contact.biz.AddContactToGroupBS;
import com.obvonix.wowchat.contact.biz.DeleteContactFromGroupBS;
import com.obvonix.wowchat.contact.biz.GetGroupMembersBS;
import com.obvonix.wowchat.contact.data.entity.ContactGroupInfo;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;

import java.util.ArrayList;

import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

public class ManageGroupMembersFragment extends BaseIndexListFragment {

	private GroupInfo groupInfo;
	/**
	 * Contacts already in the group. Each fetch replaces this list as a whole; it is never edited
	 * in place.
	 */
	private ArrayList<ContactInfo> innerMemberList = new ArrayList<ContactInfo>();
	private ArrayList<ContactInfo> outMemberList = new ArrayList<ContactInfo>();
	private RadioButton inGroup;
	private RadioButton outGroup;
	private Button dataRefreshButton;
	public static final String intGroupMembersListTag = "IntGroupMesmbersListTag";
	public static final String outGroupMembersListTag = "OutGroupMembersListTag";
	/**
	 * The tab currently shown. It is null until the first fetch picks a tab, and later fetches
	 * reload whichever tab is current.
	 */
	private String currentTag = null;
	private int groupId;

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMainView(R.layout.fragmet_manage_group_members);
	}

	@Override
	protected void initComponent(View view) {
		super.initComponent(view);
		this.dataRefreshButton = (Button) view
				.findViewById(R.id.dataRefreshButton);
		this.inGroup = (RadioButton) this.mainView
				.findViewById(R.id.inGroupButton);
		this.outGroup = (RadioButton) this.mainView
				.findViewById(R.id.outGroupButton);
	}

	@Override
	protected void initWidgetEvent() {

		super.initWidgetEvent();
		this.inGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData(intGroupMembersListTag);
			}
		});
		this.outGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData(outGroupMembersListTag);
			}
		});
		// This button closes the host activity without reloading anything.
		this.dataRefreshButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// On the member tab the tapped contact is removed; on the other tab it is added.
				// The lists are then fetched right away, and again from the add or remove
				// callbacks.
				if (currentTag.equals(intGroupMembersListTag)) {
					deleteMemberInGroup(position);
				} else {
					insertMemberToGroup(position);
				}
				getGroupMemberList();
			}
		});
	}

	public void setMemberList(GroupInfo groupInfo) {
		this.groupInfo = groupInfo;
		this.groupId = this.groupInfo.getGroupId();

	}

	@Override
	protected void initData() {
		// Pull gestures are switched off, so dragging does not refresh the list.
		this.pullToRefreshView.setEnablePullUp(false);
		this.pullToRefreshView.setEnablePullDown(false);
		getGroupMemberList();
	}

	private void getGroupMemberList() {
		showProgressDialog(getString(R.string.loading));
		GetGroupMembersBS getGroupMembersBS = new GetGroupMembersBS(context,
				groupId);
		getGroupMembersBS.setOnFaultHandler(new TaskService.OnFaultHandler() {

			@Override
			public void onFault(TaskService taskService, Exception exception) {
				dismissProgressDialog();
				LogUtil.e("get member list error ", exception);
			}
		});

		getGroupMembersBS.setOnSuccessHandler(new TaskService.OnSuccessHandler() {

			@Override
			public void onSuccess(TaskService taskService, Object result) {
				dismissProgressDialog();
				// The result holds two lists: index 0 is the group's members and index 1 is the
				// remaining contacts.
				ManageGroupMembersFragment.this.innerMemberList = ((ArrayList<ArrayList<ContactInfo>>) result)
						.get(0);

				ManageGroupMembersFragment.this.outMemberList = ((ArrayList<ArrayList<ContactInfo>>) result)
						.get(1);

				// A refetch keeps the current tab and forces a rebuild, because loadData skips a
				// tab that is already current. On the first load the member tab is chosen unless
				// it is empty. In that case the other radio button is checked to match the list
				// shown.
				if (!TextUtils.isEmpty(currentTag)) {
					loadData(currentTag, true);
				} else {
					if (!innerMemberList.isEmpty()) {
						loadData(intGroupMembersListTag);
					} else {
						outGroup.setChecked(true);
						loadData(outGroupMembersListTag);
					}
				}

			}
		});
		getGroupMembersBS.asyncExecute();
	}

	private void loadData(String tag) {
		loadData(tag, false);
	}

	private void loadData(String tag, boolean needReload) {
		// Selecting the tab already shown does nothing unless needReload is set, so repeated radio
		// taps do not rebuild the list.
		if (!tag.equals(this.currentTag) || needReload) {
			this.currentTag = tag;
			this.dateList.clear();
			if (this.currentTag.equals(intGroupMembersListTag)) {
				this.dateList.addAll(innerMemberList);
			} else {
				this.dateList.addAll(outMemberList);
			}
			if (alphaIndexer != null) {
				alphaIndexer.clear();
			}
			// The index is rebuilt from the new dateList, so the letter bar points at rows of the
			// tab being shown.
			alphaIndexer = AppCommonUtil.MatchRule
					.matchContactInfoListKey((ArrayList) this.dateList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected View setAdapterView(int position, View view, ViewGroup viewGroup) {
		ContactGroupManageItemView contactView = null;
		if (view == null) {
			contactView = new ContactGroupManageItemView(context);
		} else {
			contactView = (ContactGroupManageItemView) view;
		}
		contactView.setContactInfo(position, adapter);
		// The tag tells the row view which tab it belongs to.
		contactView.setTagMark(currentTag);
		return contactView;
	}

	private void insertMemberToGroup(int position) {
		ContactGroupInfo contactGroupInfo = new ContactGroupInfo();
		contactGroupInfo.setGroupId(groupId);
		// Contact ids are held as text and must be numeric. Otherwise Integer.parseInt throws
		// NumberFormatException before any request is sent.
		contactGroupInfo.setContactId(Integer.parseInt(((ContactInfo) dateList.get(position))
				.getContactId()));

		AddContactToGroupBS addContactToGroupBS = new AddContactToGroupBS(
				context, contactGroupInfo);
		// Success and fault both refetch, so the list follows the stored group state whatever the
		// outcome. The toast names the group.
		addContactToGroupBS.setOnSuccessHandler(new TaskService.OnSuccessHandler() {

			@Override
			public void onSuccess(TaskService taskService, Object result) {
				LogUtil.d("AddContactToGroupBS onsucckeefkjs");
				showToast(getString(R.string.tipsAddMemberIntoGroupSuccess,
						groupInfo.getGroupName()));
				getGroupMemberList();
			}
		});
		addContactToGroupBS.setOnFaultHandler(new TaskService.OnFaultHandler() {

			@Override
			public void onFault(TaskService taskService, Exception exception) {
				showToast(getString(R.string.tipsAddMemberIntoGroupFault,
						groupInfo.getGroupName()));
				LogUtil.e("AddContactToGroupBS onFault", exception);
				getGroupMemberList();
			}
		});
		addContactToGroupBS.asyncExecute();
	}

	/**
	 * Follows the same flow as insertMemberToGroup, but uses DeleteContactFromGroupBS and fixed
	 * toast texts.
	 */
	private void deleteMemberInGroup(int position) {
		ContactGroupInfo contactGroupInfo = new ContactGroupInfo();
		contactGroupInfo.setGroupId(groupId);
		contactGroupInfo.setContactId(Integer.parseInt(((ContactInfo) dateList.get(position))
				.getContactId()));

		DeleteContactFromGroupBS deleteContactFromGroupBS = new DeleteContactFromGroupBS(
				context, contactGroupInfo);
		deleteContactFromGroupBS.setOnSuccessHandler(new TaskService.OnSuccessHandler() {

			@Override
			public void onSuccess(TaskService taskService, Object result) {
				LogUtil.d("onsucckeefkjs");
				showToast(R.string.tips_removeMemberInGroupSuccess);
				getGroupMemberList();
			}
		});
		deleteContactFromGroupBS.setOnFaultHandler(new TaskService.OnFaultHandler() {

			@Override
			public void onFault(TaskService taskService, Exception exception) {
				LogUtil.e("onFault", exception);
				showToast(R.string.tips_removeMemberInGroupFault);
				getGroupMemberList();
			}
		});
		deleteContactFromGroupBS.asyncExecute();
	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected void addMore() {

	}

}
