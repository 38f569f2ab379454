package com.sellenia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the licence server (the cloud's activation API, "activationapi" under the
 * "cloud.url" setting), which cannot be had here. It refuses every activation: each request under
 * /activationapi/ gets 403 with the cloud's error body naming no activation for the product; so
 * does a licence asked of the licence generator (017's LicenseGeneratorClient, path
 * /licensegenerator); anything else gets 404. It listens on this machine only. Start it with
 * {@code java com.sellenia.standin.LicenseServerStandIn [PORT]} and point "cloud.url" at
 * {@code http://localhost:PORT}.
 */
public class LicenseServerStandIn {

    private final HttpServer server;

    public LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The port it listens on; useful when started on port 0.
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The value for the "cloud.url" setting.
     */
    public String getUrl() {
        return "http://localhost:" + getPort();
    }

    /** The licence server's paths: the activations and the licence generator's. */
    static boolean isLicencePath(String path) {
        return path.startsWith("/activationapi/") || path.equals("/licensegenerator");
    }

    void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        int status;
        String body;
        if (isLicencePath(exchange.getRequestURI().getPath())) {
            status = 403;
            body = "{\"errorMessageList\":[{\"errorCode\":\"ERR-ACTIVATION-001\","
                    + "\"errorDescription\":\"No activation for this product\"}]}";
        } else {
            status = 404;
            body = "{\"errorMessageList\":[{\"errorCode\":\"Unknown\",\"errorDescription\":\"Not found\"}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8580;
        LicenseServerStandIn standIn = new LicenseServerStandIn(port);
        standIn.start();
        System.out.println("Licence server stand-in refusing all activations at " + standIn.getUrl());
    }
}
