/*
 * Runs a short-lived HTTP server on the loopback interface to receive the browser redirect of a
 * login. start stores the callback and a fresh 20-character state, binds the server and schedules
 * a timeout. openBrowser adds that state to the authorization URL and opens it. The callback
 * receives the code and region from LoginCallbackHandler, or nulls on timeout or rejection.
 * stopServer cancels the timeout and shuts the server down.
 */
package com.sellenia.support;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.AuthenticationDebugCode;
import com.sun.net.httpserver.HttpServer;

import java.awt.Desktop;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginCallbackServer {

    private static final Logger logger = LoggerFactory.getLogger(LoginCallbackServer.class);

    /**
     * Port and timeout come from system properties and fall back to 64752 and 60 seconds.
     */
    private static final int callbackPort = readIntProperty("login.callback.port", 64752);
    private static final int timeoutSeconds = readIntProperty("login.callback.timeoutSeconds", 60);

    static final String successTitle = Messages.getString("LoginCallback.SuccessTitle");
    static final String successInfo = Messages.getString("LoginCallback.SuccessInfo");
    static final String failTitle = Messages.getString("LoginCallback.FailTitle");
    static final String failInfo = Messages.getString("LoginCallback.FailInfo");

    /**
     * Single thread that runs only the timeout task.
     */
    private final ScheduledExecutorService executor = Executors
        .newSingleThreadScheduledExecutor();
    private final String callbackPath = "/oauth";

    private HttpServer server;
    private int port;
    private String host;
    private ScheduledFuture<?> timeoutTask;

    /**
     * Read by LoginCallbackHandler; both are set in start before the server begins accepting
     * requests.
     */
    BiConsumer<String, String> callback;
    String state;

    /**
     * A missing property, or one that is not an integer, yields the default; for example,
     * login.callback.port=abc gives 64752.
     */
    private static int readIntProperty(String property, int defaultValue) {
        try {
            final String value = System.getProperty(property);
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            AuthenticationDebugCode.logIfDetailsShown(() -> String.format("Could not parse property %s", property));
        }
        return defaultValue;
    }

    public boolean start(BiConsumer<String, String> callback) {
        AuthenticationDebugCode.logIfDetailsShown(() -> "Preparing authentication browser callback server");
        // Callback and state are assigned before startServer, so a request arriving right after
        // binding already sees them.
        this.callback = callback;
        this.state = OAuthLoginDialog.generateRandomString(20);

        try {
            startServer();
            Runnable timeoutAction = () -> {
                AuthenticationDebugCode.logIfDetailsShown(() -> "Authentication browser callback timeout.");
                stopServer(false);
                callback.accept(null, null);
            };
            // If no accepted callback stops the server within timeoutSeconds, the server is
            // stopped and the callback gets two nulls.
            timeoutTask = executor.schedule(timeoutAction, timeoutSeconds, TimeUnit.SECONDS);
            AuthenticationDebugCode.logIfDetailsShown(() -> String.format("Scheduled callback timeout for %s seconds.", timeoutSeconds));
            return true;
        } catch (IOException exception) {
            logger.warn("Failed to start callback server: " + exception.getMessage());
            stopServer(false);
        }
        return false;
    }

    public boolean openBrowser(URIBuilder builder) {
        AuthenticationDebugCode.logIfDetailsShown(() -> "Initiating authentication in browser.");
        try {
            builder.addParameter("state", state);
            final String uri = builder.build()
                .toURL()
                .toString();
            AuthenticationDebugCode.logIfDetailsShown(() -> "Callback browser request: " + uri);
            Desktop.getDesktop().browse(new URI(uri));
            return true;
        } catch (Exception exception) {
            logger.warn("Failed to open browser for login: " + exception.getMessage());
            stopServer(false);
        }
        return false;
    }

    /**
     * Stopping first cancels an earlier timeout and frees an earlier server, so a retry starts
     * clean. The preferred port is tried first. If binding fails, port 0 lets the system choose,
     * and the actual port is read back for the callback URL.
     */
    public void startServer() throws IOException {
        stopServer(false);
        final InetAddress loopback = InetAddress.getLoopbackAddress();
        InetSocketAddress inetSocketAddress = new InetSocketAddress(loopback, callbackPort);
        try {
            server = HttpServer.create(inetSocketAddress, 0);
        } catch (IOException ex) {
            // Preferred port unavailable, let the system pick a free one
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        }
        port = server.getAddress().getPort();
        host = InetAddress.getLoopbackAddress().getHostAddress();

        AuthenticationDebugCode.logIfDetailsShown(() -> "Callback server socket bound to port: " + port);

        server.createContext(callbackPath, new LoginCallbackHandler(this));
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.start();

        AuthenticationDebugCode.logIfDetailsShown(() -> "Callback server started at: " + getCallbackUrl());
    }

    public String getCallbackUrl() {
        String host = this.host;
        if (host.contains("::")) {
            host = "[" + host + "]";
        }
        return "http://" + host + ":" + port + callbackPath;
    }

    /**
     * With completed, exchanges get up to 2 seconds to finish, as when the handler has just
     * written its page; otherwise the stop is immediate. Once the server is null, a later call
     * only cancels the timeout again.
     */
    public void stopServer(boolean completed) {
        if (timeoutTask != null) {
            timeoutTask.cancel(true);
        }
        if (server != null) {
            server.stop(completed ? 2 : 0);
            server = null;
            AuthenticationDebugCode.logIfDetailsShown(() -> "Callback server stopped.");
        }
    }

}
