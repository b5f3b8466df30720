/*
 * Renders one voice message in a chat list (right side for sent, left for received) and plays its
 * audio file on tap. All playback state is static, so only one clip plays across every instance.
 * playFile records the file path, icon and side, starts the shared MediaPlayer and registers a
 * proximity-sensor listener, and stopVoice undoes each of these. When a recycled row is bound, the
 * init methods compare its file with currentFilePath to show the animated icon again for the clip
 * still playing.
 */
package com.obvonix.wowchat.message.view.chat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.FileUtil;
import com.obvonix.wowchat.message.MessageModule;
import com.obvonix.wowchat.message.config.VoiceMessageConfig;

import java.io.IOException;

import org.rallera.base.util.LogUtil;
import org.rallera.base.util.ToastUtil;

/**
 * 聊天中的语音消息
 * 
 */
public class ChatVoiceMessageView extends ChatBaseMessageView {

	private TextView leftVoiceDuration;
	private ImageView leftVoiceImage;
	private TextView leftVoiceText;
	private ViewGroup leftVoiceButton;

	private TextView rightVoiceDuration;
	private ImageView rightVoiceImage;
	private TextView rightVoiceText;
	private ViewGroup rightVoiceButton;
	/**
	 * Path of the clip now playing, or null when idle; the bind methods and playFile compare
	 * against it, and stopVoice checks it before resetting the audio mode.
	 */
	private static String currentFilePath;
	private static ImageView currentImageView;
	private static boolean isRightSide;
	private static boolean isPlaying;
	protected static VoiceMessageConfig vmc = MessageModule.getInstance().getConfigProvider()
			.getVoiceMessageConfig();

	public ChatVoiceMessageView(Context context) {
		super(context);
	}

	@Override
	protected void onCreateView() {
		this.setContentLayout(R.layout.list_item_message_voice);
	}

	@Override
	protected void initComponent() {
		super.initComponent();
		// Read state is handled on tap instead: the received-message click handler calls
		// markMessageRead only when the clip is played.
		needMarkRead = false;
	}

