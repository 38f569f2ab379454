/*
 * Runs one iperf throughput test on a daemon thread and reports progress, results or a failure
 * reason to the listener. run picks runIperf3 or runIperf2 by version. Both open sockets through
 * connect or connectUdp, which register them in openResources so cancelTest and run's cleanup can
 * close them from any thread. runData starts one thread per StreamCounter and reports byte counts
 * each second; the volatile dataRunning flag tells those threads when to stop, and cancelled
 * silences the listener. The iperf3 path has to follow the server's state bytes in a fixed order,
 * from cookie through IPERF_DONE.
 */
package com.sellenia.iperf;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sellenia.iperf.common.IperfConnectionType;
import com.sellenia.iperf.common.IperfSettings;
import com.sellenia.iperf.common.IperfStatistics;
import com.sellenia.iperf.common.IperfTestMode;
import com.sellenia.iperf.common.IperfVersion;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

/**
 * One throughput test against an iperf server, run on a thread of its own (runTest returns at
 * once). Version 3 speaks the iperf3 control protocol (cookie, parameter exchange, data streams,
 * result exchange), TCP or UDP, either direction, one or more streams. Version 2 sends a plain TCP
 * stream to the server for the time limit.
 */
public class IperfTest {

    private static final Logger LOGGER = Logger.getLogger(IperfTest.class);

    // iperf3 control states
    static final int TEST_START = 1;
    static final int TEST_RUNNING = 2;
    static final int TEST_END = 4;
    static final int PARAM_EXCHANGE = 9;
    static final int CREATE_STREAMS = 10;
    static final int SERVER_TERMINATE = 11;
    static final int EXCHANGE_RESULTS = 13;
    static final int DISPLAY_RESULTS = 14;
    static final int IPERF_DONE = 16;
    /**
     * readByte sign-extends, so these negative states arrive as -1 and -2 and compare directly as
     * ints.
     */
    static final int ACCESS_DENIED = -1;
    static final int SERVER_ERROR = -2;

    /**
     * 36 random characters and a trailing zero byte, written first on the control connection and
     * again on each TCP data connection.
     */
    static final int COOKIE_SIZE = 37;
    /**
     * A UDP stream sends UDP_CONNECT_MSG; isUdpConnectReply accepts either reply constant in
     * either byte order.
     */
    static final int UDP_CONNECT_MSG = 0x36373839;
    static final int UDP_CONNECT_REPLY = 0x39383736;
    static final int LEGACY_UDP_CONNECT_REPLY = 987654321;
    private static final int UDP_DEFAULT_LENGTH = 1460;
    private static final int UDP_MAX_LENGTH = 65507;
    /**
     * 125000 bytes per second, sent on UDP when no rate limit is set; parameters reports it as
     * 1000000 bits.
     */
    private static final long UDP_DEFAULT_RATE_BYTES = 1000000 / 8;
    private static final int CONNECT_TIMEOUT_MILLIS = 5000;
    /**
     * Read timeout on the control socket and during the UDP handshake; a silent server raises
     * SocketTimeoutException, which run reports as CONNECTION_FAILED.
     */
    private static final int CONTROL_TIMEOUT_MILLIS = 30000;

    private final IperfSettings settings;
    private final IperfTestListener listener;
    /**
     * Copy-on-write so cancelTest can walk the list on another thread while the test thread is
     * still adding sockets.
     */
    private final List<Closeable> openResources = new CopyOnWriteArrayList<>();
    private final ObjectMapper mapper = new ObjectMapper();
    private volatile boolean cancelled;
    /**
     * True while runData moves data; clearing it makes every sender and receiver loop stop at its
     * next check.
     */
    private volatile boolean dataRunning;

    public IperfTest(IperfSettings settings, IperfTestListener listener) {
        this.settings = new IperfSettings(settings);
        this.listener = listener;
    }

