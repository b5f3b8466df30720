/*
 * Checked exception declared by BaseRequest.doHttpRequest, carrying at most a message.
 */
package com.quarovex.freeppsdk.exception;

public class ServerException extends Exception {

	private static final long serialVersionUID = 2679523559077727656L;
	
	public ServerException() {
		super();
	}
	
	public ServerException(String message) {
		super(message);
	}
	
}
