/*
 * Draws a mirrored bar meter: each value in m_volValues becomes one bar above and one below a
 * small gap around the view's vertical middle. onMeasure derives every size and the bar count from
 * the measured width and height, allocates m_volValues and resets. It must therefore run before
 * either updataVolValues overload, which fill the array and call invalidate. onDraw then paints
 * either two flat lines, right after a reset, or the bars, each capped by a half-circle envelope
 * across the width.
 */
package com.obvonix.wowchat.ignore.moments.show.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * 1.该控件用于在音视频时以效果显示
 */
public class VolWaveView extends View {
	private static final String TAG = VolWaveView.class.getSimpleName();

	// Width and spacing of each wave bar
	private static final int VOLUME_WAVE_WIDTH = 7;
	private static final int VOLUME_WAVE_SPACE = 2;
	// Max +-height of wave
	private static final int VOLUME_PLAY_AMPLITUDE_MAX = 128;
	private static final int VOLUME_RECODER_AMPLITUDE_MAX = 50;
	private static final int VOLUME_RECODER_AMPLITUDE_MIN = 3;
	// base volume subtracted before computing the level
	private static final int VOLUME_RECODER_AMPLITUDE_BASEVALUE = 200;

	// count of wave
	private int m_volumeWaveCounts;

	private float m_volumeWaveMaxHeight;
	private float m_volumeWaveBaseHeight;
	private float m_volumeWaveBaseFloat;
	private float m_horline_spce;
	private float m_horline_height;
	/**
	 * Holds height / 2, the vertical middle the bars grow away from, not an x position.
	 */
	private float m_centerX;
	private float padding;

	// Value of wave
	private int[] m_volValues;
	// Color of line
	private int m_normalColor = 0xffe8e8e8;
	private int m_showColor = 0xff4cd964;
	// the view is reset to normal state or not
	private boolean m_isresetView;

	private Paint m_paint = new Paint();

	public VolWaveView(Context context) {
		super(context);
	}

