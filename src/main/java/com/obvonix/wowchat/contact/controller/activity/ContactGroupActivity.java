/*
 * Lists the members of one contact group and opens either a member's detail screen or the
 * member-management screen. The group is read from the intent in initData, and every onResume
 * starts an asynchronous fetch by group id. The fetch's success handler swaps the list rows and
 * the alphabet index before calling refreshFinished. Pull-down and pull-up are both switched off,
 * and refreshData and addMore do nothing here.
 */
package com.obvonix.wowchat.contact.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseIndexListActivity;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.ContactListItemView;
import com.obvonix.wowchat.contact.biz.ContactBSGetGroup;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;

import java.util.ArrayList;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

/**
 * <pre>
 * 联系人列表
 * </pre>
 */
public class ContactGroupActivity extends BaseIndexListActivity {
    public final static String GROUP_INFO = "groupInfo";
    private GroupInfo groupInfo;


    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.imsdk_contact_group_list);
    }

    @Override
    protected View setAdapterView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list supplies one; the cast assumes every row this
        // adapter builds is a ContactListItemView.
        ContactListItemView v;
        if (convertView == null) {
            v = new ContactListItemView(context);
        } else {
            v = (ContactListItemView) convertView;
        }
        v.setContactInfo(position, adapter);
        return v;
    }

    @Override
    protected void initData() {
        pullToRefreshView.setEnablePullDown(false);
        pullToRefreshView.setEnablePullUp(false);
        // Precondition: the caller must have put a GroupInfo under GROUP_INFO, because its name is
        // used here and its id in every later fetch.
        groupInfo = (GroupInfo) IntentObjectPool.getObjectExtra(getIntent(), GROUP_INFO, null);
        navigationLine.setTitle(groupInfo.getGroupName());
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void addMore() {

    }

    private void getContactInfoList(){
        ContactBSGetGroup contactBSGetGroup = new ContactBSGetGroup(context);
        contactBSGetGroup.setGroupId(groupInfo.getGroupId());

        contactBSGetGroup.setOnSuccessHandler(new TaskService.OnSuccessHandler() {
            @Override
            public void onSuccess(TaskService service, Object result) {
                ArrayList<ContactInfo> list = (ArrayList<ContactInfo>) result;
                // A null result keeps the current rows and index, yet refreshFinished still runs;
                // an empty one clears them, so a removed last member disappears.
                if (list != null) {
                    dateList.clear();
                    dateList.addAll(list);
                    alphaIndexer = AppCommonUtil.MatchRule.matchContactInfoListKey(list);
                }
                refreshFinished();
            }
        });
        contactBSGetGroup.setOnFaultHandler(new TaskService.OnFaultHandler() {
            @Override
            public void onFault(TaskService service, Exception ex) {
                // On failure the error is only logged, so the current rows stay and
                // refreshFinished is not called.
                LogUtil.e("get group member error ",ex);
            }
        });
        contactBSGetGroup.asyncExecute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the fetch runs on every resume, the rows reflect changes made while another
        // screen, such as member management, was on top.
        getContactInfoList();
    }
    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        navigationLine.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, ManageGroupMembersActivity.class);
                // The management screen receives the whole GroupInfo, stored under the key
                // group_id.
                IntentObjectPool.putObjectExtra(it, "group_id", groupInfo);
                startActivity(it);
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(context, ContactDetailActivity.class);
                // Passes the clicked row's contact and its index, which the detail screen reads
                // back under CONTACT_INFO and position.
                IntentObjectPool.putObjectExtra(it, ContactDetailActivity.CONTACT_INFO, dateList.get(position));
                it.putExtra("position",position);
                startActivity(it);
            }
        });
    }
}
