/*
 * Shows a one-to-one voice call, either outgoing or incoming, on top of the inherited call
 * handling. initComponent binds the views. initCallEvent or initReceiverEvent sets up the call's
 * direction, and initContactInfo fills in the other party. callHasConnected, callHasTalking and
 * callStatueHasChanged update the screen as the call moves on. Hang-up, answer and speaker actions
 * go to the inherited hangUpCall, answerCall and setSpeakerphoneOn. Mute goes straight to
 * FreeppSDK with the inherited callId.
 */
package com.obvonix.wowchat.voip.freepp.controller.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovex.freeppsdk.FreeppSDK;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.voip.freepp.controller.base.BaseMediaPersonalActivity;

public class TalkingActivity extends BaseMediaPersonalActivity {

	private TextView linkStatusTextView;
	private TextView nickNameTextView;
	private Chronometer timeCountTextView;
	private CheckBox muteCheckBox;
	private CheckBox bluetoothCheckBox;
	private CheckBox holdOnCheckBox;
	private CheckBox keyboardCheckBox;
	private CheckBox handsFreeCheckBox;
	private ImageView headImageView;
	private CheckBox vedioCallCheckBox;
	private Button callNegativeButton;
	private Button callAnswerButton;
	private LinearLayout callingView;
	private LinearLayout ringingView;

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.imsdk_layout_talking);
	}

	@Override
	protected void initComponent() {
		linkStatusTextView = (TextView) findViewById(R.id.imsdk_linkStatusTextView);
		timeCountTextView = (Chronometer) findViewById(R.id.imsdk_timeCountTextView);
		nickNameTextView = (TextView) findViewById(R.id.imsdk_nickNameTextView);
		headImageView = (ImageView) findViewById(R.id.imsdk_headImageView);
		muteCheckBox = (CheckBox) findViewById(R.id.imsdk_muteCheckBox);
		handsFreeCheckBox = (CheckBox) findViewById(R.id.imsdk_handsFreeCheckBox);
		callAnswerButton = (Button) findViewById(R.id.imsdk_callAnswerButton);
		callNegativeButton = (Button) findViewById(R.id.imsdk_callNegativeButton);
		callingView = (LinearLayout) findViewById(R.id.imsdk_callingView);
		ringingView = (LinearLayout) findViewById(R.id.imsdk_ringingView);
		// hangupButton is an inherited field, bound here to this layout's finish button.
		hangupButton = (Button) findViewById(R.id.imsdk_finishBtn);
	}

	@Override
	protected void initCallEvent() {
		playCallOut();
		callingView.setVisibility(View.VISIBLE);
		ringingView.setVisibility(View.GONE);
		// On an outgoing call, mute stays disabled until callHasConnected enables it.
		muteCheckBox.setEnabled(false);
	}

	@Override
	protected void initReceiverEvent() {
		playComingCall();
		callingView.setVisibility(View.GONE);
		ringingView.setVisibility(View.VISIBLE);
		// An incoming call shows the ringing panel with its answer and decline buttons and a fixed
		// incoming-call status text.
		linkStatusTextView.setText(R.string.uiComingCallStatue);
	}

	@Override
	protected void initContactInfo() {
		String name = freePpContactInfo.getContactName();
		// A missing or all-digit name is replaced by the phone number: a stored name "12345" shows
		// the contact's phone number instead.
		if (TextUtils.isEmpty(name) || TextUtils.isDigitsOnly(name)) {
			name = freePpContactInfo.getPhoneNumberInfo().getPhoneNumber();
		}
		nickNameTextView.setText(name);
		imageLoader.displayImage(freePpContactInfo.getContactAvatarPath(),
				headImageView, AppCommonUtil.BitmapUtil.defaultHeadImage,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A failed load and a null bitmap both fall back to the default round
						// head; a successful load is shown as a rounded copy.
						headImageView
								.setImageResource(R.drawable.imsdk_default_round_head);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage == null) {
							headImageView
									.setImageResource(R.drawable.imsdk_default_round_head);
						} else {
							headImageView.setImageBitmap(AppCommonUtil.BitmapUtil
									.roundImage(loadedImage));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	@Override
	protected void callHasConnected() {
		// Once connected, the calling panel replaces the ringing panel, which also covers an
		// answered incoming call.
		callingView.setVisibility(View.VISIBLE);
		ringingView.setVisibility(View.GONE);
		muteCheckBox.setEnabled(true);
	}

	@Override
	protected void callHasTalking() {
		// Setting the base to now makes the chronometer count from 00:00 when talking starts, not
		// from when the screen was created.
		timeCountTextView.setBase(SystemClock.elapsedRealtime());
		timeCountTextView.start();
	}

	@Override
	protected void callStatueHasChanged(String statue) {
		linkStatusTextView.setText(statue);
	}

	@Override
	protected void initWidgetEvent() {
		hangupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button disables itself so repeated taps cannot call hangUpCall again. The
				// inherited hasHangup flag is set first, as the decline button also does.
				hangupButton.setEnabled(false);
				hasHangup = true;
				hangUpCall();
			}
		});
		callNegativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hasHangup = true;
				hangUpCall();
			}
		});
		callAnswerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answerCall();
			}
		});
		// Unlike a click listener, this also fires when the checked state is changed in code.
		handsFreeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setSpeakerphoneOn(isChecked);
					}
				});

		muteCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Checked maps to 1 and unchecked to 0 in the SDK mute call for the
							// current callId.
							FreeppSDK.getInstance().muteCall(callId, 1);
						} else {
							FreeppSDK.getInstance().muteCall(callId, 0);
						}
					}
				});

	}

	@Override
	protected boolean backEvent() {
		// Returns true for every back press, whatever the call state.
		return true;
	}

}
