/*
 * Lists the user's contacts with letter section headers and checkboxes, then turns the checked
 * ones into a one-to-one chat or a new named group session. initData reads the group size limit
 * and the intent extra, then refreshData loads contacts off the main thread into the inherited
 * dateList and fills alphaIndexer with each letter's first position. The adapter builds a
 * ContactView row for each dateList entry, and row taps and checkboxes flip that entry's selected
 * flag. The navigation action button runs createMeeting, which reads those flags and opens
 * SessionDetailActivity in "freePp", "session" or "group" mode.
 */
package com.obvonix.wowchat.message.controller.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovex.freeppsdk.FreeppSDK;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.controller.BaseIndexListFragment;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.LSNavigationLine;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.controller.activity.SessionDetailActivity;
import com.obvonix.wowchat.message.data.entity.SessionEntity;
import com.obvonix.wowchat.message.data.entity.SessionGroupContactEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.rallera.android.common.intent.IntentObjectPool;
import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

public class SessionGroupSelectionFragment extends BaseIndexListFragment {
    /**
     * Navigation bar: its back button finishes the activity and its action button starts
     * createMeeting.
     */
    private LSNavigationLine listCallNavigation;

    // Maximum character length for entered group chat names
    private int maxGroupNameLength = 20;
    private TextView tittleTextView = null;

    /**
     * Written by the name field's TextWatcher and read by the OK handler, which treats 0 as
     * "nothing typed" and uses the default name.
     */
    private int textLength = 0; // Length of the group name typed in the create-group dialog; reset to 0 whenever the dialog is handled

    // Id passed in by the starting activity, and the group size limit
    private String number;
    /**
     * Taken from the SDK parameter "max_group_member", falling back to 150 when that is empty or
     * not all digits.
     */
    private int maxGroupMember;

    @Override
    protected void addMore() {
    }

