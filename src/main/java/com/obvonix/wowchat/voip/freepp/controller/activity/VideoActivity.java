/*
 * Runs a one-to-one video call screen on top of the inherited call handling, for both outgoing and
 * incoming calls. An outgoing call wires the controls at once. An incoming call first shows an
 * answer panel, and answering wires the controls and moves the SDK's remote and local video views
 * into this layout. The camera and preCamera fields let the camera be turned off with -1 and later
 * restored to the last mode used. onPause turns off the SDK preview; the next onResume turns it
 * back on and reapplies the current camera mode.
 */
package com.obvonix.wowchat.voip.freepp.controller.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarovex.freeppsdk.FreeppSDK;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.voip.freepp.controller.base.BaseMediaPersonalActivity;

import org.rallera.base.util.LogUtil;
import org.rallera.base.util.SystemUtil;

public class VideoActivity extends BaseMediaPersonalActivity {

	/**
	 * answerLayout, headImageView, nickTextViewOnCallView and the two buttons below form the
	 * incoming-call panel.
	 */
	private LinearLayout answerLayout = null;
	private ImageView headImageView = null;
	private TextView nickTextViewOnCallView = null;
	private Button abandonButton;
	private Button answerButton;

	/**
	 * Holds the in-call camera, mute and speaker controls; it is hidden while an incoming call is
	 * ringing.
	 */
	private LinearLayout cameraControlLayout = null;
	private TextView nickTextView;// 对方的昵称
	private TextView callStatusTextView;// 呼叫状态
	private CheckBox muteButton;// 静音
	private CheckBox speakerButton;// 扬声器
	private LinearLayout remoteVideoFrameLayout;// 对方的视频
	private LinearLayout localVideoFrameLayout;// 我的视频
	private CheckBox cameraChangeButton;// 切换摄像头
	private CheckBox cameraSwitchButton;// 打开或关闭摄像头
	/**
	 * mute is the value the next mute tap sends to the SDK, flipped between 1 and 0 after each
	 * tap.
	 */
	private int mute = 1;
	private int hold = 1;
	private int speaker = 1;
	/**
	 * camera is the current mode as passed to FreeppSDK.setCamera: 0 or 1, or -1 when the camera
	 * is off.
	 */
	private int camera = 1;
	/**
	 * preCamera is the last camera mode that was not -1, used to restore or flip the camera after
	 * it was turned off.
	 */
	private int preCamera = 1;

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.imsdk_layout_video);
		
	}

	@Override
	protected void initComponent() {
		answerLayout = (LinearLayout) findViewById(R.id.imsdk_answerLayout);
		cameraControlLayout = (LinearLayout) findViewById(R.id.imsdk_cameraControlLayout);
		headImageView = (ImageView) findViewById(R.id.imsdk_headImageView);
		nickTextViewOnCallView = (TextView) findViewById(R.id.imsdk_nickNameTextView);
		abandonButton = (Button) findViewById(R.id.imsdk_abandonButton);
		answerButton = (Button) findViewById(R.id.imsdk_answerButton);

		nickTextView = (TextView) findViewById(R.id.imsdk_contactName);
		callStatusTextView = (TextView) findViewById(R.id.imsdk_tv_status);
		// hangupButton is inherited and bound here to this layout's hang-up button.
		hangupButton = (Button) findViewById(R.id.imsdk_btn_hangup);
		muteButton = (CheckBox) findViewById(R.id.imsdk_btn_mute);
		speakerButton = (CheckBox) findViewById(R.id.imsdk_btn_speaker);
		cameraChangeButton = (CheckBox) findViewById(R.id.imsdk_btn_switch_camera);
		cameraSwitchButton = (CheckBox) findViewById(R.id.imsdk_btn_close_or_open_camera);
		remoteVideoFrameLayout = (LinearLayout) findViewById(R.id.imsdk_fl_remote_video);
		localVideoFrameLayout = (LinearLayout) findViewById(R.id.imsdk_fl_local_video);
		// 默认打开扬声器
		setSpeakerphoneOn(true);
		speakerButton.setChecked(true);
	}

	@Override
	protected void initCallEvent() {
		playVideoCallOut();
		// On an outgoing call only the tone and the controls are set up here. Video views are
		// attached by the answer button or by the mode 254 branch of initContactInfo.
		initClickEvent();
	}

	@Override
	protected void initReceiverEvent() {
		playComingCall();
		answerLayout.setVisibility(View.VISIBLE);
		hangupButton.setVisibility(View.GONE);
		cameraControlLayout.setVisibility(View.GONE);
		// The answer button stops the ringing and answers. It then swaps the answer panel for the
		// in-call controls, wires them and attaches the video views.
		answerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopPlaying();
				answerCall();
				answerLayout.setVisibility(View.GONE);
				hangupButton.setVisibility(View.VISIBLE);
				cameraControlLayout.setVisibility(View.VISIBLE);
				initCallData();
				bindVideoView();
			}
		});
		abandonButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hasHangup = true;
				hangUpCall();
			}
		});
	}

	@Override
	protected void initContactInfo() {
		String name = freePpContactInfo.getContactName();
		// A missing or all-digit name is replaced by the phone number, and the result goes to both
		// name views.
		if (TextUtils.isEmpty(name) || TextUtils.isDigitsOnly(name)) {
			name = freePpContactInfo.getPhoneNumberInfo().getPhoneNumber();
		}
		nickTextView.setText(name);
		nickTextViewOnCallView.setText(name);
		imageLoader.displayImage(freePpContactInfo.getContactAvatarPath(),
				headImageView, AppCommonUtil.BitmapUtil.defaultHeadImage,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A failed load and a null bitmap fall back to the default round head; a
						// successful load is shown as a rounded copy.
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

		// Turns the speaker on again; the speaker check box is not touched here.
		setSpeakerphoneOn(true);
		// Only when mode equals 254 are the video views bound from here, through setUIHandler with
		// 1000L. Any other mode leaves binding to the answer button.
		switch (mode) {
		case 254:
			setUIHandler(1000L, new BaseActivity.UIHandlerInterface() {

				@Override
				public void UIRunnable() {
					bindVideoView();
				}
			});
			break;

		default:
			break;
		}

	}

	@Override
	protected void callHasConnected() {
		switch (mode) {

		default:
			break;
		}
	}

	@Override
	protected void callHasTalking() {
		// The camera on/off button is made visible only once the call is talking.
		cameraSwitchButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callStatueHasChanged(String statue) {
		callStatusTextView.setText(statue);
	}

	/**
	 * 呼叫时显示的相关信息的设置。
	 */
	private void initCallData() {
		initClickEvent();
	}

	/**
	 * 切换摄像头，并记录之前使用的摄像头
	 * 
	 * @param camera
	 *            摄像头模式，-1表示关闭
	 */
	private void changeCameraMode(int camera) {
		// preCamera takes the old mode only when it is not -1, so it always holds the last real
		// camera mode. For example, with camera 1, turning the camera off sets preCamera 1 and
		// camera -1. Turning it on again calls changeCameraMode(1), and preCamera stays 1.
		preCamera = this.camera == -1 ? preCamera : this.camera;
		this.camera = camera;
		// The SDK receives the new mode directly, including -1 for off.
		FreeppSDK.getInstance().setCamera(camera);
	}

	/**
	 * 设置控件的点击事件(适用于呼叫或接听时)。
	 */
	private void initClickEvent() {
		hangupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hasHangup = true;
				hangUpCall();
			}
		});

		/*
		 * 在0和1两种摄像头模式之间切换；当前为-1时，切换到与preCamera不同的模式
		 */
		cameraChangeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// From off (-1), the flip picks the mode other than preCamera, so preCamera 1
				// gives 0. A value outside -1, 0 and 1 is ignored.
				switch (camera) {
				case -1:
					changeCameraMode(preCamera == 0 ? 1 : 0);
					break;
				case 0:
					changeCameraMode(1);
					break;
				case 1:
					changeCameraMode(0);
					break;
				default:
					break;
				}
			}
		});

		/*
		 * 打开或关闭摄像头
		 */
		cameraSwitchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Turning the camera on restores preCamera. Turning it off from 0 or 1 passes -1,
				// and changeCameraMode first saves the old mode into preCamera.
				switch (camera) {
				case -1:
					changeCameraMode(preCamera);
					break;
				case 0:
					changeCameraMode(-1);
					break;
				case 1:
					changeCameraMode(-1);
					break;
				default:
					break;
				}
			}
		});

		muteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current value is sent before it is flipped: the first tap sends 1, the next
				// sends 0, and so on.
				FreeppSDK.getInstance().muteCall(callId, mute);
				if (mute == 1) {
					mute = 0;
				} else {
					mute = 1;
				}

			}
		});

		speakerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check box has already toggled when the click listener runs, so checking it
				// turns the speaker on.
				setSpeakerphoneOn(speakerButton.isChecked());
			}
		});
	}

	/**
	 * 绑定本地视频和远程视频的布局
	 */
	private void bindVideoView() {
		// Both display views come from the SDK and may be null. A null remote view is logged, and
		// a null local view is skipped silently.
		View remoteView = FreeppSDK.getInstance().getVideoRemoteDisplay();
		View localView = FreeppSDK.getInstance().getVideoLocalDisplay();
		int sw = SystemUtil.getScreenWidthAndHeight(context)[0];
		// The remote height keeps a 144:176 width-to-height ratio against the screen width: a 720
		// px wide screen gives 720 × 176 / 144 = 880 px.
		int sh = (int) (sw * 176D / 144D);
		LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, sh);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		if (remoteView != null) {
			// A view can have only one parent, so a view still held by a FrameLayout is removed
			// from it before being added here.
			ViewParent tempView = remoteView.getParent();
			if (tempView != null && tempView instanceof FrameLayout) {
				FrameLayout frameLayoutContainer = (FrameLayout) tempView;
				frameLayoutContainer.removeView(remoteView);
			}
			remoteVideoFrameLayout.addView(remoteView, rp);
		} else {
			LogUtil.d("getVideoRemoteDisplay return null!");
		}
		if (localView != null) {
			ViewParent tempView = localView.getParent();
			if (tempView != null && tempView instanceof FrameLayout) {
				FrameLayout frameLayoutContainer = (FrameLayout) tempView;
				frameLayoutContainer.removeView(localView);
			}
			// The local view fills its container and is cast to SurfaceView so
			// setZOrderMediaOverlay can draw it over the remote surface.
			localVideoFrameLayout.addView(localView, lp);
			((SurfaceView) localView).setZOrderMediaOverlay(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected boolean backEvent() {
		return true;
	}

	/**
	 * Cancels any running countdown and hides the camera controls; the countdown also calls this
	 * when it ends.
	 */
	private void hideViews() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		cameraControlLayout.setVisibility(View.GONE);
	}

	private void showViews() {
		// Hides the controls again after 5000 ms; the 1000 ms ticks do nothing.
		timer = new CountDownTimer(5000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				hideViews();
			}
		}.start();
		cameraControlLayout.setVisibility(View.VISIBLE);
	}

	private void viewEvent() {
		// Shows the controls with a fresh countdown only when they are INVISIBLE; any other
		// visibility hides them.
		if (cameraControlLayout.getVisibility() == View.INVISIBLE) {
			showViews();
		} else {
			hideViews();
		}
	}

	/**
	 * The countdown that auto-hides the camera controls; it is null when none is running.
	 */
	private CountDownTimer timer = null;
	/**
	 * Set in onPause, so onResume restores the preview only after a real pause.
	 */
	private boolean pause = false;

	@Override
	protected void onResume() {
		super.onResume();
		if (pause) {
			// Re-enables the preview and reapplies the current camera mode. With camera at -1, the
			// camera stays off and preCamera is unchanged.
			FreeppSDK.getInstance().enablePreview(true);
			changeCameraMode(camera);
			pause = false;
		}
	}

	@Override
	protected void onPause() {
		// The preview is switched off before the base pause runs.
		FreeppSDK.getInstance().enablePreview(false);
		pause = true;
		super.onPause();
	}
}
