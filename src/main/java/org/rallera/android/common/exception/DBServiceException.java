/*
 * Checked exception whose four constructors pass an optional message and cause straight to
 * Exception.
 */
package org.rallera.android.common.exception;

public class DBServiceException extends Exception {
	public DBServiceException() {
		super();
	}

	public DBServiceException(String detailMessage) {
		super(detailMessage);
	}

	public DBServiceException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public DBServiceException(Throwable throwable) {
		super(throwable);
	}
}
