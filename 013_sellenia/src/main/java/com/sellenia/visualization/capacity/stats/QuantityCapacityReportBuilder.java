/*
 * Collects per-quantity capacity figures from the statistics callbacks and assembles them into a
 * QuantityCapacityReport. startStatistics empties the collected state, so one instance can be
 * reused across runs. quantityStatistics, quantityNeighborContentionStatistics and
 * associationStatistics each fill different fields of one shared entry builder per quantity id,
 * created on first use, so the order of these calls does not matter. build turns every collected
 * builder into an entry, and any field no callback supplied stays zero. Both boolean queries
 * return true, so an enclosing fan-out listener always forwards callbacks to it.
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

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public class QuantityCapacityReportBuilder implements CapacityStatisticListener {

    /**
     * Keyed by quantity id number, taken from the keys of the quantity maps and from getIdNumber
     * on associated quantities, so the same id lands in the same builder. A HashMap gives the
     * built report no particular order.
     */
    private Map<Integer, QuantityCapacityReportEntryBuilder> qidReportBuilderMap;

    public QuantityCapacityReportBuilder() {
        this.qidReportBuilderMap = new HashMap<>();
    }

    @Override
    public void startStatistics(
            Map<Integer, NextGenerationRadioBandChannel> quantityChannelMap,
            Map<Integer, String> quantityNameMap,
            Map<Integer, RadioProperties> quantityRadioPropertiesMap,
            DomainToModelIdMapper domainToModelIdMapper
    ) {
        // Dropping the previous run's builders keeps stale values from carrying into quantities
        // that are not reported again; the channel, name and radio maps are not kept.
        qidReportBuilderMap.clear();
    }

    @Override
    public void endStatistics() {
    }

    @Override
    public void applicationStatistics(
            Optional<Integer> quantityId, FrequencyBand frequencyBand,
            Map<ApplicationType, Double> applicationMediumUsageMap,
            Map<ApplicationType, Double> applicationPacketRateMap
    ) {
        if (quantityId.isPresent()) {

        }

    }

    @Override
    public void deviceClassStatistics(
            Optional<Integer> quantityId, FrequencyBand frequencyBand,
            Map<DeviceClassType, Double> deviceClassMediumUsageMap,
            Map<DeviceClassType, Double> deviceClassPacketRateMap
    ) {
        if (quantityId.isPresent()) {

        }
    }

    @Override
    public void macPacketTypeStatistics(
            Optional<Integer> quantityId, FrequencyBand frequencyBand,
            Map<IEEE80211MacFrameTypeAndSubType, Double> packetTypeMediumUsageMap,
            Map<IEEE80211MacFrameTypeAndSubType, Double> packetTypePacketRateMap
    ) {
        if (quantityId.isPresent()) {

        }
    }

    @Override
    public void technologyStatistics(
            Optional<Integer> quantityId, FrequencyBand frequencyBand,
            Map<WlanBand, Double> technologyMediumUsageMap,
            Map<WlanBand, Double> technologyPacketRateMap
    ) {
        if (quantityId.isPresent()) {

        }
    }

    @Override
    public void mcsStatistics(
            Optional<Integer> quantityId, FrequencyBand frequencyBand,
            Map<IEEE80211ModulationAndCodingScheme, Double> mcsMediumUsageMap,
            Map<IEEE80211ModulationAndCodingScheme, Double> mcsPacketRateMap
    ) {
        if (quantityId.isPresent()) {

        }
    }

    @Override
    public void quantityStatistics(
            FrequencyBand frequencyBand,
            Map<Integer, Double> quantityMediumUsageMap,
            Map<Integer, Double> quantityPacketRateMap
    ) {
        // Only the medium-usage map is read; the packet-rate map and the frequency band are
        // ignored. Calls for several bands therefore overwrite one another per id: band A giving
        // id 3 the value 0.4, followed by band B giving 0.1, leaves 0.1.
        quantityMediumUsageMap.entrySet().forEach(
                entry -> {
                    QuantityCapacityReportEntryBuilder builder = getBuilderFor(entry.getKey());
                    builder.setMediumUsage(entry.getValue());
                }
        );
    }

    /**
     * computeIfAbsent creates at most one builder per id, so separate callbacks add to the same
     * builder rather than replacing it.
     */
    private QuantityCapacityReportEntryBuilder getBuilderFor(Integer quantityIdNumber) {
        return qidReportBuilderMap.computeIfAbsent(quantityIdNumber,
                qid -> new QuantityCapacityReportEntryBuilder(qid)
        );
    }

    @Override
    public void quantityNeighborContentionStatistics(
            FrequencyBand frequencyBand,
            Map<Integer, Double> quantityNeighborContentionMediumUsageMap,
            Map<Integer, Double> quantityNeighborContentionPacketRateMap
    ) {
        // An id that appears only here still gets an entry, and its own medium usage stays 0.
        quantityNeighborContentionMediumUsageMap
                .entrySet()
                .forEach(
                        entry -> {
                            QuantityCapacityReportEntryBuilder builder = getBuilderFor(entry.getKey());
                            builder.setContentionMediumUsage(entry.getValue());
                        }
                );
    }

    @Override
    public void txBandwidthModeStatistics(
            Optional<Integer> quantityId, FrequencyBand frequencyBand,
            Map<ChannelBandwidth, Double> bandwidthMediumUsageMap,
            Map<ChannelBandwidth, Double> bandwidthPacketRateMap
    ) {
        if (quantityId.isPresent()) {

        }

    }

    @Override
    public void channelStatistics(
            Optional<Integer> quantityId, FrequencyBand frequencyBand,
            Map<Integer, Double> channelMediumUsageMap,
            Map<Integer, Double> channelPacketRateMap
    ) {
        if (quantityId.isPresent()) {

        }

    }

    @Override
    public void associationStatistics(
            DeviceAssocationInfoModel deviceAssocationInfoModel,
            Map<Integer, Double> maxRateForQuantityMap
    ) {
        // Each quantity with associations gets client count and bit-rate split; getIdNumber turns
        // the quantity into the integer key used by the other callbacks.
        deviceAssocationInfoModel
                .getQuanititiesWithAssociations()
                .forEach(qid -> {
                            QuantityCapacityReportEntryBuilder builder = getBuilderFor(qid.getIdNumber());
                            builder.setTotalNumberOfClients(deviceAssocationInfoModel.getNumberOfAllClients(qid));
                            builder.setTotalBitRate(deviceAssocationInfoModel.getTotalBitRate(qid));
                            double endUserBitRate = deviceAssocationInfoModel.getEndUserBitRate(qid);
                            builder.setEndUserBitRate(endUserBitRate);
                            builder.setBackgroundOrManagementBitRate(deviceAssocationInfoModel.getBackgroundOrManagementBitRate(qid));
                            // The maximum rate is set only when the map holds this id; otherwise
                            // it stays 0 and the entry's MAC efficiency division in build has a
                            // zero denominator.
                            Double maxRate = maxRateForQuantityMap.get(qid.getIdNumber());
                            if (maxRate != null) {
                                builder.setMaxPhyRate(maxRate);
                            }
                        }
                );
    }

    @Override
    public void streamCountStatistics(
            Optional<Integer> quantityId, FrequencyBand frequencyBand,
            Map<Integer, Double> streamCountMediumUsageMap,
            Map<Integer, Double> streamCountPacketRateMap
    ) {
        if (quantityId.isPresent()) {

        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isReportQuantityStatistics() {
        return true;
    }

    public QuantityCapacityReport build() {
        // The keys come from an existing map, so toMap never meets duplicates. Each call builds
        // fresh entries and leaves the builders intact, so build can be called again and reflects
        // any later callbacks.
        return new QuantityCapacityReport(
                qidReportBuilderMap
                        .entrySet()
                        .stream()
                        .collect(
                                Collectors.toMap(
                                        entry -> entry.getKey(),
                                        entry -> entry.getValue().build()
                                )
                        )
        );
    }

}
