/*
 * Drives the password login screen. It reads the account and password, normalizes the account
 * through MatchRule, and starts UcenterEvent.logon2; on success it opens MainActivity, and on
 * failure it shows the error message. It also links to password reset and registration. Returning
 * from registration with result 1 fills in the saved credentials and logs in at once, and a
 * LOGIN_SUCCESS broadcast closes the screen.
 */
package com.obvonix.wowchat.uc.controller.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.controller.activity.MainActivity;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.util.AppCommonUtil;
import com.obvonix.wowchat.contact.biz.UpdateContatInfoBS;
import com.obvonix.wowchat.uc.biz.UcenterEvent;

import java.util.HashMap;

import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

public class LoginActivity extends BaseActivity {
	private EditText userEditText, passwordEditText;
	private Button loginBtn, forgetBtn;
	private TextView registerBtn;
	private LoginSuccessReceiver loginSuccessReceiver;

	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.layout_login);
		loginSuccessReceiver = new LoginSuccessReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LoginSuccessReceiver.LOGIN_SUCCESS);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(loginSuccessReceiver, intentFilter);
	}

	@Override
	protected void initData() {
		String userAccount = AppCommonUtil.UserInformation.getAccount();
		// Pre-fills the last stored account so the user only types the password.
		if (userAccount != null && !userAccount.equals("")) {
			userEditText.setText(userAccount);
		}
	}

	@Override
	protected void initComponent() {
		userEditText = (EditText) findViewById(R.id.user);
		passwordEditText = (EditText) findViewById(R.id.password);
		loginBtn = (Button) findViewById(R.id.loginButton);
		forgetBtn = (Button)findViewById(R.id.forgetBtn);
		registerBtn = (TextView) findViewById(R.id.registerBtn);
	}

	@Override
	protected void initWidgetEvent() {
		// Moves the cursor to the end of whatever text the user field holds at this point.
		CharSequence text = userEditText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		forgetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context,ResetPasswordActivity.class);
				// The "mode" extra tells ResetPasswordActivity which flow to run.
				it.putExtra("mode", "forgetPassword");
				startActivity(it);
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginEvent();
				// 登陆按钮
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, RegisterStep1Activity.class);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

	}

	private void loginEvent() {
		String username = userEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		// Empty input returns without any message or request.
		if (TextUtils.isEmpty(username)) {
			return;
		}
		if (TextUtils.isEmpty(password)) {
			return;
		}
		final long startTime = System.currentTimeMillis();
		showProgressDialog(getString(R.string.logining), false);
		UcenterEvent ucenterEvent = new UcenterEvent(context);
		ucenterEvent.setLogonResultListener(new UcenterEvent.LogonResultListener() {
			@Override
			public void logonSuccess(Object objects) {
				Intent it = new Intent(context, MainActivity.class);
				startActivity(it);
				finish();
			}

			@Override
			public void fault(Exception e) {
				// Only the failure path dismisses the dialog here. On success the activity
				// finishes instead.
				LoginActivity.this.dismissProgressDialog();
				LogUtil.e("login error ",e);
				showToast(e.getMessage());
			}
		});
		// The typed name is passed through mathPhoneNumber before use as the account.
		String userAccount = AppCommonUtil.MatchRule.mathPhoneNumber(username);
		ucenterEvent.logon2(userAccount, password);
	}

	private void SaveInfos() {
		// Runs the contact update asynchronously with empty handlers, so its outcome is ignored.
		UpdateContatInfoBS contatBS = new UpdateContatInfoBS(context);
		contatBS.setOnSuccessHandler(new TaskService.OnSuccessHandler() {

			@Override
			public void onSuccess(TaskService service, Object result) {

			}
		});
		contatBS.setOnFaultHandler(new TaskService.OnFaultHandler() {

			@Override
			public void onFault(TaskService service, Exception fault) {

			}
		});
		contatBS.asyncExecute();
	}

	public class LoginSuccessReceiver extends BroadcastReceiver {
		public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen when another component broadcasts LOGIN_SUCCESS.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(loginSuccessReceiver);
	}

	// 去掉字符串中首尾出现的某个字符.
	public static String trimFirstAndLastChar(String source, char element) {
		// The method repeats until neither end holds the character. Example with "--ab-" and '-':
		// the first pass gives "-ab", and the second gives "ab". Math.max keeps the substring
		// range valid for a lone "-", which becomes "". An empty source returns "".
		boolean beginIndexFlag = true;
		boolean endIndexFlag = true;
		do {
			int beginIndex = source.indexOf(element) == 0 ? 1 : 0;
			int endIndex = source.length() > 0 && source.lastIndexOf(element) + 1 == source.length() ? source.lastIndexOf(element)
					: source.length();
			source = source.substring(beginIndex, Math.max(beginIndex, endIndex));
			beginIndexFlag = (source.indexOf(element) == 0);
			endIndexFlag = source.length() > 0 && (source.lastIndexOf(element) + 1 == source.length());
		} while (beginIndexFlag || endIndexFlag);
		return source;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1 from registration triggers the automatic login with the stored
		// USER_ACCOUNT and USER_PASSWORD.
		if(requestCode==1&&resultCode==1){
			HashMap<String,String> map = ChatConfig.getChatConfig().getAccountInfo();
			userEditText.setText(map.get("USER_ACCOUNT"));
			passwordEditText.setText(map.get("USER_PASSWORD"));
			loginEvent();
		}
	}
}
