package com.quarovex.freeppsdk.util;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A repeating task: runs the work at once, then again after the delay in ms that execute()
 * returns, until execute() returns a negative value or stop() is called.
 */
public class ExecuteTaskTime {

	public interface ExecuteWorkListener {
		long execute();
	}

	private final ExecuteWorkListener m_listener;
	private volatile boolean m_stopped = false;
	private ScheduledFuture<?> m_future;

	public ExecuteTaskTime(ExecuteWorkListener listener) {
		m_listener = listener;
		schedule(0);
	}

	private synchronized void schedule(long delay) {
		if (m_stopped) {
			return;
		}
		m_future = WaitTimeNoticeThread.TIMER.schedule(new Runnable() {
			@Override
			public void run() {
				long next = m_listener.execute();
				if (next >= 0) {
					schedule(next);
				}
			}
		}, delay, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop() {
		m_stopped = true;
		if (m_future != null) {
			m_future.cancel(false);
			m_future = null;
		}
	}
}
