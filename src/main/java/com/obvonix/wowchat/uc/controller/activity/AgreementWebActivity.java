/*
 * Shows the registration agreement page from ROOT_HOST_NAME plus "/member/regContent" in a
 * WebView. A progress dialog covers the load and is dismissed when a page finishes, and the
 * navigation back button closes the screen.
 */
package com.obvonix.wowchat.uc.controller.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvonix.wowchat.R;
import com.obvonix.wowchat.assemble.ChatApplication;
import com.obvonix.wowchat.base.controller.BaseActivity;
import com.obvonix.wowchat.base.view.LSNavigationLine;

import org.rallera.base.util.LogUtil;

public class AgreementWebActivity extends BaseActivity {
	private LSNavigationLine navigationLine;
	private WebView webView;
	@Override
	public void createView(Bundle savedInstanceState) {
		setContentView(R.layout.layout_agreement_web);
	}
	@Override
	protected void initComponent() {
		navigationLine = (LSNavigationLine) findViewById(R.id.imsdk_navigationLine);
		webView = (WebView) findViewById(R.id.webview);
	}
	@Override
	protected void initWidgetEvent() {
		navigationLine.setBackButtonEvent(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AgreementWebActivity.this.finish();
			}
        });
	}
	@Override
	protected void initData() {
		showProgressDialog(getString(R.string.loading), true);
		webView.getSettings().setBuiltInZoomControls(true);
		LogUtil.d("loadUrl/member/regContent");
		webView.loadUrl(ChatApplication.ROOT_HOST_NAME + "/member/regContent");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
										Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Called for each finished page, including followed links, so the dialog shown in
				// initData is dismissed after the first load at the latest.
				dismissProgressDialog();
				super.onPageFinished(view, url);
			}
		});
	}
}
