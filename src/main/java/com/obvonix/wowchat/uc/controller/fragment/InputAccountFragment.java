/*
 * Runs a phone-number password recovery screen: the user enters a number, requests an SMS code,
 * then submits that code with a new password. setGetVcode checks the number, asks GetCaptcha for a
 * code and, on success, starts the shared login-code countdown. A broadcast receiver, registered
 * in createView and unregistered in onDestroy, rewrites the code button from each countdown
 * broadcast. findPassword checks all three fields and posts them to the configured findPasswordAPI
 * endpoint, opening LoginActivity when the reply's code equals ChatApi.CODE_SUCCESS.
 */
package com.obvonix.wowchat.uc.controller.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseFragment;
import com.obvonix.wowchat.base.service.GetCaptcha;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.uc.config.UcenterConfigProvider;
import com.obvonix.wowchat.uc.controller.activity.LoginActivity;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class InputAccountFragment extends BaseFragment {

	private EditText accountText;
	private Button nextButton;
	private Button getVcodeFind;
	private EditText vcodeTextFind;
	private EditText newpasswordEditText;
	/**
	 * Set by setGetVcode from the last code request; findPassword matches the typed number again
	 * instead of reading this field.
	 */
	private String matchPhone;
	
	@Override
	protected void initComponent(View mainView) {
		accountText = (EditText)mainView.findViewById(R.id.accountText);
		nextButton = (Button)mainView.findViewById(R.id.nextButton);
		getVcodeFind = (Button)mainView.findViewById(R.id.imsdk_getVcodeFind);
		vcodeTextFind = (EditText)mainView.findViewById(R.id.imsdk_vcodeEditFind);
		newpasswordEditText = (EditText)mainView.findViewById(R.id.newpasswordEditText);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		getVcodeFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGetVcode();
			}
		});
		accountText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked here, so any six characters enable Next even if they
				// are not a number; findPassword rejects that later.
				if (accountText.getText().toString().length() >= 6) {
					nextButton.setEnabled(true);
				}else {
					nextButton.setEnabled(false);
				}
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findPassword();    //设置密码并跳转到登陆页面
			}
		});
	}
	
	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMainView(R.layout.fragmet_input_account);
		IntentFilter it = new IntentFilter();
		it.addAction("IMSDKLogonCountDownTimer");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		context.registerReceiver(receiver, it);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 means the extra is absent, so such broadcasts are ignored; 0 re-enables the
			// button with its normal label; any other value, e.g. 42, disables it and shows "42"
			// followed by the second-count and resend strings.
			int second = intent.getIntExtra("countDownTicker", -1);
			if(second == -1)return;
			if(second == 0){
				getVcodeFind.setEnabled(true);
				getVcodeFind.setText(R.string.imsdk_getSMSCode);
			}else{
				getVcodeFind.setEnabled(false);
				getVcodeFind.setText(second + getString(R.string.registerSecondCount) + getString(R.string.registerResendCode));
			}
		}
	};
	
	private void setGetVcode() {
		String phone = accountText.getText().toString();
		// An empty result from mathPhoneNumber means the text is not a usable number, and the
		// method stops before any progress dialog opens.
		matchPhone = AppCommonUtil.MatchRule.mathPhoneNumber(phone);
		if(TextUtils.isEmpty(matchPhone)){
			showToast(R.string.invalidPhoneNumber);
			return;
		}
		showProgressDialog(getString(R.string.sendingVcode), false);
		GetCaptcha get = new GetCaptcha(context);
		get.getCaptcha(matchPhone, new GetCaptcha.GetCaptchaListener() {
			
			@Override
			public void success() {
				dismissProgressDialog();
				showToast(R.string.getVcodeSuccess);
				getVcodeFind.setEnabled(false);
				AppCommonUtil.CountDownUtil.startLoginCodeCountDown();
				// Shows 60 right away instead of waiting for the first countdown broadcast; after
				// that the receiver rewrites this label.
				getVcodeFind.setText("60"
						+ getString(R.string.registerSecondCount)
						+ getString(R.string.registerResendCode));
			}
			
			@Override
			public void fault(Exception e) {
				dismissProgressDialog();
				LogUtil.e("get vcode error ", e);
				showToast(R.string.getVcodeFault);
			}
		});
	}
	
	private void findPassword() {
		final String account = accountText.getText().toString().trim();    //手机号
		final String newpassword = newpasswordEditText.getText().toString().trim();   //新密码
		final String captcha = vcodeTextFind.getText().toString().trim();    //验证码
		// The checks run in this order, so the first failing field picks the toast: blank account,
		// then an unmatched number, then a blank code, then a password shorter than six
		// characters.
		if (TextUtils.isEmpty(account)) {
			showToast(R.string.invalidPhoneNumber);
			return ;
		}
		final String mobile = AppCommonUtil.MatchRule.mathPhoneNumber(account);
		if (TextUtils.isEmpty(mobile)) {
			showToast(R.string.invalidPhoneNumber);
			return ;
		}
		if (TextUtils.isEmpty(captcha)) {
			showToast(R.string.verify_code_fail);
			return ;
		}
		if (TextUtils.isEmpty(newpassword) || newpassword.length()<6) {
			showToast(R.string.errorPasswordEmpty);
			return ;
		}
		LogUtil.d("findPassword:"+account);
		showProgressDialog(getString(R.string.loadingTips));
		// The endpoint is read from configuration under findPasswordAPI rather than being a fixed
		// path.
		String updatePasswordUrl = UcenterConfigProvider
				.readConfig("findPasswordAPI");
		OKHttpClientManager.connectNetworkByPost(updatePasswordUrl,
				new OKHttpClientManager.HttpConnectionListener() {

					@Override
					public void setParam(Map<String, String> params)
							throws Exception {
						// Sends mobile, the matched form of the number, not the raw account text.
						params.put("mobile", mobile);
						params.put("captcha", captcha);
						params.put("password", newpassword);
					}

					@Override
					public Object receiveClientResult(String result)
							throws Exception {
						// Returns the reply's code field as a string; uploadUI parses it to an int
						// and compares it with ChatApi.CODE_SUCCESS.
						JSONObject json = new JSONObject(result);
						String statue = json.getString("code");
						LogUtil.d("state:"+statue);
						return statue;
					}

					@Override
					public void uploadUI(Object result) {
						int state = Integer.parseInt(result.toString());
						LogUtil.d("state:"+state);
						switch (state) {
							// Only the success code opens LoginActivity; any other code shows the
							// generic error toast and the user stays on this screen.
							case ChatApi.CODE_SUCCESS :// 重置成功
								dismissProgressDialog();
								showToast(getString(R.string.resetPasswordSuccess));
								Intent it = new Intent(context, LoginActivity.class);
								startActivity(it);
								break;
							default :
								dismissProgressDialog();
								showToast(getString(R.string.errorRegistError));
								break;
						}
						dismissProgressDialog();
					}

					@Override
					public void clientError(Exception e) {
						dismissProgressDialog();
						LogUtil.e("findPassword failed", e);
						showToast(R.string.errorRegistError);
					}
				});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}
}
