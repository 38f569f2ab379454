package com.sellenia.sitesurvey.model.requirements;

import com.sellenia.commons.specification.Specification;
import com.sellenia.fraction.Percentage;
import com.sellenia.sitesurvey.model.requirements.ping.AbsolutePacketLoss;
import com.sellenia.sitesurvey.model.requirements.ping.RelativePacketLoss;
import com.sellenia.sitesurvey.model.survey.recording.ping.RoundTripTime;
import com.sellenia.wifi.physics.Decibel;
import com.sellenia.wifi.physics.Power;
import com.sellenia.visualization.DataRateSettings;
import com.sellenia.wifi.DataRate;

/**
 * Interference, signal-to-noise and data rate depend on the assumed network load and data rate
 * settings. Callers therefore pass them with each query instead of fixing them in the analysis.
 */
public interface MeasurementsAnalysis {

    public int getNumberOfAccessPoints(Specification<Power> powerSpec, DataRateSettings dataRateSettings);

    public Power getSignalStrength();

    public Power getInterference(Percentage networkLoad, DataRateSettings dataRateSettings);

    public Decibel getSignalToNoiseRatio(Percentage networkLoad, DataRate requiredDataRate,
            DataRateSettings dataRateSettings);

    public DataRate getDataRate(Percentage networkLoad, DataRateSettings dataRateSettings);

    public RoundTripTime getRoundTripTime();

    public RelativePacketLoss getRelativePacketLoss();

    public AbsolutePacketLoss getAbsolutePacketLoss();

}
