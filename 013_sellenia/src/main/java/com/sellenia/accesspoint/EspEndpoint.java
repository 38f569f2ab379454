package com.sellenia.accesspoint;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Objects;
import java.util.Optional;

/**
 * A Sidekick (ESP) endpoint; connect opens a control connection to it, on which a response that
 * does not come within 30 seconds fails the request.
 */
public class EspEndpoint implements AccessPointEndpoint {

    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    /** A request the endpoint leaves unanswered this long fails, as a lost connection. */
    private static final int RESPONSE_TIMEOUT_MILLIS = 30000;

    private final String host;
    private final int port;
    private final Optional<String> userInfo;

    public EspEndpoint(String host, int port, Optional<String> userInfo) {
        this.host = host;
        this.port = port;
        this.userInfo = userInfo;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public Optional<String> getUserInfo() {
        return userInfo;
    }

    public EspConnection connect() throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
            socket.setSoTimeout(RESPONSE_TIMEOUT_MILLIS);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return new EspConnection(socket);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EspEndpoint)) return false;
        EspEndpoint other = (EspEndpoint) o;
        return port == other.port && host.equals(other.host) && userInfo.equals(other.userInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port, userInfo);
    }

    @Override
    public String toString() {
        return "esp://" + userInfo.map(u -> u + "@").orElse("") + host + ":" + port;
    }
}
