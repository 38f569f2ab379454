/*
 * Describes a radio's kind through getters only: technology, WLAN and frequency band, default
 * antennas overall or per frequency band, MIMO definition, maximum channel bandwidth, antenna
 * direction, whether the type is known, and whether software channel setup applies.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.physics.Power;

import java.util.Optional;

/**
 * Indicates radio's technology and frequency band.
 */
public interface RadioType {

    RadioTechnology getRadioTechnology();

    WlanBand getBand();
    
    AntennaType getDefaultAntennaType();

    AntennaType getDefaultAntennaType(FrequencyBand frequencyBand);

    RadioAntennaTypes getAllDefaultAntennas();

    MimoDefinition getMimoDefinition();

    ChannelBandwidth getMaxSupportedBandwidth();

    FrequencyBand getFrequencyBand();

    Angle getAntennaDirection();

    boolean isKnown();

    /**
     * @return true if SW channel configuration is supported on FrequencyBand
     */
    boolean isSwDefinableFrequencyBand();

    /**
     * Returns an Optional, so a radio type can report no 5 GHz transmit power limit by returning
     * it empty.
     */
    public Optional<Power> getMaxTxPowerIn5GHzdBm();
}
