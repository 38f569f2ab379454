/*
 * Checked failure raised when a host name cannot be resolved, carrying the resolver's error code,
 * the message "<host> not found" and the host string exactly as it was passed in.
 */
package com.sellenia.sitesurvey.ping;

public class AddressLookupException extends PingSystemException {
	
	private static final long serialVersionUID = 1L;
	private final String requestedHost;
	
	public AddressLookupException(int errorCode, String requestedHost) {
		super(errorCode, requestedHost + " not found");
		this.requestedHost = requestedHost;
	}

	public String getRequestedHost() {
		return requestedHost;
	}

	
}
