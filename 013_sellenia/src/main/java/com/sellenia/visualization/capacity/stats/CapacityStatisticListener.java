package com.sellenia.visualization.capacity.stats;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.RadioProperties;
import com.sellenia.visualization.capacity.ApplicationProfile;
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

/**
 * Listener interface to provide statistics information from capacity algorithm.
 * 
 *
 */
public interface CapacityStatisticListener {
    
    /**
     * Listener that does nothing. isEnabled returns false, so the algorithm can skip calculating
     * statistics entirely. Every callback ignores its arguments and keeps no state, so this one
     * instance can be shared across runs without any reset.
     */
    public static final CapacityStatisticListener NULL = new CapacityStatisticListener() {
        
        // Nothing is retained from the maps or the mapper, so there is nothing to reset before the
        // next run.
        @Override
        public void startStatistics(Map<Integer, NextGenerationRadioBandChannel> quantityChannelMap,
                                    Map<Integer, String> quantityNameMap,
                                    Map<Integer, RadioProperties> quantityRadioPropertiesMap,
                                    DomainToModelIdMapper domainToModelIdMapper) {
        }

        // Returning false is the signal callers use to avoid computing statistics at all. Any
        // callback that does arrive is still accepted and ignored.
        @Override
        public final boolean isEnabled() {
            return false;
        }

        @Override
        public void applicationStatistics(Optional<Integer> quantityId,
                                          FrequencyBand frequencyBand,
                                          Map<ApplicationType, Double> applicationMediumUsageMap,
                                          Map<ApplicationType, Double> applicationPacketRateMap) {
        }

        @Override
        public void deviceClassStatistics(Optional<Integer> quantityId,
                                          FrequencyBand frequencyBand,
                                          Map<DeviceClassType, Double> deviceClassMediumUsageMap,
                                          Map<DeviceClassType, Double> deviceClassPacketRateMap) {
        }

        @Override
        public void macPacketTypeStatistics(Optional<Integer> quantityId,
                                            FrequencyBand frequencyBand,
                                            Map<IEEE80211MacFrameTypeAndSubType, Double> packetTypeMediumUsageMap,
                                            Map<IEEE80211MacFrameTypeAndSubType, Double> packetTypePacketRateMap) {
        }

        @Override
        public void technologyStatistics(Optional<Integer> quantityId,
                                         FrequencyBand frequencyBand,
                                         Map<WlanBand, Double> technologyMediumUsageMap,
                                         Map<WlanBand, Double> technologyPacketRateMap) {
        }

        @Override
        public void mcsStatistics(Optional<Integer> quantityId,
                                  FrequencyBand frequencyBand,
                                  Map<IEEE80211ModulationAndCodingScheme, Double> mcsMediumUsageMap,
                                  Map<IEEE80211ModulationAndCodingScheme, Double> mcsPacketRateMap) {
        }

        // Reports all quantities at once, so it takes no quantity id. The maps are keyed by
        // quantity id.
        @Override
        public void quantityStatistics(FrequencyBand frequencyBand, Map<Integer, Double> quantityMediumUsageMap, Map<Integer, Double> quantityPacketRateMap) {
        }

        @Override
        public void quantityNeighborContentionStatistics(FrequencyBand frequencyBand,
                                                         Map<Integer, Double> quantityNeighborContentionMediumUsageMap,
                                                         Map<Integer, Double> quantityNeighborContentionPacketRateMap) {
        }

        @Override
        public void txBandwidthModeStatistics(Optional<Integer> quantityId,
                                              FrequencyBand frequencyBand,
                                              Map<ChannelBandwidth, Double> bandwidthMediumUsageMap,
                                              Map<ChannelBandwidth, Double> bandwidthPacketRateMap) {
        }

        @Override
        public void channelStatistics(Optional<Integer> quantityId,
                                      FrequencyBand frequencyBand,
                                      Map<Integer, Double> channelMediumUsageMap,
                                      Map<Integer, Double> channelPacketRateMap) {
        }

        @Override
        public void streamCountStatistics(Optional<Integer> quantityId,
                                          FrequencyBand frequencyBand,
                                          Map<Integer, Double> streamCountMediumUsageMap,
                                          Map<Integer, Double> streamCountPacketRateMap) {
        }

        // No state is kept, so there is nothing to flush or release at the end of a run.
        @Override
        public void endStatistics() {
        }

        // Opts out of per-quantity statistics, so per-quantity values such as free client slots
        // need not be produced for this listener.
        @Override
        public boolean isReportQuantityStatistics() {
            return false;
        }

        // The association model and the max rate map are ignored. Neither is read, so either may
        // be empty.
        @Override
        public void associationStatistics(DeviceAssocationInfoModel deviceAssocationInfoModel,
                                          Map<Integer, Double> maxRateForQuantityMap) {
        }
    };
    
