package com.sellenia.device.generic;

/**
 * The configuration of one measurement lane of a device: the signature the lane's measurements are
 * recorded under.
 */
public class LaneConfig {

    private final String signature;

    public LaneConfig(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }
}
