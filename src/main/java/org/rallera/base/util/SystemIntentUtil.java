/*
 * Opens the dialer or the SMS composer for a number, passing the text as sms_body; neither places
 * a call nor sends anything. FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start them.
 */
package org.rallera.base.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开系统的拨号和短信界面
 */
public class SystemIntentUtil {

	public static void openPhoneCallView(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openSmsView(Context context, String phone, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
