/*
 * Checked failure raised when WSAStartup fails, carrying its non-zero return code and an empty
 * message.
 */
package com.sellenia.sitesurvey.ping;

public class InitializationException extends PingSystemException {
	
	private static final long serialVersionUID = 1L;

	public InitializationException(int errorCode) {
		super(errorCode);
	}

}
