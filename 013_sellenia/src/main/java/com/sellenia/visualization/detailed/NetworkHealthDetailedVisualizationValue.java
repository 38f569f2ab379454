/*
 * Detailed per-point network health for a slot. For each TechnologyAtBand that has data it reports
 * a set of FailReasons, together with the selected fail reason and whether both bands must be
 * configured. For each band it gives the associated radio's pssid, channel and raw dBm signal.
 * Callers drill further through three per-band callbacks: radios sorted by RSSI, criteria checks,
 * and per-channel values. The nearest measurement distance and isUseMeasuredNoise give context for
 * judging those values.
 */
package com.sellenia.visualization.detailed;

import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.visualization.FailReason;
import com.sellenia.visualization.TechnologyAtBand;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;

import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

public interface NetworkHealthDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean hasValue();

    int getSlotID();
    double getNearestMeasurementDistanceM();

    UUID getSlotAreaId();
    Set<FailReason> getHealthFor(TechnologyAtBand technologyAtBand);

    Set<TechnologyAtBand> getFrequencyBandsWeHaveData();

    boolean getRequireBothBandsConfiguration();

    FailReason getSelectedFailReason();

    UUID getAssociatedRadioPssidInSlot(FrequencyBand frequencyBand);

    NextGenerationRadioBandChannel getAssociatedChannel(FrequencyBand frequencyBand);
    double getAssociatedSignal_dBmRaw(FrequencyBand frequencyBand);

    /**
     * Pushes the band's radios into the adder, ordered by RSSI.
     */
    void forEachAccessPointRadioSortedByRssi(FrequencyBand frequencyBand,
                                               AccessPointRadioAdder<Radio> adder);

    /**
     * Reports each criterion checked in this band, one consumer call each.
     */
    void forEachCriteriaIn(FrequencyBand frequencyBand,
                           CriteriaCheckAdditionInfoConsumer consumer);

    void forEachChannelInFrequencyBandSorted(FrequencyBand frequencyBand,
                                             BiConsumer<Integer, Double> consumer);

    boolean isUseMeasuredNoise();

    public interface CriteriaCheckAdditionInfoConsumer {
        /**
         * Receives one criterion result: the fail reason, the raw dBm value measured in the slot,
         * the warning-limit threshold and whether a measured-noise warning applies.
         */
        void accept(FailReason failReason,
                    double criteriaValueInSlot_dBmRaw,
                    double warningLimitThreshold,
                    boolean measuredNoiseWarning );
    }
}
