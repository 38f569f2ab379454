/*
 * Proxy selector that sends every URI through one fixed proxy and does nothing when a connection
 * fails.
 */
package com.sellenia.accesspoint;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

class FixedProxySelector extends ProxySelector {
    final Proxy proxy;
    final ProxyConfig owner;

    FixedProxySelector(ProxyConfig config, Proxy proxy) {
        this.owner = config;
        this.proxy = proxy;
    }

    @Override
    public List<Proxy> select( URI uri) {
        // The URI is ignored, so every request gets the same single-entry, immutable list.
        return Collections.singletonList(proxy);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
}
