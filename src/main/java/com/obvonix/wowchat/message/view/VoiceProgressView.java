/*
 * Records microphone audio to an AMR file while showing an overlay, and reports the outcome
 * through VoiceRecordListener. show() resets the state, starts a one-second countdown and the
 * MediaRecorder, then polls amplitude every 200 ms to pick a level icon. In the last ten seconds
 * the countdown ticks switch the icon to digits from 9 down to 0, and reaching 0 calls dismiss().
 * dismiss() stops the recorder and the polling, and compares the file's duration with the
 * configured minimum. One second later it reports either a fault or the finished path, and hides
 * the view. Polling runs on the main looper; the countdown handler uses the looper of the thread
 * that builds the view.
 */
package com.obvonix.wowchat.message.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.FileUtil;
import com.obvonix.wowchat.message.MessageModule;

import java.io.File;
import java.io.IOException;

import org.rallera.base.util.LogUtil;

public class VoiceProgressView extends LinearLayout {

	private ImageView voiceImage;
	private ProgressBar voiceProgress;
	private TextView voiceText;

	/**
	 * Created on the first show() and reused; each show() restarts it.
	 */
	private SoundRecordCountDown countDownTimer;

	private MediaRecorder recorder;

	/**
	 * Set by setOnCancel; while true, neither amplitude nor countdown icons are drawn, so the
	 * delete icon stays.
	 */
	private boolean isOnCancel;
	/**
	 * Becomes true once a tick reaches 9 or less, which stops amplitude polling from overwriting
	 * the digit icon.
	 */
	private boolean inCountDown;
	/**
	 * Last countdown value; show() sets 10, just outside the range of countDownImage.
	 */
	private int countDown;
	/**
	 * Set at the end of dismiss(); it ends the 200 ms polling loop in startGetBD.
	 */
	private boolean isStoped;

	/**
	 * Shared by all instances and used to build voicePath, so it must be set before show(); a null
	 * value yields a path beginning with "null/".
	 */
	private static String cachePath = null;

	private String voicePath = null;

	/**
	 * Both limits are in seconds and are read once per instance from the voice message config.
	 */
	private final int soundTimeMax = MessageModule.getInstance().getConfigProvider().getVoiceMessageConfig().maxTimeSecond;
	private final int soundTimeMin = MessageModule.getInstance().getConfigProvider().getVoiceMessageConfig().minTimeSecond;

	/**
	 * Indexed by the remaining seconds, so only 0 to 9 are valid indexes.
	 */
	private static final int[] countDownImage = { R.drawable.imsdk_count_down_0,
			R.drawable.imsdk_count_down_1, R.drawable.imsdk_count_down_2,
			R.drawable.imsdk_count_down_3, R.drawable.imsdk_count_down_4,
			R.drawable.imsdk_count_down_5, R.drawable.imsdk_count_down_6,
			R.drawable.imsdk_count_down_7, R.drawable.imsdk_count_down_8,
			R.drawable.imsdk_count_down_9 };

	private long startTime;

	/**
	 * Main-looper handler that carries the delayed polling runnable and the one-second
	 * post-dismiss actions; any message sent to it also triggers one poll.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			startGetBD();
		}
	};

	/**
	 * Created lazily in startGetBD and kept so dismiss() can remove the pending poll.
	 */
	private Runnable run = null;

	private VoiceRecordListener listener = null;

	public VoiceProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public VoiceProgressView(Context context) {
		this(context, null);
	}

	public VoiceProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public static void setCachePath(String cachePath) {
		VoiceProgressView.cachePath = cachePath;
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.imsdk_widget_voice_toast, this);

