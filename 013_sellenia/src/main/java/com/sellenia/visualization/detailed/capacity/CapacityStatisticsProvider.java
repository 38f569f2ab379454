package com.sellenia.visualization.detailed.capacity;

import com.sellenia.visualization.capacity.ApplicationProfile;
import com.sellenia.visualization.capacity.CapacityRequirementItemType;
import com.sellenia.visualization.capacity.DeviceClassType;
import com.sellenia.visualization.capacity.IEEE80211MacFrameTypeAndSubType;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.mac.IEEE80211eAccessCategory;
import com.sellenia.wifi.phy.IEEE80211ModulationAndCodingScheme;

import java.util.Map;
import java.util.Optional;
import java.util.function.DoubleSupplier;

/**
 * The airtime of one radio broken down by what uses it, as the capacity engine computed it for the
 * airtime tooltip. The flag tells whether only non-virtual MAC traffic counts.
 */
public interface CapacityStatisticsProvider {

    /**
     * One access category's share of the airtime (getAsDouble: the share with retries) and its
     * average retransmission factor and packet error rate (fractions).
     */
    interface AccessCategoryStatistics extends DoubleSupplier {

        AirtimeValue getShare();

        Double getRetransmitFactor();

        Double getPacketErrorRate();
    }

    /**
     * All airtime on the radio's channel, this AP's and the other APs'.
     */
    AirtimeValue getTotal(boolean nonVirtualMacType);

    /**
     * The airtime of this AP's own traffic.
     */
    AirtimeValue getTotalOwn(boolean nonVirtualMacType);

    Map<IEEE80211eAccessCategory, AccessCategoryStatistics> getAccessCategoryStatistics(boolean nonVirtualMacType);

    Map<IEEE80211MacFrameTypeAndSubType.MacFrameType, AirtimeValue> getMacFrameTypeStatistics(boolean nonVirtualMacType);

    /**
     * Per client requirement item; the empty key is the AP's own airtime.
     */
    Map<Optional<CapacityRequirementItemType>, AirtimeValue> getCapacityRequirementItemTypeStatistics(boolean nonVirtualMacType);

    Map<ApplicationProfile, AirtimeValue> getApplicationStatistics(boolean nonVirtualMacType);

    Map<IEEE80211MacFrameTypeAndSubType, AirtimeValue> getMacFrameTypeAndSubTypeStatistics(boolean nonVirtualMacType);

    Map<IEEE80211ModulationAndCodingScheme, AirtimeValue> getMcsStatistics(boolean nonVirtualMacType);

    /**
     * Per client device class; the empty key is the AP's own airtime.
     */
    Map<Optional<DeviceClassType>, AirtimeValue> getDeviceClassStatistics(boolean nonVirtualMacType);

    /**
     * Per 802.11 technology of the transmissions.
     */
    Map<WlanBand, AirtimeValue> getTechnologyStatistics(boolean nonVirtualMacType);

    Map<ChannelBandwidth, AirtimeValue> getChannelBandwidthStatistics(boolean nonVirtualMacType);

    /**
     * Per number of spatial streams.
     */
    Map<Integer, AirtimeValue> getStreamCountStatistics(boolean nonVirtualMacType);
}
