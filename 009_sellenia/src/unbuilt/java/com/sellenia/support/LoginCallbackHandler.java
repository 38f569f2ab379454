/*
 * Handles the browser's redirect to the local login callback. It parses the query and accepts the
 * request only when it carries the server's state value and an authorization_code. It answers with
 * a success or failure HTML page and stops the server, then passes the code and region, or two
 * nulls, to the server's callback.
 */
package com.sellenia.support;

import com.sellenia.sitesurvey.project.AuthenticationDebugCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class LoginCallbackHandler implements HttpHandler {

    final LoginCallbackServer callbackServer;

    LoginCallbackHandler(LoginCallbackServer server) {
        callbackServer = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {

        final String requestURI = exchange.getRequestURI()
                .toString();
        AuthenticationDebugCode.logTraceIfEnabled(() -> "Received request: " + requestURI + ".");

        // Keys are taken raw and values are URL-decoded as UTF-8, splitting each pair at its first
        // '=' only; a pair without '=' gets an empty value. For example,
        // state=ab&authorization_code=x%2By gives (state, ab) and (authorization_code, x+y).
        final List<Map.Entry<String, String>> queryParams = Arrays
                .stream(exchange.getRequestURI()
                        .getRawQuery()
                        .split("&"))
                .map(param -> Map.entry(param.split("=", 2)[0],
                        URLDecoder.decode(param.contains("=") ? param.split("=", 2)[1] : "",
                                StandardCharsets.UTF_8)))
                .toList();

        final String responseHtml;
        // Both checks scan every entry, so duplicate keys are tolerated, and an authorization_code
        // key with an empty value still counts as present.
        final boolean accepted = queryParams.stream()
                .anyMatch(entry -> "state".equals(entry.getKey())
                        && callbackServer.state.equals(entry.getValue()))
                && queryParams.stream()
                        .anyMatch(entry -> "authorization_code".equals(entry.getKey()));
        if (accepted) {

            responseHtml = successPage();
            AuthenticationDebugCode
                    .logIfDetailsShown(() -> "Authentication callback from browser was successful.");
        } else {
            responseHtml = failurePage();
            AuthenticationDebugCode
                    .logIfDetailsShown(() -> "Authentication callback from browser was unsuccessful!");
        }

        final var responseBytes = wrapHtml(responseHtml).getBytes();

        final OutputStream os = exchange.getResponseBody();
        // The headers carry the exact body length and must be sent before the body is written.
        exchange.sendResponseHeaders(200, responseBytes.length);
        os.write(responseBytes);
        os.flush();
        os.close();
        // The server is stopped, with a short grace delay, before the callback runs. This cancels
        // the pending timeout and ends request handling for this login.
        callbackServer.stopServer(true);

        if (!accepted) {
            callbackServer.callback.accept(null, null);
            return;
        }

        // getParam returns the first matching value, so region is null when the query has none.
        final String authorizationCode = getParam(queryParams, "authorization_code");
        final String region = getParam(queryParams, "region");

        callbackServer.callback.accept(authorizationCode, region);
    }

    private String getParam(List<Map.Entry<String, String>> queryParams, String key) {
        return queryParams.stream()
            .filter(param -> key.equals(param.getKey()))
            .findFirst()
            .map(Map.Entry::getValue)
            .orElse(null);
    }

    private String wrapHtml(String html) {
        return "<html><body>" + html + "</body></html>";
    }

    private String successPage() {
        return "<h1>" + LoginCallbackServer.successTitle + "</h1><p>"
                + LoginCallbackServer.successInfo + "</p>";
    }

    private String failurePage() {
        return "<h1>" + LoginCallbackServer.failTitle + "</h1><p>"
                + LoginCallbackServer.failInfo + "</p>";
    }

}
