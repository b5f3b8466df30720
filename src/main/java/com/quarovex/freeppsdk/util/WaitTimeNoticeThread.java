package com.quarovex.freeppsdk.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A restartable one-shot timer: start() (re)arms it for the wait time, stop() cancels it, and the
 * listener's wakeUp() runs on a background thread when the time is up.
 */
public class WaitTimeNoticeThread {

	public interface WakeUpNotifyListener {
		void wakeUp();
	}

	static final ScheduledExecutorService TIMER = Executors.newScheduledThreadPool(2, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FreePPSDK_Timer");
			t.setDaemon(true);
			return t;
		}
	});

	private long m_waitTime;
	private WakeUpNotifyListener m_listener;
	private ScheduledFuture<?> m_future;

	public void setWaitTime(long ms) {
		m_waitTime = ms;
	}

	public void setListener(WakeUpNotifyListener listener) {
		m_listener = listener;
	}

	public synchronized void start() {
		stop();
		m_future = TIMER.schedule(new Runnable() {
			@Override
			public void run() {
				WakeUpNotifyListener l = m_listener;
				if (l != null) {
					l.wakeUp();
				}
			}
		}, m_waitTime, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop() {
		if (m_future != null) {
			m_future.cancel(false);
			m_future = null;
		}
	}
}
