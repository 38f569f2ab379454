package com.sellenia.sitesurvey.model.survey.recording.throughput;

import com.domainlanguage.time.TimePoint;

/**
 * The result of one throughput test cycle (one iperf stream): how much data went through in how long, and for
 * UDP the errors, reordering, datagram count and jitter. Values a test does not give are -1 (jitter NaN).
 */
public class Throughput {

    private TimePoint startTime;
    private TimePoint endTime;
    private int streamId;
    private boolean success;
    private long data;
    private long streamDurationMillis;
    private long errors;
    private long outOfOrder;
    private long packets;
    private double jitterInSeconds;

    public Throughput() {
    }

    /**
     * @param data bytes transferred
     * @param durationSeconds length of the stream as iperf measured it
     * @param jitterMillis UDP jitter in milliseconds
     */
    public Throughput(TimePoint startTime, TimePoint endTime, int streamId, boolean success, long data, double durationSeconds,
                      long errors, long outOfOrder, long packets, double jitterMillis) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.streamId = streamId;
        this.success = success;
        this.data = data;
        this.streamDurationMillis = Math.round(durationSeconds * 1000.0);
        this.errors = errors;
        this.outOfOrder = outOfOrder;
        this.packets = packets;
        this.jitterInSeconds = jitterMillis / 1000.0;
    }

    /** Bits per second over the stream duration; -1 when there is no duration. */
    public long getBitsPerSecond() {
        if (streamDurationMillis <= 0) {
            return -1;
        }
        return Math.round(data * 8.0 / (streamDurationMillis / 1000.0));
    }

    public TimePoint getStartTime() {
        return startTime;
    }

    public void setStartTime(TimePoint startTime) {
        this.startTime = startTime;
    }

    public TimePoint getEndTime() {
        return endTime;
    }

    public void setEndTime(TimePoint endTime) {
        this.endTime = endTime;
    }

    public int getStreamId() {
        return streamId;
    }

    public void setStreamId(int streamId) {
        this.streamId = streamId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getData() {
        return data;
    }

    public void setData(long data) {
        this.data = data;
    }

    public long getStreamDurationMillis() {
        return streamDurationMillis;
    }

    public void setStreamDurationMillis(long streamDurationMillis) {
        this.streamDurationMillis = streamDurationMillis;
    }

    public int getErrors() {
        return (int) errors;
    }

    public void setErrors(long errors) {
        this.errors = errors;
    }

    public int getOutOfOrder() {
        return (int) outOfOrder;
    }

    public void setOutOfOrder(long outOfOrder) {
        this.outOfOrder = outOfOrder;
    }

    public int getPackets() {
        return (int) packets;
    }

    public void setPackets(long packets) {
        this.packets = packets;
    }

    public double getJitterInSeconds() {
        return jitterInSeconds;
    }

    public void setJitterInSeconds(double jitterInSeconds) {
        this.jitterInSeconds = jitterInSeconds;
    }

    @Override
    public String toString() {
        return "stream " + streamId + (success ? ": " + data + " bytes in " + streamDurationMillis + " ms" : ": failed");
    }
}
