/*
 * Registers a user by phone number in two steps. getVcode checks the number and asks the server
 * for a captcha. sendRegisterInfo then posts the stored number and the typed code to
 * /openapi/Member/registerFirst and closes the page on success. The resend countdown is not kept
 * here: a receiver registered in createView listens for "IMSDKRegisterCountDownTimer" and updates
 * the get-code button on each broadcast. sendRegisterInfo relies on getVcode having set
 * phoneNumber first.
 */
package com.obvonix.wowchat.assemble.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.ChatApi;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.service.GetCaptcha;
import com.obvonix.wowchat.base.util.AppCommonUtil;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

/**
 * 快速注册
 *
 */
public class FastRegisterActivity extends BaseActivity
{
	private EditText registerPhone;
	private EditText registerVcode;
	private Button registerFinish;
	private TextView textViewPass;
	private Button getVcode;
	/**
	 * Set by getVcode from the matched input and reused by sendRegisterInfo, so edits to the phone
	 * field are not sent unless a new code is requested; null until getVcode runs.
	 */
	private String phoneNumber;
	private String vcode;
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context,Intent intent) {
			// -1 is the fallback for a missing extra, and such broadcasts are ignored.
			int second = intent.getIntExtra("countDownTicker",-1);
			if(second != -1) {
				if(second != 0) {
					// For example, a value of 42 shows "42" followed by the seconds and resend
					// strings; at 0 the button is re-enabled with its original label.
					getVcode.setText(second + getString(R.string.registerSecondCount) + getString(R.string.registerResendCode));
				}else {
					getVcode.setEnabled(true);
					getVcode.setText(R.string.imsdk_getSMSCode);
				}
			}
		}
	};

	@Override
	public void createView(Bundle savedInstanceState)
	{
		setContentView(R.layout.layout_register_short);
		IntentFilter it = new IntentFilter();
		it.addAction("IMSDKRegisterCountDownTimer");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiver,it);
	}

	@Override
	protected void initComponent()
	{
		registerPhone = (EditText) this.findViewById(R.id.registerPhone);
		registerVcode = (EditText) findViewById(R.id.registerVcode);
		textViewPass = (TextView) findViewById(R.id.textViewPass);
		getVcode = (Button) this.findViewById(R.id.imsdk_registerGetVCode);
		registerFinish = (Button) findViewById(R.id.registerFinish);
	}

	@Override
	protected void initData()
	{
		
	}

	@Override
	protected void initWidgetEvent()
	{
		super.initWidgetEvent();
		getVcode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				getVcode();
			}
		});
		registerFinish.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				sendRegisterInfo();
			}
		});
	}

	/**
	 * 获取验证码
	 */
	private void getVcode() {
		//匹配手机号码
		String phone = registerPhone.getText().toString();
		// An empty result means the input did not match, which the check below reports as an
		// invalid number.
		phoneNumber = AppCommonUtil.MatchRule.mathPhoneNumber(phone);
		if(TextUtils.isEmpty(phoneNumber)) {
			this.showToast(R.string.invalidPhoneNumber);
		}else {
			//获取验证码
			this.showProgressDialog(this.getString(R.string.sendingVcode),false);
			GetCaptcha get = new GetCaptcha(context);
			get.getCaptcha(phoneNumber,new GetCaptcha.GetCaptchaListener()
			{
				@Override
				public void success() {
					dismissProgressDialog();
					FastRegisterActivity.this.showToast(R.string.getVcodeSuccess);
					// The button stays disabled until the receiver sees 0; the "60" label is set
					// at once so the count shows before the first broadcast arrives.
					getVcode.setEnabled(false);
					AppCommonUtil.CountDownUtil.startRegisterCodeCountDown();
					getVcode.setText("60" + getString(R.string.registerSecondCount) + getString(R.string.registerResendCode));
				}
				
				@Override
				public void fault(Exception ex) {
					dismissProgressDialog();
					LogUtil.e("get vcode error ",ex);
					FastRegisterActivity.this.showToast(R.string.getVcodeFault);
				}
			});
		}
	}
	
	/**
	 * 提交手机号和验证码进行注册，成功后关闭页面
	 */
	private void sendRegisterInfo() {
		//这里手机号用之前获取的手机号码
		vcode = this.registerVcode.getText().toString();
		// Only emptiness is checked here; whether the code is correct is decided by the server.
		if(TextUtils.isEmpty(vcode)) {
			this.showToast(R.string.verify_code_fail);
		}else {
			showProgressDialog(getString(R.string.loadingTips),false);
			OKHttpClientManager.connectNetworkByPost("/openapi/Member/registerFirst",new OKHttpClientManager.HttpConnectionListener()
			{
				@Override
				public void setParam(Map<String, String> builder) throws Exception {
					builder.put("mobile",phoneNumber);
					builder.put("captcha",vcode);
				}
				
				@Override
				public Object receiveClientResult(String result) throws Exception {
					JSONObject resultObject = new JSONObject(result);
					// Any code other than ChatApi.CODE_SUCCESS becomes an exception carrying the
					// server's desc text, and clientError shows an exception's message as a toast.
					if(resultObject.getInt("code") != ChatApi.CODE_SUCCESS) {
						throw new Exception(resultObject.getString("desc"));
					}
					return null;
				}
				
				@Override
				public void uploadUI(Object object) {
					dismissProgressDialog();
					// The result carries nothing to use, so success simply closes the page.
					FastRegisterActivity.this.finish();
				}
				
				@Override
				public void clientError(Exception ex) {
					dismissProgressDialog();
					LogUtil.e("register error",ex);
					FastRegisterActivity.this.showToast(ex.getMessage());
				}
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in createView.
		unregisterReceiver(receiver);
	}
}
