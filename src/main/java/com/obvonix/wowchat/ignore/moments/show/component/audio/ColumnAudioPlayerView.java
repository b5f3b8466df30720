/*
 * Draws a row of 5 px bars rising from the bottom edge, each with a peak cap that falls back
 * slowly. onMeasure derives the bar count and allocates the per-bar arrays from the measured size,
 * so it must run before updateVolValues. updateVolValues turns an FFT byte capture into bar
 * heights, or uses random values on platform versions 8 and lower, and then invalidates. onDraw
 * paints the bars through drawVolWave, which also moves the stored cap heights each frame.
 */
package com.obvonix.wowchat.ignore.moments.show.component.audio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.quarovex.freeppsdk.util.Print;

public class ColumnAudioPlayerView extends View {

	private static final int VOLUME_COLUMN_WIDTH = 5; // 音量条宽度
	private static final int VOLUME_COLUMN_SPACE = 2; // 音量条间隔
	private static final int VOLUME_PLAY_AMPLITUDE_MAX = 128;// 一般不会超过该数

	private final String TAG = ColumnAudioPlayerView.class.getSimpleName(); // 获取类名
	private float m_volumeColumnMaxHeight; // 音量条最高高度
	private float m_fakeVolumeColumnMaxHeight; // 模拟音量的波动幅度
	private int m_volumeColumnCounts; // 音量条总数
	private int[] m_volumeValues; // 每个音量条音量值
	private int[] m_cacheVolumeValues; // 每个音量条顶层位置
	private int m_showColor = 0xff49d460;

	private Paint m_paint;

	public ColumnAudioPlayerView(Context context) {
		super(context);
		m_paint = new Paint();
	}

	public ColumnAudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_paint = new Paint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		Print.e(TAG, "width:" + width);
		Print.e(TAG, "height:" + height);
		m_volumeColumnMaxHeight = height;
		// Each bar takes 5 px plus a 2 px gap, so a 700 px wide view gives 700 / 7 = 100 bars, and
		// any leftover width under 7 px stays empty.
		m_volumeColumnCounts = width / (VOLUME_COLUMN_WIDTH + VOLUME_COLUMN_SPACE);
		m_fakeVolumeColumnMaxHeight = m_volumeColumnMaxHeight / 2;
		m_volumeValues = new int[m_volumeColumnCounts];
		m_cacheVolumeValues = new int[m_volumeColumnCounts];
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		resetView();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawVolWave(canvas);
	}

	/**
	 * 画音量条
	 */
	private void drawVolWave(Canvas canvas) {
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setStrokeWidth(0);
		m_paint.setColor(m_showColor);
		int left, right, bottom;
		left = 0;
		right = left + VOLUME_COLUMN_WIDTH;
		bottom = (int) (m_volumeColumnMaxHeight);
		for (int i = 0; i < m_volumeValues.length; i++) {
			canvas.drawLine(left, m_volumeColumnMaxHeight - 2, right,
					m_volumeColumnMaxHeight - 2, m_paint);
			if (m_volumeValues[i] > 0) {
				int val = m_volumeValues[i];
				Rect rectup = new Rect(left, bottom - val, right,
						bottom);
				canvas.drawRect(rectup, m_paint);
				// 绘制音量顶层
				if (m_cacheVolumeValues[i] < m_volumeValues[i]) {
					// When a bar has risen past its cap, the cap jumps up to it at once and is
					// drawn 5 px above the bar top.
					canvas.drawLine(left, m_volumeColumnMaxHeight
							- m_volumeValues[i] - 5, right,
							m_volumeColumnMaxHeight - m_volumeValues[i] - 5,
							m_paint);
					m_cacheVolumeValues[i] = m_volumeValues[i];
				} else if (m_cacheVolumeValues[i] - m_volumeValues[i] > 7) {
					// The cap sinks 2 px per frame only while it is more than 7 px above the bar;
					// within 7 px it is neither moved nor drawn.
					m_cacheVolumeValues[i] = m_cacheVolumeValues[i] - 2;
					canvas.drawLine(left, m_volumeColumnMaxHeight
							- m_cacheVolumeValues[i] - 5, right,
							m_volumeColumnMaxHeight - m_cacheVolumeValues[i]
									- 5, m_paint);
				}
			} else if (m_volumeValues[i] <= 0) {
				// Over a silent bar the cap sinks 2 px per frame, with no 5 px offset, until it
				// reaches 2 or less; it is then zeroed and drawn on the bottom edge.
				if (m_cacheVolumeValues[i] > 2) {
					m_cacheVolumeValues[i] = m_cacheVolumeValues[i] - 2;
					canvas.drawLine(left, m_volumeColumnMaxHeight
							- m_cacheVolumeValues[i], right,
							m_volumeColumnMaxHeight - m_cacheVolumeValues[i],
							m_paint);
				} else {
					m_cacheVolumeValues[i] = 0;
					canvas.drawLine(left, m_volumeColumnMaxHeight, right,
							m_volumeColumnMaxHeight, m_paint);
				}
			}
			left = right + VOLUME_COLUMN_SPACE;
			right = left + VOLUME_COLUMN_WIDTH;
		}
	}

	/**
	 * Only the current bar heights are cleared; cap heights are kept, so the caps keep sinking on
	 * later redraws.
	 */
	public void resetView() {
		for (int i = 0; i < m_volumeColumnCounts; i++) {
			m_volumeValues[i] = 0;
		}
		invalidate();
	}

	/**
	 * 改变音量
	 */
	public void updateVolValues(byte[] bytes) {

		int order;
		int i;
		int rfk;
		int ifk;
		// 当前只能在系统版本大于8的情况下，使用Visualizer获取音频数据
		if (Build.VERSION.SDK_INT > 8) {
			if (bytes.length / m_volumeColumnCounts > 1) {
				order = bytes.length / m_volumeColumnCounts;
			}
			m_volumeValues[0] = (byte) Math.abs((bytes[0]));
			// In an FFT capture bytes 0 and 1 hold real-only terms, so column j reads the
			// real/imaginary pair at indexes 2j and 2j+1, and the capture needs at least 2 ×
			// column count bytes.
			i = 2;
			for (int j = 1; j < m_volumeColumnCounts; j++) {
				rfk = bytes[i];
				ifk = bytes[i + 1];
				m_volumeValues[j] = (int) (Math.hypot(rfk, ifk));
				// The magnitude is scaled so that 128 fills the height, then floored to 1. For
				// example, the pair (3, 4) gives 5, which at height 64 becomes 2.5 and is
				// truncated to 2.
				m_volumeValues[j] = (int) (m_volumeValues[j]
						* m_volumeColumnMaxHeight / VOLUME_PLAY_AMPLITUDE_MAX);
				m_volumeValues[j] = m_volumeValues[j] >= 1 ? m_volumeValues[j]
						: 1;
				i = i + 2;
			}
		} else {
			for (i = 0; i < m_volumeColumnCounts; i++) {
				// No bytes are read on this branch, so the null passed by the timer loop is
				// accepted; heights fall within a quarter of the view height either side of it,
				// e.g. 75 to 125 at height 100.
				m_volumeValues[i] = (int) (m_volumeColumnMaxHeight + (Math
						.random() - 0.5)
						* m_fakeVolumeColumnMaxHeight);
			}
		}
		invalidate();
	}
}
