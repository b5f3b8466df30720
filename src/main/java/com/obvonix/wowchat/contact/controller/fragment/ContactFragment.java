/*
 * Lists contacts from ContactModule's data provider in an indexed list, loading them off the main
 * thread and reloading them whenever an "imSdkrefresh_ui" broadcast arrives. initComponent turns
 * off pull gestures and registers the receiver, and initData starts the first load. Each load
 * shows a progress dialog, runs MyAsyncTask on the thread pool, and then either fills dateList and
 * the alpha index or shows the insert-contact hint. Tapping a row opens ContactDetailActivity for
 * that contact.
 */
package com.obvonix.wowchat.contact.controller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseIndexListFragment;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.util.ContactUtil;
import com.obvonix.wowchat.base.view.ContactListItemView;
import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.controller.activity.ContactDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

/**
 * 描述：通讯录
 */
@SuppressWarnings("rawtypes")
public class ContactFragment extends BaseIndexListFragment {

    /**
     * Written from the background thread in doInBackground, so it is assigned off the main thread.
     */
    private ArrayList<ContactInfo> contactList;
    private AsyncTask<List, Integer, String> task;
    private RefreshReceiver refreshReceiver;
    private LinearLayout menuLayout;
    /**
     * Request code used when launching the detail screen for a result.
     */
    private static int backFromDetail = 0x11;

    @Override
    protected void initComponent(View mainView) {
        super.initComponent(mainView);
        menuLayout = (LinearLayout) mainView.findViewById(R.id.imsdk_menu);
        // With both pull gestures off, the list reloads only through the broadcast, initData or
        // refreshData.
        pullToRefreshView.setEnablePullUp(false);
        pullToRefreshView.setEnablePullDown(false);
        //注册广播刷新
        refreshReceiver = new RefreshReceiver();
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("imSdkrefresh_ui");
        getActivity().registerReceiver(refreshReceiver, refreshFilter);
    }

    /**
     * 创建视图
     */
    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                           Bundle savedInstanceState) {
        setMainView(R.layout.imsdk_fragmet_contact_list);
    }

    @Override
    protected void initData() {
        contactList = new ArrayList<ContactInfo>();
        // 获取数据数据实例
        getDateFromDB();
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        // Removes the listener so the empty-state button does nothing when tapped.
        emptyButton.setOnClickListener(null);

        // 为列表项添加事件
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent it = new Intent(context,
                        ContactDetailActivity.class);
                // Passes the tapped row's ContactInfo through IntentObjectPool under
                // "contactInfo", together with its list position.
                IntentObjectPool.putObjectExtra(it, "contactInfo", dateList.get(position));
                it.putExtra("position", position);
                startActivityForResult(it, backFromDetail);

            }
        });
    }

    @Override
    protected void refreshData() {
        showProgressDialog(getString(R.string.imsdk_refreshingContact));
        // Same load as getDateFromDB but with refresh text. THREAD_POOL_EXECUTOR runs tasks in
        // parallel, so a broadcast during a load starts a second task alongside the first.
        new MyAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);

    }

    private void getDateFromDB() {
        showProgressDialog(getString(R.string.imsdk_loading));
        new MyAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new Void[0]);
    }

    @Override
    protected View setAdapterView(int position, View convertView, ViewGroup parent) {

        ContactListItemView contactView = null;
        // Every view this method creates is a ContactListItemView, so a recycled convertView can
        // be cast and rebound instead of inflated again.
        if (convertView == null) {
            contactView = new ContactListItemView(context);
        } else {
            contactView = (ContactListItemView) convertView;
        }

        contactView.setContactInfo(position, adapter);

        return contactView;
    }

    @Override
    protected void addMore() {

    }

    /**
     * Only a non-empty list replaces the rows, and the alphabet index is rebuilt from that same
     * list, so letter positions match dateList. A null or empty list leaves the current data
     * untouched.
     */
    private void loadData(ArrayList<ContactInfo> contactsList) {
        if (contactsList != null && !contactsList.isEmpty()) {
            dateList.clear();
            dateList.addAll(contactsList);
            alphaIndexer = AppCommonUtil.MatchRule.matchContactInfoListKey(contactsList);
            // Rows replace the insert-contact hint that an earlier empty load may have shown.
            pullToRefreshView.setVisibility(View.VISIBLE);
            emptyButton.setVisibility(View.GONE);

            refreshFinished();
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("refreshReceiver");
            // Runs on every broadcast before the action check. The filter admits only
            // "imSdkrefresh_ui", so the check always passes and a reload follows.
            ContactUtil.getInstance().startContactChangeListener();
            if (intent.getAction()
                    .equals("imSdkrefresh_ui")) {
                getDateFromDB();

            }

        }

    }

    public class MyAsyncTask extends
            AsyncTask<Void, Void, ArrayList<ContactInfo>> {

        @Override
        protected ArrayList<ContactInfo> doInBackground(
                Void... params) {
            contactList = ContactModule.getInstance().getDataProvider().getAllContacts();
            return contactList;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactInfo> result) {
            // A null or empty result shows the insert-contact hint, and dateList keeps whatever
            // rows it already held.
            if (result != null && !result.isEmpty()) {
                loadData(result);
            } else {
                loadDataEmpty(context.getString(R.string.imsdk_insert_contact_message));
            }

            // Dismissed on both branches, so the dialog from getDateFromDB or refreshData always
            // closes once the task posts.
            dismissProgressDialog();
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver was registered in initComponent, and this releases it when the fragment is
        // destroyed.
        if (refreshReceiver != null) {
            context.
                    unregisterReceiver(refreshReceiver);
        }
    }

    private void addContact() {
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setType("vnd.android.cursor.dir/person");
        // Each setType call replaces the type set before it, so the intent is sent with the
        // raw_contact type only.
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        startActivity(intent);
    }

    private void backupsContact() {
    }

    private void renewContact() {
    }

    private void deleteContacts(
            ArrayList<ContactInfo> contactInfoList, final int listIndex) {

    }

}
