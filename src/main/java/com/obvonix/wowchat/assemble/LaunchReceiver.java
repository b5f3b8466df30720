/*
 * Starts DeamonIntentService on every broadcast it receives, without reading the intent's action
 * or extras.
 */
package com.obvonix.wowchat.assemble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LaunchReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// start intent service deamon
		final Intent tIntent = new Intent(context, DeamonIntentService.class);
		// Runs again for each broadcast, and the receiver keeps no state between calls.
		context.startService(tIntent);
	}
}
