/*
 * A navigation bar with a back button, a title, an action button and a progress spinner,
 * configured from XML attributes. The constructor copies the styled attributes into fields, and
 * init then inflates the layout and applies them. The stored title lets dismissProgress restore it
 * after showPrograss, and the stored icon name and side let later action-title changes keep the
 * icon.
 */
package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.ActionTipsManager;

public class LSNavigationLine extends LinearLayout {

	private boolean showBack;

	/**
	 * Kept so dismissProgress can put the title back after a progress message replaced it.
	 */
	private String title;

	private String actionTitle;

	private Button backButton;

	private TextView navigationTitle;

	private Button actionButton;

	private ProgressBar navigationProgress;

	private Drawable backIconRes = null;

	/**
	 * The name of an icon drawable. When it is set, the action button text becomes HTML with this
	 * icon.
	 */
	private String drawableRes;

	/**
	 * Values 0 to 3 map to left, top, right and bottom in init.
	 */
	private int drawableSide;

	/**
	 * Set only in init, and only when drawableRes is non-null. setActionButtonTitle reuses it
	 * later.
	 */
	private ActionTipsManager.ImagePosition position;

	private RelativeLayout line;

	private View diver;
	
	private Drawable background;
	
	private int backRes,textColor,actionTextColor;

	public LSNavigationLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read by their index in the styleable array. Index 6 is not read.
		TypedArray typed = getContext().obtainStyledAttributes(attrs,R.styleable.LSNavigationLine, defStyle, 0);
		showBack = typed.getBoolean(1, false);
		title = typed.getString(0);
		actionTitle = typed.getString(2);
		// A result of 0 means no background resource was given, and init then leaves the action
		// button background alone.
		backRes = typed.getResourceId(3, 0);
		drawableRes = typed.getString(4);
		drawableSide = typed.getInt(10, 0);
		background = typed.getDrawable(5);
		backIconRes = typed.getDrawable(9);
		textColor = typed.getColor(7, android.R.color.black);
		actionTextColor = typed.getColor(8, android.R.color.black);
		// Every value has been copied into fields by this point, so the array can be recycled
		// before init uses them.
		typed.recycle();
		this.init();
	}

	public LSNavigationLine(Context context) {
		this(context, null);
	}

	public LSNavigationLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.imsdk_widget_navigation_line, this);
		line = (RelativeLayout)this.findViewById(R.id.imsdk_navigationBaseLine);
		diver = this.findViewById(R.id.imsdk_navigationDiver);

		// A custom background also hides the divider line.
		if(background!=null){
			line.setBackgroundDrawable(background);
			diver.setVisibility(View.GONE);
		}

		navigationProgress = (ProgressBar) this.findViewById(R.id.imsdk_navigationProgress);
		backButton = (Button) this.findViewById(R.id.imsdk_backButton);
		navigationTitle = (TextView) this.findViewById(R.id.imsdk_navigationTitle);
		actionButton = (Button) this.findViewById(R.id.imsdk_rightAction);

		if (this.backIconRes != null) {
			backButton.setCompoundDrawablesWithIntrinsicBounds(backIconRes,
					null, null, null);
		}
		// The shared text color is applied to all three views first. The action color comes after
		// it so that it can override the action button.
		if (textColor != android.R.color.black) {
			backButton.setTextColor(textColor);
			actionButton.setTextColor(textColor);
			navigationTitle.setTextColor(textColor);
		}
		if (actionTextColor != android.R.color.black) {
			actionButton.setTextColor(actionTextColor);
		}

		if (!showBack) {
			backButton.setVisibility(View.GONE);
		} else {
			backButton.setVisibility(View.VISIBLE);
		}

		// Applies the background resource read from the attributes, when one was given.
		if (backRes != 0) {
			actionButton.setBackgroundResource(backRes);
		}
		Spanned actionHtml = null;
		if (drawableRes != null) {
			// A side value outside 0 to 3 leaves position as it was, which is null on first
			// construction.
			switch (drawableSide) {
			case 0:
				position = ActionTipsManager.ImagePosition.left;
				break;
			case 1:
				position = ActionTipsManager.ImagePosition.top;
				break;
			case 2:
				position = ActionTipsManager.ImagePosition.right;
				break;
			case 3:
				position = ActionTipsManager.ImagePosition.bottom;

				break;
			default:
				break;
			}

			actionHtml = ActionTipsManager.insertImgAndText(getContext(),
					drawableRes, actionTitle, position);

		}

		// Sets both the stored title and the title view.
		this.setTitle(title);

		// Both branches make the action button visible, so it is always shown after init.
		if (actionHtml != null) {
			actionButton.setText(actionHtml);
			actionButton.setVisibility(View.VISIBLE);
		} else {
			this.setActionButtonTitle(actionTitle);
		}

		// setBackButtonEvent replaces this listener.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
	
	public void setBackButtonVisibility(int visibility){
		backButton.setVisibility(visibility);
	}

	public void setTitle(int resId){
		setTitle(getContext().getString(resId));
	}
	
	public void setTitle(String title){
		this.title = title;
		navigationTitle.setText(title);
	}

	public void setBackButtonEvent(OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	public void setActionButtonVisibility(int visibility) {
		actionButton.setVisibility(visibility);
	}

	public void setActionButtonTitle(int resId) {
		setActionButtonTitle(getContext().getString(resId));
	}

	/**
	 * An empty or null icon name gives plain text. Otherwise the icon is rebuilt with the side
	 * chosen in init. In both cases the button is made visible.
	 */
	public void setActionButtonTitle(String title) {
		if (TextUtils.isEmpty(drawableRes)) {
			actionButton.setText(title);
		} else {
			actionButton.setText(ActionTipsManager.insertImgAndText(
					getContext(), drawableRes, title, position));
		}
		actionButton.setVisibility(View.VISIBLE);
	}

	public void setActionButtonClickListener(OnClickListener listener) {
		actionButton.setOnClickListener(listener);
	}

	/**
	 * Only the displayed text changes, so dismissProgress can restore the stored title. Calling
	 * setTitle in between changes the title that gets restored.
	 */
	public void showPrograss(String tipsString) {
		navigationProgress.setVisibility(View.VISIBLE);
		navigationTitle.setText(tipsString);
	}

	public void dismissProgress() {
		navigationProgress.setVisibility(View.GONE);
		navigationTitle.setText(title);
	}

}
