/*
 * Checks that SocketGpsDevice forwards text from a loopback listener to its receivers, closes the
 * connection on stop, and reports OPEN_FAILED when nothing listens.
 */
package com.sellenia.client.gps;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SocketGpsDeviceTest {

    @Test
    public void deliversWhatTheServerSendsUntilStopped() throws Exception {
        // Port 0 picks a free port, and a backlog of 1 is enough for the one device connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketGpsDevice device = new SocketGpsDevice();
            device.setEndpoint("localhost", server.getLocalPort());
            LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();
            device.addReceiver(received::add);

            assertEquals(GpsStatus.OK, device.start(null, null));
            try (Socket client = server.accept()) {
                OutputStream out = client.getOutputStream();
                out.write("$GPGLL,6009.1,N,024".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                StringBuilder all = new StringBuilder();
                // Text may reach the receiver in several chunks, so they are joined until all 19
                // characters are in; a timed-out poll appends "null", so a stall fails the
                // assertion instead of hanging.
                while (all.length() < 19) {
                    all.append(received.poll(5, TimeUnit.SECONDS));
                }
                assertEquals("$GPGLL,6009.1,N,024", all.toString());

                device.stop();
                // A read of -1 is end of stream, showing that stop closed the device's socket.
                assertEquals(-1, client.getInputStream().read());
            }
        }
    }

    @Test
    public void reportsOpenFailedWhenNothingListens() throws Exception {
        int port;
        // Binding and then closing leaves a port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        SocketGpsDevice device = new SocketGpsDevice();
        device.setEndpoint("localhost", port);
        assertEquals(GpsStatus.OPEN_FAILED, device.start(null, null));
    }
}
