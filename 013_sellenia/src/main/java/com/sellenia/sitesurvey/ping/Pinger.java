/*
 * Pings one resolved host through the Windows ICMP API on its own thread and reports each outcome
 * to one listener as a Ping. The loop runs while its thread is still the one that start recorded,
 * so stop or a second start ends it after the current round. Each round is padded with a sleep up
 * to a minimum period.
 */
package com.sellenia.sitesurvey.ping;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.winsock.Icmpapi;
import com.sellenia.sitesurvey.winsock.Icmpapi.IcmpEchoReply;
import com.sellenia.sitesurvey.winsock.Icmpapi.IpAddrByVal;
import com.sellenia.sitesurvey.winsock.Icmpapi.IpOptionInformationByRef;
import com.sellenia.windows.Kernel32;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.util.Random;

import org.apache.log4j.Logger;

public class Pinger implements Runnable {

    private static final Random RANDOM = new Random(System.nanoTime());
    private static final int DEFAULT_TIMEOUT_MILLIS = 3000;
    /**
     * Minimum time between requests: 500 ms, unless the system property
     * ping_sleep_duration_in_millis sets another integer.
     */
    private static final int SLEEP_DURATION_IN_MILLIS = Integer.getInteger("ping_sleep_duration_in_millis", 500);
    private static final int RECV_BUFFER_SIZE = 64;
    private static final Logger LOGGER = Logger.getLogger(Pinger.class);

    private final RemoteHost host;
    private final PingListener listener;
    private final Runnable onStopCallback;
    private final int id;

    private volatile Thread currThread = null;
    private long sequence = 0;

    public Pinger(RemoteHost host, PingListener listener, Runnable onStopCallback) {
        this.host = host;
        this.listener = listener;

        // Masked to 16 bits to fit the ICMP echo identifier field; for example, a random value of
        // -1 becomes 65535.
        id = RANDOM.nextInt() & 0xffff;
        this.onStopCallback = onStopCallback;
    }

    public void start() {
        currThread = new Thread(this, "Pinger-" + id);
        currThread.start();
    }

    public void stop() {
        // The loop compares its thread with this field, so clearing it ends pinging after the
        // current request and sleep, without interrupting either.
        currThread = null;
    }

    @Override
    public void run() {
        LOGGER.debug("started pinging " + host.getRequestedHost());
        try {
            final IpAddrByVal address = new IpAddrByVal();
            System.arraycopy(host.getResolvedHost().getAddress(), 0, address.bytes, 0, host.getResolvedHost().getAddress().length);
            final Pointer handle = Icmpapi.INSTANCE.IcmpCreateFile();

            final Memory receiveBuffer = new Memory(RECV_BUFFER_SIZE);
            try {
                while (Thread.currentThread().equals(currThread)) {
                    final long timeOfRequest = System.nanoTime();
                    LOGGER.debug("sending ping");
                    final IcmpV4Packet packet = new IcmpV4Packet(id, getSequence(), IcmpV4Packet.Type.ECHO_REQUEST);
                    final TimePoint timeOfRequestInTimeDateUtil = SystemClock.now();
                    packet.setTimeStampAsLong(System.nanoTime());

                    final byte[] bytes = packet.toBytes();
                    final Memory sendBuffer = new Memory(bytes.length);
                    sendBuffer.write(0, bytes, 0, bytes.length);

                    final IpOptionInformationByRef ipOptions = new IpOptionInformationByRef();
                    ipOptions.ttl = 64;
                    ipOptions.flags = 0;
                    ipOptions.tos = 0;
                    ipOptions.optionsSize = 0;
                    ipOptions.optionsData = null;
                    // Blocks for up to 3000 ms waiting for a reply, which is written into the
                    // 64-byte receive buffer reused on every round.
                    final int sentBytes = Icmpapi.INSTANCE.IcmpSendEcho(handle, address, sendBuffer, (short) bytes.length, ipOptions, receiveBuffer, RECV_BUFFER_SIZE, DEFAULT_TIMEOUT_MILLIS);

                    // Zero from IcmpSendEcho means no reply was stored, so the request is reported
                    // as a send failure and GetLastError gives the reason.
                    if (sentBytes == 0) {
                        LOGGER.debug("sending ping failed with " + sentBytes + " - GetLastError: " + Kernel32.INSTANCE.GetLastError());
                        listener.pingResult(Ping.createWithSendingFailed(timeOfRequest, packet.getSequence(), timeOfRequestInTimeDateUtil));
                    } else {
                        LOGGER.debug("ping sent successfully: " + sentBytes);

                        final IcmpEchoReply reply = new IcmpEchoReply(receiveBuffer);
                        if (reply.status == 0) {
                            LOGGER.debug("ping successful");
                            // The API gives round-trip time in milliseconds; widening to long
                            // before multiplying by 1,000,000 yields nanoseconds without int
                            // overflow, so 25 ms becomes 25,000,000.
                            listener.pingResult(Ping.create(timeOfRequest, packet.getSequence(), timeOfRequestInTimeDateUtil,
                                    ((long) reply.roundTripTime) * 1000000));
                        } else {
                            LOGGER.debug("ping failed");
                            listener.pingResult(Ping.createWithoutReply(timeOfRequest, packet.getSequence(), timeOfRequestInTimeDateUtil));
                        }
                    }

                    // For example, with the default period a reply after 120 ms is followed by a
                    // 380 ms sleep, while a 3000 ms timeout skips the sleep.
                    final int timeSpentInMillis = (int) ((System.nanoTime() - timeOfRequest) / 1_000_000L);
                    if (timeSpentInMillis < SLEEP_DURATION_IN_MILLIS) {
                        try {
                            Thread.sleep(SLEEP_DURATION_IN_MILLIS - timeSpentInMillis);
                        } catch (InterruptedException e) {
                            LOGGER.debug(e);
                        }
                    }
                }
            } finally {
                // The ICMP handle is released whether the loop ends through stop or through an
                // exception.
                Icmpapi.INSTANCE.IcmpCloseHandle(handle);
            }
        } catch (Throwable e) {
            LOGGER.error("Unexpected error in ping receiver", e);
            // Runs only on an error, not when stop ends the loop normally.
            onStopCallback.run();
        } finally {
            LOGGER.debug("Ping sender stopping");
        }
    }

    private int getSequence() {
        // Increments first and then keeps the low 16 bits, so the first packet has sequence 1 and
        // the count wraps from 65535 to 0.
        return (int) (++sequence) & 0xffff;
    }

}
