/*
 * GpsReceiverSystem reads NMEA text from a SocketGpsDevice connected to a local server socket,
 * stamps each fix with the injected clock and hands a GpsObservation to every registered sink. The
 * sink is added before start so that no fix is missed. The test sends a valid sentence split
 * across two writes, then a garbage line and a second copy, and expects two equal observations.
 * shutdown runs in finally so the reader stops even when an assertion fails.
 */
package com.sellenia.sitesurvey.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.domainlanguage.time.TimePoint;
import com.sellenia.client.gps.SocketGpsDevice;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class GpsReceiverSystemTest {

    @Test
    public void nmeaFromALocalSocketReachesTheSinks() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketGpsDevice device = new SocketGpsDevice();
            device.setEndpoint("localhost", server.getLocalPort());
            // The clock supplier always returns the time 42.
            GpsReceiverSystem system = new GpsReceiverSystem(() -> TimePoint.from(42L), device);
            LinkedBlockingQueue<GpsObservation> observations = new LinkedBlockingQueue<>();
            system.addGpsObservationSink(observations::add);

            system.start();
            // accept waits for the device's connection, which start has to open.
            try (Socket client = server.accept()) {
                OutputStream out = client.getOutputStream();
                String body = "GPRMC,082821.000,A,6009.500,N,02454.250,E,0.00,71.11,190208,,,A";
                // The checksum is computed from the body and written as two upper-case hex digits,
                // so the sentence is valid.
                String sentence = "$" + body + "*" + String.format("%02X", NmeaCheckSum.calculateCheckSum(body)) + "\r\n";
                // split mid-sentence, with a garbled line between
                out.write(sentence.substring(0, 20).getBytes(StandardCharsets.US_ASCII));
                out.flush();
                out.write((sentence.substring(20) + "$GPRMC,garbage*00\r\n" + sentence).getBytes(StandardCharsets.US_ASCII));
                out.flush();

                // Each poll waits up to 5 s; a missing observation gives null and fails on the
                // next line.
                GpsObservation first = observations.poll(5, TimeUnit.SECONDS);
                GpsObservation second = observations.poll(5, TimeUnit.SECONDS);
                // The field 6009.500 is 60 degrees and 9.5 minutes.
                assertEquals(60 + 9.5 / 60, first.getLatitude().toDegrees(), 1e-9);
                // The second copy, sent after the garbage line, gives the same point.
                assertEquals(first.getGpsPoint(), second.getGpsPoint());
                assertTrue(system.isRunning());
                assertTrue(system.isInstalled());
            } finally {
                system.shutdown();
            }
        }
    }
}
