/*
 * Checked failure raised when a raw socket cannot be created for any resolved address, carrying
 * the Winsock error code.
 */
package com.sellenia.sitesurvey.ping;

public class SocketException extends PingSystemException {

	private static final long serialVersionUID = 1L;

	public SocketException(int errorCode, String message) {
		super(errorCode, message);
	}

}
