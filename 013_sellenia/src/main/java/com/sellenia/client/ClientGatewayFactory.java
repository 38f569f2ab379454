/*
 * Builds a list of client gateways from a time source.
 */
package com.sellenia.client;

import com.domainlanguage.time.TimeSource;

import java.util.List;

public interface ClientGatewayFactory {

    List<ClientGateway> create(TimeSource timeSource);

}
