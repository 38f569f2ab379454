/*
 * Fans each capacity-statistics callback out to a list of registered listeners of the same
 * interface, so the producer can treat several receivers as one. Listeners are added with
 * addListener and kept in insertion order. Every callback, from startStatistics to endStatistics,
 * passes its arguments unchanged to each listener whose isEnabled is true at the moment of that
 * call. The two boolean queries are true when at least one registered listener answers true, so
 * with no listeners both report false.
 */
package com.sellenia.visualization.capacity.stats;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.util.Flag;
import com.sellenia.visualization.capacity.DeviceClassType;
import com.sellenia.visualization.capacity.IEEE80211MacFrameTypeAndSubType;
import com.sellenia.visualization.capacity.roaming.info.DeviceAssocationInfoModel;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.NextGenerationRadioBandChannel;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ObservableCapacityStatisticsListener implements CapacityStatisticListener {

    /**
     * Registered receivers in insertion order; the list allows duplicates, and a listener added
     * twice receives every callback twice.
     */
    private final List<CapacityStatisticListener> listeners;

    /**
     * Starts empty, so isEnabled stays false until an enabled listener is added.
     */
    public ObservableCapacityStatisticsListener() {
        this.listeners = new ArrayList<>();
    }

    /**
     * The listener is not checked; a null entry makes every later callback throw
     * NullPointerException when its isEnabled is evaluated.
     */
    public void addListener(CapacityStatisticListener l) {
        this.listeners.add(l);
    }

    @Override
    public void startStatistics(
            Map<Integer, NextGenerationRadioBandChannel> quantityChannelMap,
            Map<Integer, String> quantityNameMap,
            Map<Integer, RadioProperties> quantityRadioPropertiesMap,
            DomainToModelIdMapper domainToModelIdMapper
    ) {
        // The enabled filter is evaluated again on every callback, so a listener that becomes
        // disabled partway through a run stops receiving calls from that point on. Listeners run
        // one after another in list order, and an exception from one propagates out and skips the
        // listeners after it.
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.startStatistics(quantityChannelMap, quantityNameMap, quantityRadioPropertiesMap, domainToModelIdMapper);
                }
        );
    }

    @Override
    public void applicationStatistics(
            Optional<Integer> quantityId,
            FrequencyBand frequencyBand,
            Map<ApplicationType, Double> applicationMediumUsageMap,
            Map<ApplicationType, Double> applicationPacketRateMap
    ) {
        // The same map objects go to every listener, so a listener that modifies them changes what
        // later listeners in the list see.
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.applicationStatistics(quantityId, frequencyBand, applicationMediumUsageMap, applicationPacketRateMap);
                }
        );
    }

    @Override
    public void deviceClassStatistics(
            Optional<Integer> quantityId,
            FrequencyBand frequencyBand,
            Map<DeviceClassType, Double> deviceClassMediumUsageMap,
            Map<DeviceClassType, Double> deviceClassPacketRateMap
    ) {
        // Forwarded in the same way as the other per-quantity callbacks: enabled listeners only,
        // in list order.
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.deviceClassStatistics(quantityId, frequencyBand, deviceClassMediumUsageMap, deviceClassPacketRateMap);
                }
        );
    }

    @Override
    public void macPacketTypeStatistics(
            Optional<Integer> quantityId,
            FrequencyBand frequencyBand,
            Map<IEEE80211MacFrameTypeAndSubType, Double> packetTypeMediumUsageMap,
            Map<IEEE80211MacFrameTypeAndSubType, Double> packetTypePacketRateMap
    ) {
        // The optional quantity id is passed on untouched, whether present or empty.
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.macPacketTypeStatistics(quantityId, frequencyBand, packetTypeMediumUsageMap, packetTypePacketRateMap);
                }
        );
    }

    @Override
    public void technologyStatistics(
            Optional<Integer> quantityId,
            FrequencyBand frequencyBand,
            Map<WlanBand, Double> technologyMediumUsageMap,
            Map<WlanBand, Double> technologyPacketRateMap
    ) {
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.technologyStatistics(quantityId, frequencyBand, technologyMediumUsageMap, technologyPacketRateMap);
                }
        );
    }

    @Override
    public void mcsStatistics(
            Optional<Integer> quantityId,
            FrequencyBand frequencyBand,
            Map<IEEE80211ModulationAndCodingScheme, Double> mcsMediumUsageMap,
            Map<IEEE80211ModulationAndCodingScheme, Double> mcsPacketRateMap
    ) {
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.mcsStatistics(quantityId, frequencyBand, mcsMediumUsageMap, mcsPacketRateMap);
                }
        );
    }

    @Override
    public void quantityStatistics(
            FrequencyBand frequencyBand,
            Map<Integer, Double> quantityMediumUsageMap,
            Map<Integer, Double> quantityPacketRateMap
    ) {
        // Only isEnabled is checked here; a listener whose isReportQuantityStatistics is false
        // still receives this callback.
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.quantityStatistics(frequencyBand, quantityMediumUsageMap, quantityPacketRateMap);
                }
        );
    }

    @Override
    public void quantityNeighborContentionStatistics(
            FrequencyBand frequencyBand,
            Map<Integer, Double> quantityNeighborContentionMediumUsageMap,
            Map<Integer, Double> quantityNeighborContentionPacketRateMap
    ) {
        // As with quantityStatistics, the quantity-reporting flag of each listener is not
        // consulted before forwarding.
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.quantityNeighborContentionStatistics(frequencyBand, quantityNeighborContentionMediumUsageMap, quantityNeighborContentionPacketRateMap);
                }
        );
    }

    @Override
    public void txBandwidthModeStatistics(
            Optional<Integer> quantityId,
            FrequencyBand frequencyBand,
            Map<ChannelBandwidth, Double> bandwidthMediumUsageMap,
            Map<ChannelBandwidth, Double> bandwidthPacketRateMap
    ) {
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.txBandwidthModeStatistics(quantityId, frequencyBand, bandwidthMediumUsageMap, bandwidthPacketRateMap);
                }
        );
    }

    @Override
    public void channelStatistics(
            Optional<Integer> quantityId,
            FrequencyBand frequencyBand,
            Map<Integer, Double> channelMediumUsageMap,
            Map<Integer, Double> channelPacketRateMap
    ) {
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.channelStatistics(quantityId, frequencyBand, channelMediumUsageMap, channelPacketRateMap);
                }
        );
    }

    @Override
    public void streamCountStatistics(
            Optional<Integer> quantityId,
            FrequencyBand frequencyBand,
            Map<Integer, Double> streamCountMediumUsageMap,
            Map<Integer, Double> streamCountPacketRateMap
    ) {
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.streamCountStatistics(quantityId, frequencyBand, streamCountMediumUsageMap, streamCountPacketRateMap);
                }
        );
    }

    @Override
    public void associationStatistics(final DeviceAssocationInfoModel deviceAssocationInfoModel, final Map<Integer, Double> maxRateForQuantityMap) {
        // The association model and the per-quantity maximum-rate map are shared by reference with
        // every enabled listener.
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.associationStatistics(deviceAssocationInfoModel, maxRateForQuantityMap);
                }
        );
    }

    @Override
    public void endStatistics() {
        // Filtered like the other callbacks, so a listener disabled by now received
        // startStatistics but does not receive this closing call.
        this.listeners.stream().filter(l -> l.isEnabled()).forEach(
                listener -> {
                    listener.endStatistics();
                }
        );
    }

    @Override
    public boolean isEnabled() {
        // The Flag only ever gets raised, never lowered, so a single enabled listener decides the
        // result. The loop does not stop early and calls isEnabled on every listener; for example,
        // with listeners [disabled, enabled] the flag is raised on the second and the method
        // returns true.
        Flag enabled = new Flag();
        this.listeners.forEach(listener -> {
            if (listener.isEnabled()) {
                enabled.raise();
            }
        });
        return enabled.isRaised();
    }

    @Override
    public boolean isReportQuantityStatistics() {
        // Asks every listener regardless of whether it is enabled, so a disabled listener that
        // reports quantity statistics still makes this return true.
        Flag enabled = new Flag();
        this.listeners.forEach(listener -> {
            if (listener.isReportQuantityStatistics()) {
                enabled.raise();
            }
        });
        return enabled.isRaised();
    }
}
