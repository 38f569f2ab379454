/*
 * A fake gpsd server on a free loopback port answers one connection: it reads a two-byte command,
 * writes a fixed sentence and keeps the socket open briefly. GPSDRecorder finds the server through
 * the gpsd.host and gpsd.port system properties, and scan fills a caller buffer and returns the
 * byte count. The server runs on a single-thread executor so that scan can block on the test
 * thread. tearDown stops the executor and clears both properties, so no other test sees them.
 */
package com.sellenia.sitesurvey.gps;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class GPSDRecorderTest {

    /**
     * Only the bytes of this sentence are compared; its contents are not parsed.
     */
    private static final String SENTENCE = "$GPRMC,082821.000,A,6009.123,N,02454.456,E,0.00,71.11,190208,,,A*55\r\n";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        executor.shutdownNow();
        System.clearProperty("gpsd.host");
        System.clearProperty("gpsd.port");
    }

    @Test
    public void readsFromTheGpsdAddressOfTheSettings() throws Exception {
        // Port 0 lets the system choose a free port; the backlog is 1 and the server is bound to
        // loopback only.
        try (ServerSocket gpsd = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Future<String> request = executor.submit(() -> {
                try (Socket client = gpsd.accept()) {
                    InputStream in = client.getInputStream();
                    byte[] command = new byte[2];
                    int read = 0;
                    // A read may return fewer bytes than asked for, so it repeats until both
                    // command bytes have arrived.
                    while (read < 2) {
                        read += in.read(command, read, 2 - read);
                    }
                    OutputStream out = client.getOutputStream();
                    out.write(SENTENCE.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    // The connection stays open for 500 ms after the reply is written.
                    Thread.sleep(500);
                    return new String(command, StandardCharsets.US_ASCII);
                }
            });
            // The properties are set after the server is bound, so its real port is known, and
            // before the recorder is created.
            System.setProperty("gpsd.host", "localhost");
            System.setProperty("gpsd.port", Integer.toString(gpsd.getLocalPort()));

            GPSDRecorder recorder = new GPSDRecorder();
            byte[] buffer = new byte[256];
            int read = recorder.scan(buffer);

            // The command bytes the server captured must equal the expected two characters; get
            // waits up to 5 s for the server task.
            assertEquals("r2", request.get(5, TimeUnit.SECONDS));
            // One scan call returns the whole sentence, so the returned count equals its length.
            assertEquals(SENTENCE, new String(buffer, 0, read, StandardCharsets.US_ASCII));
        }
    }
}
