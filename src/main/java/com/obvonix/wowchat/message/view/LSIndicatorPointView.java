/*
 * A RadioGroup that shows a row of indicator points, one RadioButton per point. The point count
 * comes from size, unless title or icon arrays are set; if both are set, the shorter length is
 * used. Every setter rebuilds all buttons through invalidateTextPaintAndMeasurements, which then
 * checks the first button. setSelector checks the button at a given index. startLoopPoint moves
 * the checked point forward on a Handler until stopLoopPoint clears loopMark.
 */
package com.obvonix.wowchat.message.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obvonix.wowchat.R;

public class LSIndicatorPointView extends RadioGroup {

	private int size = 1;
	private int pointBgDrawable = 0;
	private int layoutRes = 0;
	private String[] title = null;
	private int titleRes;
	private int[] icon = null;
	private int position;
    private boolean loopMark = true;
    /**
     * Counter used only by the loop; it starts at 0 and is kept apart from position.
     */
    private int pointPosition;
    private Handler loopHandler = null;

    private static final int LOOP_MARK_RUN = 1;
    private static final int LOOP_MARK_STOP = 2;

	/**
	 * This constructor skips init, so no buttons exist and layoutRes stays 0 until a setter runs.
	 */
	public LSIndicatorPointView(Context context) {
		super(context, null);
	}

	public LSIndicatorPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	private void init(AttributeSet attrs, int defStyle) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.LSIndicatorPointView, defStyle, 0);

		// Attributes are read by their position in the LSIndicatorPointView styleable, so
		// reordering that declaration changes which value lands where.
		size = typedArray.getInt(1, 1);
		layoutRes = typedArray.getInt(2, R.layout.indicator_item);
		if (typedArray.hasValue(3)) {
			int titleRes = typedArray.getInt(3, -1);
			if (titleRes != -1) {
				title = getContext().getResources().getStringArray(titleRes);
			}
		}
		typedArray.recycle();
		invalidateTextPaintAndMeasurements();
	}

	@SuppressWarnings("deprecation")
	private void invalidateTextPaintAndMeasurements() {
		// The arrays override size. Example: 3 titles and 5 icons give 3 points.
		if (title != null && icon == null) {
			size = title.length;
		}

		if (title == null && icon != null) {
			size = icon.length;
		}

		if (title != null && icon != null) {
			size = title.length <= icon.length ? title.length : icon.length;
		}
		removeAllViews();
		for (int i = 0; i < size; i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(
					getContext()).inflate(layoutRes, null);
			if(title != null){
				radioButton.setText(title[i]);
			}

			if(icon != null){
				radioButton.setBackgroundResource(icon[i]);
			}
			// Each button's id equals its index, so the checked id and the selected position
			// match.
			radioButton.setId(i);
			addView(radioButton);
		}
		// With size 0 nothing is checked, so setSelector(0) is not called.
		if (size != 0)
			setSelector(0);
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
		invalidateTextPaintAndMeasurements();
	}

	public int getPointBgDrawable() {
		return pointBgDrawable;
	}

	public void setPointBgDrawable(int pointBgDrawable) {
		this.pointBgDrawable = pointBgDrawable;
		invalidateTextPaintAndMeasurements();
	}

	public int getLayoutRes() {
		return layoutRes;
	}

	public void setLayoutRes(int layoutRes) {
		this.layoutRes = layoutRes;
		invalidateTextPaintAndMeasurements();
	}

	public String[] getTitle() {
		return title;
	}

	public void setTitle(String[] title) {
		this.title = title;
		invalidateTextPaintAndMeasurements();
	}

	public int getTitleRes() {
		return titleRes;
	}

	public void setTitleRes(int titleRes) {
		this.titleRes = titleRes;
		this.title = getContext().getResources().getStringArray(titleRes);
		invalidateTextPaintAndMeasurements();
	}

	public int getPosition() {
		return position;
	}

	public int[] getIcon() {
		return icon;
	}

	public void setIcon(int[] icon) {
		this.icon = icon;
		invalidateTextPaintAndMeasurements();
	}

	/**
	 * Precondition: position must be between 0 and the number of buttons minus one; getChildAt
	 * gives no button outside that range.
	 */
	public void setSelector(int position) {
		this.position = position;
		((RadioButton)getChildAt(position)).setChecked(true);
	}
	
	/**
	 * The Handler is bound to the thread that calls this method. The first run is posted after
	 * delayTime; each run then sends LOOP_MARK_RUN, whose handling posts the runnable again, so
	 * the point moves once every delayTime.
	 */
	public void startLoopPoint(final long delayTime){
        loopMark = true;
        loopHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case LOOP_MARK_RUN:
                        loopHandlerControl(delayTime);
                        break;
                    case LOOP_MARK_STOP:
                        stopLoop();
                        break;
                }
            }
        };
        loopHandlerControl(delayTime);
    }
	
    /**
     * Only clears the flag. The loop stops on its next run, which sends LOOP_MARK_STOP, and
     * stopLoop then removes pending runs and drops the handler.
     */
    public void stopLoopPoint() {
        loopMark = false;
    }
	
    private void stopLoop() {
        if (loopHandler != null) {
            loopHandler.removeCallbacks(runnable);
            loopHandler = null;
        }
    }
    
    private void loopHandlerControl(long delayTime) {
        loopHandler.postDelayed(runnable, delayTime);
    }
    
    // advances the selected point cyclically until stopLoopPoint() is called
    private Runnable runnable = new Runnable() {
        public void run() {
            if (loopMark) {
                // Wraps back to the first point. Example: with size 3 and the counter at 0, the
                // sequence is 1, 2, 0, 1.
                if (pointPosition < size - 1) {
                    pointPosition += 1;
                } else {
                    pointPosition = 0;
                }
                setSelector(pointPosition);
                loopHandler.sendEmptyMessage(LOOP_MARK_RUN);
            } else {
                loopHandler.sendEmptyMessage(LOOP_MARK_STOP);
            }
        }
    };
}
