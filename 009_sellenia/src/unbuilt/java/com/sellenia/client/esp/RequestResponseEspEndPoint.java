/*
 * Endpoint for a host address and port that wraps each socket channel it is given in a
 * RequestResponseEspConnection.
 */
package com.sellenia.client.esp;

import com.sellenia.support.Connection;
import com.sellenia.support.EndPoint;

import java.io.IOException;
import java.nio.channels.SocketChannel;

public class RequestResponseEspEndPoint extends EndPoint {
    public RequestResponseEspEndPoint(String hostIP, int port) {
        super(hostIP, port);
    }

    /**
     * Called with a channel to build the connection object that will run over it.
     */
    @Override
    public Connection createConnection(SocketChannel channel) throws IOException {
        return new RequestResponseEspConnection(channel);
    }
}
