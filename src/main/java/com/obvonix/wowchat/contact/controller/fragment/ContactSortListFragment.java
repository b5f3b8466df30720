/*
 * Builds a contact directory screen as an expandable list whose groups, by position, are company
 * entries, local phone contact shortcuts, saved contact groups and recent contacts. On each
 * resume, and each time the company contact fetch reports success or failure, getData shows a
 * progress dialog and starts a background task that reads contact groups. It then fills the
 * company row and marks the company and recent parts ready. getDataFinish builds a fresh adapter
 * only once all three ready flags are set, which on a first load happens when the task posts its
 * result on the UI thread. Every group is expanded as its header is drawn, and each child row
 * handles its own click by opening the matching activity.
 */
package com.obvonix.wowchat.contact.controller.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.FooterView;
import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.controller.activity.ContactActivity;
import com.obvonix.wowchat.contact.controller.activity.ContactDetailActivity;
import com.obvonix.wowchat.contact.controller.activity.ContactGroupActivity;
import com.obvonix.wowchat.contact.data.entity.GroupInfo;
import com.obvonix.wowchat.team.biz.CompanyContactBSGetData;
import com.obvonix.wowchat.team.controller.TeamListActivity;

import java.util.ArrayList;
import java.util.Collections;

import org.rallera.android.common.intent.IntentObjectPool;

