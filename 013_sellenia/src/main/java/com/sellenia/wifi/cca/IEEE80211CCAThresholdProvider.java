package com.sellenia.wifi.cca;

import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.IEEE80211ChannelHierarchy;
import com.sellenia.wifi.phy.IEEE80211PhyImplementation;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * All thresholds here are in dBm. A result of NaN means the PHY or channel position is not
 * handled.
 */
public class IEEE80211CCAThresholdProvider {

    /**
     * Return overlapping neighbor's CCA threshold. It is detectable by primary
     * CCA configuration.
     * 
     * @param ourPhy
     *            Which one PHY implementation does ourselves select?
     * @param neighborChannelBandwidth
     *            Bandwidth of neighbor's main channel
     * @param neighborCCAChannelPos
     *            to which part of our main channel we are projecting it
     * @return combined CCA Threshold depending on input parameters
     */
    public static double getThreshold(IEEE80211PhyImplementation ourPhy,
            ChannelBandwidth neighborChannelBandwidth, IEEE80211ChannelHierarchy neighborCCAChannelPos) {
        double ccaThreshold;

        // A null PHY throws NullPointerException at this switch.
        switch (ourPhy) {
        case DSSS:
        case HR_DSSS:
        case ERP_CCK:
        case ERP_DSSS:
        case ERP_OFDM:
        case OFDM:
            // Legacy PHYs get a bandwidth factor of zero, so the result is always -82 dBm.
            ccaThreshold = getThresholdLegacy(ourPhy, neighborChannelBandwidth);
            break;
        case HT:
            // For HT only the primary20 and secondary20 positions are handled, and the other
            // positions give NaN.
            ccaThreshold = getThresholdHT(neighborChannelBandwidth, neighborCCAChannelPos);
            break;
        case VHT:
            // HE shares the VHT rules, but getBandwidthFactor gives HE zero, so HE yields -82 on
            // primary20 and -72 elsewhere.
            ccaThreshold = getThresholdVHT_HE(IEEE80211PhyImplementation.VHT, neighborChannelBandwidth, neighborCCAChannelPos);
            break;
        case HE:
            ccaThreshold = getThresholdVHT_HE(IEEE80211PhyImplementation.HE, neighborChannelBandwidth, neighborCCAChannelPos);
            break;
        default:
            // Callers must test for NaN with Double.isNaN, because every comparison with NaN is
            // false.
            ccaThreshold = Double.NaN;
        }
        return ccaThreshold;
    }
    
    private static double getThresholdLegacy(IEEE80211PhyImplementation ourPhy,
            ChannelBandwidth neighborChannelBandwidth) {
        return OFDM_CARRIER_SENSE_THRESHOLD + getBandwidthFactor(neighborChannelBandwidth, ourPhy);
    }
    
    private static double getThresholdHT(ChannelBandwidth neighborChannelBandwidth,
            IEEE80211ChannelHierarchy neighborCCAChannelPos) {
        double ccaThreshold;
        switch (neighborCCAChannelPos) {
        case primary20:
            ccaThreshold = OFDM_CARRIER_SENSE_THRESHOLD
                    + getBandwidthFactor(neighborChannelBandwidth, IEEE80211PhyImplementation.HT);
            break;
        case secondary20:
            // Example: a 40 MHz neighbor gives -72 + 3 = -69 dBm.
            ccaThreshold = getEnergyDetectThreshold(IEEE80211PhyImplementation.HT, neighborChannelBandwidth);
            break;
        default:
            ccaThreshold = Double.NaN;
        }
        return ccaThreshold;
    }
    
    private static double getThresholdVHT_HE(IEEE80211PhyImplementation ourPhy,
            ChannelBandwidth neighborChannelBandwidth, IEEE80211ChannelHierarchy neighborCCAChannelPos) {
        double ccaThreshold;
        switch (neighborCCAChannelPos) {
        case primary20:
            // Neighbor channel main 20MHz overlaps full our main channel
            ccaThreshold = OFDM_CARRIER_SENSE_THRESHOLD
                    + getBandwidthFactor(neighborChannelBandwidth, ourPhy);
            break;
        case secondary20:
        case secondary40:
        case secondary80:
            // Neighbor channel secondary part overlaps in some proportion full our main channel
            ccaThreshold = getEnergyDetectThreshold(ourPhy, neighborChannelBandwidth);
            break;
        default:
            ccaThreshold = Double.NaN;
        }
        return ccaThreshold;
    }

    /**
     * Return CCA Threshold factor in dB.
     * 
     * This is a value which is added to a base CCA level to match how wide
     * neighbor's channel is, depending on our PHY. Only HT and VHT get a
     * non-zero factor.
     */
    protected static double getBandwidthFactor(ChannelBandwidth bandwidth, IEEE80211PhyImplementation ourPhy) {
        double factor = 0.0;
        // For HT, any bandwidth other than 20 MHz, UNKNOWN included, gets 3 dB. For VHT,
        // bandwidths not listed get 0 dB.
        if (IEEE80211PhyImplementation.HT.equals(ourPhy)) {
            if (ChannelBandwidth.BW_20.equals(bandwidth)) {
                factor = 0.0;
            } else if (ChannelBandwidth.BW_40.equals(bandwidth)) {
                factor = 3.0;
            } else {
                factor = 3.0;
            }
        } else if (IEEE80211PhyImplementation.VHT.equals(ourPhy)) {
            if (ChannelBandwidth.BW_20.equals(bandwidth)) {
                factor = 0.0;
            } else if (ChannelBandwidth.BW_40.equals(bandwidth)) {
                factor = 3.0;
            } else if (ChannelBandwidth.BW_80.equals(bandwidth)) {
                factor = 6.0;
            } else if (ChannelBandwidth.BW_160.equals(bandwidth)) {
                factor = 9.0;
            }
        }
        return factor;
    }
    
    /**
     * OFDM carrier sense threshold in dBm.
     */
    private static final double OFDM_CARRIER_SENSE_THRESHOLD = -82.0;

    // Energy detect thresholds in dBm per PHY.
    private static final Map<IEEE80211PhyImplementation,Double> phyEDThresholdMap = ImmutableMap.<IEEE80211PhyImplementation,Double>builder()
            .put(IEEE80211PhyImplementation.DSSS, -76.0)
            .put(IEEE80211PhyImplementation.HR_DSSS, -73.0)
            .put(IEEE80211PhyImplementation.ERP_CCK, -76.0)
            .put(IEEE80211PhyImplementation.ERP_DSSS, -76.0)
            .put(IEEE80211PhyImplementation.ERP_OFDM, -76.0)
            .put(IEEE80211PhyImplementation.OFDM, -72.0)
            .put(IEEE80211PhyImplementation.HT, -72.0)
            .put(IEEE80211PhyImplementation.VHT, -72.0)
            .put(IEEE80211PhyImplementation.HE, -72.0)
            .build();
    
    /**
     * Energy Detect threshold.
     */
    private static double getEnergyDetectThreshold(IEEE80211PhyImplementation ourPhy,
            ChannelBandwidth neighborChannelBandwidth) {
        double ccaThreshold;
        // The map covers every PHY that the switch in getThreshold handles, so the exception is
        // reached only for other values.
        if (phyEDThresholdMap.containsKey(ourPhy)) {
            ccaThreshold = phyEDThresholdMap.get(ourPhy) + getBandwidthFactor(neighborChannelBandwidth, ourPhy);
        } else {
            throw new UnsupportedOperationException("Requested PHY is not supported: " + ourPhy);
        }
        return ccaThreshold;
    }

}
