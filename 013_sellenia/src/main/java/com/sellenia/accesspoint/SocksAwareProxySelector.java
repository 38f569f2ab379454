/*
 * Proxy selector that lets a delegate's SOCKS proxy settings apply to other URIs. For each URI it
 * asks the delegate twice: once for a socks-scheme URI to the same host and once for the real URI.
 * It prefers the real URI's non-direct proxies and falls back to the SOCKS entries, re-typed as
 * SOCKS. It connects directly when the target host is the SOCKS proxy's own host, and it hands
 * connection failures to the delegate.
 */
package com.sellenia.accesspoint;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class SocksAwareProxySelector extends ProxySelector {
    final ProxySelector delegate;
    final ProxyConfig owner;

    SocksAwareProxySelector(ProxyConfig config, ProxySelector delegate) {
        this.owner = config;
        this.delegate = delegate;
    }

    @Override
    public List<Proxy> select( URI uri) {
        try {
            // ask the delegate for a socks proxy to the same host
            URI uriWithoutPort = new URI(
                    "socks",
                    uri.getHost(),
                    uri.getPath(),
                    uri.getFragment());
            List<Proxy> socksProxies = delegate.select(uriWithoutPort);
            List<Proxy> uriProxies = delegate.select(uri);

            // Only non-direct entries count as a proxy; a null list from the delegate is treated
            // like an empty one.
            Optional<Proxy> socksProxy = socksProxies == null ?
                    Optional.empty() :
                    socksProxies.stream()
                            .filter( e-> e.type() != Proxy.Type.DIRECT )
                            .findFirst();
            Optional<Proxy> uriProxy = uriProxies == null ?
                    Optional.empty() :
                    uriProxies.stream()
                            .filter( e-> e.type() != Proxy.Type.DIRECT )
                            .findFirst();
            // A request to the SOCKS proxy's own host goes direct, so the connection to the proxy
            // is not routed through itself.
            if (socksProxy.isPresent() &&
                    uri.getHost().equals( ((InetSocketAddress) socksProxy.get().address()).getHostString() ) ) {
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            // SOCKS entries are used only when the real URI has no non-direct proxy; direct
            // entries stay direct and the rest become SOCKS proxies in their original order.
            if (socksProxy.isPresent() && !uriProxy.isPresent()) {
                return socksProxies.stream()
                        .map( e-> e.type() == Proxy.Type.DIRECT ? Proxy.NO_PROXY :
                                new Proxy(Proxy.Type.SOCKS, e.address()))
                        .collect( Collectors.toList());
            } else {
                // Returned as the delegate gave it, including null or direct-only lists.
                return uriProxies;
            }
        } catch (URISyntaxException e) {
            // A URI that cannot be rebuilt with the socks scheme, e.g. one with a path that does
            // not start with a slash, falls back to a direct connection.
            return Collections.singletonList( Proxy.NO_PROXY );
        }
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        delegate.connectFailed(uri, sa, ioe);
    }

}