    @Override
    protected void refreshData() {
        // The progress dialog is dismissed in onSuccess and in onFault, so it closes whichever way
        // the task ends.
        showProgressDialog(getString(R.string.loadingTips));

        asynTaskService(new BaseFragment.TaskListener() {
            @Override
            public Object onBackground() {
                // Runs on the background task, and the returned list becomes the result passed to
                // onSuccess.
                List<FreePpContactInfo> freeppContact = MessageModule.getInstance().getMessageModuleNeed().getAllFreePpContactInfo();
                return freeppContact;
            }

            @Override
            public void onSuccess(TaskService task, Object result) {
                if (result != null) {
                    // The result is cast to ArrayList, not just List, so the background method
                    // must return that type.
                    ArrayList<FreePpContactInfo> contactList = (ArrayList<FreePpContactInfo>) result;
                    for (FreePpContactInfo contactInfo : contactList) {
                        // Drops the entry whose FreePP id equals the logged-in user's, so users
                        // cannot add themselves. They are added to the group later in
                        // createMeeting. Entries are appended to dateList.
                        if (!contactInfo.getPhoneNumberInfo().getFreePpId().equals(AppCommonUtil.UserInformation.getUserInfo().getFreeppId())) {
                            dateList.add(contactInfo);
                        }
                    }

                    String preAlpha = "";

                    // Builds the fast-scroll index by comparing each initial with the one before
                    // it. For initials A, A, B the keys are "A"→0, "A1"→1 and "B"→2, so the plain
                    // letter key always points at the first row of its run.
                    for (int i = 0; i < dateList.size(); i++) {
                        String alpha = getAlpha(((FreePpContactInfo) dateList.get(i)).getPinYinSpell());

                        if (!alpha.equals(preAlpha)) {
                            alphaIndexer.put(alpha, i);
                        } else {
                            // Repeated initials get the index appended so each key stays unique
                            alphaIndexer.put(alpha + i, i);
                        }
                        preAlpha = alpha;
                    }
                    refreshFinished();
                }
                // Runs even when the result is null, in which case the list and index are left
                // untouched.
                dismissProgressDialog();
            }

            @Override
            public void onFault(TaskService task, Exception e) {
                dismissProgressDialog();
                LogUtil.e("get free pp list error", e);

            }
        });
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        listCallNavigation.setBackButtonEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        listCallNavigation.setActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createMeeting();
            }
        });

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles selection for taps anywhere on the row. The checkbox has its own click
                // listener in ContactView that writes the checked state directly.
                FreePpContactInfo freePpContactInfo = (FreePpContactInfo) dateList.get(position);
                ((FreePpContactInfo) dateList.get(position)).setSelected(!freePpContactInfo.isSelected());
                refreshFinished();
            }
        });
    }

    @Override
    protected void initComponent(View view) {
        super.initComponent(view);
        listCallNavigation = (LSNavigationLine) view.findViewById(R.id.listCallNavigation);

        // Both pull directions are disabled, so the list is loaded only by the refreshData call
        // made from initData.
        pullToRefreshView.setEnablePullUp(false);
        pullToRefreshView.setEnablePullDown(false);
    }

    @Override
    protected View setAdapterView(final int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list hands one back and otherwise inflates a new
        // ContactView. setContactInfo then rebinds every field for this position.
        ContactView contactView = null;
        if (convertView == null) {
            contactView = new ContactView(context);
        } else {
            contactView = (ContactView) convertView;
        }
        contactView.setContactInfo(position);

        String preAlpha;
        // Row 0 compares against " ", which getAlpha never returns ("#" or an uppercase letter),
        // so the first row always shows its letter header.
        if ((position - 1) >= 0) {
            preAlpha = getAlpha(((FreePpContactInfo) dateList.get(position - 1)).getPinYinSpell());
        } else {
            preAlpha = " ";
        }
        String currentAlpha = getAlpha(((FreePpContactInfo) dateList.get(position)).getPinYinSpell());
        // The header is shown only where the initial changes from the previous row. With rows
        // "Anna", "Alex", "Ben", it appears on rows 0 and 2.
        if (currentAlpha.equals(preAlpha)) {
            contactView.alpha.setVisibility(View.GONE);
        } else {
            contactView.alpha.setVisibility(View.VISIBLE);
            contactView.alpha.setText(currentAlpha);
        }
        return contactView;
    }

    @Override
    protected void initData() {
        String maxCount = FreeppSDK.getInstance().getParameter("max_group_member");
        // isDigitsOnly rejects signs and spaces, so "-5" or " 200" fall back to 150. Very long
        // digit strings can still make parseInt throw.
        if(TextUtils.isEmpty(maxCount) || !TextUtils.isDigitsOnly(maxCount)){
            maxGroupMember = 150;
        }else{
            maxGroupMember = Integer.parseInt(maxCount);
        }
        // Get the parameters passed from the previous activity
        number = getActivity().getIntent().getStringExtra("selectId");
        refreshData();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.setMainView(R.layout.fragment_meeting_list_call);
    }

    private void createMeeting() {
        // Copies each selected entry into a new FreePpContactInfo. The name merging below then
        // edits only the copies, not the dateList entries shown in the list.
        ArrayList<FreePpContactInfo> contactInfoList = new ArrayList<FreePpContactInfo>();
        for (Object obj : this.dateList) {
            if (obj instanceof FreePpContactInfo) {
                FreePpContactInfo info = (FreePpContactInfo) obj;
                if (info.isSelected()) {
                    FreePpContactInfo contactInfo = new FreePpContactInfo();
                    contactInfo.setContactName(info.getContactName());
                    contactInfo.setContactId(info.getContactId());
                    contactInfo.setContactAvatarPath(info.getContactAvatarPath());
                    contactInfo.setPhoneNumberInfo(info.getPhoneNumberInfo());
                    contactInfoList.add(contactInfo);
                }
            }
        }
        // With nothing checked, only a tip dialog is shown and no activity is started.
        if (contactInfoList.isEmpty()) {
            showTipDialog(getString(R.string.imsdk_tips), getString(R.string.groupSessionEmptyContact));
        } else {
            // Compare the selected groupinfo contactInfo so that the freeppId is the same, merge contactName contents
            HashMap<String, FreePpContactInfo> contactInfoHashMap = new HashMap<String, FreePpContactInfo>();
            // Collapses selected contacts that share a FreePP id into one entry. Their names are
            // joined with commas, unless the kept name already contains the other, e.g. "Ann" then
            // "Bo" → "Ann,Bo". The duplicate is removed, and i is stepped back so the element that
            // slides into slot i is checked too.
            for (int i = 0; i < contactInfoList.size(); i++) {
                FreePpContactInfo info = contactInfoList.get(i);
                String freeId = info.getPhoneNumberInfo().getFreePpId();
                FreePpContactInfo map = contactInfoHashMap.get(freeId);
                if (map == null) {
                    contactInfoHashMap.put(freeId, info);
                } else {
                    if (!map.getContactName().contains(info.getContactName())) {
                        map.setContactName(map.getContactName() + "," + info.getContactName());
                    }
                    contactInfoList.remove(info);
                    i--;
                }
            }
            // The size checks use the merged count, which does not include the current user. With
            // a limit of 150, 149 selections open the name dialog and 150 show the limit toast.
            if (contactInfoList.size() == 1) {
                final FreePpContactInfo onlyContact = contactInfoList.get(0);
                showAlertDialog(null, getString(R.string.imsdk_sessionGroupOneContact), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks for an existing session whose group id equals this contact's id.
                        // If one exists it is reopened in "session" mode; otherwise the contact
                        // itself is passed in "freePp" mode.
                        SessionEntity sessionEntity = MessageModule.getInstance().getDataProvider().getSessionInfoByGroupId(onlyContact.getContactId());
                        Intent it = new Intent(SessionGroupSelectionFragment.this.context, SessionDetailActivity.class);
                        if (sessionEntity == null) {
                            IntentObjectPool.putObjectExtra(it, "data", onlyContact);
                            IntentObjectPool.putStringExtra(it, "mode", "freePp");
                        } else {
                            IntentObjectPool.putObjectExtra(it, "data", sessionEntity);
                            IntentObjectPool.putStringExtra(it, "mode", "session");
                        }
                        SessionGroupSelectionFragment.this.startActivity(it);
                        getActivity().finish();
                    }
                }, null);
            } else if (contactInfoList.size() > 1&&contactInfoList.size()<maxGroupMember) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
                final EditText nameEdit = new EditText(this.context);
                nameEdit.setHint(R.string.sessionEditTips);
                // The watcher records how many characters the field holds after each edit. That
                // lets the OK handler tell an untouched field from one containing only spaces.
                nameEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        textLength = nameEdit.getText().length();
                    }
                });
                // Reset before the dialog opens, so a length left from an earlier, cancelled
                // dialog is not read as typed input.
                this.textLength = 0;
                nameEdit.setMaxLines(2);
                nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxGroupNameLength)});
                dialog.setView(nameEdit);
                dialog.setMessage(getString(R.string.sessionGroupCreateTips, maxGroupNameLength));
                dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SessionGroupContactEntity groupInfo = new SessionGroupContactEntity();
                        String groupName = nameEdit.getText().toString().trim();

                        // The trimmed name is empty but characters were typed, so the input was
                        // only whitespace. A toast is shown and createMeeting runs again,
                        // rebuilding the selection from dateList and reopening a fresh dialog.
                        if (TextUtils.isEmpty(groupName) && textLength != 0) {
                            showToast(getString(R.string.tipsGroupNameIsNull));
                            textLength = 0;
                            createMeeting(); // The name was only whitespace, so show the dialog again
                        } else {
                            // An untouched field falls back to the hint text as the group name.
                            if (textLength == 0) {
                                groupName = getString(R.string.sessionEditTips);
                            }
                            textLength = 0;
                            // The group id is "temp" followed by the current time in milliseconds.
                            // The id returned by createNewGroupSession is sent separately as the
                            // "temp" extra.
                            groupInfo.setGroupId("temp" + System.currentTimeMillis());
                            groupInfo.setGroupName(groupName);
                            // The current user is added only now, after the size check, so the
                            // stored member list is one longer than the count that was checked.
                            contactInfoList.add(AppCommonUtil.UserInformation.getCurrentUserFreeInfo());
                            groupInfo.setGroupMembers(contactInfoList);

                            // Store the new group session and get its id
                            String sessionId = MessageModule.getInstance().getDataProvider().createNewGroupSession(groupInfo);
                            Intent it = new Intent(SessionGroupSelectionFragment.this.context, SessionDetailActivity.class);
                            IntentObjectPool.putObjectExtra(it, "data", groupInfo);
                            IntentObjectPool.putStringExtra(it, "temp", sessionId);
                            IntentObjectPool.putStringExtra(it, "mode", "group");
                            SessionGroupSelectionFragment.this.startActivity(it);

                            dialog.dismiss();
                            getActivity().finish();
                        }
                    }
                });
                dialog.setNegativeButton(android.R.string.cancel, null);
                dialog.show();
            } else if(contactInfoList.size() >= maxGroupMember) {
                // The toast text is built from two string resources around the numeric limit.
                this.showToast(getString(R.string.sessionGroupMaxTips)+maxGroupMember+getString(R.string.personString));
            }
        }
    }

    /**
     * Returns the section key for a spelling: "#" for null or blank input or a non-letter first
     * character, otherwise that letter upper-cased. For example, " zhang" → "Z" and "3abc" → "#".
     */
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        // Matching the single character against the pattern limits headers to the ASCII letters
        // A–Z. Accented or other non-Latin letters get "#".
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * One list row with a checkbox, avatar, VIP mark, name, number, letter header and two divider
     * styles. Its views are found once in initWidget and rebound on each setContactInfo call.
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
            LayoutInflater inflater = (LayoutInflater) SessionGroupSelectionFragment.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.imsdk_list_item_meeting_select, this);

            contactCheckBox = (CheckBox) findViewById(R.id.imsdk_contactCheck);
            contactAvatar = (ImageView) findViewById(R.id.imsdk_contactAvatar);
            contactRecordVipMark = (ImageView) findViewById(R.id.imsdk_contactRecordVipMark);
            contactNameText = (TextView) findViewById(R.id.imsdk_contactNameText);
            contactNumberText = (TextView) findViewById(R.id.imsdk_contactNumberText);
            alpha = (TextView) findViewById(R.id.imsdk_alpha);
            // Visible by default. setAdapterView decides per position whether to hide it.
            alpha.setVisibility(View.VISIBLE);
            contactRecordLastLine = findViewById(R.id.imsdk_contactRecordLastLine);
            contactRecordInnerLine = findViewById(R.id.imsdk_contactRecordInnerLine);
        }

        public void setContactInfo(final int position) {

            // position indexes dateList directly, so it must be a valid index into the same list
            // the adapter is showing.
            final FreePpContactInfo freePpContactInfo = (FreePpContactInfo) dateList.get(position);

            // The default head image is supplied to the loader along with the URI. When loading
            // completes, a null bitmap falls back to the default drawable, and any other bitmap is
            // shown with rounded corners.
            SessionGroupSelectionFragment.this.imageLoader.displayImage(freePpContactInfo.getContactAvatarPath(), this.contactAvatar,
                    AppCommonUtil.BitmapUtil.defaultHeadImage, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (loadedImage == null) {
                                ContactView.this.contactAvatar.setImageResource(R.drawable.imsdk_default_head_135);
                            } else {
                                ContactView.this.contactAvatar.setImageBitmap(AppCommonUtil.BitmapUtil.roundCornerImage(loadedImage));
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

            // Any non-empty FreePP id shows the mark. INVISIBLE rather than GONE keeps the row
            // layout the same width either way.
            if (!TextUtils.isEmpty(freePpContactInfo.getPhoneNumberInfo().getFreePpId())) {
                this.contactRecordVipMark.setVisibility(View.VISIBLE);
            } else {
                this.contactRecordVipMark.setVisibility(View.INVISIBLE);
            }

            this.contactNameText.setText(freePpContactInfo.getContactName());

            this.contactNumberText.setText(freePpContactInfo.getPhoneNumberInfo().getPhoneNumber());

            this.contactCheckBox.setChecked(freePpContactInfo.isSelected());

            // A new listener is attached on every bind, capturing the current position. A recycled
            // row therefore writes to the entry it now shows.
            this.contactCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FreePpContactInfo) SessionGroupSelectionFragment.this.dateList.get(position)).setSelected(ContactView.this.contactCheckBox.isChecked());
                }
            });

            // Every row but the last gets the inner divider. The final row gets the full-width
            // last line instead.
            if (position != (SessionGroupSelectionFragment.this.dateList.size() - 1)) {
                this.contactRecordInnerLine.setVisibility(View.VISIBLE);
                this.contactRecordLastLine.setVisibility(View.GONE);
            } else {
                this.contactRecordInnerLine.setVisibility(View.GONE);
                this.contactRecordLastLine.setVisibility(View.VISIBLE);
            }
        }

    }
}
