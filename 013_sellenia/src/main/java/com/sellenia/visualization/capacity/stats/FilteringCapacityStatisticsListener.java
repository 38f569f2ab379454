/*
 * Wraps another CapacityStatisticListener and passes events on to it, gating the statistic reports
 * on a predicate over (quantity id, frequency band). Per-quantity reports hand their own quantity
 * id to the predicate. The two whole-band quantity reports hand it Optional.empty().
 * startStatistics, associationStatistics and endStatistics, plus the isEnabled and
 * isReportQuantityStatistics queries, always go straight through. The wrapped listener therefore
 * still sees one start and one end per run, even when the predicate rejects every report in
 * between.
 */
package com.sellenia.visualization.capacity.stats;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.visualization.capacity.DeviceClassType;
import com.sellenia.visualization.capacity.IEEE80211MacFrameTypeAndSubType;
import com.sellenia.visualization.capacity.roaming.info.DeviceAssocationInfoModel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;

/**
 * Listener wrapper to filter some of the statistics events
 * 
 *
 */
public class FilteringCapacityStatisticsListener implements CapacityStatisticListener {
    
    /**
     * The listener that receives every event the predicate lets through, and every unfiltered
     * call.
     */
    private final CapacityStatisticListener listener;
    /**
     * Tested on every gated event; it must accept an empty quantity id, because the whole-band
     * quantity reports pass one.
     */
    private BiPredicate<Optional<Integer>, FrequencyBand> predicate;

    /**
     * Neither argument is checked here, so a null predicate or listener only fails with a
     * NullPointerException when the first event arrives.
     */
    public FilteringCapacityStatisticsListener(BiPredicate<Optional<Integer>, FrequencyBand> predicate,
                                               CapacityStatisticListener listener) {
        this.predicate = predicate;
        this.listener = listener;
    }
    
    /**
     * Never filtered, so the wrapped listener can reset itself even if the predicate later rejects
     * all reports.
     */
    @Override
    public void startStatistics(Map<Integer, NextGenerationRadioBandChannel> quantityToChannelMap,
                                Map<Integer, String> quantityNameMap,
                                Map<Integer, RadioProperties> quantityRadioPropertiesMap,
                                DomainToModelIdMapper domainToModelIdMapper) {
        listener.startStatistics(quantityToChannelMap, quantityNameMap, quantityRadioPropertiesMap, domainToModelIdMapper);
    }

    @Override
    public void applicationStatistics(Optional<Integer> quantityId,
                                      FrequencyBand frequencyBand,
                                      Map<ApplicationType, Double> applicationMediumUsageMap,
                                      Map<ApplicationType, Double> applicationPacketRateMap) {
        // A rejected event is dropped, not queued. With the predicate (q, b) -> b ==
        // FrequencyBand.FIVE, a report for FrequencyBand.TWO is discarded and a report for FIVE is
        // forwarded unchanged.
        if (predicate.test(quantityId, frequencyBand)) {
            listener.applicationStatistics(quantityId, frequencyBand, applicationMediumUsageMap, applicationPacketRateMap);
        }
    }

    @Override
    public void deviceClassStatistics(Optional<Integer> quantityId,
                                      FrequencyBand frequencyBand,
                                      Map<DeviceClassType, Double> deviceClassMediumUsageMap,
                                      Map<DeviceClassType, Double> deviceClassPacketRateMap) {
        if (predicate.test(quantityId, frequencyBand)) {
            listener.deviceClassStatistics(quantityId, frequencyBand, deviceClassMediumUsageMap, deviceClassPacketRateMap);
        }
    }

    @Override
    public void macPacketTypeStatistics(Optional<Integer> quantityId,
                                        FrequencyBand frequencyBand,
                                        Map<IEEE80211MacFrameTypeAndSubType, Double> packetTypeMediumUsageMap,
                                        Map<IEEE80211MacFrameTypeAndSubType, Double> packetTypePacketRateMap) {
        // Same gate as the other per-quantity reports; the maps are forwarded as given, never
        // filtered entry by entry.
        if (predicate.test(quantityId, frequencyBand)) {
            listener.macPacketTypeStatistics(quantityId, frequencyBand, packetTypeMediumUsageMap, packetTypePacketRateMap);
        }
    }

