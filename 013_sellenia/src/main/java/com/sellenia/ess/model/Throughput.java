/*
 * Holds one stream's result: stream id, start and end times, duration, data and packet counts,
 * errors, out-of-order count, jitter and a success flag. All are boxed values that start null.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): Throughput.
 */
public class Throughput {
    private Integer streamId;
    private Long startTime;
    private Long endTime;
    /**
     * streamDuration is stored apart from startTime and endTime, and nothing keeps it equal to
     * their difference.
     */
    private Long streamDuration;
    private Long data;
    private Long packets;
    private Long errors;
    private Long outOfOrder;
    private Long jitter;
    private Boolean success;

    public Integer getStreamId() {
        return streamId;
    }

    public void setStreamId(Integer streamId) {
        this.streamId = streamId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public Long getStreamDuration() {
        return streamDuration;
    }

    public void setStreamDuration(Long streamDuration) {
        this.streamDuration = streamDuration;
    }

    public Long getData() {
        return data;
    }

    public void setData(Long data) {
        this.data = data;
    }

    public Long getPackets() {
        return packets;
    }

    /**
     * Takes a primitive long, as do setErrors and setOutOfOrder. A null Long passed in throws
     * NullPointerException on unboxing, so these three fields can be null only before their setter
     * is first called.
     */
    public void setPackets(long packets) {
        this.packets = packets;
    }

    public Long getErrors() {
        return errors;
    }

    public void setErrors(long errors) {
        this.errors = errors;
    }

    public Long getOutOfOrder() {
        return outOfOrder;
    }

    public void setOutOfOrder(long outOfOrder) {
        this.outOfOrder = outOfOrder;
    }

    public Long getJitter() {
        return jitter;
    }

    public void setJitter(Long jitter) {
        this.jitter = jitter;
    }

    /**
     * Returns a Boolean that may be null, so using the result directly as an if condition can
     * throw on unboxing.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }
}
