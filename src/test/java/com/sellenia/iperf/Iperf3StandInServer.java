/*
 * Runs one iperf3 server session on a loopback socket from a background thread and records what
 * the client did. The constructor binds the socket and starts serve, which walks the control
 * exchange step by step. While serve runs, a second thread in drain adds the bytes of the data
 * connection to a shared atomic counter, and the results sent back to the client report that
 * count. Tests read the port, the byte count and the client's parameter JSON; that future also
 * fails if serve throws before the parameters arrive.
 */
package com.sellenia.iperf;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Test stand-in for an iperf3 server on this machine: the server side of the iperf3 control
 * protocol for one TCP stream with the client sending, or a busy server refusing the test.
 */
public class Iperf3StandInServer implements Closeable {

    private final ServerSocket server;
    private final AtomicLong bytesReceived = new AtomicLong();
    private final CompletableFuture<String> clientParameters = new CompletableFuture<>();

    public Iperf3StandInServer(boolean busy) throws IOException {
        // Port 0 lets the system pick a free port, which getPort reads back; the backlog is 5 and
        // only loopback is bound.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                serve(busy);
            } catch (IOException e) {
                clientParameters.completeExceptionally(e);
            }
        });
        // The thread is a daemon, so a server that no client ever reaches does not keep the JVM
        // running.
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public long getBytesReceived() {
        return bytesReceived.get();
    }

    public CompletableFuture<String> getClientParameters() {
        return clientParameters;
    }

    @Override
    public void close() throws IOException {
        // Closing also makes a pending accept in serve throw, which completes the parameter future
        // exceptionally if it is still open.
        server.close();
    }

    private void serve(boolean busy) throws IOException {
        try (Socket control = server.accept()) {
            DataInputStream in = new DataInputStream(control.getInputStream());
            DataOutputStream out = new DataOutputStream(control.getOutputStream());
            // Every connection starts with a cookie of COOKIE_SIZE bytes, which is read and not
            // checked.
            in.readFully(new byte[IperfTest.COOKIE_SIZE]);
            if (busy) {
                out.write(IperfTest.ACCESS_DENIED);
                out.flush();
                // Returning closes the control socket through the try-with-resources.
                return;
            }
            out.write(IperfTest.PARAM_EXCHANGE);
            out.flush();
            clientParameters.complete(readJson(in));
            out.write(IperfTest.CREATE_STREAMS);
            out.flush();
            // The data connection arrives on the same listening socket after CREATE_STREAMS.
            Socket data = server.accept();
            new DataInputStream(data.getInputStream()).readFully(new byte[IperfTest.COOKIE_SIZE]);
            Thread reader = new Thread(() -> drain(data));
            reader.setDaemon(true);
            reader.start();
            out.write(IperfTest.TEST_START);
            out.write(IperfTest.TEST_RUNNING);
            out.flush();
            // Any byte other than TEST_END ends the session without results.
            if (in.readByte() != IperfTest.TEST_END) {
                return;
            }
            long before;
            // Waits in 100 ms steps until the count stays the same between two reads, so data
            // still in flight is counted before the results go out.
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
            // The client's own results are read and dropped.
            readJson(in);
            byte[] results = ("{\"streams\":[{\"id\":1,\"bytes\":" + bytesReceived.get() + "}]}").getBytes(StandardCharsets.UTF_8);
            // Writes the length as a 4-byte big-endian int and then the UTF-8 bytes, the same
            // framing readJson reads.
            out.writeInt(results.length);
            out.write(results);
            out.write(IperfTest.DISPLAY_RESULTS);
            out.flush();
            // Waits for one last byte from the client before the control socket closes.
            in.readByte();
        }
    }

    private void drain(Socket data) {
        // Closes the data socket when the stream ends or fails; an IOException just stops the
        // counting.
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