    @Override
    public void technologyStatistics(Optional<Integer> quantityId,
                                     FrequencyBand frequencyBand,
                                     Map<WlanBand, Double> technologyMediumUsageMap,
                                     Map<WlanBand, Double> technologyPacketRateMap) {
        if (predicate.test(quantityId, frequencyBand)) {
            listener.technologyStatistics(quantityId, frequencyBand, technologyMediumUsageMap, technologyPacketRateMap);
        }
    }

    @Override
    public void mcsStatistics(Optional<Integer> quantityId,
                              FrequencyBand frequencyBand,
                              Map<IEEE80211ModulationAndCodingScheme, Double> mcsMediumUsageMap,
                              Map<IEEE80211ModulationAndCodingScheme, Double> mcsPacketRateMap) {
        if (predicate.test(quantityId, frequencyBand)) {
            listener.mcsStatistics(quantityId, frequencyBand, mcsMediumUsageMap, mcsPacketRateMap);
        }
    }

    @Override
    public void quantityStatistics(FrequencyBand frequencyBand, Map<Integer, Double> quantityMediumUsageMap, Map<Integer, Double> quantityPacketRateMap) {
        // These maps cover all quantities of a band, so there is no single id to test and
        // Optional.empty() is passed. A predicate such as (q, b) -> q.isPresent() drops this whole
        // report.
        if (predicate.test(Optional.empty(), frequencyBand)) {
            listener.quantityStatistics(frequencyBand, quantityMediumUsageMap, quantityPacketRateMap);
        }
    }

    @Override
    public void quantityNeighborContentionStatistics(FrequencyBand frequencyBand,
                                                     Map<Integer, Double> quantityNeighborContentionMediumUsageMap,
                                                     Map<Integer, Double> quantityNeighborContentionPacketRateMap) {
        // Same whole-band test as quantityStatistics. The full map pair is forwarded or dropped
        // together.
        if (predicate.test(Optional.empty(), frequencyBand)) {
            listener.quantityNeighborContentionStatistics(frequencyBand,
                                                          quantityNeighborContentionMediumUsageMap,
                                                          quantityNeighborContentionPacketRateMap);
        }
    }

    @Override
    public void txBandwidthModeStatistics(Optional<Integer> quantityId,
                                          FrequencyBand frequencyBand,
                                          Map<ChannelBandwidth, Double> bandwidthMediumUsageMap,
                                          Map<ChannelBandwidth, Double> bandwidthPacketRateMap) {
        if (predicate.test(quantityId, frequencyBand)) {
            listener.txBandwidthModeStatistics(quantityId, frequencyBand, bandwidthMediumUsageMap, bandwidthPacketRateMap);
        }
    }

    @Override
    public void channelStatistics(Optional<Integer> quantityId,
                                  FrequencyBand frequencyBand,
                                  Map<Integer, Double> channelMediumUsageMap,
                                  Map<Integer, Double> channelPacketRateMap) {
        // Passes or drops the entire channel report for one quantity and band; individual channels
        // are not tested.
        if (predicate.test(quantityId, frequencyBand)) {
            listener.channelStatistics(quantityId, frequencyBand, channelMediumUsageMap, channelPacketRateMap);
        }
    }

    @Override
    public void streamCountStatistics(Optional<Integer> quantityId,
                                      FrequencyBand frequencyBand,
                                      Map<Integer, Double> streamCountMediumUsageMap,
                                      Map<Integer, Double> streamCountPacketRateMap) {
        if (predicate.test(quantityId, frequencyBand)) {
            listener.streamCountStatistics(quantityId, frequencyBand, streamCountMediumUsageMap, streamCountPacketRateMap);
        }
    }

    @Override
    public void associationStatistics(DeviceAssocationInfoModel deviceAssocationInfoModel,
                                      Map<Integer, Double> maxRateForQuantityMap) {
        // Carries no quantity id or band to test, so it is always forwarded.
        listener.associationStatistics(deviceAssocationInfoModel, maxRateForQuantityMap);
    }


    @Override
    public void endStatistics() {
        // Forwarded unconditionally, matching startStatistics.
        listener.endStatistics();
    }
    
    @Override
    public boolean isEnabled() {
        // Reports only the wrapped listener's answer; a predicate that rejects everything does not
        // make this return false.
        return listener.isEnabled();
    }
    
    @Override
    public boolean isReportQuantityStatistics() {
        // Delegated as well, so the wrapped listener alone decides whether per-quantity statistics
        // are requested.
        return listener.isReportQuantityStatistics();
    }
}
