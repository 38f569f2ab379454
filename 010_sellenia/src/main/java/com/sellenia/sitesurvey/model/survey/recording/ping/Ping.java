/*
 * Records one echo request: its sequence number, its nano-clock and wall-clock send times, whether
 * sending worked, and its round-trip time. The round-trip time stays InvalidRoundTripTime until
 * the RTT constructor or a reply sets it. Status and the time-on-transit helpers are derived from
 * those fields. NanoTimer supplies the current clock reading, either System.nanoTime or a fixed
 * zero.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.domainlanguage.time.TimePoint;

public class Ping {

    public static final long ONE_SECOND_IN_NANOS = 1000000000L;

    public static class SystemNanoTimer implements NanoTimer {

        public static final SystemNanoTimer INSTANCE = new SystemNanoTimer();

        @Override
        public long getTimerValue() {
            return System.nanoTime();
        }

    }

    public static class NullNanoTimer implements NanoTimer {

        public static final NullNanoTimer INSTANCE = new NullNanoTimer();

        @Override
        public long getTimerValue() {
            return 0;
        }

    }

    public static interface NanoTimer {
        long getTimerValue();
    }

    public static enum Status {

        REPLY_RECEIVED,
        SEND_FAILED,
        NO_REPLY
    }

    /**
     * Nano-clock reading taken at send; setAckTime subtracts it from the acknowledgement time, so
     * both values must come from the same clock.
     */
    private final long sendTimeInNanos;
    private final int sequence;
    private final TimePoint sendSystemTime;
    private final boolean sendingSucceeded;
    private RoundTripTime rtt;

    {
        // Runs before every constructor body, so a ping has no known RTT unless the RTT
        // constructor or setAckTime replaces it.
        rtt = InvalidRoundTripTime.INSTANCE;
    }

    public static Ping createWithSendingFailed(long sendTimeInNanos, int sequence, TimePoint sendStartTime) {
        return new Ping(sendTimeInNanos, sequence, sendStartTime, false);
    }

    public static Ping createWithoutReply(long sendTimeInNanos, int sequence, TimePoint systemTime) {
        return new Ping(sendTimeInNanos, sequence, systemTime);
    }

    public static Ping create(long sendTimeInNanos, int sequence, TimePoint sendSystemTime, long rttInNanos) {
        return new Ping(sendTimeInNanos, sequence, sendSystemTime, rttInNanos);
    }

    public Ping(long sendTimeInNanos, int sequence, TimePoint systemTime) {
        this.sendTimeInNanos = sendTimeInNanos;
        this.sequence = sequence;
        this.sendSystemTime = systemTime;
        this.sendingSucceeded = true;
    }

    public Ping(long sendTimeInNanos, int sequence, TimePoint systemTime, long rttInNanos) {
        this.sendTimeInNanos = sendTimeInNanos;
        this.sequence = sequence;
        this.sendSystemTime = systemTime;
        this.rtt = DefaultRoundTripTime.fromNanos(rttInNanos);
        this.sendingSucceeded = true;
    }

    public Ping(long sendTimeInNanos, int sequence, TimePoint systemTime, boolean sendingSucceeded) {
        this.sendTimeInNanos = sendTimeInNanos;
        this.sequence = sequence;
        this.sendSystemTime = systemTime;
        this.sendingSucceeded = sendingSucceeded;
    }

    public void setAckTime(long ackTime) {
        // Example: a ping sent at 5,000 ns and acknowledged at 12,000 ns gets an RTT of 7,000 ns;
        // a later call overwrites the earlier value.
        this.rtt = DefaultRoundTripTime.fromNanos(ackTime - this.sendTimeInNanos);
    }

    public Status getStatus() {
        // A known RTT outranks the send flag; with an unknown RTT the result is NO_REPLY after a
        // successful send, otherwise SEND_FAILED.
        if (rtt.isKnown()) {
            return Status.REPLY_RECEIVED;
        }
        if (sendingSucceeded) {
            return Status.NO_REPLY;
        }
        return Status.SEND_FAILED;
    }

    public RoundTripTime getRtt() {
        return rtt;
    }

    public int getSequence() {
        return sequence;
    }

    public long getSendTime() {
        return sendTimeInNanos;
    }

    public TimePoint getSendSystemTime() {
        return sendSystemTime;
    }

    private long timeOnTransitInNanos(NanoTimer nanoTimer) {
        return nanoTimer.getTimerValue() - this.sendTimeInNanos;
    }

    public long getTimeOnTransitInSeconds(NanoTimer nanoTimer) {
        // With a known RTT the transit time is fixed to it; otherwise it is the time elapsed since
        // sending, read from the given timer. Integer division truncates, so 2,500,000,000 ns
        // gives 2 seconds.
        if (this.rtt.isKnown()) {
            return this.rtt.getValueInNanos() / ONE_SECOND_IN_NANOS;
        }
        return timeOnTransitInNanos(nanoTimer) / ONE_SECOND_IN_NANOS;
    }

    public long getTimeOnTransitInMillis(NanoTimer nanoTimer) {
        // Same rule as the seconds variant, but divided by 1,000,000, so 2,500,000,000 ns gives
        // 2,500 ms; with NullNanoTimer and no RTT the result is zero minus the send time.
        if (this.rtt.isKnown()) {
            return this.rtt.getValueInNanos() / 1000000L;
        }
        return timeOnTransitInNanos(nanoTimer) / 1000000L;
    }

    @Override
    public int hashCode() {
        // Uses only the low 32 bits of the send time and leaves out sendingSucceeded, which equals
        // does check; sendSystemTime must be non-null here and in equals.
        return this.sequence ^ (int)this.sendTimeInNanos ^ this.rtt.hashCode() ^ this.sendSystemTime.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        Ping that = (Ping)obj;
        return that.sequence == this.sequence && that.sendTimeInNanos == this.sendTimeInNanos && that.rtt.equals(this.rtt)
            && that.sendSystemTime.equals(sendSystemTime) && that.sendingSucceeded == this.sendingSucceeded;
    }

    @Override
    public String toString() {
        return String.format("Ping<%d, %s>", this.sequence, this.rtt.getValueInMilliseconds());
    }

}
