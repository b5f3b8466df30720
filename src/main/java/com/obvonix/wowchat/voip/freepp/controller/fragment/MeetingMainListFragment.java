/*
 * Lets the user pick contacts from an indexed list and starts a multi-party call from that
 * selection. Loading runs in the background through the VoIP module. With call-back enabled, each
 * phone number of each address-book contact becomes a row; otherwise the module's member list is
 * used. Rows are then indexed by first letter and preselected from records passed in the activity
 * intent. Taps and check boxes flip the selected flag on rows of dateList, which createMeeting
 * later reads to choose a call-back call, a single audio call or the server meeting screen. The
 * list reloads on each resume, on the empty-view event and on the refresh broadcast registered in
 * createView and released in onDestroy.
 */
package com.obvonix.wowchat.voip.freepp.controller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.controller.BaseIndexListFragment;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpAccountInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumber;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.LSNavigationLine;
import com.obvonix.wowchat.base.view.MyLetterListView;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.VoipModuleNeed;
import com.obvonix.wowchat.voip.callback.controller.CallingWaitActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.MeetingCallingListServerActivity;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

/**
 * 会议
 */
public class MeetingMainListFragment extends BaseIndexListFragment {


    /**
     * Largest number of distinct members, counted after rows sharing a FreePp id are merged, that
     * createMeeting sends to the meeting screen. With more than this, it shows a tip dialog
     * quoting the number instead.
     */
    private int maxMemberCount = 11;

    /**
     * Left empty, since pull-up loading is switched off in initComponent and there is no further
     * page to fetch.
     */
    @Override
    protected void addMore() {

    }

