package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;

/**
 * The quantities requirements are checked against at one place, per frequency band; the analyzer
 * that builds it fixes network load and adapter.
 */
public interface MeasurementsAnalysis {

    /**
     * Access points heard at or above the power in the band.
     */
    public int getNumberOfAccessPoints(Power power, FrequencyBand frequencyBand);

    public Power getSignalStrength(FrequencyBand frequencyBand);

    public Power getSecondarySignalStrength(FrequencyBand frequencyBand);

    public Power getTertiarySignalStrength(FrequencyBand frequencyBand);

    /**
     * Radios on overlapping channels heard at or above the power in the band.
     */
    public int getChannelOverlap(Power power, FrequencyBand frequencyBand);

    public Power getInterference(FrequencyBand frequencyBand);

    public Decibel getSignalToNoiseRatio(FrequencyBand frequencyBand);

    public DataRate getDataRate(FrequencyBand frequencyBand);

    public RoundTripTime getRoundTripTime();

    public AbsolutePacketLoss getAbsolutePacketLoss();

    public RelativePacketLoss getRelativePacketLoss();

    /**
     * True when the measurements hold ping results.
     */
    public boolean isPingApplicable();
}
