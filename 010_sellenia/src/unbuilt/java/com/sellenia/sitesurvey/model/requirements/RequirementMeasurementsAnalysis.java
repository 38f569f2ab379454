package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.Specification;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.wifi.DataRate;

/**
 * Adapter for {@link MeasurementsAnalysis}.
 */
public class RequirementMeasurementsAnalysis {
    /**
     * The analysis is fixed to one network load and one adapter, so criteria only pass the
     * analysis. Signal strength, round-trip time and packet loss ignore both.
     */
    private final MeasurementsAnalysis analysis;
    private final Percentage networkLoad;
    private final WlanAdapter adapter;

    public RequirementMeasurementsAnalysis(MeasurementsAnalysis analysis, Percentage networkLoad, WlanAdapter adapter) {
        this.analysis = analysis;
        this.networkLoad = networkLoad;
        this.adapter = adapter;
    }

    /**
     * Read from the adapter on each call rather than cached, so later changes to the adapter's
     * settings are picked up.
     */
    private DataRateSettings dataRateSettings() {
        return adapter.getDataRateSettings();
    }

    public Power getSignalStrength() {
        return analysis.getSignalStrength();
    }

    public DataRate getDataRate() {
        return analysis.getDataRate(networkLoad, dataRateSettings());
    }

    public Power getInterference() {
        return analysis.getInterference(networkLoad, dataRateSettings());
    }

    public Integer getNumberOfAccessPoints(Specification<Power> signalStrengthSpecification) {
        return analysis.getNumberOfAccessPoints(signalStrengthSpecification, dataRateSettings());
    }

    public Decibel getSignalToNoiseRatio(DataRate dataRate) {
        return analysis.getSignalToNoiseRatio(networkLoad, dataRate, dataRateSettings());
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
}
