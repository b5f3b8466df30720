/*
 * A radio button that draws a badge: a filled circle near its top edge with short text inside it.
 * The constructor reads the color, text size and radius from attributes. setmRemindText stores new
 * text and triggers a redraw.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.obvonix.wowchat.R;

public class RemindRadioButton extends RadioButton {
	private String mRemindText = "";
	private int mRemindColor;
	private int mRemindTextColor;
	private int mRemindTextSize;
	private int mRemindCircleRadius;
	private int mCount;
	
	public RemindRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 获得我们所定义的自定义样式属性
		  TypedArray a = getContext().obtainStyledAttributes(attrs,
			        R.styleable.RemindRadioButton, defStyle, 0);
		  
		 // Attributes are read by index. The defaults are opaque red for the circle, white for the
		 // text, and 5 px for the text size and the radius.
		 mRemindColor = a.getColor(0, 0xFFFF0000);
		 mRemindTextColor = a.getColor(1, 0xFFFFFFFF);
		 mRemindTextSize = a.getDimensionPixelSize(2, 5);
		 mRemindCircleRadius = a.getDimensionPixelSize(3, 5);
		 a.recycle();
	}


	public RemindRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RemindRadioButton(Context context) {
		this(context, null);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// An empty string or "0" draws no badge.
		if(!mRemindText.equals("")){
			if(!mRemindText.equals("0")){
				Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
				Rect bounds = new Rect();
				
				//画圆
				p.setColor(mRemindColor);
				// The circle's center sits two-thirds of the way across, with integer division
				// applied first. For example, a width of 100 gives 100/3 = 33, times 2 = 66.
				// Setting y to the radius makes the circle touch the top edge.
				int x = getMeasuredWidth()/3 * 2;
				int y = mRemindCircleRadius;
				canvas.drawCircle(x, y, mRemindCircleRadius, p);
				
				//画数字
				p.setColor(mRemindTextColor);
				p.setTextSize(mRemindTextSize);
				// Text of three or more characters is replaced by "...". This replaces the stored
				// text, so later draws use "..." as well.
				if(mRemindText.length()>=3){
					mRemindText = "...";
				}
				p.getTextBounds(mRemindText, 0, mRemindText.length(), bounds);
				//x,y坐标还要再调整
				x = x - (bounds.width() + 2)/2;
				y = y + bounds.height()/2;
				canvas.drawText(mRemindText, x, y , p);
			}
		}
	}
	
	/**
	 * invalidate schedules onDraw, so the badge updates with the new text.
	 */
	public void setmRemindText(String remindText) {
		this.mRemindText = remindText;
		 invalidate();
	}
}
