/*
 * OkHttp proxy authenticator that answers proxy challenges with Basic credentials. It looks for
 * credentials in this order: a system-property value, a per-proxy cache in memory, then
 * SystemSettings. It prompts the user only when the proxy sent a real challenge and either no
 * credentials were found or the prompt is forced by a property. The method is synchronized, so
 * concurrent challenges queue up and at most one prompt is open at a time.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.ui.javafx.JavaFXUtil;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyAuthenticator implements Authenticator {

    private static final Logger LOG = LoggerFactory.getLogger(ProxyAuthenticator.class);

    private final SystemSettings settings;

    /**
     * Maps "host:port" of the proxy to the Base64 form of "username:password".
     */
    private final Map<String, String> cachedCredentials = new HashMap<>();

    private final boolean skipAuth;
    private final boolean dialogAuth;
    /**
     * Set only when neither skipAuth nor dialogAuth is on and the property is present; once set,
     * it overrides cache and stored settings.
     */
    private String authorization;

    /**
     * Carries the checkbox choice from one prompt to the next; the first prompt shows it checked.
     */
    private boolean rememberCredentials = true;

    public ProxyAuthenticator(SystemSettings settings) {
        this.settings = settings;
        skipAuth = Boolean.getBoolean("sellenia.proxy.skipAuth");
        dialogAuth = Boolean.getBoolean("sellenia.proxy.dialogAuth");
        String auth = System.getProperty("sellenia.proxy.authorization");
        if (skipAuth) {
            LOG.info("Proxy authorization is disabled by system property.");
        } else if (dialogAuth) {
            LOG.info("Enforcing proxy authorization with manually entered credentials.");
        } else if (auth != null) {
            // The property value is encoded as given, so it must already read "username:password";
            // getBytes uses the platform default charset.
            authorization = Base64.getEncoder().encodeToString(auth.getBytes());
            LOG.info("Custom proxy authorization has been defined by system property.");
        }
    }

    @Override
    public synchronized Request authenticate(Route route, Response response) {
        if (skipAuth) {
            return null;
        }
        InetSocketAddress address = (InetSocketAddress) route.proxy().address();
        String key = address.getHostString() + ":" + address.getPort();

        // The failed request already carried credentials, so they were rejected. Credentials fixed
        // by property end the attempt. Cached or stored ones for this proxy are dropped, so the
        // lookup below finds none and the user is asked again.
        if (response.request().header("Proxy-Authorization") != null) {
            // Give up, we've already failed to authenticate.
            if (authorization != null) {
                return null;
            }
            cachedCredentials.remove(key);
            settings.setProxyAuth(key, null);
        }

        String auth = null;
        if (authorization != null) {
            auth = authorization;
        } else if (cachedCredentials.containsKey(key)) {
            auth = cachedCredentials.get(key);
        } else {
            // try to retrieve from system settings
            auth = settings.getProxyAuth(key);
            if (auth != null) {
                cachedCredentials.put(key, auth);
            }
        }

        // A response whose "Proxy-Authenticate" header is "OkHttp-Preemptive" belongs to a preemptive call,
        // not to a real challenge from the proxy; only a real challenge asks the user for credentials.
        boolean callProvidesProxyHeaderChallenge = !"OkHttp-Preemptive".equals(response.header("Proxy-Authenticate", ""));

        // With dialogAuth set, the user is asked on every real challenge even when credentials
        // exist.
        if (callProvidesProxyHeaderChallenge && (auth == null || dialogAuth)) {
            CountDownLatch latch = new CountDownLatch(1);
            ProxyAuthDialog authDialog = new ProxyAuthDialog(rememberCredentials);
            // The callback counts the latch down, so this network thread blocks until the dialog
            // closes; an interrupt abandons authentication.
            JavaFXUtil.runInJavaFXThreadAndWait(() -> authDialog.showDialog(latch::countDown));
            try {
                latch.await();
            } catch (InterruptedException e) {
                return null;
            }
            // On Cancel, auth keeps whatever the lookup found, possibly null, which then ends the
            // attempt.
            if (authDialog.isConfirmed()) {
                rememberCredentials = authDialog.isStoreCredentials();
                auth = Base64.getEncoder().encodeToString((authDialog.getUsername() + ":" + authDialog.getPassword()).getBytes());
                cachedCredentials.put(key, auth);
                // The cache is always updated; the credentials are written to settings only when
                // the user asked for them to be stored.
                if (rememberCredentials) {
                    settings.setProxyAuth(key, auth);
                }
            }
        }

        if (auth == null) {
            return null;
        }
        // Retries the original request with the credentials added as a Basic Proxy-Authorization
        // header.
        Request.Builder proxyAuthenticatingBuilder = response.request().newBuilder();
        proxyAuthenticatingBuilder.header("Proxy-Authorization", "Basic " + auth);
        return proxyAuthenticatingBuilder.build();
    }
}
