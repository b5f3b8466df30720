/*
 * Base for an activity whose layout_only_fragment layout holds a single fragmentContent container;
 * initComponent calls the subclass's initFragment, which shows a fragment through
 * replaceMainFragment or addMainFragment.
 */
package com.obvonix.wowchat.base.controller;

import android.app.Fragment;
import android.os.Bundle;

import com.obvonix.wowchat.R;

/**
 * 只有一个fragment的Activity基类
 */
public abstract class BaseOnlyFragmentActivity extends BaseActivity {
	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.layout_only_fragment);
	}

	@Override
	protected void initComponent() {
		initFragment();
	}

	@Override
	protected void initData() {

	}

	/**
	 * Fragment初始化
	 */
	protected abstract void initFragment();

	/**
	 * 替换主界面的Fragment
	 *
	 * @param fragment
	 */
	protected final void replaceMainFragment(Fragment fragment) {
		// replace removes any fragments already in the container, while add stacks another
		// fragment on top; neither one goes on the back stack.
		getFragmentManager().beginTransaction()
				.replace(R.id.fragmentContent, fragment).commit();
	}

	/**
	 * 增加fragment
	 *
	 * @param fragment
	 */
	protected final void addMainFragment(Fragment fragment) {
		getFragmentManager().beginTransaction()
				.add(R.id.fragmentContent, fragment).commit();
	}
}
