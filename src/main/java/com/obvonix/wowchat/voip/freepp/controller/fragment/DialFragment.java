/*
 * A phone dialer screen that puts a twelve-key dial pad above a list whose rows are either call
 * records or contacts. While no number is typed, the list shows call records loaded in the
 * background by DialAsyncTask. Each key press appends to the result buffer and rewrites the
 * phoneNumber text. The text watcher on that field then runs showListContact, which either reloads
 * the records or starts a contact search for the typed digits. Tapping a row starts a VoIP call,
 * opens a meeting screen, or offers the system dialer. The host must register an
 * InputLayoutChangeListener before any text change or dial-pad animation, because both call it
 * without checking for null.
 */
package com.obvonix.wowchat.voip.freepp.controller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.controller.BaseListFragment;
import com.obvonix.wowchat.base.data.entity.ContactInfo;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.LSNavigationLine;
import com.obvonix.wowchat.base.view.QueryFreeTimeText;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.VoipModuleNeed;
import com.obvonix.wowchat.voip.callback.CallBackManager;
import com.obvonix.wowchat.voip.freepp.controller.activity.MeetingCallActivity;
import com.obvonix.wowchat.voip.freepp.controller.activity.MeetingRecordDetailActivity;
import com.obvonix.wowchat.voip.freepp.data.info.CallHangupReason;
import com.obvonix.wowchat.voip.freepp.data.info.VoipRecordInfo;

import java.util.ArrayList;
import java.util.List;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;
import org.rallera.base.util.ResUtil;
import org.rallera.base.util.SystemIntentUtil;

/**
 * List fragment whose rows come from the base class's dateList, which is filled here with either
 * call records or contact search results, never both at once.
 */
public class DialFragment extends BaseListFragment {
    private QueryFreeTimeText headText;

    private LSNavigationLine navigationLine;

    private TextView phoneNumber;

    private LinearLayout inputLayout = null;

    /**
     * Key views in the order bound in initComponent: indices 0 to 9 are the digits, 10 is star and
     * 11 is the sign key.
     */
    private LinearLayout[] linearLayouts = new LinearLayout[12];

    private LinearLayout dialLayout = null;

    /**
     * Latest string copy of result, and the value written to phoneNumber after each key press or
     * delete.
     */
    private String number = "";

    /**
     * Buffer of typed keys; number is re-read from it after every append or delete, so the two
     * stay equal except where onResume empties only this buffer.
     */
    private StringBuffer result = new StringBuffer("");

    /**
     * Call records from the most recent DialAsyncTask, replaced on each load; a null load becomes
     * an empty list.
     */
    private ArrayList<VoipRecordInfo> voipRecordInfoList = new ArrayList<VoipRecordInfo>();

    private CleanNumberReceiver cleanNumberReceiver;

    /**
     * Set when a list row is tapped, so the next key press starts a fresh number instead of
     * extending the old one.
     */
    private boolean ifPressListItem = false;

    private boolean listItemOnClickRun = false;

    /**
     * Callbacks to the host: layoutChanged gets true when the input layout has just been hidden
     * and false when it has just been shown, and numberTextChanged gets the field's text after
     * every change.
     */
    public interface InputLayoutChangeListener {
        void layoutChanged(boolean isLayoutVisiable);

        void numberTextChanged(String phoneNumber);
    }

