/*
 * Shows a three-page introduction pager while an automatic re-logon with the saved account runs
 * from onCreate. The logon outcome is kept in loginSuccess. Tapping the start button on the last
 * page calls startNext, which opens MainActivity or the login screen at once if the outcome is
 * known. If the outcome is still pending, startNext shows the splash image and installs
 * mLoginHandler, so the later logon callback posts a message that does the same routing.
 * mLoginHandler is therefore only set after a tap that came while logon was pending.
 */
package com.obvonix.wowchat.assemble.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.base.view.CirclePageIndicator;
import com.obvonix.wowchat.uc.LoginModule;
import com.obvonix.wowchat.uc.biz.UcenterEvent;

import java.util.ArrayList;
import java.util.List;

import org.rallera.base.util.LogUtil;

public class GuidancePageActivity extends Activity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private ViewPager mViewpager;
	private ImageView img_appGuide_1, img_appGuide_2,img_splash;
	private WelcomeAdapter adapter;
	private CirclePageIndicator indicator;
	private View view_welcom_lastPager;
	private Button btn_lastPager_start;
	private List<View> mListViews = new ArrayList<View>();
	
	/**
	 * Logon state: "" while the background logon is still running, "success" after it succeeds,
	 * and "login" when there is no saved account or the logon fails.
	 */
	private String loginSuccess="";
	/**
	 * Stays null until the start button is tapped while logon is pending; the logon callbacks post
	 * a message only when it is set.
	 */
	private Handler mLoginHandler = null;
	/**
	 * Message codes for mLoginHandler; they match the two non-empty values of loginSuccess.
	 */
	private final int SUCCESS = 1;
	private final int LOGIN = 2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidance_page);
		// Starts the logon before the pager is built, so it can finish while the user pages
		// through the guide.
		login();
		initViews();
		initEvents();
		init();
	}

	protected void initViews() {
		// Inflated without a parent because the pager adds it as a page itself.
		view_welcom_lastPager = getLayoutInflater().inflate(R.layout.item_welcome_last_pager, null);
		btn_lastPager_start = (Button) view_welcom_lastPager.findViewById(R.id.btn_lastPager_start);
		img_appGuide_1 = new ImageView(this);
		img_appGuide_2 = new ImageView(this);
		img_appGuide_1.setBackgroundResource(R.drawable.img_guide1);
		img_appGuide_2.setBackgroundResource(R.drawable.img_guide2);
		mViewpager = (ViewPager) findViewById(R.id.ViewPager_Welcome);
		mViewpager.setVisibility(View.VISIBLE);
		indicator = (CirclePageIndicator) findViewById(R.id.viewflowindic);
		img_splash = (ImageView)findViewById(R.id.img_splash);
	}

	protected void initEvents() {
		indicator.setmListener(this);
		mViewpager.setOnPageChangeListener(this);
		btn_lastPager_start.setOnClickListener(this);
	}

	protected void init() {
		// Page order is two guide images, then the page holding the start button, so getCount
		// returns 3.
		mListViews.add(img_appGuide_1);
		mListViews.add(img_appGuide_2);
		mListViews.add(view_welcom_lastPager);
		adapter = new WelcomeAdapter(mListViews);
		mViewpager.setAdapter(adapter);
		indicator.setViewPager(mViewpager);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lastPager_start:
			// Stores isFirstLogin as false in the shared store before leaving the guide.
			AppCommonUtil.sharedUtil.put("isFirstLogin", false);
			startNext();
			break;
		default:
			break;
		}
	}

	/**
	 * Serves a fixed list of prebuilt views, and each view also serves as its own page key.
	 */
	class WelcomeAdapter extends PagerAdapter {
		private List<View> mListViews;
		public WelcomeAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Adds the prebuilt view to the pager and returns that same view as the key, which is why
		 * isViewFromObject can compare by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);

			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return (container == object);
		}
	}
	
	private void login(){
		String account = AppCommonUtil.UserInformation.getAccount();
		// An empty saved account skips the network call and marks the result as "login" right
		// away.
		if(!TextUtils.isEmpty(account)){
			UcenterEvent event = new UcenterEvent(this);
			event.setLogonResultListener(new UcenterEvent.LogonResultListener() {				
				@Override
				public void logonSuccess(Object result) {
					loginSuccess = "success";
					if (mLoginHandler!=null) {
						mLoginHandler.sendEmptyMessage(SUCCESS);
					}
				}
				
				@Override
				public void fault(Exception e) {
					LogUtil.e("guidance logon error", e);
					loginSuccess = "login";
					if (mLoginHandler!=null) {
						mLoginHandler.sendEmptyMessage(LOGIN);
					}
				}
			});
			event.reLogon(account);
		}else{
			loginSuccess = "login";
			if (mLoginHandler!=null) {
				mLoginHandler.sendEmptyMessage(LOGIN);
			}
		}
	}
	
	private void startNext() {
		// The result is already known, so routing happens at once: "success" opens MainActivity,
		// and "login" opens the login screen with "sign".
		if (!"".equals(loginSuccess)) {
			if (loginSuccess.equals("success")) {
				Intent it = new Intent(GuidancePageActivity.this,MainActivity.class);
				startActivity(it);
				finish();
			} else if (loginSuccess.equals("login")) {
				LoginModule.getInstance().enterLogonActivity(GuidancePageActivity.this, "sign");
				this.finish();
			}

		} else {
			// Login still pending: show the splash and wait for the result
			img_splash.setVisibility(View.VISIBLE);
			// Created on the UI thread inside a click, so its messages are handled there; the next
			// logon callback then does the same routing as the branches above.
			mLoginHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case SUCCESS:
						Intent it = new Intent(GuidancePageActivity.this,MainActivity.class);
						startActivity(it);
						finish();
						break;
					case LOGIN:
						LoginModule.getInstance().enterLogonActivity(GuidancePageActivity.this, "sign");
						finish();
						break;
					}
				}
			};
		}
		// Sets the fade pair for leaving this screen.
		overridePendingTransition(R.anim.alpha_in_anim, R.anim.alpha_out_anim);
	}
}
