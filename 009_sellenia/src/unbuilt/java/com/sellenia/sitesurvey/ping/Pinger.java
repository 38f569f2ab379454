/*
 * Sends ICMP echo requests to one resolved host through the Windows ICMP API on its own thread. It
 * reports each outcome to a listener as a Ping carrying the send time and either a round-trip
 * time, no reply or a send failure. start spawns the thread, and the loop keeps going while that
 * thread is still the one stored in currThread. So stop only clears the field, and the loop ends
 * after its current round. An unexpected exception ends the loop and runs onStopCallback, which a
 * normal stop does not.
 */
package com.sellenia.sitesurvey.ping;

import com.domainlanguage.time.TimePoint;
import com.domainlanguage.timeutil.SystemClock;
import com.sellenia.sitesurvey.model.survey.recording.ping.IcmpV4Packet;
import com.sellenia.sitesurvey.model.survey.recording.ping.Ping;
import com.sellenia.sitesurvey.model.survey.recording.ping.RemoteHost;
import com.sellenia.sitesurvey.winsock.Icmpapi;
import com.sellenia.windows.Kernel32;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pinger implements Runnable {
    private static final Random RANDOM = new Random(System.nanoTime());
    private static final int DEFAULT_TIMEOUT_MILLIS = 3000;
    /**
     * Target spacing between send starts, overridable through the ping_sleep_duration_in_millis
     * system property.
     */
    private static final int SLEEP_DURATION_IN_MILLIS =
            Integer.getInteger("ping_sleep_duration_in_millis", 500);
    /**
     * Size of the reply buffer handed to IcmpSendEcho as ReplySize.
     */
    private static final int RECV_BUFFER_SIZE = 64;
    private static final Logger LOGGER = LoggerFactory.getLogger(Pinger.class);

    private final RemoteHost host;
    private final PingListener listener;
    private final Runnable onStopCallback;

    // random id
    private final int id;

    // status, null when stopped
    private volatile Thread currThread = null;

    private long sequence = 0L;

    public Pinger(RemoteHost remoteHost, PingListener listener,
                  Runnable onStopCallback) {
        host = remoteHost;
        this.listener = listener;
        // Masked to 16 bits, giving 0 to 65535, the width of an ICMP identifier; the value also
        // names the thread.
        this.id = RANDOM.nextInt() & 0xFFFF;
        this.onStopCallback = onStopCallback;
    }

    /**
     * Start asynchronous ping send/receiver task
     */
    public void start() {
        currThread = new Thread(this, "Pinger-" + id);
        currThread.start();
    }

    public void stop() {
        currThread = null;
    }


    @Override
    public void run() {
        LOGGER.debug("started pinging " + host.getRequestedHost());
        try {
            Icmpapi.IpAddrByVal destinationAddress = new Icmpapi.IpAddrByVal();
            System.arraycopy(host.getResolvedHost().getAddress(), 0, destinationAddress.bytes, 0, host.getResolvedHost().getAddress().length);

            // The handle is closed in the finally below, however the loop ends.
            Pointer handle = Icmpapi.INSTANCE.IcmpCreateFile();

            Memory replyBuffer = new Memory(RECV_BUFFER_SIZE);

            try {
                while (Thread.currentThread().equals(currThread)) {

                    long timeBeforeInNs = System.nanoTime();

                    LOGGER.debug("sending ping");

                    IcmpV4Packet packet =
                            new IcmpV4Packet(id, getSequence(), IcmpV4Packet.Type.ECHO_REQUEST);
                    TimePoint sentTime = SystemClock.now();
                    // The packet's timestamp uses the monotonic nanosecond clock, while sentTime
                    // holds wall-clock time.
                    packet.setTimeStampAsLong(System.nanoTime());

                    byte[] packetByteArray = packet.toBytes();
                    Memory requestData = new Memory(packetByteArray.length);
                    requestData.write(0, packetByteArray, 0, packetByteArray.length);

                    Icmpapi.IpOptionInformationByRef options = new Icmpapi.IpOptionInformationByRef();
                    options.ttl = 64;
                    options.flags = 0;
                    options.tos = 0;
                    options.optionsSize = 0;
                    options.optionsData = null;

                    // Blocks until a reply arrives or the 3000 ms timeout passes.
                    int ret = Icmpapi.INSTANCE.IcmpSendEcho(
                            /* HANDLE handle              */ handle,
                            /* IPAddr DestinationAddress  */ destinationAddress,
                            /* LPVOID RequestData         */ requestData,
                            /* WORD RequestSize           */ (short) packetByteArray.length,
                            /* PIP_OPTION_INFORMATION     */ options,
                            /* LPVOID ReplyBuffer         */ replyBuffer,
                            /* DWORD ReplySize            */ RECV_BUFFER_SIZE,
                            /* DWORD Timeout              */ DEFAULT_TIMEOUT_MILLIS
                    );

                    // A return of 0 means no reply was stored, so the buffer is parsed only
                    // after a successful send.
                    if (ret == 0) {
                        LOGGER.debug("sending ping failed with " + ret + " - GetLastError: " + Kernel32.INSTANCE.GetLastError());
                        listener.pingResult(Ping.createWithSendingFailed(timeBeforeInNs,
                                        packet.getSequence(),
                                        sentTime
                                )

                        );
                    } else {
                        LOGGER.debug("ping sent successfully: " + ret);

                        // The reply structure is read from the start of replyBuffer; status 0
                        // means the echo came back.
                        Icmpapi.IcmpEchoReply reply = new Icmpapi.IcmpEchoReply(replyBuffer);
                        if (reply.status == 0) { // SUCCESS
                            LOGGER.debug("ping successful");
                            // roundTripTime is in milliseconds, and multiplying by 1,000,000 gives
                            // nanoseconds; for example, 12 ms becomes 12,000,000 ns.
                            listener.pingResult(Ping.create(timeBeforeInNs,
                                    packet.getSequence(),
                                    sentTime,
                                    reply.roundTripTime * 1000000L)
                            );
                        } else {
                            LOGGER.debug("ping failed");
                            listener.pingResult(Ping.createWithoutReply(timeBeforeInNs,packet.getSequence(),sentTime));
                        }
                    }

                    // Sleeps only for the rest of the interval. For example, a round taking 120 ms
                    // with the default 500 ms interval waits 380 ms, and with the default a round
                    // that hits the 3000 ms timeout starts the next send at once.
                    int durationInMillis = (int) ((System.nanoTime() - timeBeforeInNs) / 1000000);
                    if (durationInMillis < SLEEP_DURATION_IN_MILLIS) {
                        try {
                            Thread.sleep(SLEEP_DURATION_IN_MILLIS - durationInMillis);
                        } catch (InterruptedException e) {
                            // An interrupt only cuts the wait short; the loop condition alone
                            // decides whether to stop.
                            LOGGER.debug("Thread interrupted", e);
                        }
                    }
                }
            } finally {
                Icmpapi.INSTANCE.IcmpCloseHandle(handle);
            }
        } catch (Throwable e) {
            LOGGER.error("Unexpected error in ping receiver", e);
            // Lets the owner restart pinging; PingTaskInstance passes its error method here.
            onStopCallback.run();
        } finally {
            LOGGER.debug("Ping sender stopping");
        }
    }

    private int getSequence() {
        // The cast applies to the incremented value before the mask, so a new Pinger's sequence
        // runs 1, 2, … 65535, then 0 and upward again.
        return (int) ++sequence & 0xFFFF;
    }
}
