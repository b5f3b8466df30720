/*
 * Plays one audio file at a time through a single shared instance and feeds its progress to the UI
 * as a mm:ss clock on a button and bar heights on a ColumnAudioPlayerView. startAudio first stops
 * any current playback and stores the button, view and handler for the new one. It then starts a
 * clock Runnable on that handler and prepares the player synchronously. On platform versions above
 * 8 it attaches a Visualizer whose FFT captures go to the view; otherwise a 300 ms loop feeds the
 * view random heights. Completion, a start failure and stopAudio each cancel the clock, reset the
 * view and release the player and visualizer.
 */
package com.obvonix.wowchat.ignore.moments.show.component.audio;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Handler;
import android.widget.Button;

import com.quarovex.freeppsdk.util.Print;

public class MomentsAudioHelper {

	public interface AudioCallback {
		abstract void setOnCompletionListener();
	}

	private static MomentsAudioHelper m_instance = new MomentsAudioHelper();

	public static MomentsAudioHelper getInstance() {
		return m_instance;
	}

	private final String TAG = MomentsAudioHelper.class.getSimpleName();
	private MediaPlayer m_mediaPlayer;
	private Visualizer m_visualizer;
	private Handler m_handler;
	private Button m_timeButton;
	private final int VOL_SAMPLE_FREQUENCY = 300; // 音量读取频率，单位毫秒
	private long startTime;
	private ColumnAudioPlayerView m_columnAudioPlayerView;

	private MomentsAudioHelper() {

	}

	public boolean isPlaying() {
		return m_mediaPlayer != null ? m_mediaPlayer.isPlaying() : false;
	}

	/**
	 * Does nothing when no player exists, which also keeps m_handler from being used before
	 * startAudio has set it.
	 */
	public void stopAudio() {
		if (m_mediaPlayer != null) {
			if (m_visualizer != null) {
				m_visualizer.setEnabled(false);
				m_visualizer.setDataCaptureListener(null, 0, true, false);
			}
			m_handler.removeCallbacks(updateTimer);
			resetVolWaveView();
			releaseAboutMedia();
		}
	}

	public void startAudio(String audioPath, Button timeButton, ColumnAudioPlayerView columnAudioPlayerView, Handler handler, final AudioCallback audioCallback) {
		stopAudio();

		m_handler = handler;
		m_timeButton = timeButton;
		m_columnAudioPlayerView = columnAudioPlayerView;
		m_mediaPlayer = new MediaPlayer();

		try {
			m_timeButton.setText("00:00");
			// start timer
			startTime = System.currentTimeMillis();
			handler.removeCallbacks(updateTimer);
			// The first tick comes one second after start, and the Runnable reposts itself every
			// second until it is removed.
			handler.postDelayed(updateTimer, 1000);

			m_mediaPlayer.setDataSource(audioPath);
			m_mediaPlayer.prepare();

			if (Build.VERSION.SDK_INT > 8) {
				Print.d(TAG, "MediaPlayer audio session ID: " + m_mediaPlayer.getAudioSessionId());
				m_visualizer = new Visualizer(m_mediaPlayer.getAudioSessionId());
				m_visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
				// Only FFT capture is requested (the last two arguments are false, true) at half
				// the maximum rate, so onFftDataCapture is the callback that runs.
				m_visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
					// 波形变化的回调
					public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
						m_columnAudioPlayerView.updateVolValues(bytes);
					}

					// FFT变化的回调
					public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
						m_columnAudioPlayerView.updateVolValues(bytes);
					}
				}, (Visualizer.getMaxCaptureRate() / 2), false, true);

				m_visualizer.setEnabled(true);
			} else {
				// 无Visualizer时定时刷新模拟音量
				updatePlayData();
			}

			m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					if (Build.VERSION.SDK_INT > 8) {
						m_visualizer.setEnabled(false);
						m_visualizer.setDataCaptureListener(null, 0, true, false);
					}
					m_handler.removeCallbacks(updateTimer);
					resetVolWaveView();
					releaseAboutMedia();
					audioCallback.setOnCompletionListener();
				}
			});

			m_mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// The callback runs here too, so the caller restores its UI even when the file cannot
			// be set or prepared.
			m_handler.removeCallbacks(updateTimer);
			resetVolWaveView();
			releaseAboutMedia();
			audioCallback.setOnCompletionListener();
		}
	}

	/**
	 * 定时更新音量进度条
	 */
	private Runnable m_updatePlayDataTimer = new Runnable() {
		public void run() {
			updatePlayData();
		}
	};

	private Runnable updateTimer = new Runnable() {

		@Override
		public void run() {
			// For example, 125400 ms elapsed gives 125 s, shown as 02:05.
			Long spentTime = System.currentTimeMillis() - startTime;
			// 计算分钟
			Long minius = (spentTime / 1000) / 60;
			// 计算秒
			Long seconds = (spentTime / 1000) % 60;

			String minius_format = String.format("%02d", minius);
			String seconds_format = String.format("%02d", seconds);

			m_timeButton.setText(minius_format + ":" + seconds_format);
			m_handler.postDelayed(this, 1000);
		}
	};

	/**
	 * 更新音量数据
	 */
	private void updatePlayData() {
		// The loop ends once the player has been released, because the next tick then finds a null
		// player; resetVolWaveView also removes any pending tick.
		if (m_mediaPlayer != null) {
			m_columnAudioPlayerView.updateVolValues(null);
			m_handler.postDelayed(m_updatePlayDataTimer, VOL_SAMPLE_FREQUENCY);
		}
	}

	/**
	 * 重置音量波形
	 */
	private void resetVolWaveView() {
		m_handler.removeCallbacks(m_updatePlayDataTimer);
		m_columnAudioPlayerView.resetView();
	}

	/**
	 * 回收相关类资源
	 */
	private void releaseAboutMedia() {
		// An IllegalStateException from any step skips the remaining steps and is ignored.
		try {
			if (m_mediaPlayer != null) {
				if (m_mediaPlayer.isPlaying()) {
					m_mediaPlayer.stop();
				}
				m_mediaPlayer.reset();
				m_mediaPlayer.release();
				m_mediaPlayer = null;
			}
			if (m_visualizer != null) {
				m_visualizer.setEnabled(false);
				m_visualizer.release();
				m_visualizer = null;
			}
		} catch (IllegalStateException e) {

		}
	}
}
