/*
 * Shows one device contact's name, avatar and phone numbers, and lets the user call, message,
 * video-call, invite or edit that contact. setContactInfo must be called before initData runs,
 * because initData reads contactInfo for both the header and the number list. Each number row is a
 * CallViewItem that NumberListAdapter builds from phoneNumberDateList. Rows whose number carries
 * account info get in-app actions; other rows use the system dialer and SMS screens. Every click
 * handler shares the isInAction flag, so only one action starts at a time. After the system
 * contact editor returns, the contact list is reloaded, a refresh broadcast is sent and the
 * contact's numbers are queried again by contactId.
 */
package com.obvonix.wowchat.contact.controller.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.data.entity.PhoneNumber;
import com.obvonix.wowchat.base.data.entity.PhoneNumberInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.util.ContactUtil;
import com.obvonix.wowchat.contact.ContactModule;
import com.obvonix.wowchat.contact.biz.ContactBSGetList;
import com.obvonix.wowchat.contact.biz.ContactPhoneNumberBSGetById;

import java.util.ArrayList;

import org.rallera.android.common.service.TaskService;
import org.rallera.base.common.ImageLoaderFactory;
import org.rallera.base.util.LogUtil;
import org.rallera.base.util.SystemIntentUtil;

/**
 * 联系人详细信息界面
 */
public class ContactInfoFragment extends BaseFragment {

    /**
     * 联系人名字
     */
    private TextView userName;
    /**
     * 联系人头像
     */
    private ImageView headImage;
    /**
     * 联系人电话本地唯一id
     */
    private String contactId;
    /**
     * 联系人头像路径
     */
    private String headImagePath;
    /**
     * 联系人名
     */
    private String nickName;
    /**
     * 邀请按钮
     */
    private Button inviteButton;
    /**
     * 编辑联系人按钮
     */
    private Button editeProButton;
    /**
     * 联系人号码列表listView
     */
    private ListView numberList;

    private LayoutInflater mInflater;

    /**
     * 标识如果正在处理某个事件，那么不允许再处理后续事情，该变量一般不主动修改。
     */
    private boolean isInAction = false;

    /**
     * Backing list for NumberListAdapter; getCount and getView read it directly. It is replaced in
     * getContactPhone, and its contents are swapped in place in reGetContactPhone.
     */
    private ArrayList<PhoneNumber> phoneNumberDateList = new ArrayList<PhoneNumber>();
    private ArrayList<FreePpContactInfo> freePpContactInfoList = new ArrayList<FreePpContactInfo>();
    /**
     * Stays null when the contact starts with no numbers, which is why reGetContactPhone checks it
     * before notifying.
     */
    private NumberListAdapter numberListAdapter;

    /**
     * Result code handed to the host activity when the user leaves through the navigation back
     * button.
     */
    private static int backResultCode = 1;

    /**
     * Set by setContactInfo and replaced after a refresh. initData, the edit button and the
     * message action dereference it, so it must be non-null before initData.
     */
    private ContactInfo contactInfo = null;

    /**
     * Request code for the contact editor; onActivityResult matches only this code to restart the
     * change listener and reload.
     */
    private static int editeBackCode = 3;

    /**
     * Binds the header, the two buttons and the number list. These views must exist before
     * initData, which fills them and attaches listeners.
     */
    @Override
    protected void initComponent(View mainView) {
        editeProButton = (Button) mainView
                .findViewById(R.id.imsdk_editProButton);
        inviteButton = (Button) mainView.findViewById(R.id.imsdk_inviteButton);
        headImage = (ImageView) mainView
                .findViewById(R.id.imsdk_contactHeadImage);
        userName = (TextView) mainView.findViewById(R.id.imsdk_contactName);
        numberList = (ListView) mainView.findViewById(R.id.imsdk_numberList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the guard when the user comes back from any activity an action opened (dialer,
        // SMS, editor, call or session screen). Those actions leave isInAction true so that a
        // second tap cannot open a second screen while the first is starting.
        isInAction = false;
    }

    @Override
    protected void initData() {
        // Fills the name and avatar from fields that setContactInfo copied, then builds the number
        // list from contactInfo.
        loadUi();
        getContactPhone();
        navigationLine.setBackButtonEvent(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isInAction) {
                    isInAction = true;
                    // The result is set before finish so the host activity receives
                    // backResultCode.
                    getActivity().setResult(backResultCode);
                    getActivity().finish();
                }
            }
        });

        editeProButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isInAction) {
                    isInAction = true;
                    // Contact change notifications stay off while the system editor is open.
                    // onActivityResult turns them back on and then reloads explicitly.
                    ContactUtil.getInstance().stopContactChangeListener();
                    // 找到最新的联系人信息uri
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    // Builds a content URI for the contact from its id. Long.parseLong throws
                    // NumberFormatException if the id is not numeric.
                    intent.setData(ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI,
                            Long.parseLong(contactInfo.getContactId())));
                    // Started for a result so that onActivityResult sees editeBackCode when the
                    // editor closes.
                    startActivityForResult(intent, editeBackCode);
                }

            }
        });
        inviteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isInAction) {
                    isInAction = true;
                    // Both dialog buttons clear isInAction, so the invite flow never relies on
                    // onResume to release the guard.
                    showAlertDialog(
                            getString(R.string.imsdk_inviteContactTips),
                            getString(R.string.imsdk_inviteContactMessage),
                            getString(android.R.string.ok),
                            getString(android.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    isInAction = false;
                                    // One number opens the SMS screen with the invite text
                                    // directly. Two or more numbers first show a picker. With no
                                    // numbers, only a toast appears.
                                    if (phoneNumberDateList.size() == 1) {
                                        SystemIntentUtil.openSmsView(context,
                                                phoneNumberDateList.get(0)
                                                        .getPhoneNumber(),
                                                getString(R.string.imsdk_inviteContactSMS));
                                    } else if (phoneNumberDateList.size() > 1) {
                                        // Copies the numbers into an array for the picker. For
                                        // example, with two numbers, the array holds two strings
                                        // and picking the second (which = 1) sends the invite SMS
                                        // to phoneNumbers[1].
                                        final String[] phoneNumbers = new String[phoneNumberDateList
                                                .size()];
                                        for (int i1 = 0; i1 < phoneNumberDateList
                                                .size(); i1++) {
                                            phoneNumbers[i1] = phoneNumberDateList
                                                    .get(i1).getPhoneNumber();
                                        }
                                        showSelectDialog(null, phoneNumbers,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        SystemIntentUtil
                                                                .openSmsView(
                                                                        context,
                                                                        phoneNumbers[which],
                                                                        getString(R.string.imsdk_inviteContactSMS));
                                                    }
                                                }, null, null, null, null);
                                    } else {
                                        // The list is empty here, so there is nobody to send the
                                        // invite SMS to.
                                        showToast(getString(R.string.imsdk_contactHasNoNumber));
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    // The guard is released before dismissing, so the invite
                                    // button works again right away.
                                    isInAction = false;
                                    dialogInterface.dismiss();
                                }
                            });
                }
            }
        });
    }

    /**
     * 获取联系人电话信息
     */
    private void getContactPhone() {
        // The field now refers to the list that contactInfo returns. A null list would throw on
        // the size call below.
        phoneNumberDateList = contactInfo.getContactPhoneList();
        // The adapter is attached only when there are numbers. With none, the list view keeps no
        // adapter and numberListAdapter stays null.
        if (phoneNumberDateList.size() != 0) {
            numberListAdapter = new NumberListAdapter();
            numberList.setAdapter(numberListAdapter);
            // The invite button is hidden as soon as any number has account info with a non-empty
            // id, because that contact can already be reached in the app.
            for (int i = 0; i < phoneNumberDateList.size(); i++) {
                // 如果联系人数据库中的联系人freePpId值不为空，则显示该联系人为“小挖号”用户。
                if (phoneNumberDateList.get(i).getFreePpAccountInfo() != null) {
                    if (!TextUtils.isEmpty(phoneNumberDateList.get(i)
                            .getFreePpAccountInfo().getFreePpId())) {
                        inviteButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 重新查询一次联系人电话数据库，对页面上联系人电话进行刷新
     */
    private void reGetContactPhone() {
        // Queries the numbers again by contactId, which is the id stored by setContactInfo and is
        // not changed by the refresh below.
        ContactPhoneNumberBSGetById contactPhoneNumberBSGetById = new ContactPhoneNumberBSGetById(
                context);
        contactPhoneNumberBSGetById.setContactId(contactId);
        contactPhoneNumberBSGetById
                .setOnSuccessHandler(new TaskService.OnSuccessHandler() {
                    @Override
                    public void onSuccess(TaskService taskService, Object o) {
                        // A null result leaves the screen as it was.
                        if (o != null) {
                            contactInfo = (ContactInfo) o;
                            nickName = contactInfo.getContactName();
                            headImagePath = contactInfo.getContactAvatarPath();
                            loadUi();
                            ArrayList<PhoneNumber> phoneNumberInfoArrayList = contactInfo
                                    .getContactPhoneList();
                            if (phoneNumberInfoArrayList != null) {
                                // The contents are replaced in place, so the existing adapter,
                                // which reads phoneNumberDateList, sees the new numbers.
                                phoneNumberDateList.clear();
                                phoneNumberDateList
                                        .addAll(phoneNumberInfoArrayList);
                                // When the contact now has no numbers, this notify is the only
                                // update, and the list shows zero rows.
                                if (numberListAdapter != null) {
                                    numberListAdapter.notifyDataSetChanged();
                                }
                                // When numbers remain, a fresh adapter is attached, and the
                                // invite-button check from getContactPhone runs again on the new
                                // data.
                                if (phoneNumberDateList.size() != 0) {
                                    numberListAdapter = new NumberListAdapter();
                                    numberList.setAdapter(numberListAdapter);
                                    for (int i = 0; i < phoneNumberDateList
                                            .size(); i++) {
                                        // 如果联系人数据库中的联系人freePpId值不为空，则显示该联系人为“小挖号”用户。
                                        if (phoneNumberDateList.get(i)
                                                .getFreePpAccountInfo() != null) {
                                            if (!TextUtils
                                                    .isEmpty(phoneNumberDateList
                                                            .get(i)
                                                            .getFreePpAccountInfo()
                                                            .getFreePpId()))
                                                inviteButton
                                                        .setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
        // A failed query is only logged; the numbers shown before stay on screen.
        contactPhoneNumberBSGetById
                .setOnFaultHandler(new TaskService.OnFaultHandler() {
                    @Override
                    public void onFault(TaskService service, Exception e) {
                        LogUtil.e("contactPhoneNumberBSGetById err", e);
                    }
                });
        // Runs off the calling thread; both handlers above run when the query ends.
        contactPhoneNumberBSGetById.asyncExecute();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup view,
                           Bundle savedInstanceState) {
        // The layout is set through the base class rather than inflated with the given inflater.
        setMainView(R.layout.imsdk_fragment_contact_detail_info);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Returning true consumes touches that no child handles, so they do not fall through to
        // views behind this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Row adapter over phoneNumberDateList. Row i shows phoneNumberDateList.get(i), and the row id
     * is just its position.
     */
    class NumberListAdapter extends BaseAdapter {

        public NumberListAdapter() {
            super();
            // Gets an inflater from the fragment's context; the rows themselves inflate their
            // layout in CallViewItem.init.
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return phoneNumberDateList.size();
        }

        @Override
        public Object getItem(int position) {

            return phoneNumberDateList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CallViewItem callViewItem = null;
            // Rows are reused by casting convertView. This works because getView only ever returns
            // CallViewItem instances.
            if (convertView == null) {
                callViewItem = new CallViewItem(context);
            } else {
                callViewItem = (CallViewItem) convertView;
            }
            callViewItem
                    .setPhoneNumberType(phoneNumberDateList.get(position));
            return callViewItem;
        }

    }

    private class CallViewItem extends LinearLayout {

        public TextView number;
        public TextView numberType;
        private ImageView vipMark;
        private Button callImageView;
        private Button meetingImageView;
        private Button videoImageView;
        private View vipDiver;

        /**
         * new出对象的时候调用的构造函数
         *
         * @param context
         */
        public CallViewItem(Context context) {
            super(context);
            init();
        }

        /**
         * 初始化
         */
        private void init() {
            // Inflates the row layout into this LinearLayout itself; the findViewById calls below
            // search that inflated content.
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(
                    R.layout.imsdk_list_item_profile,
                    this);
            number = (TextView) findViewById(R.id.imsdk_freeNumber);
            numberType = (TextView) findViewById(R.id.imsdk_numberType);
            vipMark = (ImageView) findViewById(R.id.imsdk_vipMark);
            callImageView = (Button) findViewById(R.id.imsdk_callImageView);
            meetingImageView = (Button) findViewById(R.id.imsdk_meetingImageView);
            videoImageView = (Button) findViewById(R.id.imsdk_videoImageView);
            vipDiver = findViewById(R.id.imskd_vipDiver);
        }

        /**
         * 根据传入数据更新控件状态
         *
         * @param phoneNumberInfo 号码内容
         */
        public void setPhoneNumberType(final PhoneNumber phoneNumberInfo) {
            // A row with an empty number is hidden but still counted by getCount.
            if (TextUtils.isEmpty(phoneNumberInfo.getPhoneNumber())) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                final boolean isVipNumber;
                // The in-app styling depends only on account info being present. The invite-button
                // check in the fragment also requires a non-empty id.
                if (phoneNumberInfo.getFreePpAccountInfo() != null) {
                    isVipNumber = true;
                } else {
                    isVipNumber = false;
                }
                if (isVipNumber) {
                    vipMark.setVisibility(View.VISIBLE);
                    videoImageView.setVisibility(View.VISIBLE);
                    vipDiver.setVisibility(View.VISIBLE);
                    callImageView
                            .setBackgroundResource(R.drawable.imsdk_contact_detail_call_vip);
                    meetingImageView
                            .setBackgroundResource(R.drawable.imsdk_contact_detail_sms_vip);
                } else {
                    vipMark.setVisibility(View.GONE);
                    videoImageView.setVisibility(View.GONE);
                    callImageView
                            .setBackgroundResource(R.drawable.imsdk_contact_detail_call_normal);
                    meetingImageView
                            .setBackgroundResource(R.drawable.imsdk_contact_detail_sms_normal);
                    vipDiver.setVisibility(View.GONE);
                }
                // A non-empty match from mathPhoneNumber gives the phone label; any other result
                // gives the home label.
                String type = AppCommonUtil.MatchRule
                        .mathPhoneNumber(phoneNumberInfo.getPhoneNumber());
                if (!TextUtils.isEmpty(type)) {
                    numberType
                            .setText(R.string.imsdk_phoneTypePhone);
                } else {
                    numberType
                            .setText(R.string.imsdk_phoneTypeHome);
                }
                final String phoneNumber = phoneNumberInfo.getPhoneNumber();
                number.setText(phoneNumber);

                // 点击通话时调用
                callImageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        LogUtil.d("callImageView.setOnClickListener "
                                + isInAction);
                        // The guard is set before branching, so a second tap is ignored until
                        // onResume or the self-call branch clears it.
                        if (!isInAction) {
                            isInAction = true;
                            // Numbers with account info go through the module's audio call unless
                            // the id belongs to the current user. Other numbers open the system
                            // dialer.
                            if (isVipNumber) {
                                if (!AppCommonUtil.UserInformation
                                        .isCurrentUserFreePpId(phoneNumberInfo
                                                .getFreePpAccountInfo()
                                                .getFreePpId())) {
                                    ContactModule.getInstance()
                                            .getContactModuleNeed()
                                            .makeAudioCallByPhone(phoneNumber,
                                                    (BaseActivity) getActivity());
                                } else {
                                    showToast(context
                                            .getString(R.string.canntCallSelf));
                                    // No screen opens when the user would call their own account,
                                    // so the guard is released here.
                                    isInAction = false;
                                }

                            } else {
                                SystemIntentUtil.openPhoneCallView(context,
                                        phoneNumber);
                            }
                        }
                    }
                });

                // 消息
                meetingImageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Same guard as the call button; only the self-message branch releases it
                        // directly.
                        if (!isInAction) {
                            isInAction = true;

                            // 打开短信界面
                            if (isVipNumber) {
                                if (!AppCommonUtil.UserInformation
                                        .isCurrentUserFreePpId(phoneNumberInfo
                                                .getFreePpAccountInfo()
                                                .getFreePpId())) {

                                    // Builds the chat target from the fragment's contact (avatar,
                                    // id, name) and from this row's account id and account.
                                    FreePpContactInfo freePpContactInfo = new FreePpContactInfo();
                                    freePpContactInfo
                                            .setContactAvatarPath(contactInfo
                                                    .getContactAvatarPath());
                                    freePpContactInfo
                                            .setContactId(contactInfo
                                                    .getContactId());
                                    freePpContactInfo
                                            .setContactName(contactInfo
                                                    .getContactName());
                                    freePpContactInfo
                                            .setFreePpId(phoneNumberInfo
                                                    .getFreePpAccountInfo()
                                                    .getFreePpId());
                                    freePpContactInfo
                                            .setAccount(phoneNumberInfo
                                                    .getFreePpAccountInfo()
                                                    .getAccount());
                                    // The attached number info pairs this row's account id with
                                    // its phone number.
                                    PhoneNumberInfo info = new PhoneNumberInfo();
                                    info.setFreePpId(phoneNumberInfo
                                            .getFreePpAccountInfo()
                                            .getFreePpId());
                                    info.setPhoneNumber(phoneNumberInfo
                                            .getPhoneNumber());
                                    freePpContactInfo.setPhoneNumberInfo(info);
                                    ContactModule.getInstance()
                                            .getContactModuleNeed()
                                            .enterSessionListActivity(context,
                                                    freePpContactInfo);
                                } else {
                                    // The guard is released before the toast, because no session
                                    // screen opens for the user's own account.
                                    isInAction = false;
                                    showToast(context
                                            .getString(R.string.cantSendMessageToSelf));
                                }

                            } else {
                                // Numbers without account info open the system SMS screen with an
                                // empty body.
                                SystemIntentUtil.openSmsView(context,
                                        phoneNumber, "");
                            }

                        }
                    }
                });

                // 视频
                videoImageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // The video button is visible only on rows with account info, so
                        // getFreePpAccountInfo is non-null whenever this handler runs.
                        if (!isInAction) {
                            isInAction = true;
                            if (!AppCommonUtil.UserInformation
                                    .isCurrentUserFreePpId(phoneNumberInfo
                                            .getFreePpAccountInfo()
                                            .getFreePpId())) {
                                ContactModule.getInstance()
                                        .getContactModuleNeed()
                                        .makeVideoCallByPhone(phoneNumberInfo.getPhoneNumber(),
                                                (BaseActivity) getActivity());
                            } else {
                                showToast(context
                                        .getString(R.string.canntCallSelf));
                                // As with audio calls, a self call opens nothing, so the guard
                                // must be cleared here or every action would stay blocked.
                                isInAction = false;
                            }

                        }
                    }
                });
            }
        }

    }

    /**
     * 更新头像和昵称显示
     */
    private void loadUi() {
        // Reads nickName and headImagePath, which setContactInfo or a refresh must set first.
        userName.setText(nickName);
        ImageLoaderFactory.getImageLoader().displayImage(headImagePath, headImage);
    }

    /**
     * 跳入该界面时调用，该方法会赋值联系人信息
     *
     * @param contactInfo 联系人信息
     * @param position    选中联系人的列表位置
     */
    public void setContactInfo(ContactInfo contactInfo, int position) {
        // Copies the name, id and avatar into fields, because loadUi and reGetContactPhone read
        // those fields rather than contactInfo.
        this.contactInfo = contactInfo;
        nickName = contactInfo.getContactName();
        contactId = contactInfo.getContactId();
        headImagePath = contactInfo.getContactAvatarPath();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the editor request code triggers a reload. Any result code, including a cancelled
        // edit, restarts the listener and reloads.
        if (requestCode == editeBackCode) {
            ContactUtil.getInstance().startContactChangeListener();
            reloadData();
        }
    }

    /**
     * 重新加载联系人数据，重新加载后，广播刷新界面，此界面用来显示最新数据
     */
    public void reloadData() {
        // The progress dialog is dismissed in both the success and the fault handler.
        showProgressDialog("正在更新联系人资料，请稍后");

        ContactBSGetList updateContactBS = new ContactBSGetList(context);
        updateContactBS.setOnSuccessHandler(new TaskService.OnSuccessHandler() {
            @Override
            public void onSuccess(TaskService service, Object o) {
                // The broadcast is limited to this app's package with setPackage, so only its own
                // receivers get the refresh.
                Intent intent = new Intent();
                intent.setAction("imSdkrefresh_ui");
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                // The numbers are queried only after the contact list reload succeeds. That query
                // is itself asynchronous, so the progress dialog closes before it finishes.
                reGetContactPhone();
                dismissProgressDialog();
            }
        });
        updateContactBS.setOnFaultHandler(new TaskService.OnFaultHandler() {
            @Override
            public void onFault(TaskService service, Exception e) {
                // On failure, the progress dialog is closed and the numbers are not queried again.
                LogUtil.e("updateContactBS err", e);
                dismissProgressDialog();
            }
        });
        // Starts the contact list reload without blocking the UI thread.
        updateContactBS.asyncExecute();
    }

}