    /**
     * Shared by all twelve keys; the view id picks the character to append.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int diaId = v.getId();
            if (ifPressListItem) {
                LogUtil.d("ifPressListItem");
                // Emptying the buffer here means that after a row tap, pressing 5 shows "5" rather
                // than the old number followed by 5.
                if (!(TextUtils.isEmpty(number)) && result.length() != 0) {
                    number = result.delete(0, result.length()).toString();
                }
                // Clearing the text fires the text watcher once, which reloads the call records
                // before the new digit is set below.
                phoneNumber.setText("");
                ifPressListItem = false;
            }

            if (diaId == R.id.imsdk_dialNumber0) {
                number = result.append("0").toString();

            } else if (diaId == R.id.imsdk_dialNumber1) {
                number = result.append("1").toString();

            } else if (diaId == R.id.imsdk_dialNumber2) {
                number = result.append("2").toString();

            } else if (diaId == R.id.imsdk_dialNumber3) {
                number = result.append("3").toString();

            } else if (diaId == R.id.imsdk_dialNumber4) {
                number = result.append("4").toString();

            } else if (diaId == R.id.imsdk_dialNumber5) {
                number = result.append("5").toString();

            } else if (diaId == R.id.imsdk_dialNumber6) {
                number = result.append("6").toString();

            } else if (diaId == R.id.imsdk_dialNumber7) {
                number = result.append("7").toString();

            } else if (diaId == R.id.imsdk_dialNumber8) {
                number = result.append("8").toString();

            } else if (diaId == R.id.imsdk_dialNumber9) {
                number = result.append("9").toString();

            } else if (diaId == R.id.imsdk_dialNumberSign) {
                number = result.append("#").toString();

            } else if (diaId == R.id.imsdk_dialNumberStar) {
                number = result.append("*").toString();
            }

            // Each key press rewrites the text, and the text watcher turns that into a new contact
            // search.
            phoneNumber.setText(number);
        }
    };

    private InputLayoutChangeListener layoutChangeListener = null;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only sets the layout resource; the views in it are looked up in initComponent.
        setMainView(R.layout.imsdk_fragment_dial_layout);
    }

    @Override
    protected void addMore() {

    }

    /**
     * Adds a free-time header only when call back is enabled, showing the cached value from
     * UserInformation until queryFreeTime replaces it. When disabled, headText stays null, and the
     * item click handler uses that to tell whether list positions are shifted by a header.
     */
    @Override
    public View getHeadView() {
        if (AppCommonUtil.SecretInformation.getCallBackEnable()) {
            headText = new QueryFreeTimeText(context);
            String text = getFreeTime();
            headText.setText(text);
            return headText;
        } else {
            return null;
        }
    }

