/*
 * Drives the ringing and in-call screen for a meeting call that shows a list of participants.
 * initComponent binds the views. initReceiveEvent sets up an incoming call and initCallOut an
 * outgoing one. initWidgetEvent wires the buttons to the inherited call controls. For an incoming
 * call, a background task looks up the host's contact by the inherited hostPhoneNumber. Back on
 * the UI thread, it shows that contact's avatar and name, or the bare number when no contact is
 * found. Answering swaps the ringing panel for the call status panel.
 */
package com.obvonix.wowchat.voip.freepp.controller.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.data.entity.FreePpContactInfo;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.voip.VoipModule;
import com.obvonix.wowchat.voip.freepp.controller.base.BaseMediaMeetingActivity;

public class MeetingCallingListServerActivity extends
        BaseMediaMeetingActivity {

    /**
     * Holds the mute, speaker and cancel controls; it is hidden while ringing and shown once the
     * user answers.
     */
    private LinearLayout callStatusLayout = null;
    private CheckBox muteCheckBox = null;
    private CheckBox handsFreeCheckBox = null;
    private Button meetingCancel = null;
    /**
     * Holds the caller's avatar and name and the answer and decline buttons for an incoming call.
     */
    private LinearLayout ringingView = null;
    private ImageView contactAvatar = null;
    private TextView contactName = null;
    private Button callAnswerButton = null;
    private Button callNegativeButton = null;

    @Override
    public void createView(Bundle savedInstanceState) {
        setContentView(R.layout.imsdk_layout_meeting_call_list);
    }

    @Override
    protected void initComponent() {
        contactAvatar = (ImageView) findViewById(R.id.imsdk_contactAvatar);
        contactName = (TextView) findViewById(R.id.imsdk_contactName);

        ringingView = (LinearLayout) findViewById(R.id.imsdk_ringingView);
        callStatusLayout = (LinearLayout) findViewById(R.id.imsdk_callStatusLayout);

        muteCheckBox = (CheckBox) findViewById(R.id.imsdk_muteCallCheckBox);
        handsFreeCheckBox = (CheckBox) findViewById(R.id.imsdk_handsFreeCheckBox);
        meetingCancel = (Button) findViewById(R.id.imsdk_meetingCancel);

        callAnswerButton = (Button) findViewById(R.id.imsdk_callAnswerButton);
        callNegativeButton = (Button) findViewById(R.id.imsdk_callNegativeButton);
        // meetingListView is inherited rather than declared here, and initCallOut attaches the
        // inherited adapter to it.
        meetingListView = (ListView) findViewById(R.id.imsdk_meetingListView);
    }

    @Override
    protected void initReceiveEvent() {
        ringingView.setVisibility(View.VISIBLE);
        callStatusLayout.setVisibility(View.GONE);
        // The lookup runs on the shared thread pool rather than the default serial executor, so it
        // is not queued behind other AsyncTasks in the process.
        new MeetingCallingListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void initCallOut() {
        // Only the outgoing path attaches the adapter to the participant list; initReceiveEvent
        // does not.
        meetingListView.setAdapter(adapter);
    }

    @Override
    protected void initWidgetEvent() {
        super.initWidgetEvent();
        handsFreeCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A CheckBox toggles before its click listener runs, so isChecked() is already the
                // new state: a tap that checks the box turns the speaker on.
                setSpeakerphoneOn(handsFreeCheckBox.isChecked());
            }
        });

        muteCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same rule as the speaker box applies: the freshly toggled state is passed,
                // so checking the box mutes.
                muteCall(muteCheckBox.isChecked());

            }
        });

        meetingCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hangUpCall();
            }
        });
        // Declining while ringing and cancelling during the call both end the call through the
        // same hangUpCall.
        callNegativeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hangUpCall();
            }
        });
        callAnswerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The panels are swapped before answerCall is made, so the status controls replace
                // the answer buttons in the same tap.
                ringingView.setVisibility(View.GONE);
                callStatusLayout.setVisibility(View.VISIBLE);
                answerCall();
            }
        });

    }

    /**
     * Looks up the host's contact off the main thread, then fills the caller views with the
     * result.
     */
    public class MeetingCallingListTask extends AsyncTask<Void, Void, FreePpContactInfo> {
        @Override
        protected FreePpContactInfo doInBackground(Void... params) {
            // A null result is handled in onPostExecute, which then falls back to the number.
            return VoipModule.getInstance().getModuleNeed().getFreeppContactByFreePPAcount(hostPhoneNumber);
        }

        @Override
        protected void onPostExecute(FreePpContactInfo result) {
            // onPostExecute runs on the UI thread, so the views can be updated here.
            if (result != null) {
                imageLoader.displayImage(result.getContactAvatarPath(), contactAvatar,
                        AppCommonUtil.BitmapUtil.defaultRoundHeadImage, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // On success the loaded bitmap is replaced by a rounded copy. The
                                // start, failure and cancel callbacks do nothing here, leaving
                                // whatever displayImage already put in the view.
                                if (loadedImage != null) {
                                    contactAvatar.setImageBitmap(AppCommonUtil.BitmapUtil.roundImage(loadedImage));
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                contactName.setText(result.getContactName());
            } else {
                // With no matching contact, the raw host number is shown as the name and the
                // avatar is left as it is.
                contactName.setText(hostPhoneNumber);
            }
        }
    }
}
