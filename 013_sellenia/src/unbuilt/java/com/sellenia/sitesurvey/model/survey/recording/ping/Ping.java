/*
 * Records one echo attempt: its sequence, a send time from a nanosecond timer, the wall-clock send
 * time, whether sending worked, and a round-trip time that starts as the invalid placeholder. The
 * three factories cover a failed send, a send without reply and a reply with a round trip;
 * setAckTime can fill the round trip in later from a reading of the same timer. getStatus derives
 * the outcome from these fields, checking the round trip first.
 */
package com.sellenia.sitesurvey.model.survey.recording.ping;

import com.domainlanguage.time.TimePoint;

public class Ping {

    /**
     * 1000 * 1000 * 1000 is computed in int arithmetic; 1,000,000,000 still fits below
     * Integer.MAX_VALUE.
     */
    public static final long ONE_SECOND_IN_NANOS = 1000 * 1000 * 1000;    
    
    private final long sendTimeInNanos;
    private final int sequence;
    private final TimePoint sendSystemTime;
    private final boolean sendingSucceeded;
    
    /**
     * Source of the readings used for send and ack times; NullNanoTimer always returns 0.
     */
    public static interface NanoTimer {
        public long getTimerValue();
    }
    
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
    
    public static enum Status {
        
        REPLY_RECEIVED,
        SEND_FAILED,
        NO_REPLY;
        
    }
    
    /**
     * Replaced only by the constructor taking rttInNanos or by setAckTime; every other field is
     * final.
     */
    private RoundTripTime rtt = InvalidRoundTripTime.INSTANCE;
    
    public static Ping createWithSendingFailed(long sendTimeInNanos, int sequence, TimePoint sendStartTime) {
        return new Ping(sendTimeInNanos, sequence, sendStartTime, false);
    }
    
    public static Ping createWithoutReply(long sendTimeInNanos, int sequence, TimePoint systemTime) {
        return new Ping(sendTimeInNanos, sequence, systemTime);
    }
    
    public static Ping create(long sendTimeInNanos, int sequence, TimePoint sendSystemTime, long rttInNanos) {
        return new Ping(sendTimeInNanos, sequence, sendSystemTime, rttInNanos);
    }
    
    /**
     * Leaves rtt at the placeholder while marking sending as successful.
     */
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

    /**
     * ackTime must come from the same timer as the send time: send 1,000,000 and ack 3,500,000
     * give 2,500,000 ns.
     */
    public void setAckTime(long ackTime) {
        this.rtt = DefaultRoundTripTime.fromNanos(ackTime - this.sendTimeInNanos);
    }
    
    /**
     * Checked in this order, so once rtt is known the sendingSucceeded flag no longer affects the
     * result.
     */
    public Status getStatus() {
        if (this.rtt.isKnown()) {
            return Status.REPLY_RECEIVED;
        }
        if (this.sendingSucceeded) {
            return Status.NO_REPLY;
        }
        return Status.SEND_FAILED;
    }

    public RoundTripTime getRtt() {
        return this.rtt;
    }
    
    public int getSequence() {
        return this.sequence;
    }
    
    public long getSendTime() {
        return this.sendTimeInNanos;
    }
   
    public TimePoint getSendSystemTime() {
        return this.sendSystemTime;
    }
    
    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the send time; leaving sendingSucceeded out still
        // gives equal pings equal hashes.
        return this.sequence ^ 
                (int) this.sendTimeInNanos ^
                this.rtt.hashCode() ^ 
                this.sendSystemTime.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        final Ping that = (Ping) obj;
        return that.sequence == this.sequence &&
                that.sendTimeInNanos == this.sendTimeInNanos &&
                that.rtt.equals(this.rtt) &&
                that.sendSystemTime.equals(this.sendSystemTime) &&
                that.sendingSucceeded == this.sendingSucceeded;
    }
    
    @Override
    public String toString() {
        // Shows the sequence and the round trip in milliseconds.
        return String.format("Ping<%d, %s>", this.sequence, this.rtt.getValueInMilliseconds());
    }
}
