/*
 * Shows the members of one department and lets the user tick some of them and ask the server to
 * remove them from the team. Loading is chained: initData calls refreshData, which starts a
 * company-contact sync. Whether the sync succeeds or fails, the listener runs getData, which reads
 * the department's contacts from the local database off the main thread and rebuilds dateList
 * without the current user. Tick state lives on each FreePpContactInfo in dateList and is shared
 * by the checkbox, the row click and the action button. The action button sends the ticked numbers
 * as JSON. A successful reply starts the sync again, and the same listener then reloads the list.
 */
package com.obvonix.wowchat.team.controller.fragment;

import android.content.Context;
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
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.controller.BaseIndexListFragment;
import com.obvonix.wowchat.base.data.contact.CompanyContactInfo;
import com.obvonix.wowchat.base.data.dao.ChatFrogDatabaseManager;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.LSNavigationLine;
import com.obvonix.wowchat.team.biz.CompanyContactBSGetData;
import com.obvonix.wowchat.team.biz.DelTeamMemberBiz;
import com.obvonix.wowchat.team.entity.DepartmentInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.base.util.LogUtil;

/**
 * 移除成员
 */
public class DelTeamMemberFragment extends BaseIndexListFragment {
    /**
     * Current user's number after mathPhoneNumber. It is sent as the requester of the removal and
     * is compared with each loaded contact to leave the user out of the list.
     */
    private String matchPhone;

    private LSNavigationLine listCallNavigation;
    /**
     * Read from the intent extra "teaminfo". Its department id becomes the request's gid and its
     * parent id becomes the team id.
     */
    private DepartmentInfo teamInfo;

    private DepartmentInfo departmentInfo;

    /**
     * Department whose contacts getDepartmentContactList loads from the database.
     */
    private String departmentId;

    @Override
    protected void initData() {
        // Both the user's number and each contact's number go through mathPhoneNumber, so the
        // self-exclusion compares numbers in the same form.
        matchPhone = AppCommonUtil.UserInformation.getUserInfo().getPhoneNumber();
        matchPhone = AppCommonUtil.MatchRule.mathPhoneNumber(matchPhone);

        teamInfo = (DepartmentInfo) IntentObjectPool.getObjectExtra(getActivity().getIntent(),
                "teaminfo", null);

        departmentId = IntentObjectPool.getStringExtra(getActivity().getIntent(), "departmentId");
        // The intent extras must be read before this call, because the load it starts ends in a
        // query by departmentId.
        refreshData();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMainView(R.layout.fragment_del_team_member);
    }

    /**
     * List row that inflates the selection item layout into itself. setAdapterView reuses it
     * through convertView, so setContactInfo must reset every widget on each bind.
     */
    private class ContactView extends LinearLayout {
        private CheckBox contactCheckBox = null;
        private ImageView contactRecordVipMark = null;
        private ImageView contactAvatar = null;
        private TextView contactNumberText = null;
        private TextView contactNameText = null;
        public TextView alpha = null;

        private View contactRecordInnerLine = null;
        private View contactRecordLastLine = null;

        public ContactView(Context context) {
            super(context);
            initWidget();
        }

        private void initWidget() {
            LayoutInflater layoutInflater = (LayoutInflater) DelTeamMemberFragment.this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.imsdk_list_item_meeting_select, this);

            contactCheckBox = (CheckBox) this.findViewById(R.id.imsdk_contactCheck);
            contactAvatar = (ImageView) this.findViewById(R.id.imsdk_contactAvatar);
            contactRecordVipMark = (ImageView) this.findViewById(R.id.imsdk_contactRecordVipMark);
            contactNameText = (TextView) this.findViewById(R.id.imsdk_contactNameText);
            contactNumberText = (TextView) this.findViewById(R.id.imsdk_contactNumberText);
            // Letter section header. setAdapterView hides or shows it per row after binding.
            alpha = (TextView) this.findViewById(R.id.imsdk_alpha);
            alpha.setVisibility(View.VISIBLE);