	public VolWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VolWaveView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawVolWave(canvas);
	}

	/**
	 * 画音频效果波浪，具体开来就是多个高度不一的矩形组成的条形动画
	 */
	private void drawVolWave(Canvas canvas) {
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setStrokeWidth(0);
		int left = (int) padding;
		int right = (int) (getWidth() - padding);
		int bottomup = (int) (m_centerX - m_horline_spce);
		int bottomdown = (int) (m_centerX + m_horline_spce);

		if (m_isresetView) {
			m_isresetView = false;
			m_paint.setColor(m_normalColor);
			/*
			 * draw up bar
			 */
			Rect rectup = new Rect((int) (left + padding),
					(int) (bottomup - m_horline_height),
					(int) (right - padding), bottomup);
			// left is already padding, so the lines run from 2 * padding to width - 2 * padding;
			// with width 400 and padding 10 they span x 20 to 380.
			canvas.drawRect(rectup, m_paint);
			/*
			 * draw down bar
			 */
			Rect rectdown = new Rect((int) (left + padding), bottomdown,
					(int) (right - padding),
					(int) (bottomdown + m_horline_height));
			canvas.drawRect(rectdown, m_paint);

		} else {
			// The first bar starts at padding, and each following bar is 9 px further
			// right.
			right = left + VOLUME_WAVE_WIDTH;
			m_paint.setColor(m_showColor);
			for (int i = 0; i < m_volValues.length; i++) {
				int val = m_volValues[i];
				int curmax_val = 0;
				// 计算左右两头的竖条的高度
				if (i < m_volValues.length / 2) {
					// The cap is sqrt(x * (D - x)), with x the bar edge's distance from padding
					// and D = width - 2 * padding, which traces a half circle over the width. Bars
					// in the left half use their left edge, the others their right edge. Width 400
					// gives D 380: the first bar (left 10) is capped at 0, and a bar at left 200
					// is capped at 190.
					curmax_val = (int) Math.sqrt((left - padding)
							* (getWidth() - left - padding));
				} else {
					curmax_val = (int) Math.sqrt((right - padding)
							* (getWidth() - right - padding));
				}
				if (val > curmax_val) {
					val = curmax_val;
				}
				/*
				 * draw up bar
				 */
				Rect rectup = new Rect(left, bottomup - val, // draw up
						right, bottomup);
				canvas.drawRect(rectup, m_paint);
				/*
				 * draw down bar
				 */
				Rect rectdown = new Rect(left, bottomdown, right, bottomdown
						+ val);
				canvas.drawRect(rectdown, m_paint);
				right = right + VOLUME_WAVE_SPACE;
				left = right;
				right = left + VOLUME_WAVE_WIDTH;
			}
		}
	}

	/**
	 * Set default parames
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		padding = width / 40.0f;
		m_volumeWaveCounts = (int) ((width - padding * 2) / (VOLUME_WAVE_WIDTH
				+ VOLUME_WAVE_SPACE + 0));
		m_volumeWaveMaxHeight = height / 4.0f;
		m_volumeWaveBaseHeight = m_volumeWaveMaxHeight / 2.0f;
		m_volumeWaveBaseFloat = m_volumeWaveBaseHeight / 2.0f;
		m_horline_spce = height / 50.0f;
		m_horline_height = (m_horline_spce * 3.0f / 4.0f);
		m_volValues = new int[m_volumeWaveCounts];
		m_centerX = height / 2.0f;
		// Reset to normal state
		resetView();
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Reset to normal state
	 */
	public void resetView() {
		for (int i = 0; i < m_volumeWaveCounts; i++) {
			m_volValues[i] = 0;
		}
		m_isresetView = true;
		invalidate();
	}

	/**
	 * Update values of wave
	 * 
	 * @param value
	 */
	public void updataVolValues(int value) {
		updataVulues(value);
		invalidate();
	}

	public void updataVolValues(byte[] values) {
		updataVulues(values);
		invalidate();
	}

	private void updataVulues(int value) {
		// Value 1200 gives 10 * log10(1000) = 30. For a value of 200 or below the log is -Infinity
		// or NaN, the cast yields Integer.MIN_VALUE or 0, and the minimum clamp turns either into
		// 3.
		int level = (int) (10 * Math.log10(value - VOLUME_RECODER_AMPLITUDE_BASEVALUE));
		if (level > VOLUME_RECODER_AMPLITUDE_MAX) {
			level = VOLUME_RECODER_AMPLITUDE_MAX;
		}
		if (level < VOLUME_RECODER_AMPLITUDE_MIN) {
			level = VOLUME_RECODER_AMPLITUDE_MIN;
		}
		int waveHeight;
		if (Build.VERSION.SDK_INT > 8) {
			// Level 30 with max height 50 gives a wave height of 30 and, by integer division, a
			// jitter spread of 15, which the byte[] fallback branch then also uses.
			waveHeight = (int) (level * m_volumeWaveMaxHeight / 50.0f);
			m_volumeWaveBaseFloat = waveHeight / 2;
		} else {
			waveHeight = (int) m_volumeWaveBaseHeight;
		}
		/*
		 * 随机生成高度
		 */
		for (int index = m_volumeWaveCounts / 2; index >= 0; index--) {
			m_volValues[index] = (int) (waveHeight + (Math.random() - 0.5)
					* m_volumeWaveBaseFloat) + 1;
			m_volValues[m_volumeWaveCounts - index - 1] = (int) (waveHeight + (Math
					.random() - 0.5) * m_volumeWaveBaseFloat) + 1;
		}
	}

	private void updataVulues(byte[] values) {
		if (Build.VERSION.SDK_INT > 8) {
			// Slot 0 takes the absolute first byte unscaled, and slot i takes hypot(values[2i],
			// values[2i+1]), so the array needs at least 2 * counts bytes.
			m_volValues[0] = Math.abs(values[0]);
			for (int i = 1, j = 2; i < m_volumeWaveCounts; i++, j += 2) {
				m_volValues[i] = (int) Math.hypot(values[j], values[j + 1]);
				// Scaled so 128 maps to the max height, then floored at 1: bytes 3 and 4 give 5,
				// and 5 * 50 / 128 truncates to 1.
				m_volValues[i] = (int) (m_volValues[i] * m_volumeWaveMaxHeight / VOLUME_PLAY_AMPLITUDE_MAX);
				m_volValues[i] = m_volValues[i] >= 1 ? m_volValues[i] : 1;
			}
		} else {
			for (int i = 0; i < m_volumeWaveCounts; i++) {
				m_volValues[i] = (int) (m_volumeWaveBaseHeight + (Math.random() - 0.5)
						* m_volumeWaveBaseFloat);
			}
		}
	}

}
