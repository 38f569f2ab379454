package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;

/**
 * What the measurements at one place give, per frequency band (UNKNOWN: all bands): the
 * strongest, second and third strongest signals, how many access points and overlapping
 * channels reach a signal level, interference, signal-to-noise ratio and data rate, and the
 * ping results.
 */
public interface MeasurementsAnalysis {

    public int getNumberOfAccessPoints(Power power, FrequencyBand frequencyBand);

    public Power getSignalStrength(FrequencyBand frequencyBand);

    public Power getSecondarySignalStrength(FrequencyBand frequencyBand);

    public Power getTertiarySignalStrength(FrequencyBand frequencyBand);

    public int getChannelOverlap(Power power, FrequencyBand frequencyBand);

    public Power getInterference(FrequencyBand frequencyBand);

    public Decibel getSignalToNoiseRatio(FrequencyBand frequencyBand);

    public DataRate getDataRate(FrequencyBand frequencyBand);

    public RoundTripTime getRoundTripTime();

    public AbsolutePacketLoss getAbsolutePacketLoss();

    public RelativePacketLoss getRelativePacketLoss();

    public boolean isPingApplicable();
}
