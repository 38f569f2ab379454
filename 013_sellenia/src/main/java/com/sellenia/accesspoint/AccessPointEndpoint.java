package com.sellenia.accesspoint;

import java.util.Optional;

/**
 * A network endpoint of a scanning device: host, TCP port and optional user info.
 */
public interface AccessPointEndpoint {

    String getHost();

    int getPort();

    Optional<String> getUserInfo();
}
