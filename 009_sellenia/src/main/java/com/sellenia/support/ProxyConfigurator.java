/*
 * Chooses the JVM-wide default ProxySelector, based on system properties or automatic proxy
 * detection, and logs the proxy chosen for a fixed set of URIs. When any of those URIs goes
 * through a proxy, it switches the trust store type to the operating system's store. A single
 * lazily created instance is used; configure must run before connections are opened, because it
 * replaces the default selector for the whole process.
 */
package com.sellenia.support;

import com.sellenia.commons.os.OS;
import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.ProxySearch.Strategy;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Proxy.Type;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyConfigurator {

    private static final Logger LOG = LoggerFactory.getLogger(ProxyConfigurator.class);
    private static final URI VENDOR_URI = URI.create("https://www.vendor.example");
    private static final URI CLOUD_URI = URI.create("https://platform.example");
    private static final URI S3_URI = URI.create("https://storage-bucket.example");
    /**
     * Optional comma-separated list of extra URIs whose proxy use is checked and logged.
     */
    private static final String inspectUrisProperty = System.getProperty("sellenia.proxy.inspectUris");
    /**
     * Must stay below inspectUrisProperty, because defaultInspectUris reads it during static
     * initialisation.
     */
    private static final List<URI> inspectUris = defaultInspectUris();

    private static ProxyConfigurator instance;

    private static List<URI> defaultInspectUris() {
        List<URI> defaultUris = new ArrayList<>(List.of(VENDOR_URI, CLOUD_URI, S3_URI));
        if (inspectUrisProperty != null) {
            String[] inspectUrisPropertyAsArray = inspectUrisProperty.split(",");
            for (String uri : inspectUrisPropertyAsArray) {
                if (uri != null) {
                    String trimmedUri = uri.trim();
                    if (!trimmedUri.isEmpty() && !trimmedUri.contains(" ") && !trimmedUri.contains(";")) {
                        try {
                            defaultUris.add(URI.create(trimmedUri));
                        } catch (IllegalArgumentException e) {
                            LOG.warn("Invalid proxy domain '{}'", uri);
                        }
                    } else {
                        LOG.warn("Could not parse proxy domain '{}'", uri);
                    }
                }
            }
        }
        return List.copyOf(defaultUris);
    }

    public static ProxyConfigurator getInstance() {
        if (instance == null) {
            instance = new ProxyConfigurator();
        }
        return instance;
    }

    private ProxyConfigurator() {
    }

    /**
     * Precedence: sellenia.proxy.disable, then sellenia.proxy.customUrl, then auto-detection in the
     * order OS default, browser, Java settings. Any failure falls back to a direct connection.
     */
    public void configure() {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case; an unset
        // or other value counts as false.
        boolean disable = Boolean.getBoolean("sellenia.proxy.disable");
        boolean defaultTrustStore = Boolean.getBoolean("sellenia.proxy.defaultTrustStore");
        boolean enforceSystemTrustStore = Boolean.getBoolean("sellenia.certificates.enforceSystemTrustStore");
        String customProxyUrl = System.getProperty("sellenia.proxy.customUrl");
        ProxySelector proxy = null;
        try {
            if (!disable) {
                if (customProxyUrl != null) {
                    LOG.info("A custom proxy URL has been defined with system property: " + customProxyUrl);
                    proxy = createCustomProxySelector(customProxyUrl);
                } else {
                    ProxySearch proxySearch = new ProxySearch();
                    proxySearch.addStrategy(Strategy.OS_DEFAULT);
                    proxySearch.addStrategy(Strategy.BROWSER);
                    proxySearch.addStrategy(Strategy.JAVA);
                    // The search runs with the JDK's built-in DocumentBuilderFactory; the previous
                    // value is saved so it can be restored, or cleared if it was unset.
                    String oldDocumentBuilder = System.getProperty("javax.xml.parsers.DocumentBuilderFactory");
                    // Use the JDK's internal Xerces parser during the search, then restore the previous setting
                    System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
                            "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
                    proxy = proxySearch.getProxySelector();
                    if (oldDocumentBuilder == null) {
                        System.clearProperty("javax.xml.parsers.DocumentBuilderFactory");
                    } else {
                        System.setProperty("javax.xml.parsers.DocumentBuilderFactory", oldDocumentBuilder);
                    }
                }
            } else {
                LOG.info("Proxy is disabled by system property.");
            }
            // A null selector, either because proxying is disabled or because the search returned
            // null, becomes a fixed direct connection; any found selector is wrapped to add the
            // SOCKS fallback.
            if (proxy == null) {
                proxy = createDirectProxySelector();
            } else {
                proxy = new SocksFallbackProxySelector(this, proxy);
            }
            ProxySelector.setDefault(proxy);

            // True when at least one inspected URI resolves to a proxy that is not direct.
            boolean proxyOn = false;
            for (URI uri : inspectUris) {
                boolean proxyInUse = logProxyFor(proxy, uri);
                proxyOn |= proxyInUse;
            }

            if (proxyOn) {
                // Switch to the OS trust store when any inspected URI goes through a proxy
                if (!defaultTrustStore) {
                    configureTrustStore();
                } else {
                    LOG.info("Using default trust store even though proxy is enabled due to system property.");
                }
            }
        } catch (Throwable t) {
            LOG.error("Error when looking up proxy settings, defaulting to direct connection", t);
            proxy = createDirectProxySelector();
            ProxySelector.setDefault(proxy);
        }

        // Applied after the try block, so the OS trust store is used even when no proxy is in use
        // or the lookup failed.
        if (enforceSystemTrustStore) {
            configureTrustStore();
        }
    }

    /**
     * Only the store type is changed, and only on Windows and macOS; on other systems the JVM
     * default trust store stays.
     */
    private void configureTrustStore() {
        if (OS.isWindows()) {
            System.setProperty("javax.net.ssl.trustStoreType", "Windows-ROOT");
        } else if (OS.isMacOS()) {
            System.setProperty("javax.net.ssl.trustStoreType", "KeychainStore");
        }
    }

    private ProxySelector createDirectProxySelector() {
        return new FixedProxySelector(this, Proxy.NO_PROXY);
    }

    // Expects "host:port", optionally prefixed with "socks://"
    private ProxySelector createCustomProxySelector(String customProxyUrl) {
        Type type = Proxy.Type.HTTP;
        if (customProxyUrl.startsWith("socks://")) {
            type = Proxy.Type.SOCKS;
            customProxyUrl = customProxyUrl.substring("socks://".length());
        }
        Proxy proxy = new Proxy(type, new InetSocketAddress(
                        customProxyUrl.substring(0, customProxyUrl.indexOf(':')).trim(),
                        Integer.parseInt(customProxyUrl.substring(customProxyUrl.indexOf(':') + 1).trim())
                )
        );
        return new FixedProxySelector(this, proxy);
    }

    /**
     * Returns whether the selector routes the URI through a proxy, and logs the result. A selector
     * that throws or returns null counts as a direct connection.
     */
    private boolean logProxyFor(ProxySelector proxy, URI uri) {
        List<Proxy> proxies = null;
        try {
            proxies = proxy.select(uri);
        } catch (Exception e) {
            LOG.warn("Failed to determine proxy settings", e);
        }

        Proxy p = Proxy.NO_PROXY;
        if (proxies != null) {
            // Stops at the first non-null entry that is not DIRECT, so a mixed list such as
            // [DIRECT, HTTP] still counts as proxied.
            for (Proxy item : proxies) {
                p = item;
                if (p != null && p.type() != Type.DIRECT) {
                    break;
                }
            }
        }

        if (p.type() != Type.DIRECT) {
            InetSocketAddress socketAddress = (InetSocketAddress) p.address();
            LOG.info("Using proxy server for \"" + uri + "\": " + p.type().toString().toLowerCase() + " = " + socketAddress.getHostName() + ":" +
                    socketAddress.getPort());
            return true;
        } else {
            LOG.info("No proxy server configured for \"" + uri + "\"");
            return false;
        }

    }
}
