/*
 * Checked exception for failed remote (network) requests, declared by
 * StringRemoteTaskService.onExecute. Its four constructors pass the message and cause straight to
 * Exception.
 */
package org.rallera.android.common.exception;

/**
 * 远程服务(网络请求)失败时抛出的异常
 */
public class RemoteServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public RemoteServiceException() {
		super();
	}

	public RemoteServiceException(String detailMessage) {
		super(detailMessage);
	}

	public RemoteServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public RemoteServiceException(Throwable throwable) {
		super(throwable);
	}
}
