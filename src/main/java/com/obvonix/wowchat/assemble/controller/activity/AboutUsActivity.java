/*
 * Shows the installed app version, lets the user share an invitation, and checks for app updates
 * when asked. initComponent looks up the views and sets ifShowDialog to true. initData fills in
 * the version and registers the share handlers (WeChat, a second WeChat handler in circle mode,
 * QQ, QZone, SMS and email) on the single mController service. initWidgetEvent wires the back,
 * share and update rows. The update result comes back through a listener that checks ifShowDialog,
 * and onDestroy clears both the flag and the listener so a late result does nothing.
 */
package com.obvonix.wowchat.assemble.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;
import com.obvonix.wowchat.R;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.view.LSNavigationLine;

import org.rallera.base.util.LogUtil;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity
{
	
	private LSNavigationLine navigationLine = null;
	private LinearLayout shareLayout = null;
	private Context context = null;
	private TextView latestVersion = null;
	private RelativeLayout updateLayout = null;
	private TextView currentVersion = null;
	/**
	 * Fetched by the descriptor "com.umeng.share"; every handler and share content set below
	 * attaches to this one instance, and the share row opens its panel.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/**
	 * False until initComponent sets it and false again after onDestroy; the update listener acts
	 * on a result only while it is true.
	 */
	private boolean ifShowDialog = false;
	
	@Override
	public void createView(Bundle savedInstanceState)
	{
		setContentView(R.layout.layout_about_us);
	}
	
	@Override
	protected void initComponent()
	{
		ifShowDialog=true;
		// LOG is a static field on the library's Log class, so this turns on the social library's
		// debug logging for the whole process, not just this page.
		com.umeng.socialize.utils.Log.LOG = true;
		shareLayout = (LinearLayout)findViewById(R.id.shareLayout);
		updateLayout = (RelativeLayout)findViewById(R.id.updateLayout);
		latestVersion = (TextView)findViewById(R.id.latestVersion);
		navigationLine = (LSNavigationLine)findViewById(R.id.imsdk_navigationLine);
		currentVersion = (TextView)findViewById(R.id.tv_version);
	}
	
	@Override
	protected void initData()
	{
		PackageManager manager = this.getPackageManager();
		try
		{
			// If the lookup throws, the stack trace is printed and the version text keeps whatever
			// the layout gave it.
			String version = manager.getPackageInfo(this.getPackageName(),0).versionName;
			currentVersion.setText(version);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		// Must be assigned before the setup calls below, because setQQToSDK and setQQZoneToSDK
		// cast context to Activity; the share and update listeners also use it later.
		context=this;
		//设置微信SGK
		setWeixinToSDK();
		//设置QQSGK
		setQQToSDK();
		//设置QQ空间SDK
		setQQZoneToSDK();
		//设置短信分享的SDK
		mController.setShareContent(getString(R.string.inviteContactSMS));
		//添加短信的SDK
		
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		//添加邮件SDK
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}
	
	@Override
	protected void initWidgetEvent()
	{
		navigationLine.setBackButtonEvent(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		shareLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// context is this activity, as set in initData, so the cast holds; the panel
				// offers the handlers registered there.
				mController.openShare((Activity)context,false);
			}
		});
		updateLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showProgressDialog(getString(R.string.checkVersion),false);
				// Auto popup is off so that the listener below decides what to show for each
				// status.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
				{
					@Override
					public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo)
					{
						// The progress dialog is dismissed whatever the status.
						dismissProgressDialog();
						// Stops a result that arrives after onDestroy has cleared the flag from
						// touching this page.
						if(ifShowDialog)
						{
							LogUtil.d("updateStatus");
							switch(updateStatus)
							{
								case UpdateStatus.Yes:
									// Only the Yes status opens the update dialog, which is built
									// from updateInfo.
									UmengUpdateAgent.showUpdateDialog(context,updateInfo);
									break;
								case UpdateStatus.No:
									LogUtil.d("pdateStatus.No");
									showToast(R.string.latestVersion);
									// Makes the latest-version label visible; nothing on this page
									// hides it again.
									latestVersion.setVisibility(View.VISIBLE);
									break;
								case UpdateStatus.NoneWifi:
									showToast(R.string.updateNowifi);
									break;
								case UpdateStatus.Timeout:
									showToast(R.string.connectionTimeOut);
									break;
								// Any status not listed here only dismisses the progress dialog,
								// with no toast.
								default:
									break;
							}
						}
						
					}
				});
				// The listener and the auto-popup setting are set above this call so they are in
				// place when the check's result is delivered.
				UmengUpdateAgent.forceUpdate(context);
			}
		});
	}
	
	/***
	 * 设置QQ空间到SDK
	 */
	private void setQQZoneToSDK()
	{
		// QZone handler plus share content that reuses the invitation text, the invite web address
		// as target and the app name as title, the same three strings the QQ and WeChat content
		// use.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler((Activity)context,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(getString(R.string.inviteContactSMS));
		qzone.setTargetUrl(getString(R.string.inviteWebAddress));
		qzone.setTitle(getString(R.string.app_name));
		mController.setShareMedia(qzone);
	}
	
	/**
	 * 设置QQ到SDK
	 */
	private void setQQToSDK()
	{
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity)context,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(getString(R.string.inviteContactSMS));
		qqShareContent.setTitle(getString(R.string.app_name));
		qqShareContent.setTargetUrl(getString(R.string.inviteWebAddress));
		mController.setShareMedia(qqShareContent);
	}
	
	/**
	 * 设置微信到SDK
	 */
	private void setWeixinToSDK()
	{
		String appID = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(this,appID,appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,appID,appSecret);
		// A second handler with the same id and secret, switched to circle mode so it shows as its
		// own share target beside plain WeChat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(getString(R.string.inviteContactSMS));
		weixinContent.setTitle(getString(R.string.app_name));
		weixinContent.setTargetUrl(getString(R.string.inviteWebAddress));
		mController.setShareMedia(weixinContent);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LogUtil.d("onDestroy");
		// From here on, a late update result no longer reaches this page.
		ifShowDialog=false;
		// setUpdateListener is static on the update agent, so passing null drops the agent's
		// reference to this page's anonymous listener.
		UmengUpdateAgent.setUpdateListener(null);
	}
}
