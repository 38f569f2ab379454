package com.sellenia.wifi.physics;

/**
 * The attenuation of something whose attenuation is not known (NaN dB per metre).
 */
public final class NullAttenuation extends AttenuationFactor {

    public static final NullAttenuation INSTANCE = new NullAttenuation();

    private NullAttenuation() {
        super(Double.NaN);
    }

    @Override
    public boolean isNull() {
        return true;
    }

    @Override
    public String toString() {
        return "unknown attenuation";
    }
}
