/*
 * Supplies Basic proxy credentials to OkHttp when a proxy asks for them. Credentials come, in
 * order, from a system property, an in-memory cache keyed by proxy host and port, persisted
 * settings, or a dialog prompt. Credentials the proxy rejected are dropped from the cache and
 * settings before the next attempt. Returning null tells OkHttp to stop retrying.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.apache.log4j.Logger;

public class ProxyAuthenticator implements Authenticator {
    private static final Logger logger = Logger.getLogger(ProxyAuthenticator.class);
    
    private final SystemSettings settings;
    private final Map<String, String> proxyAuthCache = new HashMap<>();
    private final String customProxyAuth;
    private final boolean skipAuth;
    
    /**
     * Remembers the user's last store choice and uses it as the default for the next dialog.
     */
    private boolean storeCredentials = true;
    
    public ProxyAuthenticator(SystemSettings settings) {
        this.settings = settings;
        
        String proxyAuthProp = System.getProperty("sellenia.proxy.authorization");
        if (proxyAuthProp != null) {
            // The whole property value is Base64-encoded as given, using the platform default
            // charset.
            customProxyAuth = Base64.getEncoder().encodeToString(proxyAuthProp.getBytes());
            logger.info("Custom proxy authorization has been defined by system property.");
        }
        else {
            customProxyAuth = null;
        }
        
        skipAuth = Boolean.getBoolean("sellenia.proxy.skipAuth");
        if (skipAuth) {
            logger.info("Proxy authorization is disabled by system property.");
        }
    }

    @Override
    public synchronized Request authenticate(Route route, Response response) throws IOException {
        if (skipAuth) {
            return null;
        }
        Proxy proxy = route.proxy();
        InetSocketAddress address = (InetSocketAddress) proxy.address();
        final String key = address.getHostString() + ":" + address.getPort();
        
        // The failed request already carried credentials, so the proxy rejected them. A fixed
        // property value cannot change, so authentication gives up; otherwise the cached and
        // stored values are forgotten and the user is asked again.
        if (response.request().header("Proxy-Authorization") != null) {
            if (customProxyAuth != null) {
                return null;
            }
            proxyAuthCache.remove(key);
            settings.setProxyAuth(key, null);
        }
        
        String auth = null;
        if (customProxyAuth != null) {
            auth = customProxyAuth;
        } else if (proxyAuthCache.containsKey(key)) {
            auth = proxyAuthCache.get(key);
        } else {
            auth = settings.getProxyAuth(key); 
            if (auth != null) {
                proxyAuthCache.put(key, auth);
            } else if (!"OkHttp-Preemptive".equals(response.header("Proxy-Authenticate", ""))) {
                CountDownLatch latch = new CountDownLatch(1);
                ProxyAuthDialog dialog = new ProxyAuthDialog(storeCredentials);
                // The latch is released only by the dialog's close callback, so this thread waits
                // until that callback runs.
                JavaFXUtil.runInJavaFXThreadAndWait(() -> dialog.show(() -> latch.countDown()));
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // An interruption aborts authentication instead of retrying.
                    return null;
                }
                if (dialog.isConfirmed()) {
                    storeCredentials = dialog.isStoreCredentials();
                    // Basic credentials are user:password encoded in Base64. They are cached for
                    // this session even when they are not stored in settings.
                    auth = Base64.getEncoder().encodeToString(
                            (dialog.getUsername() + ":" + dialog.getPassword()).getBytes());
                    proxyAuthCache.put(key, auth);
                    if (storeCredentials) {
                        settings.setProxyAuth(key, auth);
                    }
                }
            }
        }
        if (auth == null) {
            return null;
        }
        final Request.Builder requestBuilder = response.request().newBuilder();
        requestBuilder.header("Proxy-Authorization", "Basic " + auth);
        return requestBuilder.build();
    }

}
