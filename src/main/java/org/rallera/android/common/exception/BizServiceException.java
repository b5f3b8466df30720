/*
 * Checked exception taking a message, a cause, both or neither; each constructor passes its
 * arguments straight to Exception.
 */
package org.rallera.android.common.exception;

public class BizServiceException extends Exception {
	public BizServiceException() {
		super();
	}

	public BizServiceException(String detailMessage) {
		super(detailMessage);
	}

	public BizServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BizServiceException(Throwable throwable) {
		super(throwable);
	}
}