            contactRecordLastLine = this.findViewById(R.id.imsdk_contactRecordLastLine);
            contactRecordInnerLine = this.findViewById(R.id.imsdk_contactRecordInnerLine);
        }

        /**
         * The click listener is registered again on every bind, so a recycled row always writes to
         * the position it currently shows.
         */
        public void setContactInfo(final int position) {
            final FreePpContactInfo freePpContactInfo = (FreePpContactInfo) dateList.get(position);

            imageLoader.displayImage(freePpContactInfo.getContactAvatarPath(), contactAvatar,
                    AppCommonUtil.BitmapUtil.defaultHeadImage, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // A finished load can still give no bitmap. The bundled default head
                            // is shown then; otherwise the image is rounded before it is shown.
                            if (bitmap == null) {
                                contactAvatar.setImageResource(R.drawable.imsdk_default_head_135);
                            } else {
                                contactAvatar.setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(bitmap));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

            // The mark shows only when the contact has a non-empty FreePP id. INVISIBLE, unlike
            // GONE, keeps the mark's space, so names stay aligned.
            if (!TextUtils.isEmpty(freePpContactInfo.getPhoneNumberInfo().getFreePpId())) {
                contactRecordVipMark.setVisibility(View.VISIBLE);
            } else {
                contactRecordVipMark.setVisibility(View.INVISIBLE);
            }

            contactNameText.setText(freePpContactInfo.getContactName());

            String phoneNumber = freePpContactInfo.getPhoneNumberInfo().getPhoneNumber();
            phoneNumber = AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumber);
            contactNumberText.setText(phoneNumber);

            // Calling setChecked does not fire the OnClickListener, so restoring a recycled row's
            // state does not write back to dateList.
            contactCheckBox.setChecked(freePpContactInfo.isSelected());
            contactCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ((FreePpContactInfo) dateList.get(position)).setIsSelected(contactCheckBox.isChecked());
                }
            });

            // The inner divider is hidden in both branches. Only the last row shows the bottom
            // line.
            if (position != dateList.size() - 1) {
                contactRecordInnerLine.setVisibility(View.GONE);
                contactRecordLastLine.setVisibility(View.GONE);
            } else {
                contactRecordInnerLine.setVisibility(View.GONE);
                contactRecordLastLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds the row, then decides whether to show its letter header by comparing it with the
     * previous row's letter. Row 0 compares against " ", which getAlpha never returns, so the
     * first row always shows its header. For the spellings "zhang" and "zhao", the first row shows
     * Z and the second hides it. Each letter gets a single header only when entries with the same
     * letter sit next to each other in dateList.
     */
    @Override
    protected View setAdapterView(final int position, View convertView, ViewGroup parent) {
        ContactView contactView;
        if (convertView == null) {
            contactView = new ContactView(context);
        } else {
            contactView = (ContactView) convertView;
        }

        contactView.setContactInfo(position);

        String preAlpha = " ";
        if (position - 1 >= 0) {
            preAlpha = getAlpha(((FreePpContactInfo) dateList.get(position - 1)).getPinYinSpell());
        }
        String currentAlpha = getAlpha(((FreePpContactInfo) dateList.get(position)).getPinYinSpell());
        if (currentAlpha.equals(preAlpha)) {
            contactView.alpha.setVisibility(View.GONE);
        } else {
            contactView.alpha.setVisibility(View.VISIBLE);
            contactView.alpha.setText(currentAlpha);
        }

        return contactView;
    }

    /**
     * Returns the upper-cased first non-blank character when it is an ASCII letter, and "#"
     * otherwise. Examples: " li" gives "L", "3abc" gives "#", and null or "  " give "#".
     */
    private String getAlpha(String str) {
        String result = null;
        if (str == null) {
            result = "#";
        } else if (str.trim().length() == 0) {
            result = "#";
        } else {
            char c = str.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                result = (c + "").toUpperCase();
            } else {
                result = "#";
            }
        }
        return result;
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();

        // listCallNavigation is bound in initComponent, so that method must have run before this
        // one.
        listCallNavigation.setBackButtonEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        listCallNavigation.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the ticked rows. Ticks are held on the data objects, not read from the
                // visible checkboxes.
                List<FreePpContactInfo> delfreePpContactInfos = new ArrayList<FreePpContactInfo>();
                for (Object item : dateList) {
                    FreePpContactInfo freePpContactInfo = (FreePpContactInfo) item;
                    if (freePpContactInfo.isSelected()) {
                        delfreePpContactInfos.add(freePpContactInfo);
                    }
                }
                if (delfreePpContactInfos.size() <= 0) {
                    showToast(R.string.no_team_member);
                } else {
                    JSONArray jsonGroupArray = new JSONArray();
                    JSONArray jsonArray = new JSONArray();
                    for (FreePpContactInfo freePpContactInfo : delfreePpContactInfos) {
                        JSONObject jo = new JSONObject();
                        try {
                            // A member whose JSONObject put fails is never added to the array, so
                            // it is left out of the request.
                            String mathName = AppCommonUtil.MatchRule.mathPhoneNumber(freePpContactInfo
                                    .getPhoneNumberInfo().getPhoneNumber());
                            jo.put("mobile", mathName);
                            jsonArray.put(jo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    JSONObject joGroup = new JSONObject();
                    try {
                        // Builds the body sent by the request, for example
                        // [{"gid":12,"member":[{"mobile":"..."}]}]. All ticked members go under
                        // the one group of teamInfo.
                        joGroup.put("gid", new Integer(teamInfo.getDepartmentId()).intValue());
                        joGroup.put("member", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    jsonGroupArray.put(joGroup);

                    // The team id passed here is the parent id, while the gid inside the body is
                    // the department id.
                    delMemberInterface(matchPhone, new Integer(teamInfo.getParentId()),
                            jsonGroupArray);
                }
            }
        });

        // Tapping a row toggles the same flag as the checkbox. It then calls refreshFinished, the
        // same call that ends a data load.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FreePpContactInfo freePpContactInfo = (FreePpContactInfo) dateList.get(position);
                ((FreePpContactInfo) dateList.get(position)).setIsSelected(!freePpContactInfo.isSelected());
                refreshFinished();
            }
        });

    }

    private void getData() {
        // THREAD_POOL_EXECUTOR runs the query in parallel, instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new DelTeamMemberAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public class DelTeamMemberAsyncTask extends
            AsyncTask<Void, Void, ArrayList<CompanyContactInfo>> {

        @Override
        protected ArrayList<CompanyContactInfo> doInBackground(Void... voids) {
            // The database read runs on a background thread. The result is used in onPostExecute
            // on the main thread.
            return ChatFrogDatabaseManager.Company.getDepartmentContactList(departmentId);
        }

        @Override
        protected void onPostExecute(ArrayList<CompanyContactInfo> companyContactInfoList) {
            // The rows are rebuilt as new objects from the query, so ticks made before a reload
            // are not copied across.
            dateList.clear();
            for (CompanyContactInfo companyContactInfo : companyContactInfoList) {

                // the current user is not listed as removable
                if (!matchPhone.equals(AppCommonUtil.MatchRule.mathPhoneNumber(companyContactInfo.getMainNumber()))) {

                    FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
                    freePpContactInfo.setContactName(companyContactInfo.getDisplayName());
                    PhoneNumberInfo phoneNumber = new PhoneNumberInfo();
                    // The raw main number is stored. It is normalized only when it is shown and
                    // when it is sent.
                    phoneNumber.setPhoneNumber(companyContactInfo.getMainNumber());

                    phoneNumber.setFreePpId(companyContactInfo.getFreePpId());
                    freePpContactInfo.setPhoneNumberInfo(phoneNumber);
                    freePpContactInfo.setPinYinSpell(companyContactInfo.getPinYinSpell());

                    dateList.add(freePpContactInfo);
                }

            }
            refreshFinished();
        }
    }

    @Override
    protected void refreshData() {
        showProgressDialog(getString(R.string.imsdk_loading), true);
        // The listener is set before the sync starts, so the sync's outcome is delivered to this
        // fragment.
        CompanyContactBSGetData.setListener(listener);
        CompanyContactBSGetData.startGetData();
    }

    /**
     * Paging is not used: pull-up and pull-down are turned off in initComponent.
     */
    @Override
    protected void addMore() {

    }

    private CompanyContactBSGetData.GetContactListener listener = new CompanyContactBSGetData.GetContactListener() {

        @Override
        public void getContactSuccess() {
            // A failed sync still loads the list, so the list shows whatever the local database
            // already holds.
            dismissProgressDialog();
            getData();
        }

        @Override
        public void getContactFault(Exception e) {
            dismissProgressDialog();
            getData();
        }
    };

    @Override
    protected void initComponent(View view) {
        super.initComponent(view);

        listCallNavigation = (LSNavigationLine) view.findViewById(R.id.addTeamMemberNavigation);

        // Both pull gestures are turned off, so refreshData runs only from initData and no user
        // gesture starts it.
        pullToRefreshView.setEnablePullUp(false);
        pullToRefreshView.setEnablePullDown(false);

    }

    private void delMemberInterface(final String matchPhone, final int teamId,
            JSONArray jsonArray) {
        // getString needs the fragment to be attached. When it is detached, the request is still
        // sent without a dialog.
        if (isAdded()) {
            showProgressDialog(getString(R.string.loading));
        }
        DelTeamMemberBiz event = new DelTeamMemberBiz(context);
        event.delTeamMember(matchPhone, teamId, jsonArray, new DelTeamMemberBiz.DelTeamMemberListener() {

            @Override
            public void success(Object object) {
                dismissProgressDialog();

                JSONObject jsonObject = (JSONObject) object;

                // If "code" or "desc" cannot be read, statue stays 0 and goes through the switch
                // like any returned code.
                int statue = 0;
                try {
                    statue = jsonObject.getInt("code");
                    String desc = jsonObject.getString("desc");

                } catch (JSONException e) {
                    LogUtil.e("getTeamGroupCode error ", e);
                }
                switch (statue) {
                    case ChatApi.CODE_SUCCESS:
                        // Starting the sync again makes the listener set in refreshData call
                        // getData, so the list is reloaded from the database.
                        CompanyContactBSGetData.startGetData();
                        showToast(R.string.del_group_member_success);
                        break;

                    case ChatApi.CODE_USER_NOT_EXIST:
                        showToast(R.string.user_not_exist);
                        break;

                    // Any code that matches none of these cases shows no message.
                    case 9999:
                        showToast(R.string.system_error);
                        break;

                }
            }

            @Override
            public void fault(Exception e) {
                dismissProgressDialog();
                showToast(R.string.errorRegistError);
            }
        });
    }

    /**
     * Asks the SDK to remove the given FreePP ids from the parent department's group chat. The
     * call runs on a background thread, and the result code is handled on the main thread.
     */
    private void delMemberFromChatGroup(final String[] freeppids) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return FreeppSDK.getInstance().leaveGroupChat(teamInfo.getDepartmentParent().getGroupId(), freeppids);
            }

            @Override
            protected void onPostExecute(Integer resultCode) {
                super.onPostExecute(resultCode);

                // Removing through the iterator avoids a ConcurrentModificationException while
                // dateList is being walked. The ticked rows are dropped whatever code the SDK
                // returned.
                Iterator iterator = dateList.iterator();
                while (iterator.hasNext()) {
                    FreePpContactInfo info = (FreePpContactInfo) iterator.next();
                    if (info.isSelected()) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();

                dismissProgressDialog();

                int result = resultCode;
                LogUtil.d("add group member result is " + result);
                // A result of 0 shows a "deleted" toast and starts a new sync, which reloads the
                // list. Any other value shows a "delete failed, try again later" toast.
                if (result == 0) {
                    showToast("已删除");
                    CompanyContactBSGetData.startGetData();
                } else {
                    showToast("删除失败，请稍后重试");
                }
            }
        }.execute();
    }
}
