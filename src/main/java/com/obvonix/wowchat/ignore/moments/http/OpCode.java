/*
 * Result codes written into responses: zero means success.
 */
package com.obvonix.wowchat.ignore.moments.http;

public class OpCode {
	public static final int OK = 0;
	public static final int SERVER_ERROR = -404;
	public static final int CLIENT_PROTOCOL_ERROR = 9998;
	public static final int IO_ERROR = -9999;

}
