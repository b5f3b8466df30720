/*
 * Singleton that sends avatar upload and download requests through the shared HTTP kit and decodes
 * locally stored avatar files. Once bindListener registers it, HTTP replies arrive in
 * callBackListener. Successful replies of two request types become UI events.
 */
package com.obvonix.wowchat.ignore.moments.vcard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvonix.wowchat.ignore.moments.Freepp;
import com.obvonix.wowchat.ignore.moments.event.UiEventCenter;
import com.obvonix.wowchat.ignore.moments.http.HttpCallbackListener;
import com.obvonix.wowchat.ignore.moments.http.HttpCallbackManager;
import com.obvonix.wowchat.ignore.moments.http.NewHttpKit;
import com.obvonix.wowchat.ignore.moments.http.ReqResponse;
import com.obvonix.wowchat.ignore.moments.util.SDCardUtil;

import java.io.File;

/**
 * 名片管理类
 * 
 * @ClassName: VcardManager
 */
public class VcardManager implements HttpCallbackListener {

	private static VcardManager m_instance = new VcardManager();
	/**
	 * Read once, when the singleton is built during class initialization.
	 */
	private NewHttpKit m_httpKit = Freepp.http_kit;

	private VcardManager() {
	}

	public static VcardManager getInstance() {
		return m_instance;
	}

	/**
	 * Decodes AVATAR_PATH + id + ".jpg", e.g. id "42" gives AVATAR_PATH + "42.jpg". Returns null
	 * if the file is missing or cannot be decoded.
	 */
	public Bitmap getVcardBitmapByFreeppId(String freeppId) {

		return BitmapFactory.decodeFile(SDCardUtil.AVATAR_PATH + freeppId
				+ ".jpg");
	}

	public void downloadAvatar(String freeppId) {
		m_httpKit.downloadAvatarByFreeppId(freeppId);
	}

	public void uploadAvatar(File avatarFile) {
		m_httpKit.uploadAvatar(avatarFile);
	}

	/**
	 * Posts only when the type matches and the result code is 0. Other types and non-zero codes
	 * are dropped without an event.
	 */
	@Override
	public void callBackListener(ReqResponse reqResponse) {
		// 请求成功时向界面发送对应的事件
		switch (reqResponse.getType()) {
		case 10208: {
			if (reqResponse.getResultCode() == 0) {
				UiEventCenter.post("VCARD_MANAGER_TOPIC",
						9080001,
						null);
			}
		}
			break;
		case 10209: {
			if (reqResponse.getResultCode() == 0) {
				UiEventCenter.post("VCARD_MANAGER_TOPIC",
						9080002,
						null);
			}
		}
			break;
		}
	}

	public void bindListener() {
		HttpCallbackManager.getInstance().registListener(this);
	}

}