    public void runTest() {
        Thread thread = new Thread(this::run, "IperfTest " + settings.getHost() + ":" + settings.getPort());
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Closes every connection of the test; the listener hears nothing more.
     */
    public void cancelTest() {
        // Set before closing so the exceptions that closing causes on blocked threads reach fail
        // and are not reported.
        cancelled = true;
        dataRunning = false;
        closeAll();
    }

    private void run() {
        try {
            List<IperfStatistics> result = settings.getVersion() == IperfVersion.IPERF3 ? runIperf3() : runIperf2();
            if (!cancelled) {
                listener.testCompleted(result);
            }
        } catch (IperfException e) {
            // IperfException and the socket exceptions below are all IOExceptions, so this order
            // decides the reason: a refused connection gives CONNECTION_FAILED, and an
            // EOFException from a server closing mid-test gives PROTOCOL_ERROR.
            fail(e.reason, e.getMessage());
        } catch (UnknownHostException | ConnectException | SocketTimeoutException e) {
            fail(IperfFailReason.CONNECTION_FAILED, e.toString());
        } catch (IOException | RuntimeException e) {
            fail(IperfFailReason.PROTOCOL_ERROR, e.toString());
        } finally {
            // Runs on every outcome, success included: lets remaining stream loops end and closes
            // all sockets.
            dataRunning = false;
            closeAll();
        }
    }

    private void fail(IperfFailReason reason, String log) {
        if (!cancelled) {
            LOGGER.debug("iperf test failed: " + reason + ": " + log);
            listener.testFailed(reason, log);
        }
    }

    // ---------------------------------------------------------------- iperf2

    private List<IperfStatistics> runIperf2() throws IOException {
        // Only TCP in NORMAL mode is handled; anything else fails with UNSUPPORTED_SETTINGS before
        // a socket is opened.
        if (settings.getConnectionType() != IperfConnectionType.TCP || settings.getTestMode() != IperfTestMode.NORMAL) {
            throw new IperfException(IperfFailReason.UNSUPPORTED_SETTINGS,
                    "iperf2 tests run TCP from this side to the server only");
        }
        List<StreamCounter> streams = new ArrayList<>();
        for (int i = 0; i < Math.max(1, settings.getNumberOfStreams()); i++) {
            streams.add(new StreamCounter(connect()));
        }
        long start = System.nanoTime();
        runData(streams, start);
        // Includes the up to two seconds per sending thread that runData may wait in join, not
        // only the time limit.
        double duration = (System.nanoTime() - start) / 1e9;
        List<IperfStatistics> result = new ArrayList<>();
        for (StreamCounter stream : streams) {
            // -1 and NaN fill the loss, reordering, packet and jitter slots, which TCP does not
            // measure.
            result.add(new IperfStatistics(stream.bytes.get(), duration, -1, -1, -1, Double.NaN));
        }
        return result;
    }

    // ---------------------------------------------------------------- iperf3

    private List<IperfStatistics> runIperf3() throws IOException {
        Socket control = connect();
        control.setSoTimeout(CONTROL_TIMEOUT_MILLIS);
        DataInputStream in = new DataInputStream(control.getInputStream());
        DataOutputStream out = new DataOutputStream(control.getOutputStream());
        byte[] cookie = makeCookie();
        // The cookie must come first; the server then answers with its state bytes.
        out.write(cookie);
        out.flush();

        expectState(in, PARAM_EXCHANGE);
        writeJson(out, parameters());
        expectState(in, CREATE_STREAMS);

        List<StreamCounter> streams = new ArrayList<>();
        for (int i = 0; i < Math.max(1, settings.getNumberOfStreams()); i++) {
            // Data connections open only after CREATE_STREAMS; TCP ones repeat the cookie, UDP
            // ones do the datagram handshake.
            streams.add(isUdp() ? new StreamCounter(connectUdp()) : new StreamCounter(connectTcp(cookie)));
        }
        expectState(in, TEST_START);
        expectState(in, TEST_RUNNING);

        long start = System.nanoTime();
        runData(streams, start);
        double duration = (System.nanoTime() - start) / 1e9;

        out.write(TEST_END);
        out.flush();
        // In reverse mode the server sends until it reads TEST_END; the readers keep draining.
        expectState(in, EXCHANGE_RESULTS);
        // Receiver threads now leave their loops: UDP ones within the 200 ms receive timeout, a
        // TCP one at its next read return or when run's cleanup closes the socket.
        dataRunning = false;
        writeJson(out, clientResults(streams, duration));
        JsonNode serverResults = readJson(in);
        expectState(in, DISPLAY_RESULTS);
        out.write(IPERF_DONE);
        out.flush();
        return statistics(streams, duration, serverResults);
    }

    private ObjectNode parameters() {
        ObjectNode params = mapper.createObjectNode();
        params.put(isUdp() ? "udp" : "tcp", true);
        params.put("omit", 0);
        // Milliseconds rounded up to whole seconds, at least 1: 1500 ms gives (1500 + 999) / 1000
        // = 2, and 0 gives 1.
        params.put("time", (int) Math.max(1, (settings.getTimeLimitMillis() + 999) / 1000));
        params.put("parallel", Math.max(1, settings.getNumberOfStreams()));
        if (settings.getTestMode() == IperfTestMode.REVERSE) {
            params.put("reverse", true);
        }
        params.put("len", blockLength());
        // Bits per second; 0 for TCP with no rate limit set.
        params.put("bandwidth", rateBytesPerSecond() * 8);
        params.put("pacing_timer", 1000);
        params.put("client_version", "3.1.3");
        return params;
    }

    private ObjectNode clientResults(List<StreamCounter> streams, double duration) {
        ObjectNode results = mapper.createObjectNode();
        results.put("cpu_util_total", 0.0);
        results.put("cpu_util_user", 0.0);
        results.put("cpu_util_system", 0.0);
        results.put("sender_has_retransmits", settings.getTestMode() == IperfTestMode.NORMAL ? 0 : -1);
        ArrayNode array = results.putArray("streams");
        for (int i = 0; i < streams.size(); i++) {
            StreamCounter stream = streams.get(i);
            ObjectNode node = array.addObject();
            // iperf3 numbers its streams 1, 3, 4, ...
            node.put("id", i == 0 ? 1 : i + 2);
            node.put("bytes", stream.bytes.get());
            node.put("retransmits", -1);
            // Loss and jitter hold this side's receiver counts, so they stay 0 when sending;
            // packets holds the sent datagram count for UDP.
            node.put("jitter", stream.jitterSeconds);
            node.put("errors", stream.lost);
            node.put("packets", stream.packets);
            node.put("start_time", 0);
            node.put("end_time", duration);
        }
        return results;
    }

    /**
     * The bytes are this side's (sent or received); for UDP the loss, reordering, packet count and
     * jitter come from the receiving side: the server's results when sending, our own counts when
     * receiving.
     */
    private List<IperfStatistics> statistics(List<StreamCounter> streams, double duration, JsonNode serverResults) {
        // path never returns null: a missing streams list or entry yields the defaults, so UDP
        // sending then reports 0 loss and reordering and our own packet count.
        JsonNode serverStreams = serverResults.path("streams");
        List<IperfStatistics> result = new ArrayList<>();
        for (int i = 0; i < streams.size(); i++) {
            StreamCounter stream = streams.get(i);
            if (!isUdp()) {
                result.add(new IperfStatistics(stream.bytes.get(), duration, -1, -1, -1, Double.NaN));
            } else if (settings.getTestMode() == IperfTestMode.REVERSE) {
                result.add(new IperfStatistics(stream.bytes.get(), duration, stream.lost, stream.outOfOrder,
                        stream.packets, stream.jitterSeconds * 1000.0));
            } else {
                // Server streams are matched by position, not by id; jitter arrives in seconds and
                // is turned into milliseconds.
                JsonNode server = serverStreams.path(i);
                result.add(new IperfStatistics(stream.bytes.get(), duration, server.path("errors").asLong(0),
                        server.path("out_of_order").asLong(0), server.path("packets").asLong(stream.packets),
                        server.path("jitter").asDouble(0) * 1000.0));
            }
        }
        return result;
    }

    private void expectState(DataInputStream in, int expected) throws IOException {
        // An end of stream throws EOFException, which run reports as PROTOCOL_ERROR.
        int state = in.readByte();
        if (state == expected) {
            return;
        }
        if (state == ACCESS_DENIED) {
            throw new IperfException(IperfFailReason.SERVER_REFUSED, "the server is busy running a test");
        }
        if (state == SERVER_ERROR) {
            // An error state is followed by two ints, the error code and errno, which must be read
            // to report them.
            int error = in.readInt();
            int errno = in.readInt();
            throw new IperfException(IperfFailReason.SERVER_REFUSED, "server error " + error + " (errno " + errno + ")");
        }
        if (state == SERVER_TERMINATE) {
            throw new IperfException(IperfFailReason.PROTOCOL_ERROR, "the server ended the test");
        }
        throw new IperfException(IperfFailReason.PROTOCOL_ERROR, "unexpected state " + state + ", expected " + expected);
    }

    private void writeJson(DataOutputStream out, JsonNode node) throws IOException {
        byte[] json = mapper.writeValueAsBytes(node);
        // Framing is a 4-byte big-endian length followed by the JSON bytes; readJson expects the
        // same.
        out.writeInt(json.length);
        out.write(json);
        out.flush();
    }

    private JsonNode readJson(DataInputStream in) throws IOException {
        int length = in.readInt();
        // Caps the length at 1 MiB (1 << 20 = 1048576 bytes) before allocating; a negative or
        // larger value fails as PROTOCOL_ERROR.
        if (length < 0 || length > 1 << 20) {
            throw new IperfException(IperfFailReason.PROTOCOL_ERROR, "bad result length " + length);
        }
        byte[] json = new byte[length];
        in.readFully(json);
        return mapper.readTree(json);
    }

    private static byte[] makeCookie() {
        String alphabet = "abcdefghijklmnopqrstuvwxyz234567";
        SecureRandom random = new SecureRandom();
        byte[] cookie = new byte[COOKIE_SIZE];
        // Fills 36 bytes from the 32-letter alphabet; the last of the 37 stays zero.
        for (int i = 0; i < COOKIE_SIZE - 1; i++) {
            cookie[i] = (byte) alphabet.charAt(random.nextInt(alphabet.length()));
        }
        return cookie;
    }

    private Socket connectTcp(byte[] cookie) throws IOException {
        Socket socket = connect();
        socket.getOutputStream().write(cookie);
        socket.getOutputStream().flush();
        return socket;
    }

    private DatagramSocket connectUdp() throws IOException {
        DatagramSocket socket = settings.getLocalBindAddress() == null ? new DatagramSocket()
                : new DatagramSocket(new InetSocketAddress(settings.getLocalBindAddress(), 0));
        openResources.add(socket);
        // A connected datagram socket sends to the server without an address and receives only
        // from it.
        socket.connect(new InetSocketAddress(settings.getHost(), settings.getPort()));
        socket.setSoTimeout(CONTROL_TIMEOUT_MILLIS);
        byte[] message = ByteBuffer.allocate(4).putInt(UDP_CONNECT_MSG).array();
        socket.send(new DatagramPacket(message, message.length));
        DatagramPacket reply = new DatagramPacket(new byte[4], 4);
        socket.receive(reply);
        // A reply that is not exactly 4 bytes or matches no accepted value fails the stream.
        if (reply.getLength() != 4 || !isUdpConnectReply(ByteBuffer.wrap(reply.getData()).getInt())) {
            throw new IperfException(IperfFailReason.PROTOCOL_ERROR, "bad UDP stream reply");
        }
        // Short timeout so the receive loop can recheck dataRunning between datagrams.
        socket.setSoTimeout(200);
        return socket;
    }

    /**
     * Servers write the reply in their own byte order, and older ones write 987654321.
     */
    private static boolean isUdpConnectReply(int value) {
        return value == UDP_CONNECT_REPLY || Integer.reverseBytes(value) == UDP_CONNECT_REPLY
                || value == LEGACY_UDP_CONNECT_REPLY || Integer.reverseBytes(value) == LEGACY_UDP_CONNECT_REPLY;
    }

    private Socket connect() throws IOException {
        Socket socket = new Socket();
        // Registered before connecting so a cancel can close a socket still waiting in connect.
        openResources.add(socket);
        if (settings.getLocalBindAddress() != null) {
            socket.bind(new InetSocketAddress(settings.getLocalBindAddress(), 0));
        }
        socket.connect(new InetSocketAddress(settings.getHost(), settings.getPort()), CONNECT_TIMEOUT_MILLIS);
        return socket;
    }

    // ---------------------------------------------------------------- data

    /**
     * Moves data on every stream until the time limit, telling the listener the running byte sum
     * and the last second's rate once a second. Receiving streams keep running until the caller
     * clears dataRunning.
     */
    private void runData(List<StreamCounter> streams, long startNanos) throws IOException {
        dataRunning = true;
        // NORMAL means this side sends; any other mode makes every stream receive.
        boolean sending = settings.getTestMode() == IperfTestMode.NORMAL;
        List<Thread> threads = new ArrayList<>();
        // Fixed deadline: a 10000 ms limit ends 10000000000 ns after startNanos.
        final AtomicLong sendingUntil = new AtomicLong(startNanos + settings.getTimeLimitMillis() * 1000000L);
        for (StreamCounter stream : streams) {
            Thread thread = new Thread(() -> {
                try {
                    if (sending) {
                        // Each stream is paced to the full rate on its own, so two UDP streams at
                        // the default rate send about 250000 bytes per second together.
                        stream.send(sendingUntil.get(), startNanos, rateBytesPerSecond());
                    } else {
                        stream.receive();
                    }
                } catch (IOException e) {
                    // Stored for runData to check after the join; the thread then ends.
                    stream.failure = e;
                }
            }, "IperfStream");
            thread.setDaemon(true);
            thread.start();
            threads.add(thread);
        }
        long previous = 0;
        long next = startNanos + 1000000000L;
        // With a 2500 ms limit the listener hears at 1 s and 2 s, and the last half second gets no
        // report.
        while (!cancelled && System.nanoTime() < sendingUntil.get()) {
            sleepUntil(Math.min(next, sendingUntil.get()));
            // Sleep is truncated to whole milliseconds and may wake early, so a tick is reported
            // only once its time has really passed.
            if (System.nanoTime() >= next) {
                long sum = sum(streams);
                listener.testOngoing(sum, sum - previous);
                previous = sum;
                next += 1000000000L;
            }
        }
        // Only senders are stopped and joined here; receivers keep running for the caller's later
        // steps.
        if (sending) {
            dataRunning = false;
            for (Thread thread : threads) {
                try {
                    thread.join(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            for (StreamCounter stream : streams) {
                // The first stream that failed turns into PROTOCOL_ERROR; failures after a cancel
                // are ignored.
                if (stream.failure != null && !cancelled) {
                    throw new IperfException(IperfFailReason.PROTOCOL_ERROR, "sending failed: " + stream.failure);
                }
            }
        }
    }

    private static long sum(List<StreamCounter> streams) {
        long sum = 0;
        for (StreamCounter stream : streams) {
            sum += stream.bytes.get();
        }
        return sum;
    }

    private static void sleepUntil(long nanos) {
        // Integer division truncates, so less than one millisecond left means no sleep at all.
        long millis = (nanos - System.nanoTime()) / 1000000L;
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean isUdp() {
        return settings.getConnectionType() == IperfConnectionType.UDP;
    }

    private int blockLength() {
        int length = settings.getBufferSize();
        // UDP needs room for the 12-byte header: a buffer size of 8 or 70000 becomes 1460; for TCP
        // a size of 0 or less becomes 1.
        if (isUdp() && (length <= 12 || length > UDP_MAX_LENGTH)) {
            return UDP_DEFAULT_LENGTH;
        }
        return Math.max(1, length);
    }

    private long rateBytesPerSecond() {
        if (settings.getRateLimit() > 0) {
            return settings.getRateLimit();
        }
        return isUdp() ? UDP_DEFAULT_RATE_BYTES : 0;
    }

    /**
     * Close errors are ignored and the list is not cleared, so a cancel followed by run's cleanup
     * closes each resource twice.
     */
    private void closeAll() {
        for (Closeable each : openResources) {
            try {
                each.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Byte and datagram counts of one data connection. UDP datagrams carry seconds, microseconds
     * and a packet number (each 32 bits) ahead of the payload; the receiver counts loss and
     * reordering from the numbers and keeps the RFC 1889 jitter.
     */
    private final class StreamCounter {
        final Socket tcp;
        final DatagramSocket udp;
        /**
         * Atomic because runData's tick reads it while the stream thread adds to it.
         */
        final AtomicLong bytes = new AtomicLong();
        volatile IOException failure;
        /**
         * Written only by this stream's thread: by send as the UDP packet number, by receive for
         * the counts below.
         */
        long packets;
        long lost;
        long outOfOrder;
        double jitterSeconds;
        /**
         * Starts at 1 because send numbers its first datagram 1 with ++packets.
         */
        private long expectedPacket = 1;
        private double previousTransit = Double.NaN;

        StreamCounter(Socket tcp) {
            this.tcp = tcp;
            this.udp = null;
        }

        StreamCounter(DatagramSocket udp) {
            this.tcp = null;
            this.udp = udp;
        }

        void send(long untilNanos, long startNanos, long rateBytesPerSecond) throws IOException {
            byte[] block = new byte[blockLength()];
            OutputStream out = tcp == null ? null : tcp.getOutputStream();
            // Stops at the deadline or as soon as dataRunning is cleared.
            while (dataRunning && System.nanoTime() < untilNanos) {
                if (rateBytesPerSecond > 0) {
                    // At 125000 bytes per second, 0.5 s after start allows 62500 bytes; once that
                    // many are sent the loop pauses and checks again.
                    double allowed = rateBytesPerSecond * ((System.nanoTime() - startNanos) / 1e9);
                    if (bytes.get() >= allowed) {
                        sleepUntil(System.nanoTime() + 1000000L);
                        continue;
                    }
                }
                if (out != null) {
                    out.write(block);
                } else {
                    // Wall-clock microseconds, split into whole seconds and the rest: 1500 ms
                    // gives 1500000 µs, so sec 1 and usec 500000.
                    long now = System.currentTimeMillis() * 1000L;
                    ByteBuffer header = ByteBuffer.wrap(block);
                    header.putInt((int) (now / 1000000L));
                    header.putInt((int) (now % 1000000L));
                    header.putInt((int) ++packets);
                    udp.send(new DatagramPacket(block, block.length));
                }
                bytes.addAndGet(block.length);
            }
        }

        void receive() throws IOException {
            byte[] block = new byte[Math.max(blockLength(), UDP_DEFAULT_LENGTH)];
            InputStream in = tcp == null ? null : tcp.getInputStream();
            while (dataRunning) {
                if (in != null) {
                    int read = in.read(block);
                    if (read < 0) {
                        return;
                    }
                    bytes.addAndGet(read);
                } else {
                    DatagramPacket packet = new DatagramPacket(block, block.length);
                    try {
                        udp.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    bytes.addAndGet(packet.getLength());
                    // Datagrams shorter than the header add bytes but are not counted as packets.
                    if (packet.getLength() >= 12) {
                        countDatagram(ByteBuffer.wrap(block, 0, 12));
                    }
                }
            }
        }

        private void countDatagram(ByteBuffer header) {
            // The masks read each 32-bit field as unsigned.
            long sec = header.getInt() & 0xffffffffL;
            long usec = header.getInt() & 0xffffffffL;
            long number = header.getInt() & 0xffffffffL;
            packets++;
            // Expected 5 and number 8 gives lost 3 and expected 9; a late 6 then counts one out of
            // order and lowers lost to 2.
            if (number >= expectedPacket) {
                lost += number - expectedPacket;
                expectedPacket = number + 1;
            } else {
                outOfOrder++;
                if (lost > 0) {
                    lost--;
                }
            }
            // Arrival minus send time in seconds; a fixed clock offset between the hosts drops out
            // of the differences below.
            double transit = System.currentTimeMillis() / 1000.0 - (sec + usec / 1e6);
            if (!Double.isNaN(previousTransit)) {
                double d = Math.abs(transit - previousTransit);
                // Moves a sixteenth of the way toward the new difference: from 0 with d = 0.016 s
                // it becomes 0.001 s.
                jitterSeconds += (d - jitterSeconds) / 16.0;
            }
            previousTransit = transit;
        }
    }

    /**
     * An IOException carrying its own fail reason, so it passes through IO-declared methods and
     * run catches it before the generic cases.
     */
    static class IperfException extends IOException {
        final IperfFailReason reason;

        IperfException(IperfFailReason reason, String message) {
            super(message);
            this.reason = reason;
        }
    }
}
