/*
 * A proxy selector that answers every URI with the one proxy it was built with and does nothing
 * when a connection through that proxy fails.
 */
package com.sellenia.support;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

class FixedProxySelector extends ProxySelector {

    final Proxy proxy;

    FixedProxySelector(ProxyConfigurator configurator, Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public List<Proxy> select(URI uri) {
        return Collections.singletonList(proxy);
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
    }
}
