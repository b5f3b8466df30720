/*
 * Runs one unit of work, either on the calling thread (syncExecute) or on a shared cached thread
 * pool (asyncExecute). Both paths call willExecute before onExecute. In the async path the outcome
 * is handed to the main looper. There the fault handler gets any Exception, and otherwise the
 * success handler gets the result. Handlers that were never set are skipped.
 */
package org.rallera.android.common.service;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.rallera.base.util.LogUtil;

/**
 * 异步任务:onExecute在工作线程中执行,结果交给主线程上的成功或失败处理器
 */
public abstract class TaskService {
	/**
	 * Shared by every task. A cached pool creates threads as needed, so parallel tasks don't queue
	 * behind each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static Handler mainHandler;

	public static interface OnSuccessHandler {
		public void onSuccess(TaskService taskService, Object result);
	}

	public static interface OnFaultHandler {
		public void onFault(TaskService taskService, Exception error);
	}

	private OnSuccessHandler onSuccessHandler;
	private OnFaultHandler onFaultHandler;

	public void setOnSuccessHandler(OnSuccessHandler onSuccessHandler) {
		this.onSuccessHandler = onSuccessHandler;
	}

	public void setOnFaultHandler(OnFaultHandler onFaultHandler) {
		this.onFaultHandler = onFaultHandler;
	}

	/**
	 * onExecute之前调用,子类可在此准备请求
	 */
	protected void willExecute() {
	}

	protected abstract Object onExecute() throws Exception;

	/**
	 * 在当前线程执行任务并返回结果
	 */
	public Object syncExecute() throws Exception {
		willExecute();
		return onExecute();
	}

	/**
	 * 在工作线程执行任务,处理器在主线程回调(也可以从非主线程调用)
	 */
	public void asyncExecute() {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				Exception error = null;
				try {
					result = syncExecute();
				} catch (Exception e) {
					LogUtil.e("task failed " + getClass().getName(), e);
					error = e;
				}
				// The result is delivered only for Exceptions. An Error thrown by the task escapes
				// the catch, and no handler is called.
				deliver(result, error);
			}
		});
	}

	private void deliver(final Object result, final Exception error) {
		synchronized (TaskService.class) {
			// Created lazily under the class lock, so only one main-thread Handler is made,
			// whichever worker delivers first.
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Handlers are read when the posted runnable runs. A handler set after
				// asyncExecute but before delivery is still used.
				if (error != null) {
					if (onFaultHandler != null) {
						onFaultHandler.onFault(TaskService.this, error);
					}
				} else if (onSuccessHandler != null) {
					onSuccessHandler.onSuccess(TaskService.this, result);
				}
			}
		});
	}
}