    /**
     * The progress dialog shown here is dismissed in DialAsyncTask.onPostExecute. The thread pool
     * executor lets the load run alongside other AsyncTasks instead of queuing behind them on the
     * default serial executor.
     */
    @Override
    protected void refreshData() {
        showProgressDialog(getString(R.string.imsdk_loadingTips));
        new DialAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected View setAdapterView(int i, View convertView, ViewGroup group) {
        ContactView contactView;
        if (convertView == null) {
            contactView = new ContactView(context);
        } else {
            contactView = (ContactView) convertView;
        }
        contactView.setContactInfo(i);
        return contactView;
    }

    /**
     * One list row used for both contacts and call records. Because a recycled row may have shown
     * the other kind, setContactInfo sets the visibility of every part it depends on for each
     * kind.
     */
    private class ContactView extends LinearLayout {
        private ImageView contactAvatar = null;

        private ImageView contactRecordMarkImage = null;

        private ImageView contactRecordVipMark = null;

        private TextView contactNameText = null;

        private TextView contactRecordOutgoingTime = null;

        private TextView contactRecordStatue = null;

        private TextView contactRecordCallTime = null;

        private Button contactInfoButton = null;

        private View contactRecordInnerLine = null;

        private View contactRecordLastLine = null;

        public ContactView(Context context) {
            super(context);
            initWidget();
        }

        private void initWidget() {
            LayoutInflater layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.imsdk_list_item_contact_record, this);
            contactAvatar = (ImageView) findViewById(R.id.imsdk_contactAvatar);
            contactNameText = (TextView) findViewById(R.id.imsdk_contactNameText);
            contactRecordMarkImage = (ImageView) findViewById(R.id.imsdk_contactMarkImage);
            contactRecordVipMark = (ImageView) findViewById(R.id.imsdk_contactRecordVipMark);
            contactRecordOutgoingTime = (TextView) findViewById(R.id.imsdk_contactRecordOutgoingTime);
            contactRecordCallTime = (TextView) findViewById(R.id.imsdk_contactRecordCallTime);
            contactRecordStatue = (TextView) findViewById(R.id.imsdk_contactRecordStatue);
            contactInfoButton = (Button) findViewById(R.id.imsdk_contactInfoButton);
            contactRecordLastLine = findViewById(R.id.imsdk_contactRecordLastLine);
            contactRecordInnerLine = findViewById(R.id.imsdk_contactRecordInnerLine);
        }

        public void setContactInfo(int i) {
            // A row's data is either a contact from a search or a call record; any other type
            // leaves the row's fields as they were.
            final Object object = dateList.get(i);
            if (object instanceof ContactInfo) {
                contactInfoButton.setVisibility(GONE);
                contactRecordMarkImage.setVisibility(GONE);
                contactRecordStatue.setVisibility(GONE);
                contactRecordOutgoingTime.setVisibility(GONE);
                contactRecordCallTime.setVisibility(VISIBLE);

                if (((ContactInfo) object).hasFreePpAccount()) {
                    contactRecordVipMark.setVisibility(VISIBLE);
                } else {
                    contactRecordVipMark.setVisibility(GONE);
                }

                // The name and number are parsed as HTML, so markup in them is rendered, not shown
                // as text.
                CharSequence nickeName = Html.fromHtml(((ContactInfo) object).getContactName());

                // Names longer than eight characters keep seven and get an ellipsis, so a
                // ten-character name shows as seven characters plus "..."; a name of exactly eight
                // is left whole.
                if (nickeName.length() > 8) {
                    nickeName = TextUtils.concat(nickeName.subSequence(0, 7), "...");
                }
                contactNameText.setText(nickeName);
                // Only the first phone entry is shown, so each contact here is expected to have at
                // least one.
                contactRecordCallTime.setText(Html.fromHtml(((ContactInfo) object).getContactPhoneList().get(0).getPhoneNumber()));
                // The default avatar is set first so a recycled row does not keep showing the
                // previous avatar while the new one loads.
                contactAvatar.setImageResource(R.drawable.imsdk_default_head_135);

                imageLoader.displayImage(((ContactInfo) object).getContactAvatarPath(),
                        contactAvatar, AppCommonUtil.BitmapUtil.defaultHeadImage);
            } else if (object instanceof VoipRecordInfo) {
                final VoipRecordInfo info = (VoipRecordInfo) object;
                contactRecordMarkImage.setVisibility(VISIBLE);
                contactInfoButton.setVisibility(VISIBLE);
                contactRecordOutgoingTime.setVisibility(VISIBLE);
                contactRecordStatue.setVisibility(VISIBLE);
                contactRecordVipMark.setVisibility(GONE);
                contactRecordOutgoingTime.setText(AppCommonUtil.MatchRule.formatTimeString(info.getRecordStatue()
                        .getTimeLong() / 1000));
                // A zero call time hides the text with INVISIBLE rather than GONE, so the row
                // keeps its layout space.
                if (info.getRecordStatue().getCallTime() != 0) {
                    contactRecordCallTime.setVisibility(VISIBLE);
                    contactRecordCallTime.setText(AppCommonUtil.MatchRule.formatCallTime(info.getRecordStatue()
                            .getCallTime()));
                } else {
                    contactRecordCallTime.setVisibility(INVISIBLE);
                }
                // Meeting records are labelled with the caller's name, or with the self string
                // when the record's account is the current user's. The member count is appended
                // between two string resources.
                if (info.getRecordStatue().getCallType()
                        .equals("meeting_type")) {
                    String meetingRecordName = null;
                    if (!AppCommonUtil.UserInformation.getUserInfo().getAccount()
                            .equals(info.getAccount())) {
                        meetingRecordName = info.getContactName();
                        if (TextUtils.isEmpty(meetingRecordName)) {
                            // When no contact name is stored, the account from its fourth
                            // character on is used as the label.
                            meetingRecordName = info.getAccount().substring(3);
                        }
                        // Same eight-character limit as contact names: a longer label becomes its
                        // first seven characters plus "...".
                        if (meetingRecordName.length() > 8) {
                            meetingRecordName = meetingRecordName.substring(0, 7) + "...";
                        }
                    } else {
                        meetingRecordName = getString(R.string.imsdk_self);
                    }
                    meetingRecordName += getString(R.string.imsdk_meeting_call_statue_start)
                            + info.getMeetingRecordList().size()
                            + getString(R.string.imsdk_meeting_call_statue_end);
                    contactNameText.setText(meetingRecordName);
                    contactAvatar.setImageResource(R.drawable.imsdk_dail_meeting_avatar);
                    contactInfoButton.setVisibility(VISIBLE);
                    // The info button opens the meeting detail screen and passes the record
                    // through IntentObjectPool under "meetingRecordInfo".
                    contactInfoButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, MeetingRecordDetailActivity.class);
                            IntentObjectPool.putObjectExtra(intent, "meetingRecordInfo", info);
                            startActivity(intent);
                        }
                    });
                    // Both "missed" and "unanswered" meetings get the unanswered image and text;
                    // every other status counts as answered.
                    if (info.getRecordStatue().getStatueType()
                            .equals("missed")
                            || info.getRecordStatue().getStatueType()
                            .equals("unanswered")) {
                        contactRecordMarkImage.setImageResource(R.drawable.imsdk_record_meeting_missed);
                        contactRecordStatue.setText(R.string.imsdk_record_meeting_unanswered);
                    } else {
                        contactRecordMarkImage.setImageResource(R.drawable.imsdk_record_meeting_answered);
                        contactRecordStatue.setText(R.string.imsdk_record_meeting_answered);
                    }
                } else {
                    // Direct call rows have no info button. The mark image is looked up by a
                    // resource name built from the call type and status.
                    String name = info.getContactName();
                    if (TextUtils.isEmpty(name)) {
                        name = info.getAccount().substring(3);
                    }
                    contactNameText.setText(name);
                    contactInfoButton.setVisibility(GONE);
                    if (info.getRecordStatue().getCallType()
                            .equals("audio_type")) {
                        // For an audio call whose status is "missed", getDrawableRes looks up
                        // "imsdk_record_talking_missed".
                        contactRecordMarkImage.setImageResource(getDrawableRes("talking", info
                                .getRecordStatue().getStatueType()));
                    } else if (info.getRecordStatue().getCallType()
                            .equals("video_type")) {
                        contactRecordMarkImage.setImageResource(getDrawableRes("video", info
                                .getRecordStatue().getStatueType()));
                    }
                    // A non-normal hangup reason shows the string resource named after the enum
                    // constant. A normal hangup uses that name plus "_talking" or "_video", for
                    // example "imsdk_hangup_normal_talking" for an audio call.
                    if (info.getRecordStatue().getHangupReason() != CallHangupReason.imsdk_hangup_normal) {
                        contactRecordStatue.setText(ResUtil.getString(context, info
                                .getRecordStatue().getHangupReason().name()));
                    } else {
                        if (info.getRecordStatue().getCallType()
                                .equals("audio_type")) {
                            contactRecordStatue.setText(ResUtil
                                    .getString(context, info.getRecordStatue().getHangupReason()
                                            .name() + "_talking"));
                        } else if (info.getRecordStatue().getCallType()
                                .equals("video_type")) {
                            contactRecordStatue.setText(ResUtil.getString(context, info
                                    .getRecordStatue().getHangupReason().name() + "_video"));
                        }
                    }
                    // The default avatar is set before loading, for the same recycling reason as
                    // in the contact branch.
                    contactAvatar.setImageResource(R.drawable.imsdk_default_head_135);

                    imageLoader.displayImage((info.getContactAvatar()),

                            contactAvatar, AppCommonUtil.BitmapUtil.defaultHeadImage);
                }

            }

            // Only the last row shows the closing divider; every other row shows the inner one.
            if (i != dateList.size() - 1) {
                contactRecordInnerLine.setVisibility(VISIBLE);

                contactRecordLastLine.setVisibility(GONE);
            } else {
                contactRecordInnerLine.setVisibility(GONE);
                contactRecordLastLine.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void initComponent(View mainView) {
        super.initComponent(mainView);

        // Binds the navigation bar, the number field, the twelve keys and both layouts.
        navigationLine = (LSNavigationLine) mainView.findViewById(R.id.imsdk_navigationLine);
        phoneNumber = (TextView) mainView.findViewById(R.id.imsdk_desNumber);
        linearLayouts[0] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumber0);
        linearLayouts[1] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumber1);
        linearLayouts[2] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumber2);
        linearLayouts[3] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumber3);
        linearLayouts[4] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumber4);
        linearLayouts[5] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumber5);
        linearLayouts[6] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumber6);
        linearLayouts[7] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumber7);
        linearLayouts[8] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumber8);
        linearLayouts[9] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumber9);
        linearLayouts[10] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumberStar);
        linearLayouts[11] = (LinearLayout) mainView.findViewById(R.id.imsdk_dialNumberSign);
        dialLayout = (LinearLayout) mainView.findViewById(R.id.imsdk_dialLayout);
        inputLayout = (LinearLayout) mainView.findViewById(R.id.imsdk_inputLayout);
        // Pulling in either direction is turned off, so the list only changes through refreshData
        // and searches.
        pullToRefreshView.setEnablePullDown(false);
        pullToRefreshView.setEnablePullUp(false);

        // The back button is hidden, but its event still finishes the activity if the button is
        // made visible.
        navigationLine.setBackButtonVisibility(View.GONE);
        navigationLine.setTitle(getString(R.string.imsdk_contactRecord));
        navigationLine.setBackButtonEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        // A broadcast with action "IMSDK_CLEAN_NUMBER_ACTION" clears the typed number from outside
        // this fragment; onDestroy unregisters this receiver.
        cleanNumberReceiver = new CleanNumberReceiver();
        IntentFilter intentFilter = new IntentFilter("IMSDK_CLEAN_NUMBER_ACTION");
        context.registerReceiver(cleanNumberReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skips unregistering when there is no context or initComponent never created the
        // receiver.
        if (context != null && cleanNumberReceiver != null) {
            context.unregisterReceiver(cleanNumberReceiver);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(result.toString())) {
            // Setting empty text also fires the text watcher, which reloads the records too.
            phoneNumber.setText("");
            navigationLine.setVisibility(View.VISIBLE);
            dialLayout.setVisibility(View.GONE);
            result.delete(0, result.toString().length());
        }
        if (!isHidden()) {
            VoipModule.getInstance().cleanMissCount();
        }
        refreshData();
        // Re-enables row taps after returning from a call or meeting screen that left
        // listItemOnClickRun set.
        listItemOnClickRun = false;
        if (AppCommonUtil.SecretInformation.getCallBackEnable()) {
            // The header text exists only when call back is enabled, so the query runs only under
            // that same flag.
            queryFreeTime();
        }
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        // afterTextChanged also fires for programmatic setText calls, so key presses, deletes,
        // clears and resumes all route through showListContact.
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                showListContact();
            }
        });
        // Touching the list while it has rows and the input layout is shown slides the dial pad
        // away. Returning false lets the list still scroll and handle clicks.
        listView.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!dateList.isEmpty() && inputLayout.getVisibility() == View.VISIBLE) {
                        dismissDialLayout();
                    }
                }
                return false;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view, when present, shifts list positions by one
                int getItem;
                if (headText == null) {
                    getItem = position;
                } else {
                    getItem = position - 1;
                }
                // listItemOnClickRun blocks a second tap from starting another call while the
                // first one is launching. Only the dialog's cancel button, a tap on a record that
                // opens nothing, and onResume clear it; the dialog's OK button leaves it set. A
                // getItem of -1 is a tap on the header view and is ignored.
                if (!listItemOnClickRun && getItem >= 0) {
                    ifPressListItem = true;
                    listItemOnClickRun = true;
                    // The adapter is indexed with the header offset already removed.
                    Object object = adapter.getItem(getItem);
                    if (object instanceof ContactInfo) {
                        final ContactInfo freePpContactInfo = (ContactInfo) object;
                        if (freePpContactInfo.hasFreePpAccount()) {
                            // Contacts with an account get a VoIP audio call to the first phone's
                            // match number. Other contacts get a dialog offering the system dialer
                            // instead.
                            VoipModule
                                    .getInstance()
                                    .audioCallByPhone(
                                            freePpContactInfo.getContactPhoneList().get(0)
                                                    .getMatchNumber(),
                                            (BaseActivity) getActivity());
                        } else {
                            LogUtil.d("item onClick "
                                    + freePpContactInfo.getContactPhoneList().get(0).getPhoneNumber());
                            showAlertDialog(getString(R.string.imsdk_tips),
                                    getString(R.string.tipsDialogNormalPhone),
                                    getString(android.R.string.ok),
                                    getString(android.R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The search marks the typed digits up in HTML; the dialer gets the plain number.
                                            SystemIntentUtil.openPhoneCallView(context,
                                                    Html.fromHtml(freePpContactInfo.getContactPhoneList().get(0).getPhoneNumber()).toString());
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            listItemOnClickRun = false;
                                        }
                                    });
                        }

                    } else if (object instanceof VoipRecordInfo) {
                        // An audio or video record calls back the same way. Only an outgoing
                        // meeting record reopens a meeting with its member list.
                        VoipRecordInfo info = (VoipRecordInfo) object;
                        if (info.getRecordStatue().getCallType()
                                .equals("audio_type")) {
                            VoipModule.getInstance().audioCallByPhone(info.getContactPhone(),
                                    (BaseActivity) getActivity());
                        } else if (info.getRecordStatue().getCallType()
                                .equals("video_type")) {
                            VoipModule.getInstance().videoCallByPhone(info.getContactPhone(),
                                    (BaseActivity) getActivity());
                        } else if (info.getRecordStatue().getCallType()
                                .equals("meeting_type")
                                && info.getRecordStatue().getStatueType()
                                .equals("call_out")) {
                            Intent intent = new Intent(context, MeetingCallActivity.class);

                            IntentObjectPool.putObjectExtra(intent, "contactList",

                                    info.getMeetingRecordList());
                            startActivity(intent);
                        } else {
                            // No screen was opened for this record type, so the tap guard is
                            // released at once.
                            listItemOnClickRun = false;
                        }
                    }

                }

            }
        });

        // Requires all twelve key views to be bound in initComponent, since each one gets the same
        // listener.
        for (LinearLayout linearLayout : linearLayouts) {
            linearLayout.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Searches contacts for the typed digits in the background through the module's
     * VoipModuleNeed; no module gives a null result, which becomes an empty list.
     */
    private void searchPhoneContactInfo(final String phoneNumberString) {
        final ArrayList<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();

        asynTaskService(new BaseFragment.TaskListener() {

            @Override
            public Object onBackground() {
                VoipModuleNeed moduleNeed = VoipModule.getInstance().getModuleNeed();
                if (moduleNeed != null) {
                    return moduleNeed.searchContactByKey(phoneNumberString);
                } else {
                    return null;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(TaskService me, Object result) {
                // A result whose query differs from the field's current text is dropped. For
                // example, if "12" is typed and then "123", a late result for "12" is never shown.
                if (phoneNumberString.equals(phoneNumber.getText().toString())) {
                    if (result != null) {
                        contactInfoList.addAll((List<ContactInfo>) result);
                    }
                    dateList.clear();
                    dateList.addAll(contactInfoList);
                    refreshFinished(" search result ");
                }
            }

            @Override
            public void onFault(TaskService me, Exception e) {
                // Failures are only logged, so the list stays as showListContact left it, which is
                // empty.
                LogUtil.d("searchPhoneContactBS onFault");
            }
        });
    }

    private class CleanNumberReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the typed number on the broadcast registered in initComponent.
            clearDialNumber();
        }
    }

    private void showListContact() {
        // Clears the rows before branching, so the old contents never stay visible under a new
        // number.
        dateList.clear();
        String phoneNumberString = phoneNumber.getText().toString();
        // The host is told of every text change, including the change to empty.
        layoutChangeListener.numberTextChanged(phoneNumberString);
        if (TextUtils.isEmpty(phoneNumberString)) {
            navigationLine.setVisibility(View.VISIBLE);
            dialLayout.setVisibility(View.GONE);
            // An empty number hides the dial layout and reloads the call records.
            refreshData();
        } else {
            dialLayout.setVisibility(View.VISIBLE);
            navigationLine.setVisibility(View.GONE);
            searchPhoneContactInfo(phoneNumberString);

            // Refreshes right away with the emptied list; the search result fills it later if the
            // query still matches.
            refreshFinished("show contact list");
        }
    }

    /**
     * Toggles the input layout based on its visibility when called. A shown layout slides down by
     * its own height in 20 ms and is then set GONE. A hidden layout is made VISIBLE when the
     * animation starts and slides up from one height below in 300 ms.
     */
    public void dismissDialLayout() {
        final boolean wasShown = inputLayout.getVisibility() == View.VISIBLE;
        Animation mHiddenAction = null;
        if (wasShown) {
            mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f);
            mHiddenAction.setDuration(20);
        } else {
            mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            mHiddenAction.setDuration(300);
        }
        inputLayout.setAnimation(mHiddenAction);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!wasShown) {
                    inputLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (wasShown) {
                    inputLayout.setVisibility(View.GONE);
                }
                // Clearing the animation after it ends keeps the view from holding onto it; the
                // host is then told whether the layout was hidden.
                inputLayout.clearAnimation();
                layoutChangeListener.layoutChanged(wasShown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        inputLayout.startAnimation(mHiddenAction);
    }

    /**
     * Loads every stored call record off the main thread; no module gives a null list, which
     * becomes an empty one.
     */
    public class DialAsyncTask extends AsyncTask<Void, Void, List<VoipRecordInfo>> {

        @Override
        protected List<VoipRecordInfo> doInBackground(Void... params) {
            VoipModuleNeed moduleNeed = VoipModule.getInstance().getModuleNeed();
            List<VoipRecordInfo> list = null;
            if (moduleNeed != null) {
                list = moduleNeed.getAllFreeContactRecord();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<VoipRecordInfo> list) {
            // The call records are shown only while the number is still empty; a search typed since keeps its result.
            if (TextUtils.isEmpty(phoneNumber.getText())) {
                dateList.clear();
                voipRecordInfoList = list == null ? new ArrayList<VoipRecordInfo>() : (ArrayList<VoipRecordInfo>) list;
                dateList.addAll(voipRecordInfoList);
                refreshFinished(" get all contact record finish");
            }
            // The progress dialog from refreshData is dismissed even when the records are not
            // shown.
            dismissProgressDialog();
        }
    }

    public void setLayoutChangeListener(InputLayoutChangeListener layoutChangeListener) {
        this.layoutChangeListener = layoutChangeListener;
    }

    /**
     * Removes the last typed key, so "123" becomes "12". When nothing is typed, the field is just
     * set to the same empty number. The text change then runs a search or reloads the records.
     */
    public void dialDeleteNumber() {
        if (!(TextUtils.isEmpty(number)) && result.length() != 0) {
            number = result.deleteCharAt(result.length() - 1).toString();
        }
        phoneNumber.setText(number);
    }

    /**
     * Empties the buffer, the string copy and the field together; the resulting empty text brings
     * back the call records.
     */
    public void clearDialNumber() {
        result.delete(0, result.toString().length());
        number = "";
        phoneNumber.setText(number);
    }

    /**
     * Logs which path triggered the refresh, then hands off to the base class's refreshFinished.
     */
    protected void refreshFinished(String method) {
        LogUtil.d("refresh adapter here is " + method);
        super.refreshFinished();
    }

    /**
     * Looks up a drawable by the name "imsdk_record_" followed by the type, an underscore and the
     * status.
     */
    private int getDrawableRes(String type, String statue) {
        return org.rallera.base.util.ResUtil.getDrawableId(context, "imsdk_record_" + type + "_" + statue);

    }

    /**
     * A successful query updates the header and caches the value, so the next getHeadView starts
     * with it; a failure leaves both unchanged.
     */
    private void queryFreeTime() {
        CallBackManager.getManager().queryFreeTime(
                new CallBackManager.RemainingAmountListener() {
                    @Override
                    public void getResultSuccess(String result) {
                        headText.setText(result);
                        setFreeTime(result);
                    }

                    @Override
                    public void getResultFault(Exception ex) {

                    }
                });
    }

    /**
     * Cached free-time text shown in the header before a fresh query returns.
     */
    private String getFreeTime() {
        return AppCommonUtil.UserInformation.getFreeTime();
    }

    private void setFreeTime(String freeTime) {
        AppCommonUtil.UserInformation.setFreeTime(freeTime);
    }
}
