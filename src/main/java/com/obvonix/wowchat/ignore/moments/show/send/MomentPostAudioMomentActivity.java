/*
 * Records a microphone clip to an AMR file, plays it back, and either deletes it or returns its
 * path to the calling activity. One integer state in m_cur_control, set through
 * refreshVolCtrolView, decides which buttons are visible, and the start/stop/delete methods move
 * between those states. While recording or playing, four Runnables on one Handler repost
 * themselves every 200 ms to drive the wave view, the progress view and the elapsed-time text, and
 * resetVolView cancels all of them. releaseAboutMedia frees and nulls the player, recorder and
 * visualizer, so each start method creates them again. Unless the clip is sent, onDestroy deletes
 * it.
 */
package com.obvonix.wowchat.ignore.moments.show.send;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarovex.freeppsdk.util.Print;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.ignore.moments.base.BaseMomentActivity;
import com.obvonix.wowchat.ignore.moments.show.custom.VolProgressView;
import com.obvonix.wowchat.ignore.moments.show.custom.VolWaveView;
import com.obvonix.wowchat.ignore.moments.util.SDCardUtil;
import com.obvonix.wowchat.ignore.moments.util.ScreenUtil;

import java.io.File;
import java.io.IOException;

public class MomentPostAudioMomentActivity extends BaseMomentActivity
		implements View.OnClickListener, MediaPlayer.OnCompletionListener {
	/**
	 * Created for each playback on SDK above 8 and fed FFT bytes into the wave view; released and
	 * nulled in releaseAboutMedia.
	 */
	private Visualizer mVisualizer;
	private static final String TAG = MomentPostAudioMomentActivity.class.getSimpleName();
	/**
	 * Delay in milliseconds between reposts of each Handler loop.
	 */
	private static final int VOL_WAVE_FREQUENCY = 200;
	private static final int VOL_PROGESS_FREQUENCY = 200;
	private static final int TEXTVIEW_FREQUENCY = 200;
	/**
	 * Together with VOL_MAX_FLOAT this gives a 300800 ms cap, used as the recorder's max duration,
	 * the progress maximum and the auto-stop threshold in updataTextViewData.
	 */
	private static final int VOL_MAX_LENGTH = 300000;
	private static final int VOL_MAX_FLOAT = 800;

	/**
	 * Shown beside the counter while recording; startPlay replaces it with the real clip length.
	 */
	private static final String TIMELIMIT_DEFAULTSTR = "/05:00";
	private static final String CURTIME_DEFAULTSTR = "00:00";

	/**
	 * Values stored in m_cur_control; onCreate replaces the default with CONTROL_INIT.
	 */
	private static final int CONTROL_DEFAULT = 0;
	private static final int CONTROL_INIT = 1;
	private static final int CONTROL_RECORD_ING = 2;
	private static final int CONTROL_RECORD_END = 3;
	private static final int CONTROL_PLAY_ING = 4;
	private static final int CONTROL_PLAY_END = 5;
	private static final int CONTROL_DEL = 6;

	private VolProgressView m_volProgressView;
	private TextView m_curTimeTextView;
	private TextView m_totalTimeTextView;
	private ImageButton m_recordButn;
	private ImageButton m_recordStopButn;
	private ImageButton m_sendButn;
	private ImageButton m_playButn;
	private ImageButton m_playstopButn;
	private ImageButton m_delButn;
	private ImageView m_backButn;
	private VolWaveView m_volVolWaveView;

	private MediaPlayer m_mediaPlayer;
	private MediaRecorder m_mediaRecorder;
	/**
	 * Null when no clip exists; delFile resets it to null, and delRecordAndBack uses its emptiness
	 * to decide whether to ask before leaving.
	 */
	private String m_recordFilePath;
	private String m_recordedLengthStr;
	/**
	 * Wall-clock milliseconds at which recording or playback began; elapsed time is now minus
	 * this.
	 */
	private long m_startTime;
	/**
	 * Last elapsed value computed by the text timer; stopRecord compares it against one second.
	 */
	private long m_curTime;
	/**
	 * Set only by the send button, so onDestroy keeps the file for the caller.
	 */
	private boolean m_usefulFile;

	private int m_cur_control = CONTROL_DEFAULT;
	/**
	 * Created on the UI thread, so the posted Runnables run there and may touch views.
	 */
	private Handler m_handler = new Handler();

	/**
	 * Each Runnable calls an update method that reposts the same Runnable, forming a loop that
	 * ends when that method stops reposting or resetVolView removes it.
	 */
	private Runnable m_updataRecoderDataTimer = new Runnable() {
		@Override
		public void run() {
			updataRecoderData();
		}
	};

	private Runnable m_updataPlayDataTimer = new Runnable() {
		@Override
		public void run() {
			updataWaveData();
		}
	};

	private Runnable m_updataProgressDataTimer = new Runnable() {
		@Override
		public void run() {
			updataProgressData();
		}
	};

	private Runnable m_updataTextViewDataTimer = new Runnable() {
		@Override
		public void run() {
			updataTextViewData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moment_post_audio_activity);
		// Views must be bound before listeners are set and before the reset calls touch them;
		// releaseAboutMedia here finds all media fields still null.
		findView();
		setListener();
		resetVolView();
		resetTimeText();
		releaseAboutMedia();
		refreshVolCtrolView(CONTROL_INIT);
	}

	/**
	 * Stores the new state and shows only the buttons valid for it; the recording and playing
	 * states call ScreenUtil.screenOn, while init and the two end states call screenOff.
	 * CONTROL_DEL touches only four buttons and leaves the play buttons as they were.
	 */
	private void refreshVolCtrolView(int controlstatus) {
		m_cur_control = controlstatus;
		Print.i(TAG, "refreshVolCtrolView  status = " + m_cur_control);
		switch (controlstatus) {
		case CONTROL_INIT:
			ScreenUtil.getInstance().screenOff();
			m_recordButn.setVisibility(View.VISIBLE);
			m_recordStopButn.setVisibility(View.GONE);
			m_playButn.setVisibility(View.GONE);
			m_playstopButn.setVisibility(View.GONE);
			m_delButn.setVisibility(View.GONE);
			m_sendButn.setVisibility(View.GONE);
			break;
		case CONTROL_RECORD_ING:
			ScreenUtil.getInstance().screenOn();
			m_playButn.setVisibility(View.GONE);
			m_playstopButn.setVisibility(View.GONE);
			m_recordButn.setVisibility(View.GONE);
			m_recordStopButn.setVisibility(View.VISIBLE);
			m_delButn.setVisibility(View.GONE);
			m_sendButn.setVisibility(View.GONE);
			break;
		case CONTROL_RECORD_END:
			ScreenUtil.getInstance().screenOff();
			m_playButn.setVisibility(View.VISIBLE);
			m_playstopButn.setVisibility(View.GONE);
			m_recordButn.setVisibility(View.GONE);
			m_recordStopButn.setVisibility(View.GONE);
			m_delButn.setVisibility(View.VISIBLE);
			m_sendButn.setVisibility(View.VISIBLE);
			break;
		case CONTROL_PLAY_ING:
			ScreenUtil.getInstance().screenOn();
			m_playButn.setVisibility(View.GONE);
			m_playstopButn.setVisibility(View.VISIBLE);
			m_recordButn.setVisibility(View.GONE);
			m_recordStopButn.setVisibility(View.GONE);
			m_delButn.setVisibility(View.VISIBLE);
			m_sendButn.setVisibility(View.VISIBLE);
			break;
		case CONTROL_PLAY_END:
			ScreenUtil.getInstance().screenOff();
			m_playButn.setVisibility(View.VISIBLE);
			m_playstopButn.setVisibility(View.GONE);
			m_recordButn.setVisibility(View.GONE);
			m_recordStopButn.setVisibility(View.GONE);
			m_delButn.setVisibility(View.VISIBLE);
			m_sendButn.setVisibility(View.VISIBLE);
			break;
		case CONTROL_DEL:
			m_recordButn.setVisibility(View.GONE);
			m_recordStopButn.setVisibility(View.GONE);
			m_delButn.setVisibility(View.VISIBLE);
			m_sendButn.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void resetTimeText() {
		m_curTimeTextView.setText(CURTIME_DEFAULTSTR);
		m_totalTimeTextView.setText(TIMELIMIT_DEFAULTSTR);
		m_totalTimeTextView.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		m_recordButn.setOnClickListener(this);
		m_recordStopButn.setOnClickListener(this);
		m_sendButn.setOnClickListener(this);
		m_playButn.setOnClickListener(this);
		m_playstopButn.setOnClickListener(this);
		m_delButn.setOnClickListener(this);
		m_backButn.setOnClickListener(this);
	}

	private void findView() {
		m_curTimeTextView = (TextView) findViewById(R.id.time_counter);
		m_totalTimeTextView = (TextView) findViewById(R.id.time_counter_limit);
		m_recordButn = (ImageButton) findViewById(R.id.momn_audio_record_btn);
		m_recordStopButn = (ImageButton) findViewById(R.id.momn_audio_record_stop_btn);
		m_sendButn = (ImageButton) findViewById(R.id.momn_audio_record_send_btn);
		m_playButn = (ImageButton) findViewById(R.id.momn_audio_play_btn);
		m_playstopButn = (ImageButton) findViewById(R.id.momn_audio_stopplay_btn);
		m_delButn = (ImageButton) findViewById(R.id.momn_audio_del_btn);
		m_backButn = (ImageView) findViewById(R.id.momn_back_btn);
		m_volProgressView = (VolProgressView) findViewById(R.id.volprogressview);
		m_volVolWaveView = (VolWaveView) findViewById(R.id.volwaveview);
		
		Typeface counter_font = Typeface.createFromAsset(getAssets(), "fonts/record_count.otf");
		m_curTimeTextView.setTypeface(counter_font);
		m_totalTimeTextView.setTypeface(counter_font);
	}

	private void updataRecoderData() {
		if (m_mediaRecorder != null) {
			// getMaxAmplitude reports the peak since its previous call, so each 200 ms tick draws
			// the loudest sample of that interval; the loop ends once the recorder is nulled.
			int ratio = m_mediaRecorder.getMaxAmplitude();
			m_volVolWaveView.updataVolValues(ratio);
			m_handler.postDelayed(m_updataRecoderDataTimer, VOL_WAVE_FREQUENCY);
		}
	}

	/**
	 * Polling fallback used only on SDK 8 and below, where no Visualizer supplies data; it passes
	 * null to the wave view.
	 */
	private void updataWaveData() {
		if (m_mediaPlayer != null) {
			m_volVolWaveView.updataVolValues(null);
			m_handler.postDelayed(m_updataPlayDataTimer, VOL_WAVE_FREQUENCY);
		}
	}

	private void updataProgressData() {
		if (m_volProgressView != null) {
			// Position is elapsed milliseconds against the maximum set by the start method: 300800
			// when recording, the clip duration when playing.
			m_volProgressView.setCurPosition(System.currentTimeMillis()
					- m_startTime);
			m_handler.postDelayed(m_updataProgressDataTimer,
					VOL_PROGESS_FREQUENCY);
			Print.i(TAG, "updataProgressData   Cur="
					+ m_volProgressView.getCurPosition() + "/"
					+ m_volProgressView.getMaxPositon());
		}
	}

	/**
	 * Example: 75300 ms elapsed gives 75 s, shown as "01:15". The stop branches do not repost, so
	 * reaching the recording cap or passing the clip duration ends this loop.
	 */
	private void updataTextViewData() {
		m_curTime = System.currentTimeMillis() - m_startTime;
		long tmp = m_curTime / 1000;
		String tmptime = String.format("%02d", tmp / 60) + ":"
				+ String.format("%02d", tmp % 60);
		m_curTimeTextView.setText(tmptime);
		if (m_cur_control == CONTROL_RECORD_ING && m_curTime >= VOL_MAX_LENGTH
				+ VOL_MAX_FLOAT) {
			stopRecord();
		} else if (m_cur_control == CONTROL_PLAY_ING && m_curTime > m_mediaPlayer.getDuration()) {
			stopPlay();
		} else {
			m_handler.postDelayed(m_updataTextViewDataTimer, TEXTVIEW_FREQUENCY);
		}
	}

	/**
	 * Removing the pending callbacks before clearing the views keeps a queued tick from redrawing
	 * after the reset.
	 */
	private void resetVolView() {
		m_handler.removeCallbacks(m_updataPlayDataTimer);
		m_handler.removeCallbacks(m_updataRecoderDataTimer);
		m_handler.removeCallbacks(m_updataProgressDataTimer);
		m_handler.removeCallbacks(m_updataTextViewDataTimer);
		m_volProgressView.resetView();
		m_volVolWaveView.resetView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.momn_audio_record_btn:// start recording
			startRecord();
			break;
		case R.id.momn_audio_record_stop_btn:// stop recording
			stopRecord();
			break;
		case R.id.momn_audio_record_send_btn:// send
			m_usefulFile = true;
			sendRecord();
			break;
		case R.id.momn_audio_play_btn:// start playing
			startPlay();
			break;
		case R.id.momn_audio_stopplay_btn:// stop playing
			stopPlay();
			break;
		case R.id.momn_audio_del_btn:// delete
			delRecord();
			break;
		case R.id.momn_back_btn://back
			delRecordAndBack();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the clip path under "audio_filePath" as the activity result; m_usefulFile was set
	 * first so onDestroy will not delete the file.
	 */
	private void sendRecord() {
		Intent audio_intent = new Intent(this, MomentPostTextActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("audio_filePath", m_recordFilePath);
		audio_intent.putExtras(bundle);
		setResult(RESULT_OK, audio_intent);
		finish();
	}

	/**
	 * Acts only while a player exists: it detaches the visualizer, cancels the loops, releases the
	 * media and shows the play-ended buttons.
	 */
	private void stopPlay() {
		if (m_mediaPlayer != null) {
			//the api is only for android 2.3/SDK 9 and later.
            if (Build.VERSION.SDK_INT > 8) {
            	mVisualizer.setEnabled(false);
            	mVisualizer.setDataCaptureListener(null, 0 ,true , false);
            }
			resetVolView();
			releaseAboutMedia();
			refreshVolCtrolView(CONTROL_PLAY_END);
		}
	}

	/**
	 * Reuses or creates the player and prepares it synchronously, so getDuration is valid for the
	 * labels below.
	 */
	private void startPlay() {
		try {
			m_startTime = 0;
			m_curTime = 0;
			m_curTimeTextView.setText(CURTIME_DEFAULTSTR);
			m_totalTimeTextView.setVisibility(View.VISIBLE);
			if (m_mediaPlayer == null) {
				m_mediaPlayer = new MediaPlayer();
			} else {
				m_mediaPlayer.reset();
			}
			m_mediaPlayer.setDataSource(m_recordFilePath);
			m_mediaPlayer.prepare();
			m_mediaPlayer.setOnCompletionListener(this);
			
			//the api is only for android 2.3/SDK 9 and later.
            if (Build.VERSION.SDK_INT > 8) {
                // The visualizer listens to the player's own audio session; the capture size is
                // the top of the allowed range, the rate is half the maximum, and the two flags
                // request FFT data only.
                mVisualizer = new Visualizer(m_mediaPlayer.getAudioSessionId());
                mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    	
                    }

                    public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                        m_volVolWaveView.updataVolValues(bytes);
                    }
                }, Visualizer.getMaxCaptureRate() / 2, false, true);
                mVisualizer.setEnabled(true);
            }
            
            m_volProgressView.setMaxPostion(m_mediaPlayer.getDuration());
			// Example: a 65000 ms duration gives 65 s, shown as "/01:05".
			int recorded_length = m_mediaPlayer.getDuration() / 1000;
			Print.i(TAG, "MeidaPlayer Duration = "
					+ m_mediaPlayer.getDuration());
			m_recordedLengthStr = "/" + String.format("%02d", recorded_length / 60) + ":"
					+ String.format("%02d", recorded_length % 60);
			m_totalTimeTextView.setText(m_recordedLengthStr);
			m_mediaPlayer.start();
			// Taken after start() so elapsed time counts from when audio actually begins.
			m_startTime = System.currentTimeMillis();
			if (Build.VERSION.SDK_INT <= 8) {
				updataWaveData();
			}
			updataProgressData();
			updataTextViewData();
			refreshVolCtrolView(CONTROL_PLAY_ING);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reached from the stop button, from the text timer at the 300800 ms cap, from onPause and
	 * from the back dialog. Releasing the recorder ends the file. m_curTime is the last tick's
	 * value, so a clip whose last tick read under 1000 ms, such as 800 ms, is deleted and the
	 * screen returns to init.
	 */
	private void stopRecord() {
		resetVolView();
		releaseAboutMedia();
		if (m_curTime < 1000) {
			Toast.makeText(this, getString(R.string.STR_RECORD_TIME_SHOT),
					Toast.LENGTH_SHORT).show();
			delFile();
			resetTimeText();
			refreshVolCtrolView(CONTROL_INIT);
		} else {
			// No real total is known until playback, so the limit label is hidden.
			m_totalTimeTextView.setVisibility(View.GONE);
			refreshVolCtrolView(CONTROL_RECORD_END);
		}
	}

	private void startRecord() {
		try {
			// Without external storage nothing is recorded and only a toast is shown.
			if (!SDCardUtil.getExternalStorageCard()) {
				Print.w(TAG, "No SD Card,Check");
				Toast.makeText(this, getString(R.string.STR_RECORD_TIME_SHOT),
						Toast.LENGTH_SHORT).show();
			} else {
				m_recordFilePath = null;
				m_startTime = 0;
				m_curTime = 0;
				File filedir = new File(SDCardUtil.MOMENTS_AUDIOS_RECORD_PATH);
				if (!filedir.exists()) {
					filedir.mkdirs();
				}
				// The file name is the current millisecond time plus ".amr", appended to the
				// directory constant with no separator added.
				m_recordFilePath = SDCardUtil.MOMENTS_AUDIOS_RECORD_PATH
						+ System.currentTimeMillis() + ".amr";
				File recodeFile = new File(m_recordFilePath);
				Log.i(TAG, "Record File Path = " + m_recordFilePath);
				if (m_mediaRecorder == null) {
					m_mediaRecorder = new MediaRecorder();
				} else {
					m_mediaRecorder.reset();
				}
				// MediaRecorder needs this order: source, output format, encoder, output file,
				// then prepare and start.
				m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				m_mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
				m_mediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				m_mediaRecorder.setOutputFile(recodeFile.getAbsolutePath());
				m_mediaRecorder.setMaxDuration(VOL_MAX_LENGTH + VOL_MAX_FLOAT);
				m_mediaRecorder.prepare();
				m_volProgressView.setMaxPostion(VOL_MAX_LENGTH + VOL_MAX_FLOAT);
				m_mediaRecorder.start();
				m_startTime = System.currentTimeMillis();
				updataRecoderData();
				updataProgressData();
				updataTextViewData();
				refreshVolCtrolView(CONTROL_RECORD_ING);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releaseAboutMedia();
			delFile();
		} catch (IOException e) {
			e.printStackTrace();
			releaseAboutMedia();
			delFile();
		}
	}

	private void delRecord() {

	    // 删除前先暂停播放
	    if (CONTROL_PLAY_ING == m_cur_control) {
            stopPlay();
        }
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.STR_MMS_CLASSIC_DELET));
		builder.setMessage(getString(R.string.STR_RECORD_CONFIRM_DELETE));
		builder.setPositiveButton(R.string.STR_VALIDATE_OK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming removes the file and restores the initial counter and
						// buttons; Cancel changes nothing.
						delFile();
						resetTimeText();
						refreshVolCtrolView(CONTROL_INIT);
					}
				});
		builder.setNegativeButton(R.string.STR_VALIDATE_CANCEL, null);
		builder.show();
	}
	
	// 删除并 退出
	private void delRecordAndBack() {

	    // 删除前先暂停播放
        if (CONTROL_PLAY_ING == m_cur_control) {
            stopPlay();
        }

        // With no clip on disk the activity closes at once without asking.
        if (TextUtils.isEmpty(m_recordFilePath)) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.graffiti_dialog_title));
            builder.setMessage(getString(R.string.STR_RECORD_CONFIRM_DELETE_BACK));
            builder.setPositiveButton(R.string.STR_VALIDATE_OK,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            // 删除前如果正在录音 先停止录音
                            if (CONTROL_RECORD_ING == m_cur_control) {
                                stopRecord();
                            }
                            // If stopRecord already discarded a short clip, the path is null and
                            // this call does nothing.
                            delFile();

                            finish();
                        }
                    });
            builder.setNegativeButton(R.string.STR_VALIDATE_CANCEL, null);
            builder.show();
        }
	}

	private void delFile() {
		if (m_recordFilePath != null) {
			// Clearing the path afterwards makes later calls and the onDestroy check treat the
			// clip as gone.
			File recorded_file = new File(m_recordFilePath);
			if (recorded_file.exists()) {
				recorded_file.delete();
			}
			m_recordFilePath = null;
		}
	}

	@Override
	protected void onPause() {
		// Leaving the screen stops playback but keeps the clip, while an unfinished recording is
		// stopped and discarded, returning to the initial state.
		if (CONTROL_PLAY_ING == m_cur_control) {
			stopPlay();
		} else if (CONTROL_RECORD_ING == m_cur_control) {
			stopRecord();
			resetTimeText();
			delFile();
			refreshVolCtrolView(CONTROL_INIT);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The clip survives only when it was sent.
		if (!m_usefulFile && !TextUtils.isEmpty(m_recordFilePath)) {
			delFile();

		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the same confirm-and-delete path as the back button.
		delRecordAndBack();
	}

	/**
	 * Each object is stopped, reset, released and nulled; nulling ends the recorder and wave
	 * loops, which check for null. An IllegalStateException is caught and ignored.
	 */
	private void releaseAboutMedia() {
		try {
			if (m_mediaPlayer != null) {
				if (m_mediaPlayer.isPlaying()) {
					m_mediaPlayer.stop();
				}
				m_mediaPlayer.reset();
				m_mediaPlayer.release();
				m_mediaPlayer = null;
			}
			if (m_mediaRecorder != null) {
				m_mediaRecorder.reset();
				m_mediaRecorder.release();
				m_mediaRecorder = null;
			}
			if (Build.VERSION.SDK_INT > 8) {
				if (mVisualizer != null) {
					mVisualizer.setEnabled(false);
					mVisualizer.release();
					mVisualizer = null;
				}
			}
		} catch (IllegalStateException e) {

		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Print.i(TAG, "onCompletion");
		if (Build.VERSION.SDK_INT > 8) {
			mVisualizer.setEnabled(false);
			mVisualizer.setDataCaptureListener(null, 0 ,true , false);
		}
		resetVolView();
		releaseAboutMedia();
		refreshVolCtrolView(CONTROL_PLAY_END);
	}
}
