/*
 * Checked failure raised when a raw socket cannot be connected to any resolved address, carrying
 * the Winsock error code.
 */
package com.sellenia.sitesurvey.ping;

public class ConnectException extends PingSystemException {

	private static final long serialVersionUID = 1L;
	
	public ConnectException(int errorCode, String message) {
		super(errorCode, message);
	}

}
