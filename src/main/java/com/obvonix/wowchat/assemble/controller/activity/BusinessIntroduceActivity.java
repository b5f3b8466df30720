/*
 * Shows one business's details and lets the user order it in two server steps: request a code for
 * a phone number, then submit that code. initData picks the business from ChatConfig.businessInfos
 * using the intent's "position" extra and fills views that initComponent looked up, so it must run
 * after initComponent. getCode sends step one and, on result "100", starts a 60-second TimerCount
 * that keeps the get-code button disabled. The order button asks for confirmation before
 * orderEvent sends step two. onDestroy cancels the timer before the base teardown.
 */
package com.obvonix.wowchat.assemble.controller.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.data.ChatConfig;
import com.obvonix.wowchat.base.util.ActionTipsManager;
import com.obvonix.wowchat.ignore.business.BusinessInfo;
import com.obvonix.wowchat.ignore.business.biz.OrderBusinessStep1BS;
import com.obvonix.wowchat.ignore.business.biz.OrderBusinessStep2BS;

import org.rallera.android.common.service.TaskService;
import org.rallera.base.util.LogUtil;

/**
 * 业务介绍页面
 *
 */
public class BusinessIntroduceActivity extends BaseActivity{
	
	private Button orderButton;
	private Button getCodeButton;
	private ImageView businessIconImage;
	private TextView titleTextView;
	private TextView priceTexView;
	private BusinessInfo businessInfo;
	private TextView detailIntro;
	private EditText orderCode;
	private EditText phoneNumber;
	private String number = "";
	private TimerCount timerCount;
	private TelephonyManager telephonyManager;
	private boolean ifGetSuccess = false;
	private TextView timer;
	private String bizId;
	private TextView timerSuffix;

