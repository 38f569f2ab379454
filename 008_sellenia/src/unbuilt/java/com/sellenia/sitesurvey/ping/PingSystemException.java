/*
 * Base checked exception for ping failures. It holds a raw Winsock-style error code and the
 * WinSockError looked up from that code, and toString shows both with the message.
 */
package com.sellenia.sitesurvey.ping;

import com.sellenia.sitesurvey.winsock.WinSockError;

public class PingSystemException extends Exception {
	
	private static final long serialVersionUID = 1L;
	private int errorCode;
	private WinSockError error;

	public PingSystemException(int errorCode) {
		// Uses an empty message, so toString ends with "message: " followed by nothing.
		this(errorCode, "");
	}

	public PingSystemException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		error = WinSockError.fromCode(errorCode);
	}
	
	public WinSockError getError() {
		return error;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	@Override
	public String toString() {
		return "errorCode: " + errorCode + ", error: " + error + ", message: " + getMessage();
	}

}
