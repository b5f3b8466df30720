/*
 * Shows the second step of a password reset for an account and type that the caller sets: a masked
 * notice naming where the code went, a code field, a new-password field and a resend button.
 * setType and setAccount must be called before the view is built, because initData reads both. A
 * 60-second TimerCount starts as soon as the widgets are wired and keeps the resend button
 * disabled until it finishes; resending restarts it. resendCode and resetPassword post to fixed
 * openapi paths and treat any status other than "100" as an error whose message is that status.
 */
package com.obvonix.wowchat.uc.controller.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.client.OKHttpClientManager;
import com.obvonix.wowchat.base.controller.BaseFragment;

import java.util.Map;

import org.json.JSONObject;
import org.rallera.base.util.LogUtil;

public class InputCodeFragment extends BaseFragment {
	
	/**
	 * Drives the resend lockout: each tick disables the button and shows whole seconds left, e.g.
	 * 42300 ms shows "(42)" after the resend text; onFinish re-enables it.
	 */
	class TimerCount extends CountDownTimer{
		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			resendButton.setEnabled(false);
			resendButton.setText(getString(R.string.registerResendCode)
					+ "(" + millisUntilFinished/1000 + ")");
		}

		@Override
		public void onFinish() {
			resendButton.setEnabled(true);
			resendButton.setText(R.string.registerResendCode);
		}
	}
	
	private TimerCount timerCount;
	private TextView noticeText;
	private EditText codeEditText;
	private CheckBox showPasswordCheck;
	private EditText passwordEditText;
	private Button resendButton;
	private Button nextButton;
	 /**
	  * initData compares it with "1" for the phone notice and "2" for the e-mail notice; both
	  * requests also send it as the type parameter.
	  */
	 private String type;//resetPassword type
	private String account;

	public void setType(String type) {
		this.type = type;
	}

	public void setAccount(String account) {
		this.account = account;
	}
	 
	@Override
	protected void initComponent(View mainView) {
		noticeText = (TextView)mainView.findViewById(R.id.noticeText);
		codeEditText = (EditText)mainView.findViewById(R.id.codeEditText);
		passwordEditText = (EditText)mainView.findViewById(R.id.passwordEditText);
		resendButton = (Button)mainView.findViewById(R.id.resend_btn);
		nextButton = (Button)mainView.findViewById(R.id.nextButton);
		showPasswordCheck = (CheckBox)mainView.findViewById(R.id.showPasswordCheck);
	}

	@Override
	protected void initData() {
		String result;
		// For type "1", four stars stand for the four characters before the last four, so
		// "13812345678" shows as "138****5678" and a "+86" prefix stays in front. A number of
		// eight characters or fewer shows only the stars and its last four.
		if (type.equals("1")) {
			String temp = account.substring(0, Math.max(0, account.length() - 8));
			String endTemp = account.substring(Math.max(0, account.length() - 4));
			result = temp+"****"+endTemp;
		} else {
			// mask the e-mail name from the fourth character up to '@'
			result = account;
			int i = 3;
			while (i < result.indexOf("@")) {
				char[] c = result.toCharArray();
				c[i] = '*';
				result = new String(c);
				i++;
			}
		}
		LogUtil.d("result is "+result);
		String notice = getString(R.string.resetPasswordTipStart);
		// A type other than "1" or "2" gets no channel text, yet its account is still masked the
		// e-mail way.
		if (type.equals("1")) {
			notice += getString(R.string.resetPasswordTipPhone);
		} else if (type.equals("2")) {
			notice += getString(R.string.resetPasswordTipEmail);
		}
		notice += result;
		noticeText.setText(notice);
	}

	@Override
	protected void initWidgetEvent() {
		super.initWidgetEvent();
		resendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// start() restarts the countdown from 60 seconds at once, whether or not the
				// request later succeeds.
				resendCode();
				timerCount.start();
			}
		});
		
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				resetPassword();
			}
		});
		showPasswordCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (showPasswordCheck.isChecked()) {
					// HideReturnsTransformationMethod shows the password as plain text;
					// PasswordTransformationMethod masks it again.
					passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				
			}
		});
		
		// One shared watcher re-checks both fields after every edit to either of them.
		passwordEditText.addTextChangedListener(watch);
		codeEditText.addTextChangedListener(watch);
		
		// Started here, so the resend button is locked for the first 60 seconds after the screen
		// opens.
		timerCount = new TimerCount(60*1000, 1000);
		timerCount.start();
	}
	
	@Override
	public void createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setMainView(R.layout.fragmet_input_code);
	}
	
	private TextWatcher watch = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			checkInput();
		}
	};
	
	private void checkInput() {
		// Next is enabled only for a code of exactly six characters and a password of at least
		// six, both counted after trim.
		if (codeEditText.getText().toString().trim().length() == 6 
				&& passwordEditText.getText().toString().trim().length() >= 6) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
	}
	
	@Override
	public void onDestroy() {
		// The null check covers a destroy before initWidgetEvent has created the timer; cancelling
		// stops further ticks from writing to resendButton.
		if(timerCount != null){
			timerCount.cancel();
		}
		super.onDestroy();
	}
	
	private void resendCode() {
		String findPasswordURL = "/openapi/Member/findPassword";
		OKHttpClientManager.connectNetworkByPost(findPasswordURL,
				new OKHttpClientManager.HttpConnectionListener() {

			@Override
			public void setParam(Map<String, String> params) throws Exception {
				params.put("character", account);
				params.put("type", type);
			}

			@Override
			public Object receiveClientResult(String result) throws Exception {
				JSONObject json = new JSONObject(result);
				// Any status but "100" becomes an exception whose message is the status; uploadUI
				// ignores the empty string returned on success.
				String statue = json.getString("status");
				if(!statue.equals("100")){
					throw new Exception(statue);
				}
				return "";
			}

			@Override
			public void uploadUI(Object result) {
				showToast(R.string.sendCodeSuccess);
			}

			@Override
			public void clientError(Exception e) {
				LogUtil.e("reset password get code error ", e);
				showToast(R.string.sendCodeFailed);
			}
		});
	}
	
	private void resetPassword() {
		final String password = passwordEditText.getText().toString();
		final String code = codeEditText.getText().toString();
		String resetPasswordURL = "/openapi/Member/updatePassword";
		OKHttpClientManager.connectNetworkByPost(resetPasswordURL,
				new OKHttpClientManager.HttpConnectionListener() {

			@Override
			public void setParam(Map<String, String> params) throws Exception {
				params.put("character", account);
				params.put("type", type);
				params.put("password", password);
				params.put("code", code);
			}

			@Override
			public Object receiveClientResult(String result) throws Exception {
				JSONObject json = new JSONObject(result);
				String statue = json.getString("status");
				// The status string becomes the exception message, which clientError compares with
				// "201" to tell a wrong code from other failures.
				if(!statue.equals("100")){
					throw new Exception(statue);
				}
				return null;
			}

			@Override
			public void uploadUI(Object result) {
				showToast(R.string.resetPasswordSuccess);
				// getActivity returns null once the fragment is detached, which can happen while
				// the request is running, so finish is guarded.
				if (getActivity() != null) {
					getActivity().finish();
				}
			}

			@Override
			public void clientError(Exception e) {
				// Only a "201" message gets a toast; any other failure is only logged, and e !=
				// null guards the getMessage call.
				if(e != null&&"201".equals(e.getMessage())){
					//验证码错 201
					showToast(R.string.input_code_error);
				}
				LogUtil.e("reset password error ", e);
			}
		});
	}
}