		voiceImage = (ImageView) findViewById(R.id.imsdk_voiceProgressBar);
		voiceProgress = (ProgressBar) findViewById(R.id.imsdk_voicePrepareLoading);
		voiceText = (TextView) findViewById(R.id.imsdk_voiceProgressTips);
	}

	public synchronized void show() {
		// Preparing state: spinner shown and icon hidden until the recorder has started.
		voiceImage.setVisibility(View.GONE);
		voiceProgress.setVisibility(View.VISIBLE);
		voiceText.setText("正在准备...");
		if (countDownTimer == null) {
			countDownTimer = new SoundRecordCountDown();
		}
		countDownTimer.start();

		this.setVisibility(View.VISIBLE);

		inCountDown = false;
		isOnCancel = false;
		isStoped = false;
		// 10 lies outside 0-9, so setOnCancel(false) restores no digit before the timer passes 9.
		countDown = 10;

		try {
			startTime = System.currentTimeMillis();
			// The file is named after the start time in epoch milliseconds, with the .amr suffix.
			voicePath = cachePath + "/" + startTime + ".amr";
			startRecord();

			voiceProgress.setVisibility(View.GONE);
			voiceImage.setVisibility(View.VISIBLE);
			voiceText.setText(R.string.imsdk_soundRecordingTips);

			if (this.listener != null) {
				listener.recordPrepare();
			}

			// Taken again after the recorder has started, so preparation time is excluded.
			startTime = System.currentTimeMillis();
			startGetBD();
		} catch (IOException e) {
			LogUtil.e("record sound error", e);
			voiceText.setText("录音失败,请检查设置");
		}
	}

	private void startRecord() throws IOException {
		File audioFile = new File(voicePath);
		File audioFileDir = audioFile.getParentFile();
		if (!audioFileDir.exists()) {
			audioFileDir.mkdirs();
		}
		// Releases any recorder left from an earlier show() before creating a new one; this also
		// fires recordStop.
		stopRecord();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(voicePath);
		// Hard limit in milliseconds matching the countdown, e.g. 60 s gives 60000.
		recorder.setMaxDuration(soundTimeMax * 1000);
		try {
			recorder.prepare();
		} catch (IOException e) {
			recorder.release();
			recorder = null;
			throw e;
		}
		recorder.start();
	}

	private void stopRecord() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				LogUtil.e("stop record error", e);
			}
			recorder.release();
			recorder = null;
		}
		if (this.listener != null) {
			listener.recordStop();
		}
	}

	public synchronized void dismiss() {
		long endTime = System.currentTimeMillis();
		stopRecord();
		// Removes the pending poll; isStoped, set at the end, keeps a running poll from
		// rescheduling.
		if (run != null) {
			handler.removeCallbacks(run);
		}
		// Skips cancel when the timer has already finished, as when dismiss() comes from onFinish.
		if (countDownTimer != null && !countDownTimer.isFinished()) {
			countDownTimer.cancel();
		}
		if (!TextUtils.isEmpty(voicePath)) {
			// Duration in seconds, read from the written file; a clip below the configured minimum
			// is rejected.
			int soundSecond = FileUtil.getAudioFileDuration(getContext(), voicePath);
			
			if (soundSecond < soundTimeMin) {
				voiceImage.setImageResource(R.drawable.imsdk_voice_alert);
				voiceText.setText(R.string.tipsVoiceToShot);
				
				// Keeps the warning visible for one second, then reports the fault and hides.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (listener != null) {
							listener.recordFault();
						}
						VoiceProgressView.this.setVisibility(View.GONE);
					}
				}, 1000);
			} else {
				// Only the tip text differs here between a cancelled stop and a normal one.
				if (isOnCancel) {
					voiceText.setText(R.string.tipsVoiceCancel);
				} else {
					voiceText.setText(R.string.tipsVoiceCreating);
				}
				voiceProgress.setVisibility(View.VISIBLE);
				voiceImage.setVisibility(View.GONE);

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LogUtil.d("VoiceProgressView voicePath before if = "
								+ voicePath);
						if (VoiceProgressView.this.listener != null
								&& (voicePath != null && !"".equals(voicePath))) {
							LogUtil.d("VoiceProgressView voicePath after if= "
									+ voicePath);
							// Passes a copy because voicePath is cleared just after.
							listener.recordFinished(new String(voicePath));
						} else if (VoiceProgressView.this.listener != null) {
							listener.recordFault();
						}

						VoiceProgressView.this.setVisibility(View.GONE);
						// Once this has run, a later dismiss() skips the duration check and the
						// callbacks.
						voicePath = null;
					}
				}, 1000);
			}
		}

		isStoped = true;
	}

	public void countDown(int countDown) {
		this.countDown = countDown;
		// With a 60 s limit, ticks 59 to 10 change nothing, and tick 9 shows imsdk_count_down_9.
		if (!isOnCancel && countDown <= 9) {
			inCountDown = true;
			voiceImage.setImageResource(countDownImage[countDown]);
			if (countDown == 0) {
				dismiss();
			}
		}
	}

	/**
	 * Reads the recorder's peak amplitude, sets the level icon and reschedules itself every 200 ms
	 * until isStoped.
	 */
	private void startGetBD() {
		LogUtil.d("is count down " + inCountDown + " on cancel " + isOnCancel);
		if (recorder != null) {
			if (!inCountDown && !isOnCancel) {
				int ratio = recorder.getMaxAmplitude();
				// getMaxAmplitude gives the peak since the last call, up to 32767; dividing by
				// 2500 buckets it, e.g. 7600 gives 3 (imsdk_voice3), and 15000 or more falls to
				// imsdk_voice6.
				int position = ratio / 2500;
				LogUtil.d("ratio is " + ratio + " position is " + position);
				switch (position) {
				case 0:
					voiceImage.setImageResource(R.drawable.imsdk_voice0);
					break;
				case 1:
					voiceImage.setImageResource(R.drawable.imsdk_voice1);
					break;
				case 2:
					voiceImage.setImageResource(R.drawable.imsdk_voice2);
					break;
				case 3:
					voiceImage.setImageResource(R.drawable.imsdk_voice3);
					break;
				case 4:
					voiceImage.setImageResource(R.drawable.imsdk_voice4);
					break;
				case 5:
					voiceImage.setImageResource(R.drawable.imsdk_voice5);
					break;
				default:
					voiceImage.setImageResource(R.drawable.imsdk_voice6);
					break;
				}

				if (run == null) {
					run = new Runnable() {

						@Override
						public void run() {
							startGetBD();
						}
					};
				}
			}
		}

		// Reschedules during cancel or countdown too, so polling resumes when those states end.
		if (!isStoped) {
			handler.postDelayed(run, 200);
		}
	}

	/**
	 * True shows the delete icon; false restores the current countdown digit or the lowest level
	 * icon.
	 */
	public void setOnCancel(boolean isOnCancel) {
		this.isOnCancel = isOnCancel;
		if (isOnCancel) {
			voiceImage.setImageResource(R.drawable.imsdk_delete);
		} else {
			if (inCountDown) {
				voiceImage.setImageResource(countDownImage[countDown]);
			} else {
				voiceImage.setImageResource(R.drawable.imsdk_voice0);
			}
		}
	}

	public void setVoiceRecordListener(VoiceRecordListener listener) {
		this.listener = listener;
	}

	/**
	 * One-second countdown driven by handler messages; it measures the remaining time against
	 * elapsedRealtime so the ticks do not drift.
	 */
	private class SoundRecordCountDown {
		private final long mMillisInFuture = soundTimeMax * 1000;

		private final long mCountdownInterval = 1000;

		private long mStopTimeInFuture;

		/**
		 * Starts at soundTimeMax and each tick decrements it first: with 60, the immediate first
		 * tick reports 59, and 0 arrives about 59 s in.
		 */
		private int tickCount;

		private static final int MSG = 1;

		/**
		 * True before the first start() and after onFinish(); start() clears it.
		 */
		private boolean finished = true;

		public final void cancel() {
			mHandler.removeMessages(MSG);
			onCancel();
		}

		public synchronized final SoundRecordCountDown start() {
			tickCount = soundTimeMax;
			finished = false;
			mStopTimeInFuture = SystemClock.elapsedRealtime()
					+ mMillisInFuture;
			// Sent without delay, so the first tick happens at once rather than after one
			// interval.
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
			return this;
		}

		public void onTick(long millisUntilFinished) {
			--tickCount;
			countDown(tickCount);
		}

		public void onFinish() {
			finished = true;
			dismiss();
		}

		public void onCancel() {
		}

		private boolean isFinished() {
			return finished;
		}

		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Locks with start() so that mStopTimeInFuture is not read while it is being
				// reset.
				synchronized (SoundRecordCountDown.this) {
					final long millisLeft = mStopTimeInFuture
							- SystemClock.elapsedRealtime();

					if (millisLeft <= 0) {
						onFinish();
					} else if (millisLeft < mCountdownInterval) {
						sendMessageDelayed(obtainMessage(MSG), millisLeft);
					} else {
						long lastTickStart = SystemClock.elapsedRealtime();
						onTick(millisLeft);

						// take into account user's onTick taking time to
						// execute
						long delay = lastTickStart + mCountdownInterval
								- SystemClock.elapsedRealtime();

						// special case: user's onTick took more than interval
						// to
						// complete, skip to next interval
						while (delay < 0)
							delay += mCountdownInterval;

						sendMessageDelayed(obtainMessage(MSG), delay);
					}
				}
			}
		};
	}

	/**
	 * Delegates to the timer, so it needs show() to have run at least once.
	 */
	public boolean isFinished() {
		return countDownTimer.isFinished();
	}

	public interface VoiceRecordListener {
		public void recordStop();

		public void recordPrepare();

		public void recordFinished(String filePath);

		public void recordCancel();

		public void recordFault();
	}
}
