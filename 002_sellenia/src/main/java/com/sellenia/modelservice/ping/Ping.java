package com.sellenia.modelservice.ping;

import java.util.Date;

/**
 * Represents a Ping.
 * <p>
 * For each ping that is sent, a ping may be received (represented by a
 * {@link Ping} object).
 */
public class Ping {

    /**
     * This sentinel is stored as the round-trip time when no reply exists. isAcknowledged tests
     * only for this value, so passing -1 to create also yields an unacknowledged ping.
     */
    public static final long NO_ROUND_TRIP_TIME = -1;

    private final int sequence;
    private final long sendTimestampInNanoSeconds;
    private final long roundTripTimeInNanos;
    private final Date sendSystemClockTime;
    private final boolean sendingFailed;

    public static Ping createWithNoReply(int sequence, long sendTimestampInNanoSeconds, Date sendSystemClockTime) {
        return new Ping(sequence, sendTimestampInNanoSeconds, sendSystemClockTime, NO_ROUND_TRIP_TIME, false);
    }

    /**
     * A failed send also has no round-trip time, so isAcknowledged is false just as for a lost
     * reply. Only hasSendingFailed tells the two apart.
     */
    public static Ping createWithSendingFailed(int sequence, long sendTimestampInNanoSeconds, Date sendSystemClockTime) {
        return new Ping(sequence, sendTimestampInNanoSeconds, sendSystemClockTime, NO_ROUND_TRIP_TIME, true);
    }

    public static Ping create(int sequence, long sendTimestampInNanoSeconds, Date sendSystemClockTime, long roundTripTimeInNanos) {
        return new Ping(sequence, sendTimestampInNanoSeconds, sendSystemClockTime, roundTripTimeInNanos, false);
    }

    /**
     * The forms the program's recorded pings use: without a separate nano-second stamp, the send time
     * stamp is the system clock time in nano-seconds.
     */
    public static Ping create(int sequence, Date sendSystemClockTime, long roundTripTimeInNanos) {
        return create(sequence, sendSystemClockTime.getTime() * 1_000_000L, sendSystemClockTime, roundTripTimeInNanos);
    }

    public static Ping createWithNoReply(int sequence, Date sendSystemClockTime) {
        return createWithNoReply(sequence, sendSystemClockTime.getTime() * 1_000_000L, sendSystemClockTime);
    }

    public static Ping createWithSendingFailed(int sequence, Date sendSystemClockTime) {
        return createWithSendingFailed(sequence, sendSystemClockTime.getTime() * 1_000_000L, sendSystemClockTime);
    }

    /**
     * The flags are not cross-checked. Passing sendingFailed with a real round-trip time gives a
     * ping that is both acknowledged and failed.
     */
    public Ping(int sequence, long sendTimestampInNanoSeconds, Date sendSystemClockTime, long roundTripTimeInNanos, boolean sendingFailed) {
        this.sequence = sequence;
        this.sendTimestampInNanoSeconds = sendTimestampInNanoSeconds;
        this.sendSystemClockTime = sendSystemClockTime;
        this.roundTripTimeInNanos = roundTripTimeInNanos;
        this.sendingFailed = sendingFailed;
    }

    /**
     * Get the sequence number of this ping
     *
     * @return the sequence number
     */
    public int getSequence() {
        return sequence;
    }

    /**
     * Get the nano-second time stamp of the when the ping was sent.
     *
     * @return the send time stamp in nano-seconds
     */
    public long getSendTimestampInNanoSeconds() {
        return sendTimestampInNanoSeconds;
    }

    /**
     * Time stamp of the system clock when this ping was sent.
     *
     * @return the system clock time of sending
     * @see #getSendTimestampInNanoSeconds()
     */
    public Date getSendSystemClockTime() {
        return sendSystemClockTime;
    }

    /**
     * Get the round-trip time of this ping in nano-seconds, or
     * {@link #NO_ROUND_TRIP_TIME} if {@link #isAcknowledged()} is <code>false</code>.
     *
     * @return the round-trip time
     * @see #getRoundTripTimeInMilliSeconds()
     */
    public long getRoundTripTimeInNanoSeconds() {
        return roundTripTimeInNanos;
    }

    public double getRoundTripTimeInMilliSeconds() {
        // For example, 2,500,000 ns gives 2.5 ms. An unacknowledged ping gives -0.000001, so check
        // isAcknowledged first.
        return roundTripTimeInNanos * 1.0e-6d;
    }

    /**
     * Test whether the ping was acknowledged.
     *
     * @return <code>true</code>, if the ping was acknowledged, <code>false</code> otherwise
     * @see #getRoundTripTimeInNanoSeconds()
     * @see #getRoundTripTimeInMilliSeconds()
     * @see #hasSendingFailed()
     */
    public boolean isAcknowledged() {
        return roundTripTimeInNanos != NO_ROUND_TRIP_TIME;
    }

    /**
     * Test whether the sending of the ping has failed.
     *
     * @return <code>true</code>, if the ping was not even sent, <code>false</code> otherwise
     */
    public boolean hasSendingFailed() {
        return sendingFailed;
    }

    /**
     * Get the milli-second (UNIX-) time stamp of when the ping was sent.
     *
     * @return the send time stamp in milli-seconds
     * @see Date#getTime()
     */
    public long getSendTimestampInMilliSeconds() {
        // This value comes from the system clock Date, not from the nanosecond stamp. It throws
        // NullPointerException if that Date was null.
        return sendSystemClockTime.getTime();
    }

    @Override
    public String toString() {
        // Failed sends also print as "none".
        return String.format("Ping<seq: %s, rtt: %s>", sequence, isAcknowledged() ? getRoundTripTimeInMilliSeconds() : "none");
    }

}