	@Override
	protected void initSendMessage() {
		rightVoiceDuration = (TextView) findViewById(R.id.rightVoiceDuration);
		rightVoiceImage = (ImageView) findViewById(R.id.rightVoiceImage);
		rightVoiceText = (TextView) findViewById(R.id.rightVoiceText);
		rightVoiceButton = (ViewGroup) findViewById(R.id.rightVoiceButton);

		String voiceFilePath = messageEntity.getMessageFileName();
		int soundSecond = FileUtil.getAudioFileDuration(getContext(),
				voiceFilePath);
		// A negative duration means the file's length could not be read; such a row gets an error
		// text and no click listener, so it cannot be played.
		if (soundSecond >= 0) {
			this.rightVoiceText.setWidth(getSoundWidth(soundSecond));
			this.rightVoiceDuration.setText(soundSecond + "″");
			rightVoiceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					playFile(true,messageEntity.getMessageFileName(),(ImageView) findViewById(R.id.rightVoiceImage),context);
				}
			});
		} else {
			rightVoiceText.setText(getContext().getString(
					R.string.tipsMessageGetVoiceError));
		}
		// Rows are rebound while scrolling, so a row whose file is the one playing shows the
		// animated icon again; an empty path never matches.
		if (!voiceFilePath.isEmpty() && voiceFilePath.equals(currentFilePath)) {
			rightVoiceImage
					.setImageResource(R.drawable.mv_right_anim);
		} else {
			rightVoiceImage.setImageResource(R.drawable.imsdk_mv_right_3);
		}
	}

	@Override
	protected void initReceiveMessage() {
		leftVoiceText = (TextView) findViewById(R.id.leftVoiceText);
		leftVoiceDuration = (TextView) findViewById(R.id.leftVoiceDuration);
		leftVoiceImage = (ImageView) findViewById(R.id.leftVoiceImage);
		leftVoiceButton = (ViewGroup) findViewById(R.id.leftVoiceButton);

		// Only a downloaded file can be measured and played; any other status shows a download
		// error, and a tap repeats it as a toast.
		if ("didDownload".equals(this.messageEntity
				.getMessageFileStatue())) {
			String voiceFilePath = this.messageEntity.getMessageFileName();

			int soundSecond = FileUtil.getAudioFileDuration(getContext(),
					this.messageEntity.getMessageFileName());
			if (soundSecond >= 0) {
				this.leftVoiceText.setWidth(getSoundWidth(soundSecond));
				this.leftVoiceDuration.setText(soundSecond + "″");
				this.leftVoiceText.setText("");
				leftVoiceButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playFile(false,messageEntity.getMessageFileName(),(ImageView) findViewById(R.id.leftVoiceImage),context);
						// The duration label's enabled state marks an unread clip (see the
						// read-status check below), so playing it clears that mark at once.
						findViewById(R.id.leftVoiceDuration).setEnabled(false);
						markMessageRead();
					}
				});
			} else {
				this.leftVoiceText
						.setText(R.string.tipsMessageGetVoiceError);
			}
			if (messageEntity.getMessageReadStatue().equals("read")) {
				this.leftVoiceDuration.setEnabled(false);
			} else {
				this.leftVoiceDuration.setEnabled(true);
			}
			if (!voiceFilePath.isEmpty() && voiceFilePath.equals(currentFilePath)) {
				leftVoiceImage
						.setImageResource(R.drawable.mv_left_anim);
			} else {
				leftVoiceImage.setImageResource(R.drawable.imsdk_mv_left_3);
			}
		} else {
			this.leftVoiceText
					.setText(R.string.imsdk_tipsSoundDownloadError);
			this.leftVoiceButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastUtil
							.showToast(
									getContext(),
									getContext()
											.getString(
													R.string.imsdk_tipsSoundDownloadError),
									1);
				}
			});
			leftVoiceImage.setImageResource(R.drawable.imsdk_mv_left_3);
		}
	}

	/**
	 * Scales width linearly from BaseWidth at zero seconds to 40% of the screen at maxTimeSecond.
	 * Example: a 1080 screen gives a max of 432; with BaseWidth 100, maxTimeSecond 60 and a 30 s
	 * clip, 100 + 332 * 30 / 60 = 266 px. Durations above maxTimeSecond give widths past the 40%
	 * mark.
	 */
	private int getSoundWidth(int duration) {
		double maxWidth = vmc.getScreenWidth() * 0.4;
		double soundWidth = vmc.BaseWidth
				+ (maxWidth - vmc.BaseWidth) * duration
				/ vmc.maxTimeSecond;
		LogUtil.d("sound width is " + soundWidth);

		return (int) soundWidth;
	}

	/**
	 * Toggles playback. Tapping the clip that is playing stops it; tapping another stops the
	 * current one first, then records the new path, icon and side and starts it. Synchronized on
	 * the class because every row shares the static state it changes.
	 */
	private static synchronized void playFile(boolean isRight, final String filePath, final ImageView voiceButton, Context context) {
		if(isPlaying && filePath.equals(currentFilePath)){
			stopVoice();
		} else {
			if(isPlaying && !filePath.equals(currentFilePath)){
				stopVoice();
			}
            currentFilePath = filePath;
			currentImageView = voiceButton;
			isRightSide = isRight;
			// The sensor is registered before playback so the listener can switch the audio mode
			// for the whole clip.
			initLightSensor(context);
			if(mediaPlayer == null){
				mediaPlayer = new MediaPlayer();
			}
			try {
				// The audio manager is fetched once and put in ringtone mode on each play. After
				// that, the sensor listener switches its mode.
				if(audioManager == null){
					audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				}
				audioManager.setMode(AudioManager.MODE_RINGTONE);
				if(isRight){
					voiceButton.setImageResource(R.drawable.mv_right_anim);
				} else {
					voiceButton.setImageResource(R.drawable.mv_left_anim);
				}
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.setLooping(false);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// isPlaying is set only after start succeeds. If prepare throws, the error is
				// logged and playback is stopped.
				isPlaying = true;
				// The end of playback goes through stopVoice, which releases the player and sensor
				// and resets the icon by side.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						currentImageView.setImageResource(R.drawable.imsdk_mv_left_3);
						stopVoice();
					}
				});
			} catch (IOException e) {
				LogUtil.e("play voice error",e);
				// The player is released and nulled before stopVoice, so stopVoice skips its stop
				// and reset calls and only clears state, icon, audio mode and sensor.
				mediaPlayer.release();
				mediaPlayer = null;
				stopVoice();
			}
		}
	}
	
	private static void stopVoice(){
		// Only a clip that playFile started puts the audio mode back to normal.
		if(audioManager != null && currentFilePath != null){
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		currentFilePath = null;
		isPlaying = false;
		if(currentImageView != null){
			if(isRightSide){
				currentImageView.setImageResource(R.drawable.imsdk_mv_right_3);
			} else {
				currentImageView.setImageResource(R.drawable.imsdk_mv_left_3);
			}
		} else {
			LogUtil.d("play voice current image VIEW IS NULL ? ");
		}
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		destorySensor();
	}

	/**
	 * Public entry to end whatever clip is playing; when idle it only clears flags, because each
	 * teardown step checks for null.
	 */
	public static void stop(){
		stopVoice();
	}

	private static MediaPlayer mediaPlayer;
	private static AudioManager audioManager;
	private static SensorManager sensorManager;
	private static Sensor sensorLight;
	private static PowerManager.WakeLock localWakeLock;
	/**
	 * Receives readings only from the sensor registered in initLightSensor. Near (0) switches to
	 * in-call audio mode and takes the proximity wake lock, which turns the screen off. Away
	 * returns to ringtone mode and releases the lock.
	 */
	private static SensorEventListener listener = new SensorEventListener(){
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] its = event.values;
			if (event.sensor.getType() == 8)
			{
				if (its[0] == 0.0)
				{// 贴近手机
					LogUtil.d("hands up in calling activity");
					audioManager.setMode(AudioManager.MODE_IN_CALL);
					if (!localWakeLock.isHeld())
						localWakeLock.acquire();
				} else
				{// 远离手机
					LogUtil.d("hands moved in calling activity");
					audioManager.setMode(AudioManager.MODE_RINGTONE);
					if (localWakeLock.isHeld())
					{
						// Set to non-reference-counted so that a single release frees the lock
						// however many times it was acquired.
						localWakeLock.setReferenceCounted(false);
						localWakeLock.release();
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Unregisters the listener and drops the lock and sensor, so the next playFile builds them
	 * anew.
	 */
	private static void destorySensor(){
        if(sensorManager != null && sensorLight != null){
            sensorManager.unregisterListener(listener, sensorLight);
        }
        sensorManager = null;
		if(localWakeLock != null && localWakeLock.isHeld()){
			localWakeLock.release();
		}
		localWakeLock = null;
		sensorLight = null;
    }

	private static void initLightSensor(Context context){
		PowerManager localPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// A new wake lock is made for each play; it is acquired only when the listener sees the
		// phone held near.
		localWakeLock = localPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
		sensorLight = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		sensorManager.registerListener(listener, sensorLight, SensorManager.SENSOR_DELAY_NORMAL);
	}
}
