package com.quarovex.freeppsdk.util;

import android.content.Context;
import android.os.PowerManager;

import com.quarovex.freeppstreamsdk.impl.FreePPSDKContext;

/**
 * Keeps the CPU awake while the SDK runs a request: a partial wake lock, not reference counted,
 * taken from the SDK context on first use.
 */
public class WakeLockPhone {
	private PowerManager.WakeLock m_wakeLock;

	public synchronized void wake() {
		if (m_wakeLock == null) {
			Context c = FreePPSDKContext.getContext();
			if (c == null) {
				return;
			}
			PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
			m_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FreePPSDK:request");
			m_wakeLock.setReferenceCounted(false);
		}
		m_wakeLock.acquire();
	}

	public synchronized void release() {
		if (m_wakeLock != null && m_wakeLock.isHeld()) {
			m_wakeLock.release();
		}
	}
}