    /**
     * 
     * Application and traffic type used in statistics information
     * 
     */
    public static class ApplicationType {
        /**
         * Used as a map key in the statistics maps. Equality and hash follow only the wrapped
         * profile, so two wrappers of equal profiles share one map entry.
         */
        private final ApplicationProfile src;

        public ApplicationType(ApplicationProfile src) {
            this.src = src;
        }
        
        @Override
        public String toString() {
            // Background applications get a "(bg)" suffix. For example, a background profile named
            // "Voice" prints as "Voice(bg)", and a foreground one prints as "Voice".
            return src.getName()+(src.isBackgroundApplication() ? "(bg)" : "");
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // A null profile contributes 0, so its hash is 31. Otherwise the hash is 31 +
            // src.hashCode(), which keeps hashCode consistent with equals.
            result = prime * result + ((src == null) ? 0 : src.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Uses exact class comparison, so an instance of a subclass never equals an
            // ApplicationType, even when both wrap the same profile.
            if (getClass() != obj.getClass())
                return false;
            ApplicationType other = (ApplicationType) obj;
            // Two wrappers of a null profile are equal. A null profile never equals a non-null
            // one.
            if (src == null) {
                if (other.src != null)
                    return false;
            } else if (!src.equals(other.src))
                return false;
            return true;
        }

        /**
         * Returns the profile given to the constructor.
         */
        public ApplicationProfile getApplicationProfile() {
            return src;
        }
    }
    
    /**
     * Start statistics collection. Listener should be reset after previous statistics call
     * @param quantityToChannelMap (quantity id -> Channel for quantity)
     * @param quantityNameMap (quantity id -> quantity name)
     * @param quantityRadioPropertiesMap (quantity id -> radio properties for quantity)
     * @param domainToModelIdMapper translate domain id to UI id
     */
    void startStatistics(Map<Integer, NextGenerationRadioBandChannel> quantityToChannelMap,
                         Map<Integer, String> quantityNameMap,
                         Map<Integer, RadioProperties> quantityRadioPropertiesMap,
                         DomainToModelIdMapper domainToModelIdMapper);
    
    /**
     * Application/traffic type statistics called
     * @param quantityId
     * @param frequencyBand
     * @param applicationMediumUsageMap (application-> medium usage ratio)
     * @param applicationPacketRateMap (application -> packet rate)
     */
    void applicationStatistics(Optional<Integer> quantityId,
                               FrequencyBand frequencyBand,
                               Map<ApplicationType, Double> applicationMediumUsageMap,
                               Map<ApplicationType, Double> applicationPacketRateMap);
    
    /**
     * Device class statistics called
     * @param quantityId
     * @param frequencyBand
     * @param deviceClassMediumUsageMap (device class: medium usage ratio)
     * @param deviceClassPacketRateMap (device class: packet rate)
     */
    void deviceClassStatistics(Optional<Integer> quantityId,
                               FrequencyBand frequencyBand,
                               Map<DeviceClassType, Double> deviceClassMediumUsageMap, 
                               Map<DeviceClassType, Double> deviceClassPacketRateMap);

    /**
     * MAC packet type statistics called
     * @param quantityId
     * @param frequencyBand
     * @param packetTypeMediumUsageMap (packet type: medium usage ratio)
     * @param packetTypePacketRateMap (packet type: packet rate)
     */
    void macPacketTypeStatistics(Optional<Integer> quantityId,
                                 FrequencyBand frequencyBand,
                                 Map<IEEE80211MacFrameTypeAndSubType, Double> packetTypeMediumUsageMap,
                                 Map<IEEE80211MacFrameTypeAndSubType, Double> packetTypePacketRateMap);
    