public class ContactSortListFragment extends BaseFragment {
    private ExpandableListView contactSortEL;
    private GroupSortAdapter sortAdapter;
    /**
     * Children of group 0; getData replaces it with a one-entry array holding the create-company
     * text, so getChildrenCount gives that group one row.
     */
    private String[] companyInfoList;
    /**
     * Children of group 1, read from resources in initData; setInfo and clickAction handle only
     * positions 0 and 1 of it.
     */
    private String[] localInfoList;
    /**
     * Group titles in display order; title n must line up with case n in the adapter's switches,
     * so the resource array order decides what each group holds.
     */
    private ArrayList<String> groupSortList;
    private ArrayList<GroupInfo> groupInfoList;
    /**
     * Children of group 3; while it is empty getDataFinish drops the last title, so no recent
     * group is listed.
     */
    private ArrayList<ContactInfo> recentContactInfoList;
    private String[] groupSortItemList;
    /**
     * Ready flags checked together by getDataFinish; only the async task sets getGroupFinished,
     * and only initData clears it, so after the first load every getData call rebuilds at once
     * from the previous group list and again when its task ends.
     */
    private boolean getGroupFinished;
    private boolean getCompanyFinished;
    private boolean getRecentFinished;
    private boolean isPersonHasCompany;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMainView(R.layout.imsdk_fragment_contact_sort_list);
    }

    @Override
    protected void initComponent(View mainView) {
        contactSortEL = (ExpandableListView) getViewById(R.id.imsdk_contactSortEL);
        FooterView footerView = new FooterView(context);
        // The footer is added here, before getDataFinish sets any adapter, which older ListView
        // versions require.
        contactSortEL.addFooterView(footerView);
    }

    @Override
    protected void initData() {
        // Cleared so the first getDataFinish call, made synchronously inside getData, does nothing
        // until the group task delivers.
        getGroupFinished = false;
        getRecentFinished = false;
        groupInfoList = new ArrayList<GroupInfo>();
        recentContactInfoList = new ArrayList<ContactInfo>();
        groupSortItemList = context.getResources().getStringArray(
                R.array.imsdk_contactSort);
        localInfoList = context.getResources().getStringArray(
                R.array.imsdk_localContactSort);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getData runs now and again when the company contact fetch ends, on success and on
        // failure alike, so the list is rebuilt in either case.
        getData();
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
        // The listener is registered before the fetch starts so its completion callback is in
        // place.
        CompanyContactBSGetData.startGetData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the listener stops fetch results that arrive while paused from calling getData
        // here; onResume registers a new one.
        CompanyContactBSGetData.setListener(null);
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        //add a friend addressBook
        navigationLine.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system insert screen for a new contact; each setType call replaces the
                // previous type, so the intent goes out with the raw_contact type only.
                Intent intent =
                        new Intent("android.intent.action.INSERT");
                intent.setType("vnd.android.cursor.dir/person");
                intent.setType("vnd.android.cursor.dir/contact");
                intent.setType("vnd.android.cursor.dir/raw_contact");
                startActivity(intent);
            }
        });
    }

    private void getData() {
        // One dialog per call; only the group task's onPostExecute dismisses it.
        showProgressDialog(getString(R.string.imsdk_loading));
        new ContactSortListAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);
        // Recent and company parts are filled synchronously here, so only the group task can hold
        // getDataFinish back.
        getRecentFinished = true;
        companyInfoList = new String[1];
        companyInfoList[0] = context
                .getString(R.string.imsdk_createCompany);
        getCompanyFinished = true;
        isPersonHasCompany = AppCommonUtil.UserInformation.isPersonHasCompany();
        // On a first load getGroupFinished is still false, so this call returns without building;
        // the task's onPostExecute calls getDataFinish again.
        getDataFinish();
    }

    private void getDataFinish() {
        if (getGroupFinished && getRecentFinished && getCompanyFinished) {
            groupSortList = new ArrayList<String>();
            // A fresh copy each rebuild, so the removal below starts from the full title set and
            // never compounds across reloads.
            Collections.addAll(groupSortList, groupSortItemList);
            // the last group holds recent contacts; drop it when there are none
            if (recentContactInfoList.isEmpty()) {
                groupSortList.remove(groupSortList.size() - 1);
            }
            // Each rebuild sets a new adapter rather than notifying the old one.
            sortAdapter = new GroupSortAdapter();
            contactSortEL.setAdapter(sortAdapter);
        }
    }

    /**
     * Child row; the list reuses one instance for different groups and positions, so setInfo must
     * reset every state it changes.
     */
    private class ContentView extends LinearLayout {
        private ImageView contactSortIcon;
        private TextView contentSortName;
        private View contactSortTitleDiver;

        public ContentView(Context context) {
            super(context);
            init();
        }

        private void init() {
            getActivity().getLayoutInflater().inflate(R.layout.imsdk_contact_sort_content,
                    this);
            contactSortIcon = (ImageView) findViewById(R.id.imsdk_contactSortIcon);
            contentSortName = (TextView) findViewById(R.id.imsdk_contentSortName);
            contactSortTitleDiver = findViewById(R.id.imsdk_contactSortTitleDiver);
        }

        private void setInfo(final int groupPosition, final int childPosition) {
            String content = "";
            int icon = 0;
            // Reset because group 2 hides the icon and a recycled row may move between groups.
            contactSortIcon.setVisibility(View.VISIBLE);
            switch (groupPosition) {
                case 0:
                    switch (childPosition) {
                        case 0:
                            icon = R.drawable.imsdk_company_icon;
                            content = companyInfoList[0];
                            break;
                        case 1:
                            icon = R.drawable.imsdk_department_icon;
                            content = companyInfoList[1];
                            break;

                    }
                    contactSortIcon.setImageResource(icon);
                    break;
                case 1:
                    switch (childPosition) {
                        case 0:
                            icon = R.drawable.imsdk_contact_phone_icon;
                            content = localInfoList[0];
                            break;
                        case 1:
                            icon = R.drawable.imsdk_contact_vip_sort_icon;
                            content = localInfoList[1];
                            break;

                    }
                    contactSortIcon.setImageResource(icon);
                    break;
                case 2:
                    // The adapter returns the GroupInfo at this position in groupInfoList; the row
                    // shows only its name, with no icon.
                    GroupInfo info = (GroupInfo) sortAdapter.getChild(groupPosition,
                                                         childPosition);
                    content = info.getGroupName();
                    contactSortIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    final ContactInfo contactInfo = (ContactInfo) sortAdapter.getChild(
                            groupPosition,
                            childPosition);
                    content = contactInfo.getContactName();
                    // Loads the contact's avatar into the row icon in the background; once a
                    // bitmap arrives it is replaced by a rounded copy.
                    imageLoader.displayImage(
                            contactInfo.getContactAvatarPath(),
                            contactSortIcon,
                            AppCommonUtil.BitmapUtil.defaultHeadImage,
                            new ImageLoadingListener() {
                  @Override
                  public void onLoadingStarted(String s, View view) {

                  }

                  @Override
                  public void onLoadingFailed(String s, View view, FailReason failReason) {

                  }

                  @Override
                  public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                      // A null bitmap leaves whatever the loader already displayed.
                      if (bitmap != null) {
                          contactSortIcon
                                  .setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(
                                          bitmap));
                      }
                  }

                  @Override
                  public void onLoadingCancelled(String s, View view) {

                  }
              });
                    break;
            }
            contentSortName.setText(content);
            // Rebound on every bind so a recycled row opens the item at its current position, not
            // the one it first showed.
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickAction(groupPosition, childPosition);
                }
            });
        }

        /**
         * Picks the target by group: group 0 opens the team list for any child, and group 1 rows
         * start their activity and return at once so the shared startActivity below does not
         * launch a second one.
         */
        private void clickAction(int itemClickIndex, int childIndex) {
            Intent it = new Intent();
            switch (itemClickIndex) {
                case 0:

                    it.setClass(context, TeamListActivity.class);
                    break;
                case 1:
                    switch (childIndex) {
                        case 0:
                            it.setClass(context, ContactActivity.class);
                            startActivity(it);
                            return;
                        case 1:
                            it.setClass(context, ContactActivity.class);
                            // The vip row reuses ContactActivity, told apart by the MODE extra.
                            it.putExtra("MODE", "vip_mode");
                            startActivity(it);
                            return;
                    }
                    break;
                case 2:
                    it.setClass(context, ContactGroupActivity.class);
                    // The GroupInfo object goes through IntentObjectPool under the key groupInfo
                    // rather than as a plain extra; group 3 does the same with contactInfo.
                    IntentObjectPool.putObjectExtra(it, "groupInfo",
                            sortAdapter.getChild(itemClickIndex, childIndex));
                    break;
                case 3:
                    it.setClass(context, ContactDetailActivity.class);
                    IntentObjectPool.putObjectExtra(it, "contactInfo",
                            sortAdapter.getChild(itemClickIndex, childIndex));
                    break;
            }
            startActivity(it);
        }
    }

    /**
     * Group header row showing the title and a divider beneath it.
     */
    private class GroupView extends LinearLayout {
        private TextView titleText;
        private View contactSortTitleDiver;

        public GroupView(Context context) {
            super(context);
            getActivity().getLayoutInflater().inflate(R.layout.imsdk_contact_sort_group,
                            this);
            titleText = (TextView) findViewById(R.id.imsdk_contactSortTitle);
            contactSortTitleDiver = findViewById(R.id.imsdk_contactSortTitleDiver);
        }

        public void setContent(final int itemClickIndex) {
            String content = groupSortList.get(itemClickIndex);
            // Setting a listener, even an empty one, makes the title clickable, so taps on it are
            // consumed by the title instead of reaching the list's group click handling.
            titleText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            titleText.setText(content);
            int size = sortAdapter.getChildrenCount(itemClickIndex);
            // The divider is hidden for a group with no rows, for example group 2 when no contact
            // groups were loaded.
            if (size == 0) {
                contactSortTitleDiver.setVisibility(View.GONE);
            } else {
                contactSortTitleDiver.setVisibility(View.VISIBLE);
            }
        }
    }

    // the expand List Adapter
    private class GroupSortAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // The count follows the title list, so dropping its last entry also removes group 3.
            return groupSortList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int childCount = 0;
            // Positions outside 0 to 3 get zero children.
            switch (groupPosition) {
                case 0:
                    childCount = companyInfoList.length;
                    break;
                case 1:
                    childCount = localInfoList.length;
                    break;
                case 2:
                    childCount = groupInfoList.size();
                    break;
                case 3:
                    childCount = recentContactInfoList.size();
                    break;
            }
            return childCount;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupSortList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Holds the child object despite its name; positions outside 0 to 3 give null.
            Object childCount = null;
            switch (groupPosition) {
                case 0:
                    childCount = companyInfoList[childPosition];
                    break;
                case 1:
                    childCount = localInfoList[childPosition];
                    break;
                case 2:
                    childCount = groupInfoList.get(childPosition);
                    break;
                case 3:
                    childCount = recentContactInfoList.get(childPosition);
                    break;
            }
            return childCount;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false, so the list does not rely
            // on them across rebuilds.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false means the list does not treat child rows as selectable; clicks reach
            // ContentView through its own listener.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new header view is made only when the list has none to recycle; setContent
                // then refreshes it.
                convertView = new GroupView(context);
            }
            ((GroupView) convertView).setContent(groupPosition);
            // Expanding on each bind keeps every group open whenever its header is drawn.
            contactSortEL.expandGroup(groupPosition);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new ContentView(context);
            }
            ((ContentView) convertView).setInfo(groupPosition, childPosition);
            return convertView;
        }

    }

    /**
     * loads all contact groups in the background
     */
    public class ContactSortListAsyncTask extends
            AsyncTask<Void, Void, ArrayList<GroupInfo>> {
        @Override
        protected ArrayList<GroupInfo> doInBackground(Void... params) {
            // Runs on the thread pool executor chosen in getData, so the provider read stays off
            // the UI thread.
            ArrayList<GroupInfo> c = ContactModule.getInstance().getDataProvider().getAllContactGroupInfo();
            return c;
        }

        @Override
        protected void onPostExecute(ArrayList<GroupInfo> result) {
            // Refilling the existing list keeps the same reference that the adapter and setInfo
            // read.
            groupInfoList.clear();
            groupInfoList.addAll(result);
            getGroupFinished = true;
            getDataFinish();
            // Each task closes the dialog that its getData call opened before starting it.
            dismissProgressDialog();
        }
    }
}
