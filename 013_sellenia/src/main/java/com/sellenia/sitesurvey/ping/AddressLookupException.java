/*
 * Signals that a host name could not be resolved, keeping the requested name and building the
 * message as that name followed by "not found".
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