    /**
     * Technology group
     * @param quantityId
     * @param frequencyBand
     * @param technologyMediumUsageMap (technology group : medium usage ratio)
     * @param technologyPacketRateMap (technology group : packet rate)
     */
    void technologyStatistics(Optional<Integer> quantityId,
                              FrequencyBand frequencyBand,
                              Map<WlanBand, Double> technologyMediumUsageMap,
                              Map<WlanBand, Double> technologyPacketRateMap);
    
    
    /**
     * MCS group statistics called
     * @param quantityId
     * @param frequencyBand
     * @param mcsMediumUsageMap (MCS : medium usage ratio)
     * @param mcsPacketRateMap (MCS : packet rate)
     */
    void mcsStatistics(Optional<Integer> quantityId,
                       FrequencyBand frequencyBand,
                       Map<IEEE80211ModulationAndCodingScheme, Double> mcsMediumUsageMap,
                       Map<IEEE80211ModulationAndCodingScheme, Double> mcsPacketRateMap);
    
    /**
     * Quantity specific statistics (one set per active WLAN quantity per band)
     * @param frequencyBand
     * @param quantityMediumUsageMap (quantity: medium usage ratio)
     * @param quantityPacketRateMap (quantity: packet rate)
     */
    void quantityStatistics(FrequencyBand frequencyBand,
                            Map<Integer, Double> quantityMediumUsageMap,
                            Map<Integer, Double> quantityPacketRateMap);
    
    /**
     * Quantity specific neighbor contention statistics (one set per active WLAN quantity per band)
     * @param frequencyBand
     * @param quantityNeighborContentionMediumUsageMap (quantity id: medium usage)
     * @param quantityNeighborContentionPacketRateMap (quantity id: packet rate)
     */
    void quantityNeighborContentionStatistics(FrequencyBand frequencyBand,
                                              Map<Integer, Double> quantityNeighborContentionMediumUsageMap,
                                              Map<Integer, Double> quantityNeighborContentionPacketRateMap);
    
    /**
     * TX Bandwidth used.
     * @param quantityId
     * @param frequencyBand
     * @param bandwidthMediumUsageMap (bandwidth: medium usage ratio)
     * @param bandwidthPacketRateMap (bandwidth: packet rate)
     */
    void txBandwidthModeStatistics(Optional<Integer> quantityId,
                            FrequencyBand frequencyBand,
                            Map<ChannelBandwidth, Double> bandwidthMediumUsageMap,
                            Map<ChannelBandwidth, Double> bandwidthPacketRateMap);
    
    /**
     * Report traffic packet rate per Wi-Fi channel in frequency band
     * @param quantityId 
     * @param frequencyBand
     * @param channelMediumUsageMap (channel: medium usage ratio)
     * @param channelPacketRateMap (channel: packet rate)
     */
    void channelStatistics(Optional<Integer> quantityId,
                           FrequencyBand frequencyBand,
                           Map<Integer, Double> channelMediumUsageMap,
                           Map<Integer, Double> channelPacketRateMap);
    
    /**
     * Spatial stream count statistics
     * @param quantityId
     * @param frequencyBand
     * @param streamCountMediumUsageMap (stream count: medium usage ratio)
     * @param streamCountPacketRateMap (stream count: packet rate)
     */
    void streamCountStatistics(Optional<Integer> quantityId,
                               FrequencyBand frequencyBand,
                               Map<Integer, Double> streamCountMediumUsageMap,
                               Map<Integer, Double> streamCountPacketRateMap);
    
    /**
     * Report associations
     * @param deviceAssocationInfoModel
     * @param maxRateForQuantityMap
     */
    void associationStatistics(DeviceAssocationInfoModel deviceAssocationInfoModel,
                               Map<Integer, Double> maxRateForQuantityMap);
    
    /**
     * Indicates end of all statistics
     */
    void endStatistics();

    /**
     * Are statistics enabled. If not algorithm does not actually calculation statistics.
     * @return
     */
    boolean isEnabled();

    /**
     * Does listener want quantity specific statistics. If it is not possible to provide for example
     * free client slots per quantity.
     * @return
     */
    boolean isReportQuantityStatistics();
}
