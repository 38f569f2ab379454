/*
 * Creates the main gateway for a given time source, plus the two tag configuration gateways.
 */
package com.sellenia.client;

import com.domainlanguage.time.TimeSource;

public interface ClientGatewayFactory {

    ClientGateway create(TimeSource timeSource);
    T201ConfigurationGateway createT201ConfigurationGateway();
    T301ConfigurationGateway createT301Configurationgateway();

}
