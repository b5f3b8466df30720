/*
 * Shows the introduction screen for one business item. createView sets the layout, initComponent
 * then finds the order button and detail text in it, and initWidgetEvent attaches a click listener
 * to the order button, so the three must run in that order.
 */
package com.obvonix.wowchat.ignore.business.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseFragment;

public class BusinessIntroduceFragment extends BaseFragment{

	//当前业务标题，图片，描述，当前包月费用
	private ImageView businessIconImage;
	private TextView titleTextView;
	private TextView priceTexView;
	private TextView detailIntro;
	private Button orderButton;
	
	 
	@Override
	protected void initComponent(View mainView) {
		// These lookups need the layout set in createView to exist already.
		orderButton = (Button) mainView.findViewById(R.id.orderButton);
		detailIntro = (TextView) mainView.findViewById(R.id.detailIntro);		
	}

	@Override
	protected void initData() {
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMainView(R.layout.fragment_business_introduce);
	}

	@Override
	protected void initWidgetEvent() {
		// Depends on initComponent having assigned orderButton; running this first would
		// dereference null.
		orderButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
		
	}
	
	
}