	@Override
	public void createView(Bundle savedInstanceState)
	{
		setContentView(R.layout.fragment_business_introduce);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void initComponent()
	{
		orderButton = (Button) findViewById(R.id.orderButton);
		getCodeButton = (Button) findViewById(R.id.getCodeBtn);
		businessIconImage = (ImageView) findViewById(R.id.businessLogo);
		titleTextView = (TextView) findViewById(R.id.businessName);
		priceTexView = (TextView) findViewById(R.id.status);
		detailIntro = (TextView) findViewById(R.id.detailIntro);
		orderCode = (EditText) findViewById(R.id.orderCode);
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		timer = (TextView) findViewById(R.id.timer);
		timerSuffix = (TextView) findViewById(R.id.timerSuffix);
		// 60,000 ms total with a 1,000 ms interval, so the label counts down about once a second
		// and onFinish runs after one minute; created once and restarted on each successful code
		// request.
		timerCount = new TimerCount(60000,1000);
	}

	@Override
	protected void initData()
	{
		// "position" defaults to 0, so a missing extra shows the first business; the index must
		// lie within businessInfos.
		businessInfo = ChatConfig.businessInfos.get(getIntent().getIntExtra("position",0));
		// Passed to both order steps; getStringExtra gives null when the extra is absent.
		bizId = getIntent().getStringExtra("bizId");
		titleTextView.setText(businessInfo.getBusinessName());
		// The price is shown as "¥ " + price + "元" only for an online business; an offline one
		// gets the offline message below instead.
		if(!businessInfo.isIfOffline()) priceTexView.setText("¥ " + businessInfo.getBusinessPrice() + "元");
		detailIntro.setText(businessInfo.getBusinessInfo());
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can be null or empty, and the check below fills the field only when it is
		// non-empty.
		number = telephonyManager.getLine1Number();
		// The number is prefilled only for this exact operator name; otherwise the user types it
		// in.
		if(!TextUtils.isEmpty(this.number) && telephonyManager.getSimOperatorName().equals("CUCC")) {
			phoneNumber.setText(number);
		}
		// An offline business has every input and both buttons disabled, so neither order step can
		// start from this page.
		if(businessInfo.isIfOffline()) {
			orderButton.setEnabled(false);
			getCodeButton.setEnabled(false);
			orderCode.setEnabled(false);
			phoneNumber.setEnabled(false);
			priceTexView.setText(getString(R.string.businessHasOffline));

		}
	}

	@Override
	protected void initWidgetEvent()
	{
		orderButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both fields must be non-empty before the confirmation dialog opens, although
				// step two sends only bizId and the code.
				if(TextUtils.isEmpty(phoneNumber.getText()) || TextUtils.isEmpty(orderCode.getText())) {
					showToast(R.string.fillCompleteInfo);
				}else {
					showAlertDialog("",getString(R.string.confirmOrd),getString(R.string.yes),getString(R.string.no),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,int which)
								{
									orderEvent();
								}
							},new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,int which)
								{
									dialog.dismiss();
								}
							});
				}
			}
		});
		getCodeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getCode();
			}
		});
	}

	private void orderEvent() {
		showProgressDialog(getString(R.string.loading),false);
		// The code is sent as typed, without the trim applied to the phone number in getCode.
		OrderBusinessStep2BS step2BS = new OrderBusinessStep2BS(context,bizId,orderCode.getText().toString());
		step2BS.setOnSuccessHandler(new TaskService.OnSuccessHandler()
		{
			@Override
			public void onSuccess(TaskService taskService,Object o)
			{
				dismissProgressDialog();
				// The result is compared as a string; only "100" counts as success, and any other
				// value shows the failure toast and leaves the page open.
				if(o.toString().equals("100")) {
					showToast(R.string.OrderBusinessSuccess);
					// Sets the global flag in ChatConfig and broadcasts "ORDER_SUCCESS" through
					// ActionTipsManager before finishing, so listeners elsewhere learn of the
					// order.
					ChatConfig.hasOrderedBusiness = true;
					Intent intent = new Intent("ORDER_SUCCESS");
					ActionTipsManager.getInstance().sendBroadCast(intent);
					finish();
				}else {
					showToast(R.string.OrderBusinessFailed);
				}

			}
		});
		step2BS.setOnFaultHandler(new TaskService.OnFaultHandler()
		{
			@Override
			public void onFault(TaskService taskService,Exception e)
			{
				dismissProgressDialog();
				showToast(R.string.OrderBusinessFailed);
			}
		});
		step2BS.asyncExecute();
	}

	private void getCode() {
		LogUtil.d("number = telephonyManager.getLine1Number() " + telephonyManager.getSimOperatorName());
		if(!TextUtils.isEmpty(phoneNumber.getText())) {
			showProgressDialog(getString(R.string.loading),false);
			// The number is trimmed here, but the empty check above tests the untrimmed text, so a
			// field holding only spaces passes the check and is sent as an empty string.
			OrderBusinessStep1BS step1BS = new OrderBusinessStep1BS(context,bizId,phoneNumber.getText().toString().trim());
			step1BS.setOnSuccessHandler(new TaskService.OnSuccessHandler()
			{
				@Override
				public void onSuccess(TaskService taskService,Object o)
				{
					dismissProgressDialog();
					if(o.toString().equals("100")) {
						showToast(getString(R.string.sendCodeSuccess));
						ifGetSuccess = true;
						// The timer disables the button from the first tick until onFinish, so no
						// new code can be requested during the countdown.
						timerCount.start();
						timer.setVisibility(View.VISIBLE);
						timerSuffix.setVisibility(View.VISIBLE);
					}else if(o.toString().equals("203")){
						showToast(getString(R.string.phoneNumberIsNotCUMM));
					}else if(o.toString().equals("202")){
						showToast(getString(R.string.bussinessHasOverdue));
					}else if(o.toString().equals("200")){
						showToast(getString(R.string.phoneNumberNotSupport));
					}
				}
			});
			step1BS.setOnFaultHandler(new TaskService.OnFaultHandler()
			{
				@Override
				public void onFault(TaskService taskService,Exception e)
				{
					dismissProgressDialog();
					showToast(getString(R.string.sendCodeFailed));
					ifGetSuccess = false;
				}
			});
			step1BS.asyncExecute();
		}else {
			showToast(getString(R.string.dialNumberEmpty));
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cancelled before super.onDestroy so that no tick or finish callback touches the views
		// after teardown.
		timerCount.cancel();
		super.onDestroy();
	}

	class TimerCount extends CountDownTimer
	{
		public TimerCount(long millisInFuture,long countDownInterval) {
			super(millisInFuture,countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setEnabled(false);
			// Whole seconds by integer division; for example, 45,300 ms left shows "45".
			timer.setText("" + millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {
			getCodeButton.setEnabled(true);
			timer.setText("0");
			// The labels are hidden 500 ms after "0" is shown, through a Handler created on the
			// thread that runs onFinish.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					timer.setVisibility(View.INVISIBLE);
					timerSuffix.setVisibility(View.INVISIBLE);
				}
			}, 500);

		}
	}
}
