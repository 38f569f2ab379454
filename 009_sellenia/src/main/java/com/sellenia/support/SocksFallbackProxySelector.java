package com.sellenia.support;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Decorator for a proxy selector that also asks the delegate for a "socks" URI and uses the SOCKS proxies it returns
 * when no other proxy is configured for the requested URI.
 */
class SocksFallbackProxySelector extends ProxySelector {

    final ProxySelector delegate;

    SocksFallbackProxySelector(ProxyConfigurator configurator, ProxySelector delegate) {
        this.delegate = delegate;
    }

    @Override
    public List<Proxy> select(URI uri) {
        try {
            URI socksUri = new URI("socks", uri.getHost(), uri.getPath(), uri.getFragment());
            List<Proxy> socksProxies = delegate.select(socksUri);
            List<Proxy> proxies = delegate.select(uri);

            Optional<Proxy> socksProxy = socksProxies == null ? Optional.empty() :
                    socksProxies.stream().filter(p -> p.type() != Type.DIRECT).findFirst();
            Optional<Proxy> proxy = proxies == null ? Optional.empty() :
                    proxies.stream().filter(p -> p.type() != Type.DIRECT).findFirst();

            // Checked first so that connections to the SOCKS proxy host are never routed through
            // that same proxy.
            if (socksProxy.isPresent() && uri.getHost().equals(((InetSocketAddress) socksProxy.get().address()).getHostString())) {
                // The target host is the SOCKS proxy itself, connect directly
                return Collections.singletonList(Proxy.NO_PROXY);
            } else if (socksProxy.isPresent() && proxy.isEmpty()) {
                // No other proxy found, use the SOCKS proxies as SOCKS type
                return socksProxies.stream()
                        .map(p -> p.type() == Type.DIRECT ? Proxy.NO_PROXY : new Proxy(Proxy.Type.SOCKS, p.address()))
                        .collect(Collectors.toList());
            }
            // A non-direct HTTP or other proxy takes priority over SOCKS. The delegate's list is
            // returned unchanged, which may be null.
            return proxies;
        } catch (URISyntaxException e) {
            return Collections.singletonList(Proxy.NO_PROXY);
        }
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        delegate.connectFailed(uri, sa, ioe);
    }

}
