/*
 * Wraps a MeasurementsAnalysis and gives requirement criteria the narrow set of readings they may
 * query. Every method passes its arguments straight to the same-named method of the wrapped
 * analysis and returns its result unchanged, so any null or special value comes from there. It
 * adds no state or logic of its own.
 */
package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.wifi.DataRate;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;

/**
 * Adapter for {@link MeasurementsAnalysis}: what the criteria of a requirement read.
 */
public class RequirementMeasurementsAnalysis {
    /**
     * Set once in the constructor; every getter delegates to it, so a null analysis fails on the
     * first read rather than at construction.
     */
    private final MeasurementsAnalysis analysis;

    public RequirementMeasurementsAnalysis(MeasurementsAnalysis analysis) {
        this.analysis = analysis;
    }

    public Power getSignalStrength(FrequencyBand frequencyBand) {
        return analysis.getSignalStrength(frequencyBand);
    }

    public Power getSecondarySignalStrength(FrequencyBand frequencyBand) {
        return analysis.getSecondarySignalStrength(frequencyBand);
    }

    public Power getTertiarySignalStrength(FrequencyBand frequencyBand) {
        return analysis.getTertiarySignalStrength(frequencyBand);
    }

    public DataRate getDataRate(FrequencyBand frequencyBand) {
        return analysis.getDataRate(frequencyBand);
    }

    public Power getInterference(FrequencyBand frequencyBand) {
        return analysis.getInterference(frequencyBand);
    }

    /**
     * Takes a power level as well as a band and forwards both unchanged.
     */
    public Integer getNumberOfAccessPoints(Power power, FrequencyBand frequencyBand) {
        return analysis.getNumberOfAccessPoints(power, frequencyBand);
    }

    /**
     * Has the same power-and-band argument shape as the access point count.
     */
    public Integer getChannelOverlap(Power power, FrequencyBand frequencyBand) {
        return analysis.getChannelOverlap(power, frequencyBand);
    }

    public Decibel getSignalToNoiseRatio(FrequencyBand frequencyBand) {
        return analysis.getSignalToNoiseRatio(frequencyBand);
    }

    public RoundTripTime getRoundTripTime() {
        return analysis.getRoundTripTime();
    }

    public RelativePacketLoss getRelativePacketLoss() {
        return analysis.getRelativePacketLoss();
    }

    public AbsolutePacketLoss getAbsolutePacketLoss() {
        return analysis.getAbsolutePacketLoss();
    }

    /**
     * Lets callers ask the wrapped analysis whether ping readings apply before they rely on them.
     */
    public boolean isPingApplicable() {
        return analysis.isPingApplicable();
    }
}
