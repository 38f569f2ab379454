/*
 * A singleton that answers each create call with a new EspEndpoint for the given host, port and
 * optional user info.
 */
package com.sellenia.accesspoint;

import java.util.Optional;

/**
 * Creates the endpoints of scanning devices (Sidekick endpoints).
 */
public class EndpointFactory {

    private static final EndpointFactory INSTANCE = new EndpointFactory();

    public static EndpointFactory getInstance() {
        return INSTANCE;
    }

    public AccessPointEndpoint create(String host, int port, Optional<String> userInfo) {
        return new EspEndpoint(host, port, userInfo);
    }
}
