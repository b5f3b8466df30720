package com.obvonix.wowchat.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.obvonix.wowchat.R;

/**
 * The one- and two-argument constructors inflate widget_manage_view. When created with a
 * default style, the view starts with no children of its own.
 */
public class ManageGroupView extends RelativeLayout {

	public ManageGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ManageGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.widget_manage_view, this);

	}

	public ManageGroupView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.widget_manage_view, this);
	}
}
