/*
 * Records one ping attempt as a send time, a round-trip time and a failure flag, all boxed values
 * that start null.
 */
package com.sellenia.ess.model;

/**
 * Project file model (JSON component of an .esx project): Ping.
 */
public class Ping {
    private Long sendTime;
    private Long roundTripTime;
    private Boolean sendFailed;

    public Long getSendTime() {
        return sendTime;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public Long getRoundTripTime() {
        return roundTripTime;
    }

    public void setRoundTripTime(Long roundTripTime) {
        this.roundTripTime = roundTripTime;
    }

    /**
     * Returns a Boolean, so unboxing a null result throws NullPointerException.
     */
    public Boolean isSendFailed() {
        return sendFailed;
    }

    public void setSendFailed(Boolean sendFailed) {
        this.sendFailed = sendFailed;
    }
}
