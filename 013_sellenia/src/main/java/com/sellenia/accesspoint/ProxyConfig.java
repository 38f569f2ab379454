/*
 * Decides once how the JVM reaches the network and installs that as the default ProxySelector. A
 * system property can force direct connections or a fixed proxy; otherwise the OS, browser and
 * Java settings are searched. It then probes a fixed list of service URIs. If any of them would go
 * through a proxy, the TLS trust store type switches to the operating system's store on Windows
 * and macOS. Any failure falls back to a direct selector.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.os.OS;
import com.github.markusbernhardt.proxy.ProxySearch;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

public class ProxyConfig {
    private static final Logger logger = Logger.getLogger(ProxyConfig.class);
    
    private static final URI websiteUri = URI.create("https://vendor.example");
    private static final URI cloudUri = URI.create("https://cloud.vendor.example");
    private static final URI s3Uri = URI.create("https://files.vendor.example");
    private static final List<URI> testUris;
    
    static {
        testUris = Stream.of(websiteUri, cloudUri, s3Uri).collect(Collectors.toList());
    }

    /**
     * Created eagerly, so the constructor's effects on system properties and on the default
     * selector happen when the class is first initialized.
     */
    private static ProxyConfig instance = new ProxyConfig();
    
    public static ProxyConfig getInstance() {
        return instance;
    }

    /**
     * Properties: sellenia.proxy.disable forces direct connections. sellenia.proxy.customUrl sets a
     * fixed proxy. sellenia.proxy.defaultTrustStore keeps the JVM trust store even when a proxy is
     * used.
     */
    private ProxyConfig() {
        boolean disableProxy = Boolean.getBoolean("sellenia.proxy.disable");
        boolean defaultTrustStore = Boolean.getBoolean("sellenia.proxy.defaultTrustStore");
        String customUrl = System.getProperty("sellenia.proxy.customUrl");
        ProxySelector systemSelector = null;
        try {
            // Precedence: the disable property beats customUrl, which beats the automatic search.
            if (!disableProxy) {
                if (customUrl != null) {
                    logger.info("A custom proxy URL has been defined with system property: " + customUrl);
                    systemSelector = createCustomSelector(customUrl);
                }
                else {
                    final ProxySearch search = new ProxySearch();
                    search.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
                    search.addStrategy(ProxySearch.Strategy.BROWSER);
                    search.addStrategy(ProxySearch.Strategy.JAVA);
                    // The search runs with the JDK's built-in Xerces DocumentBuilderFactory set.
                    // Afterwards the previous value is put back, or the property is cleared if
                    // there was none, so other XML code sees its earlier setting.
                    String builderFactoryProp = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
                    System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
                        "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
                    systemSelector = search.getProxySelector();
                    if (builderFactoryProp == null) {
                        System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
                    } else {
                        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", builderFactoryProp);
                    }
                }
            }
            else {
                logger.info("Proxy is disabled by system property.");
            }
            
            ProxySelector defaultSelector;
            // A null selector means the proxy was disabled or the search found nothing, so
            // connections go direct.
            if (systemSelector == null) {
                defaultSelector = createDefaultSelector();
            }
            else {
                defaultSelector = new SocksAwareProxySelector(this, systemSelector);
            }
            ProxySelector.setDefault(defaultSelector);
            
            boolean proxyFound = false;
            // All test URIs are probed without breaking early, so each gets its own log line; a
            // single proxied URI is enough to set the flag.
            for (URI uri : testUris) {
                if (usesProxyFor(defaultSelector, uri)) {
                    proxyFound = true;
                }
            }
            // When a proxy is found and the override property is not set, the TLS trust store type
            // becomes the OS store on Windows and macOS. Other systems keep the JVM default.
            if (proxyFound) {
                if (!defaultTrustStore) {
                    if (OS.isWindows()) {
                        System.setProperty("javax.net.ssl.trustStoreType", "Windows-ROOT");
                    }
                    else if (OS.isMacOS()) {
                        System.setProperty("javax.net.ssl.trustStoreType", "KeychainStore");
                    }
                } else {
                    logger.info("Using default trust store even though proxy is enabled due to system property.");
                }
            }
        }
        catch (Throwable e) {
            logger.error("Error when looking up proxy settings, defaulting to direct connection", e);
            ProxySelector.setDefault(createDefaultSelector());
        }
    }
    
    private ProxySelector createDefaultSelector() {
        return new FixedProxySelector(this, Proxy.NO_PROXY);
    }
    
    private ProxySelector createCustomSelector(String customUrl) throws Exception {
        Proxy.Type type = Proxy.Type.HTTP;
        if (customUrl.startsWith("socks://")) {
            type = Proxy.Type.SOCKS;
            customUrl = customUrl.substring("socks://".length());
        }
        Proxy proxy = new Proxy(type, new InetSocketAddress(
                customUrl.substring(0, customUrl.indexOf(':')).trim(), 
                Integer.parseInt(customUrl.substring(customUrl.indexOf(':') + 1).trim())));
        return new FixedProxySelector(this, proxy);
    }

    /**
     * Returns whether the selector routes the URI through a non-direct proxy, and logs the
     * outcome. A failing select or an empty list counts as direct.
     */
    private boolean usesProxyFor(ProxySelector selector, URI uri) {
        List<Proxy> proxies = null;
        try {
            proxies = selector.select(uri);
        }
        catch (Exception e) {
            logger.warn("Failed to determine proxy settings", e);
        }
        Proxy proxy = Proxy.NO_PROXY;
        if (proxies != null) {
            // Stops at the first non-direct proxy; otherwise the last candidate is kept
            for (Proxy candidate : proxies) {
                proxy = candidate;
                if (proxy != null && proxy.type() != Proxy.Type.DIRECT) {
                    break;
                }
            }
        }
        
        if (proxy.type() != Proxy.Type.DIRECT) {
            InetSocketAddress address = (InetSocketAddress)proxy.address();
            logger.info("Using proxy server for \"" + uri + "\": " + proxy.type().toString().toLowerCase() + " = " + address.getHostName() + ":" + address.getPort());
            return true;
        }
        logger.info("No proxy server configured for \"" + uri + "\"");
        return false;
    }
}