    /**
     * 刷新数据
     */
    @Override
    protected void refreshData() {
        showProgressDialog(getString(R.string.imsdk_loadingTips));

        // The contact query runs in onBackground. onSuccess and onFault then update dateList and
        // the view, and both close the progress dialog shown above.
        asynTaskService(new BaseFragment.TaskListener() {

            @Override
            public Object onBackground() {
                // When the module need is null, either branch ends with an empty list, which
                // onSuccess shows as the empty state.
                VoipModuleNeed moduleNeed = VoipModule.getInstance().getModuleNeed();

                List<FreePpContactInfo> freePpContactInfoList = new ArrayList<FreePpContactInfo>();

                // With call-back enabled, every address-book number is offered, member or not;
                // otherwise only the module's member list is shown.
                if (AppCommonUtil.SecretInformation.getCallBackEnable()) {

                    List<ContactInfo> contactInfoList = new LinkedList<ContactInfo>();

                    if (null != moduleNeed) {
                        contactInfoList = moduleNeed.getAllContacts();
                    }
                    for (ContactInfo contactInfo : contactInfoList) {

                        List<PhoneNumber> phoneNumbers = contactInfo.getContactPhoneList();

                        // Each usable phone number becomes its own row, so a contact with two
                        // numbers appears twice under the same name and avatar.
                        for (PhoneNumber phoneNumberInfo : phoneNumbers) {
                            // A number of no member has no account info; it is offered for a call-back meeting.
                            if (phoneNumberInfo.getFreePpAccountInfo() == null) {
                                phoneNumberInfo.setFreePpAccountInfo(new FreePpAccountInfo());
                            }

                            // A number that the match rule reduces to an empty string is skipped,
                            // as is a number whose account is the signed-in user's own.
                            String phoneNumber = AppCommonUtil.MatchRule.mathPhoneNumber(phoneNumberInfo.getPhoneNumber());

                            if (!TextUtils.isEmpty(phoneNumber) && !AppCommonUtil.UserInformation.isCurrentUserAccount(phoneNumberInfo.getFreePpAccountInfo().getAccount())) {
                                FreePpContactInfo freePpContactInfo = new FreePpContactInfo();

                                freePpContactInfo.setAccount(phoneNumberInfo.getFreePpAccountInfo().getAccount());
                                freePpContactInfo.setContactAvatarPath(contactInfo.getContactAvatarPath());
                                freePpContactInfo.setPinYinSpell(contactInfo.getPinYin());
                                freePpContactInfo.setContactName(contactInfo.getContactName());
                                // The FreePp id copied here is empty for non-members.
                                // createMeeting and the row's member mark both test it to tell
                                // members from call-back numbers.
                                PhoneNumberInfo info = new PhoneNumberInfo();
                                info.setFreePpId(phoneNumberInfo.getFreePpAccountInfo().getFreePpId());
                                info.setPhoneNumber(phoneNumberInfo.getPhoneNumber());
                                info.setMatchNumber(phoneNumberInfo.getMatchNumber());
                                freePpContactInfo.setPhoneNumberInfo(info);

                                freePpContactInfoList.add(freePpContactInfo);
                            }
                        }
                    }
                } else {

                    if (null != moduleNeed) {
                        freePpContactInfoList = moduleNeed.getAllFreePpInfo();
                    }
                }
                return freePpContactInfoList;
            }

            @Override
            public void onSuccess(TaskService taskService, Object object) {

                // A null result keeps the previous rows; any other result replaces them all.
                if (null != object) {
                    MeetingMainListFragment.this.dateList.clear();
                    MeetingMainListFragment.this.dateList.addAll((ArrayList<FreePpContactInfo>) object);
                }

                // The first row of each letter is stored under the bare letter, and later rows
                // under letter plus index. For example, pinyin Li, Liu, Wang give L→0, L1→1, W→2.
                String preAlpha = "";
                for (int i = 0; i < MeetingMainListFragment.this.dateList.size(); i++) {
                    String alpha = MeetingMainListFragment.this.getAlpha(((FreePpContactInfo) MeetingMainListFragment.this.dateList.get(i)).getPinYinSpell());
                    if (!alpha.equals(preAlpha)) {
                        MeetingMainListFragment.this.alphaIndexer.put(alpha, i);
                    } else {
                        MeetingMainListFragment.this.alphaIndexer.put(alpha + i, i);
                    }
                    preAlpha = alpha;
                }

                // Runs after dateList is replaced, so selection is set on the fresh rows. A row
                // starts ticked when its match number equals the contact phone of any record
                // passed under "contactList".
                if (null != MeetingMainListFragment.this.getActivity() && MeetingMainListFragment.this.getActivity().getIntent() != null) {
                    ArrayList<VoipRecordInfo> list = (ArrayList<VoipRecordInfo>) IntentObjectPool.getObjectExtra(MeetingMainListFragment.this.getActivity().getIntent(), "contactList", null);
                    if (null != list && !list.isEmpty()) {
                        for (VoipRecordInfo info : list) {
                            for (FreePpContactInfo contactInfo : (List<FreePpContactInfo>) MeetingMainListFragment.this.dateList) {
                                if (contactInfo.getPhoneNumberInfo().getMatchNumber().equals(info.getContactPhone())) {
                                    contactInfo.setSelected(true);
                                }
                            }
                        }
                    }
                }
                // With no rows, the empty view shows a no-member message; its tap event leads to
                // emptyEvent and a full reload.
                if ((null != MeetingMainListFragment.this.dateList) && MeetingMainListFragment.this.dateList.isEmpty()) {
                    MeetingMainListFragment.this.loadDataEmpty(MeetingMainListFragment.this.getResources().getString(R.string.no_vip_in_contact));
                }

                MeetingMainListFragment.this.refreshFinished();
                MeetingMainListFragment.this.dismissProgressDialog();
            }

            @Override
            public void onFault(TaskService taskService, Exception e) {
                // On failure the current rows are kept, the error empty view is shown and the
                // exception is logged.
                MeetingMainListFragment.this.dismissProgressDialog();
                MeetingMainListFragment.this.refreshFinished();
                MeetingMainListFragment.this.errorEmpty();
                LogUtil.e("get free pp list error", e);
            }
        });
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();


        // The action button reads the current selection and starts the call or meeting.
        navigationLine.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMeeting();
            }
        });

        navigationLine.setBackButtonEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetingMainListFragment.this.getActivity().finish();
            }
        });


        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click position indexes dateList directly, the same position setAdapterView
                // used to bind the row.
                FreePpContactInfo freePpContactInfo = (FreePpContactInfo) MeetingMainListFragment.this.dateList.get(position);

                // Tapping a row whose FreePp id is the signed-in user's shows a toast and leaves
                // its selection unchanged; any other row has its selected flag flipped.
                if (!AppCommonUtil.UserInformation.getUserInfo().getFreeppId().equals(freePpContactInfo.getPhoneNumberInfo().getFreePpId())) {
                    ((FreePpContactInfo) MeetingMainListFragment.this.dateList.get(position)).setSelected(!freePpContactInfo.isSelected());
                    MeetingMainListFragment.this.refreshFinished();
                } else {
                    MeetingMainListFragment.this.showToast(getString(R.string.imsdk_canntCallSelf));

                }
            }
        });

    }

    @Override
    protected void emptyEvent(View view) {
        // A tap on the empty view re-reads the address book rather than only re-querying.
        reloadContact();
    }


    /**
     * 重新加载通讯录
     */
    private void reloadContact() {
        // The module first reloads all contact data in the background; on success, refreshData
        // rebuilds the rows from the reloaded data.
        MeetingMainListFragment.this.showProgressDialog(MeetingMainListFragment.this.getString(R.string.loading));

        MeetingMainListFragment.this.asynTaskService(new BaseFragment.TaskListener() {

            @Override
            public Object onBackground() {

                return VoipModule.getInstance().getModuleNeed().reloadAllContactInfo();

            }

            @Override
            public void onSuccess(TaskService taskService, Object o) {
                MeetingMainListFragment.this.refreshData();

                MeetingMainListFragment.this.dismissProgressDialog();

            }

            @Override
            public void onFault(TaskService taskService, Exception e) {
                LogUtil.e("reload all contact fault ", e);
                MeetingMainListFragment.this.dismissProgressDialog();
            }
        });
    }

    /**
     * 初始化组件
     */
    @Override
    protected void initComponent(View view) {
        super.initComponent(view);

        navigationLine = (LSNavigationLine) view.findViewById(R.id.imsdk_navigationLine);
        letterListView = (MyLetterListView) view.findViewById(R.id.imsdk_myLetter);
        myLetterOverLay = (TextView) view.findViewById(R.id.imsdk_myLayoutOverLay);

        // Both pull gestures are off, so rows change only through the reload paths: resume, the
        // empty-view tap and the refresh broadcast.
        pullToRefreshView.setEnablePullUp(false);
        pullToRefreshView.setEnablePullDown(false);


        // The back button is hidden on this screen, and the title is set from resources.
        navigationLine.setBackButtonVisibility(View.GONE);
        navigationLine.setTitle(getString(R.string.imsdk_meetingTitle));
    }

    @Override
    protected View setAdapterView(final int position, View convertView, ViewGroup parent) {
        ContactView contactView;
        // A recycled row view is rebound in place rather than inflated again.
        if (null == convertView) {
            contactView = new ContactView(context);
        } else {
            contactView = (ContactView) convertView;
        }

        contactView.setContactInfo(position);

        String lastAplpha;
        // The first row compares with " ", which getAlpha never returns, so it always shows its
        // letter. Later rows show a letter only when it changes; for example, Li, Liu, Wang show
        // L, nothing, W.
        if (position - 1 >= 0) {
            lastAplpha = MeetingMainListFragment.this.getAlpha(((FreePpContactInfo) MeetingMainListFragment.this.dateList.get(position - 1)).getPinYinSpell());
        } else {
            lastAplpha = " ";
        }

        String currentAplpha = MeetingMainListFragment.this.getAlpha(((FreePpContactInfo) MeetingMainListFragment.this.dateList.get(position)).getPinYinSpell());

        if (currentAplpha.equals(lastAplpha)) {
            contactView.alpha.setVisibility(View.GONE);
        } else {
            contactView.alpha.setVisibility(View.VISIBLE);
            contactView.alpha.setText(currentAplpha);
        }

        return contactView;
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so rows and selection are rebuilt each time the screen comes
        // back to the front.
        reloadContact();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setMainView(R.layout.imsdk_fragment_meeting_list_call);


        // Each "imSdkrefresh_ui" broadcast reruns refreshData without reloading the address book.
        // The registration is released in onDestroy.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("imSdkrefresh_ui");

        context.registerReceiver(receiver, localIntentFilter);

    }

    /**
     * 创建会议
     */
    private void createMeeting() {

        // Selected rows are copied so that name merging below does not change the rows in
        // dateList. The copies still share each row's PhoneNumberInfo object.
        ArrayList<FreePpContactInfo> contactInfoList = new ArrayList<FreePpContactInfo>();
        ArrayList<String> phoneNumber = new ArrayList<String>();
        boolean needCall = false;

        for (Object object : this.dateList) {

            // The type check skips any entry of dateList that is not a contact row.
            if (object instanceof FreePpContactInfo) {
                FreePpContactInfo temp = (FreePpContactInfo) object;

                if (temp.isSelected()) {

                    FreePpContactInfo info = new FreePpContactInfo();

                    info.setAccount(temp.getAccount());

                    info.setContactName(temp.getContactName());

                    info.setContactId(temp.getContactId());

                    info.setContactAvatarPath(temp.getContactAvatarPath());

                    info.setPhoneNumberInfo(temp.getPhoneNumberInfo());

                    contactInfoList.add(info);

                    phoneNumber.add(temp.getPhoneNumberInfo().getPhoneNumber());


                    // A single selected row without a FreePp id sends the whole selection, members
                    // included, down the call-back path.
                    if (TextUtils.isEmpty(info.getPhoneNumberInfo().getFreePpId())) {
                        needCall = true;
                    }
                }

            }
        }

        //有未开通账号的联系人时，最多5个号码走回拨

        if (needCall) {
            if (phoneNumber.size() <= 5) {

                // Numbers are joined with commas and the trailing comma is dropped; for example,
                // 123 and 456 give "123,456,", then "123,456". needCall guarantees at least one
                // number, so the buffer is never empty here.
                StringBuffer sb = new StringBuffer();
                for (String number : phoneNumber) {
                    sb.append(number).append(",");
                }
                sb.deleteCharAt(sb.toString().length() - 1);
                Intent it = new Intent(context, CallingWaitActivity.class);
                IntentObjectPool.putStringExtra(it, "callerMobile", sb.toString());
                context.startActivity(it);

            } else {
                // Six or more numbers show a tip naming the call-back limit of 5, and no call
                // starts.
                this.showToast(getString(R.string.imsdk_meetingCallBackTips, "5"));
            }

        } else {

            if (contactInfoList.isEmpty()) {
                // Nothing selected shows a tip dialog instead of starting anything.
                showTipDialog(getString(R.string.imsdk_tips), getString(R.string.imsdk_meetingEmptyContact));
            } else {

                HashMap<String, FreePpContactInfo> contactInfoHashMap = new HashMap<String, FreePpContactInfo>();

                // Rows sharing a FreePp id are merged into the first one. For example, Ann and Bob
                // with id x, then Cai with id y, give "Ann,Bob" and Cai. After a removal, i is
                // stepped back so the row that slid into slot i is not skipped.
                for (int i = 0; i < contactInfoList.size(); i++) {
                    FreePpContactInfo temp = contactInfoList.get(i);
                    String freeId = temp.getPhoneNumberInfo().getFreePpId();
                    FreePpContactInfo existing = contactInfoHashMap.get(freeId);
                    if (null == existing) {
                        contactInfoHashMap.put(freeId, temp);
                    } else {
                        // The contains check keeps a name from being appended twice; for example,
                        // two rows named Ann stay "Ann".
                        if (!existing.getContactName().contains(temp.getContactName())) {
                            existing.setContactName(existing.getContactName() + "," + temp.getContactName());
                        }
                        contactInfoList.remove(temp);
                        --i;
                    }
                }

                // When one member is left after merging, a confirm dialog offers an ordinary audio
                // call to that number. Cancel has no listener and does nothing.
                if (contactInfoList.size() == 1) {

                    final FreePpContactInfo onlyContact = contactInfoList.get(0);

                    showAlertDialog(null, getString(R.string.imsdk_meetingOnlyOneContact), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VoipModule.getInstance().audioCallByPhone(onlyContact.getPhoneNumberInfo().getPhoneNumber(), (BaseActivity) getActivity());
                        }
                    }, null);


                } else if ((contactInfoList.size() >= 2) && (contactInfoList.size() <= maxMemberCount)) {
                    // Two up to maxMemberCount members open the meeting screen in mode 254, with
                    // the merged list passed under "contactList".
                    Intent it = new Intent(context, MeetingCallingListServerActivity.class);
                    it.putExtra("mode", 254);
                    IntentObjectPool.putObjectExtra(it, "contactList", contactInfoList);
                    startActivity(it);
                } else if (contactInfoList.size() > maxMemberCount) {
                    showTipDialog(getString(R.string.imsdk_tips), getString(R.string.tipsMeetingCallMax, maxMemberCount));
                }

            }
        }
    }


    /**
     * 创建联系人视图
     */
    private class ContactView extends LinearLayout {

        /**
         * Child views of one list row, looked up once in initWidget after the item layout is
         * inflated into this LinearLayout.
         */
        private CheckBox contactCheckBox = null;
        private ImageView contactRecordVipMark = null;
        private ImageView contactAvatar = null;
        private TextView contactNumberText = null;
        private TextView contactNameText = null;
        /**
         * Public because setAdapterView sets its visibility and letter text for each bind.
         */
        public TextView alpha = null;
        private View contactRecordInnerLine = null;
        private View contactRecordLastLine = null;


        public ContactView(Context context) {
            super(context);
            this.initWidget();
        }

        private void initWidget() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The item layout is inflated with this view as its parent, so the row view itself is
            // what the adapter returns.
            inflater.inflate(R.layout.imsdk_list_item_meeting_select, this);

            contactCheckBox = (CheckBox) this
                    .findViewById(R.id.imsdk_contactCheck);
            contactAvatar = (ImageView) this
                    .findViewById(R.id.imsdk_contactAvatar);
            contactRecordVipMark = (ImageView) this
                    .findViewById(R.id.imsdk_contactRecordVipMark);
            contactNameText = (TextView) this
                    .findViewById(R.id.imsdk_contactNameText);
            contactNumberText = (TextView) this
                    .findViewById(R.id.imsdk_contactNumberText);
            alpha = (TextView) this
                    .findViewById(R.id.imsdk_alpha);
            alpha.setVisibility(View.VISIBLE);
            contactRecordLastLine = this
                    .findViewById(R.id.imsdk_contactRecordLastLine);
            contactRecordInnerLine = this
                    .findViewById(R.id.imsdk_contactRecordInnerLine);
        }


        public void setContactInfo(final int position) {

            // Reads the row again from dateList by position on every bind, so a recycled view
            // always shows the current row.
            FreePpContactInfo contactInfo = (FreePpContactInfo) MeetingMainListFragment.this.dateList.get(position);

            // The loader shows the default head image; on completion the avatar is replaced by a
            // rounded copy, or by a fixed default drawable when the bitmap is null. The start,
            // fail and cancel callbacks do nothing.
            MeetingMainListFragment.this.imageLoader.displayImage(
                    contactInfo.getContactAvatarPath(), contactAvatar,
                    AppCommonUtil.BitmapUtil.defaultHeadImage,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap bitmap) {

                            if (null == bitmap) {
                                contactAvatar.setImageResource(R.drawable.imsdk_default_head_135);
                            } else {
                                contactAvatar.setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(bitmap));
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

            // The mark shows for rows with a FreePp id. INVISIBLE keeps its space, so names line
            // up for members and non-members.
            if (!TextUtils.isEmpty(contactInfo.getPhoneNumberInfo().getFreePpId())) {
                contactRecordVipMark.setVisibility(View.VISIBLE);
            } else {
                contactRecordVipMark.setVisibility(View.INVISIBLE);
            }

            contactNameText.setText(contactInfo.getContactName());

            contactNumberText.setText(contactInfo.getPhoneNumberInfo().getPhoneNumber());

            contactCheckBox.setChecked(contactInfo.isSelected());

            // A new listener is set on each bind, replacing the old one, so a recycled row writes
            // to the position it now shows. The box's new checked state is stored as the row's
            // selected flag.
            contactCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FreePpContactInfo) MeetingMainListFragment.this.dateList.get(position)).setSelected(contactCheckBox.isChecked());
                }
            });


            // Every row shows the last-line divider and hides the inner one.
            contactRecordInnerLine.setVisibility(View.GONE);
            contactRecordLastLine.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in createView; it depends on createView having run for
        // this fragment.
        context.unregisterReceiver(receiver);
    }

    /**
     * Reloads the list from the module's current data when the refresh broadcast arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            refreshData();
        }

    };

    /**
     * 获取字母索引的 字母
     *
     * @param str 拼音
     * @return 大写首字母，非字母时为 "#"
     */
    private String getAlpha(String str) {
        // Trims the text, takes the first character and uppercases it if it is a letter. For
        // example, " zhang" gives "Z", and "123", null or blank give "#".
        String s;
        if (str == null) {
            s = "#";
        } else if (str.trim().length() == 0) {
            s = "#";
        } else {
            char c = str.trim().substring(0, 1).charAt(0);
            // The pattern is matched against that one character only, so it tests whether it is an
            // ASCII letter.
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                s = (c + "").toUpperCase();
            } else {
                s = "#";
            }
        }
        return s;
    }


}
