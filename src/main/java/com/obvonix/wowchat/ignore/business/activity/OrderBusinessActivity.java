/*
 * Activity for ordering a business whose three BaseActivity hooks are all empty, so it adds no
 * layout, views or data of its own.
 */
package com.obvonix.wowchat.ignore.business.activity;

import android.os.Bundle;

import com.obvonix.wowchat.base.controller.BaseActivity;

public class OrderBusinessActivity extends BaseActivity {

	/**
	 * @param savedInstanceState
	 * @see com.obvonix.wowchat.base.controller.BaseActivity#createView(android.os.Bundle)
	 */
	@Override
	public void createView(Bundle savedInstanceState) {

	}

	/**
	 * @see com.obvonix.wowchat.base.controller.BaseActivity#initComponent()
	 */
	@Override
	protected void initComponent() {

	}

	/**
	 * @see com.obvonix.wowchat.base.controller.BaseActivity#initData()
	 */
	@Override
	protected void initData() {

	}

}
