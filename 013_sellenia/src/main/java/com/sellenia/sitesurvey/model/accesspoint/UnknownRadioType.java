/*
 * Provides one shared placeholder radio type that answers every query with an "unknown", empty or
 * undefined value, so callers can hold a RadioType instead of null. Its defaults come from the
 * matching unknown singletons of the antenna, MIMO, bandwidth, band and angle types, and isKnown
 * and isSwDefinableFrequencyBand report false.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.UnknownAntennaType;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.mimo.UndefinedMimoDefinition;
import com.sellenia.wifi.physics.Power;

import java.util.Optional;

public class UnknownRadioType implements RadioType {

    /**
     * The only instance. The private constructor prevents any other, which is what lets equals
     * rely on identity.
     */
    private final static UnknownRadioType INSTANCE = new UnknownRadioType();

    public static UnknownRadioType getInstance() {
        return INSTANCE;
    }

    private UnknownRadioType() {
    }

    @Override
    public WlanBand getBand() {
        return WlanBand.UNKNOWN;
    }

    @Override
    public AntennaType getDefaultAntennaType() {
        return UnknownAntennaType.getInstance();
    }

    @Override
    public AntennaType getDefaultAntennaType(FrequencyBand frequencyBand) {
        return UnknownAntennaType.getInstance();
    }

    @Override
    public RadioAntennaTypes getAllDefaultAntennas() {
        return RadioAntennaTypes.empty();
    }

    @Override
    public MimoDefinition getMimoDefinition() {
        return UndefinedMimoDefinition.UNDEFINED;
    }

    @Override
    public ChannelBandwidth getMaxSupportedBandwidth() {
        return ChannelBandwidth.UNKNOWN;
    }

    @Override
    public FrequencyBand getFrequencyBand() {
        return FrequencyBand.UNKNOWN;
    }

    @Override
    public Angle getAntennaDirection() {
        return Angle.UnknownAngle.INSTANCE;
    }

    @Override
    public String toString() {
        return "UnknownRadioType []";
    }

    @Override
    public int hashCode() {
        // Object's identity hash stays consistent with equals, because only INSTANCE can compare
        // equal.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Equality is identity with the singleton, so any other RadioType is unequal, even one
        // that reports only unknown values.
        return (obj == INSTANCE);
    }

    @Override
    public boolean isKnown() {
        return false;
    }

    @Override
    public boolean isSwDefinableFrequencyBand() {
        return false;
    }

    @Override
    public Optional<Power> getMaxTxPowerIn5GHzdBm() {
        return Optional.empty();
    }

    @Override
    public RadioTechnology getRadioTechnology() {
        // Reports IEEE 802.11 rather than an unknown technology, unlike the other answers here.
        return RadioTechnology.IEEE802_11;
    }
}
