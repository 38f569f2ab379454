package com.sellenia.iperf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellenia.iperf.common.IperfSettings;
import com.sellenia.iperf.common.IperfStatistics;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs tests against a local stand-in for an iperf3 server (one TCP stream, this side sending).
 */
public class IperfTestTest {

    private ServerSocket server;
    private final AtomicLong bytesReceived = new AtomicLong();
    private final CompletableFuture<String> clientParameters = new CompletableFuture<>();

    @Before
    public void setUp() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    @Test
    public void tcpUploadIsMeasuredAndReported() throws Exception {
        serveInBackground(false);
        Result result = run(settings());

        List<IperfStatistics> statistics = result.completed.get(10, TimeUnit.SECONDS);
        assertEquals(1, statistics.size());
        assertTrue(statistics.get(0).getTotalData() > 0);
        assertEquals(bytesReceived.get(), statistics.get(0).getTotalData());
        assertTrue(statistics.get(0).getDuration() >= 1.0);
        assertTrue(clientParameters.get().contains("\"tcp\":true"));
        assertTrue(clientParameters.get().contains("\"time\":1"));
    }

    @Test
    public void busyServerFailsTheTest() throws Exception {
        serveInBackground(true);
        Result result = run(settings());
        assertEquals(IperfFailReason.SERVER_REFUSED, result.failed.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void unreachableServerFailsTheTest() throws Exception {
        IperfSettings settings = settings();
        server.close();
        Result result = run(settings);
        assertEquals(IperfFailReason.CONNECTION_FAILED, result.failed.get(10, TimeUnit.SECONDS));
    }

    private IperfSettings settings() {
        IperfSettings settings = new IperfSettings();
        settings.setHost("localhost");
        settings.setPort(server.getLocalPort());
        settings.setTimeLimitMillis(1000);
        return settings;
    }

    private static Result run(IperfSettings settings) {
        Result result = new Result();
        new IperfTest(settings, result).runTest();
        return result;
    }

    private static class Result implements IperfTestListener {
        final CompletableFuture<List<IperfStatistics>> completed = new CompletableFuture<>();
        final CompletableFuture<IperfFailReason> failed = new CompletableFuture<>();

        @Override
        public void testFailed(IperfFailReason reason, String testExitLog) {
            failed.complete(reason);
        }

        @Override
        public void testOngoing(long sumBytes, long sumBytesPerSecond) {
        }

        @Override
        public void testCompleted(List<IperfStatistics> testSummary) {
            completed.complete(testSummary);
        }
    }

    private void serveInBackground(boolean busy) {
        Thread thread = new Thread(() -> {
            try {
                serve(busy);
            } catch (IOException e) {
                clientParameters.completeExceptionally(e);
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The server side of the iperf3 control protocol for one TCP stream.
     */
    private void serve(boolean busy) throws IOException {
        try (Socket control = server.accept()) {
            DataInputStream in = new DataInputStream(control.getInputStream());
            DataOutputStream out = new DataOutputStream(control.getOutputStream());
            byte[] cookie = new byte[IperfTest.COOKIE_SIZE];
            in.readFully(cookie);
            if (busy) {
                out.write(IperfTest.ACCESS_DENIED);
                out.flush();
                return;
            }
            out.write(IperfTest.PARAM_EXCHANGE);
            clientParameters.complete(readJson(in));
            out.write(IperfTest.CREATE_STREAMS);
            out.flush();
            Socket data = server.accept();
            byte[] dataCookie = new byte[IperfTest.COOKIE_SIZE];
            new DataInputStream(data.getInputStream()).readFully(dataCookie);
            Thread reader = new Thread(() -> drain(data));
            reader.start();
            out.write(IperfTest.TEST_START);
            out.write(IperfTest.TEST_RUNNING);
            out.flush();
            if (in.readByte() != IperfTest.TEST_END) {
                return;
            }
            long before;
            do {
                before = bytesReceived.get();
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            } while (before != bytesReceived.get());
            out.write(IperfTest.EXCHANGE_RESULTS);
            out.flush();
            readJson(in);
            byte[] results = ("{\"streams\":[{\"id\":1,\"bytes\":" + bytesReceived.get() + "}]}").getBytes(StandardCharsets.UTF_8);
            out.writeInt(results.length);
            out.write(results);
            out.write(IperfTest.DISPLAY_RESULTS);
            out.flush();
            in.readByte();
        }
    }

    private void drain(Socket data) {
        try (Socket socket = data; InputStream in = socket.getInputStream()) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytesReceived.addAndGet(read);
            }
        } catch (IOException ignored) {
        }
    }

    private static String readJson(DataInputStream in) throws IOException {
        byte[] json = new byte[in.readInt()];
        in.readFully(json);
        return new String(json, StandardCharsets.UTF_8);
    }
}
