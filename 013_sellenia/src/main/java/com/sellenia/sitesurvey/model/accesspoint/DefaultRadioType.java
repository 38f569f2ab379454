/*
 * Describes a radio model through final fields: technology, WLAN band, operating frequency band,
 * MIMO definition, maximum channel bandwidth, antenna direction, a software-definable-band flag,
 * an optional transmit power cap and default antennas kept per technology and frequency band.
 * Constructors either take a prepared RadioAntennaTypes map or spread a single antenna type over
 * the known frequency bands, and the factory methods fix MIMO to ABG and bandwidth to BW_20.
 * Antenna lookups return the UnknownAntennaType singleton instead of null. Equality and hashing
 * use seven fields and leave out the flag and the power cap.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.UnknownAntennaType;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.physics.Power;

import java.util.Optional;

public class DefaultRadioType implements RadioType {

    private final RadioTechnology radioTechnology;
    private final WlanBand band;
    /**
     * Default antennas keyed by technology and frequency band; every lookup uses radioTechnology
     * as the first key, so entries stored under another technology are never returned by
     * getDefaultAntennaType.
     */
    private final RadioAntennaTypes defaultAntennaTypes;
    private final MimoDefinition mimoDefinition;
    /**
     * May be an unknown band, in which case getDefaultAntennaType() searches the known bands
     * instead of looking this one up.
     */
    private final FrequencyBand frequencyBand;
    private final ChannelBandwidth maxSupportedBandwidth;
    private final Angle antennaDirection;
    private final boolean swDefinableFrequencyBand;
    /**
     * The constructors without the flag and both factory methods always store Optional.empty()
     * here.
     */
    private final Optional<Power> maxTxPowerIn5GHzdBm;

    /**
     * Uses the caller's map as is while fixing the technology to IEEE802_11, so the map must hold
     * its entries under that technology for the lookups to find them.
     */
    public DefaultRadioType(WlanBand band, RadioAntennaTypes defaultAntennaTypes, MimoDefinition mimoDefinition, ChannelBandwidth maxSupportedBandwidth,
                           FrequencyBand frequencyBand, Angle antennaDirection, boolean swDefinableFrequencyBand, Optional<Power> maxTxPowerIn5GHzdBm) {
        this(RadioTechnology.IEEE802_11, band, defaultAntennaTypes, mimoDefinition, maxSupportedBandwidth, frequencyBand, antennaDirection, swDefinableFrequencyBand, maxTxPowerIn5GHzdBm);
    }

    /**
     * No argument is checked here, but hashCode, equals and toString call methods on seven of
     * these fields, so those must not be null.
     */
    public DefaultRadioType(RadioTechnology radioTechnology, WlanBand band, RadioAntennaTypes defaultAntennaTypes, MimoDefinition mimoDefinition,
                           ChannelBandwidth maxSupportedBandwidth, FrequencyBand frequencyBand, Angle antennaDirection, boolean swDefinableFrequencyBand, Optional<Power> maxTxPowerIn5GHzdBm) {
        this.radioTechnology = radioTechnology;
        this.band = band;
        this.defaultAntennaTypes = defaultAntennaTypes;
        this.mimoDefinition = mimoDefinition;
        this.maxSupportedBandwidth = maxSupportedBandwidth;
        this.frequencyBand = frequencyBand;
        this.antennaDirection = antennaDirection;
        this.swDefinableFrequencyBand = swDefinableFrequencyBand;
        this.maxTxPowerIn5GHzdBm = maxTxPowerIn5GHzdBm;
    }


    /**
     * Single-antenna variant: the flag is false and the power cap is empty, and the map is built
     * by the last constructor.
     */
    public DefaultRadioType(WlanBand band, AntennaType defaultAntennaType, MimoDefinition mimoDefinition, ChannelBandwidth maxSupportedBandwidth,
                           FrequencyBand frequencyBand, Angle antennaDirection) {
        this(RadioTechnology.IEEE802_11, band, defaultAntennaType, mimoDefinition, maxSupportedBandwidth, frequencyBand, antennaDirection,
                false, Optional.empty());
    }

    public DefaultRadioType(RadioTechnology radioTechnology, WlanBand band, AntennaType defaultAntennaType, MimoDefinition mimoDefinition, ChannelBandwidth maxSupportedBandwidth,
                            FrequencyBand frequencyBand, Angle antennaDirection) {
        this(radioTechnology, band, defaultAntennaType, mimoDefinition, maxSupportedBandwidth, frequencyBand, antennaDirection, false, Optional.empty());
    }

    /**
     * Builds the map from one antenna. Example: an antenna whose band is FIVE is stored only under
     * FIVE, so getDefaultAntennaType(TWO) gives the unknown instance; an antenna whose band is
     * unknown is stored under every known band.
     */
    public DefaultRadioType(RadioTechnology radioTechnology, WlanBand band, AntennaType defaultAntennaType, MimoDefinition mimoDefinition, ChannelBandwidth maxSupportedBandwidth,
                            FrequencyBand frequencyBand, Angle antennaDirection, boolean swDefinableFrequencyBand, Optional<Power> maxTxPowerIn5GHzdBm) {
        this.radioTechnology = radioTechnology;
        this.band = band;
        this.mimoDefinition = mimoDefinition;
        this.maxSupportedBandwidth = maxSupportedBandwidth;
        this.frequencyBand = frequencyBand;
        this.antennaDirection = antennaDirection;
        this.swDefinableFrequencyBand = swDefinableFrequencyBand;
        this.maxTxPowerIn5GHzdBm = maxTxPowerIn5GHzdBm;


        RadioAntennaTypes types = new RadioAntennaTypes();
        // An antenna band that reports isKnown() but is not among KNOWN_VALUES matches no
        // iteration and leaves the map empty.
        for (FrequencyBand fb : FrequencyBand.KNOWN_VALUES)
            if (!defaultAntennaType.getFrequencyBand().isKnown() || defaultAntennaType.getFrequencyBand().equals(fb))
                types.set(radioTechnology, fb, defaultAntennaType);
        defaultAntennaTypes = types;
    }

    /**
     * Radio without spatial streams: MIMO fixed to ABG, bandwidth to BW_20, flag false and power
     * cap empty.
     */
    public static DefaultRadioType createWithoutSpatialStreams(WlanBand band, AntennaType defaultAntennaType,
            FrequencyBand frequencyBand, Angle antennaDirection) {
        return new DefaultRadioType(RadioTechnology.IEEE802_11, band, defaultAntennaType, MimoDefinition.ABG, ChannelBandwidth.BW_20,
                frequencyBand, antennaDirection, false, Optional.empty());
    }

    public static DefaultRadioType createWithoutSpatialStreams(WlanBand band, AntennaType defaultAntennaType, FrequencyBand frequencyBand) {
        // Same as above with the antenna direction set to zero degrees.
        return createWithoutSpatialStreams(band, defaultAntennaType, frequencyBand, Angle.degrees(0));
    }

    @Override
    public WlanBand getBand() {
        return band;
    }

    @Override
    public AntennaType getDefaultAntennaType() {
        // Walks KNOWN_VALUES in order and returns the first band's antenna that reports isKnown();
        // with entries only under FIVE it returns that antenna although the radio's own band is
        // unknown.
        if (!getFrequencyBand().isKnown()) {
            for (FrequencyBand fb : FrequencyBand.KNOWN_VALUES)
                if (getDefaultAntennaType(fb).isKnown())
                    return getDefaultAntennaType(fb);
            // Reached when no known band has a known antenna, including an empty map.
            return UnknownAntennaType.getInstance();
        }

        // A known band without an entry still gives the unknown instance, through the overload
        // below.
        return getDefaultAntennaType(getFrequencyBand());
    }

    @Override
    public AntennaType getDefaultAntennaType(FrequencyBand band) {
        // Null means no entry for this technology and band; it is swapped for the singleton so
        // callers never get null.
        AntennaType at = defaultAntennaTypes.get(radioTechnology, band);
        if (at == null)
            return UnknownAntennaType.getInstance();
        else
            return at;
    }

    @Override
    public RadioAntennaTypes getAllDefaultAntennas() {
        // Returns the held map instance itself, not a copy.
        return defaultAntennaTypes;
    }

    @Override
    public MimoDefinition getMimoDefinition() {
        return mimoDefinition;
    }

    @Override
    public ChannelBandwidth getMaxSupportedBandwidth() {
        return maxSupportedBandwidth;
    }

    @Override
    public FrequencyBand getFrequencyBand() {
        return frequencyBand;
    }

    @Override
    public Angle getAntennaDirection() {
        return antennaDirection;
    }

    @Override
    public boolean isSwDefinableFrequencyBand() {
        return swDefinableFrequencyBand;
    }

    @Override
    public Optional<Power> getMaxTxPowerIn5GHzdBm() {
        return maxTxPowerIn5GHzdBm;
    }

    @Override
    public int hashCode() {
        // XOR of the same seven fields that equals compares, so equal objects get equal hashes;
        // the flag and the power cap take part in neither.
        return radioTechnology.hashCode() ^ band.hashCode()
                ^ defaultAntennaTypes.hashCode() ^ mimoDefinition.hashCode()
                ^ frequencyBand.hashCode() ^ maxSupportedBandwidth.hashCode()
                ^ antennaDirection.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        // Exact class comparison, so a subclass instance never equals a DefaultRadioType, which
        // keeps equals symmetric.
        if (obj.getClass() != getClass())
            return false;
        DefaultRadioType that = (DefaultRadioType) obj;
        return that.radioTechnology.equals(radioTechnology) && that.defaultAntennaTypes.equals(defaultAntennaTypes) &&
                that.band.equals(band) && that.mimoDefinition.equals(mimoDefinition)
                && that.maxSupportedBandwidth.equals(maxSupportedBandwidth)
                && that.frequencyBand.equals(frequencyBand)
                && that.antennaDirection.equals(antennaDirection);
    }

    @Override
    public String toString() {
        return String.format("%s<%s, %s, %s, %s, %s, %s, %s>", getClass().getSimpleName(),
                radioTechnology, band, frequencyBand, defaultAntennaTypes, mimoDefinition, maxSupportedBandwidth, antennaDirection);
    }

    @Override
    public boolean isKnown() {
        // Every instance reports itself as known.
        return true;
    }

    @Override
    public RadioTechnology getRadioTechnology() {
        return radioTechnology;
    }
}
