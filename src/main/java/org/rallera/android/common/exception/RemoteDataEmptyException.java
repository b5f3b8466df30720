/*
 * Subclass of RemoteServiceException that NetStringRemoteService throws for an empty reply, so any
 * catch of RemoteServiceException also receives it; each constructor forwards to the parent.
 */
package org.rallera.android.common.exception;

public class RemoteDataEmptyException extends RemoteServiceException {
	public RemoteDataEmptyException() {
        super();
    }

	public RemoteDataEmptyException(String detailMessage) {
        super(detailMessage);
    }

	public RemoteDataEmptyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

	public RemoteDataEmptyException(Throwable throwable) {
        super(throwable);
    }
}
