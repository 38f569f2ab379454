/*
 * Points an HttpClient at the proxy that the JVM's default ProxySelector picks for a URL. It
 * enables java.net.useSystemProxies, takes the first non-DIRECT proxy from the selector's list,
 * and sets that proxy's host and port on the client. If there is no such proxy, no address, or the
 * URL cannot be parsed, the client is left unchanged.
 */
package com.sellenia.license.reader;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;

/**
 * Configures HttpClient to use system Proxy in accordance with Proxy selector settings.
 */

public class ProxyConfigurator {

    public static void configureSystemProxyFor(HttpClient client, String url) {

        try {
            System.setProperty("java.net.useSystemProxies", "true");
            List<Proxy> proxies = ProxySelector.getDefault().select(new URI(url));
            Proxy proxy = getFirstNonDirectProxy(proxies);
            if(proxy==null){
                return;
            }
            configureProxyFor(client, proxy);
        } catch (URISyntaxException ex) {
            return;
        }
    }

    private static void configureProxyFor(HttpClient client, Proxy proxy) {
        
        // HTTP and SOCKS proxies report an InetSocketAddress.
        InetSocketAddress address = (InetSocketAddress) proxy.address();
        if (address == null) {
            return;
        } else {
            HostConfiguration config = client.getHostConfiguration();
            config.setProxy(address.getHostName(), address.getPort());
        }
    }

    private static Proxy getFirstNonDirectProxy(List<Proxy> proxies) {
        for (Proxy each : proxies) {
            if (each.type() != Proxy.Type.DIRECT) {
                return each;
            }
        }
        return null;
    }
}
