package com.sellenia.wifi.channel;

/**
 * The role of a part of a wide channel relative to its primary. Only primary20 is primary.
 */
public enum IEEE80211ChannelHierarchy {

    primary20(true, ChannelBandwidth.BW_20),
    secondary20(false, ChannelBandwidth.BW_20),
    secondary40(false, ChannelBandwidth.BW_40),
    secondary80(false, ChannelBandwidth.BW_80),
    undefined(false, ChannelBandwidth.UNKNOWN);

    private final ChannelBandwidth bandwidth;
    private final boolean bPrimary;

    private IEEE80211ChannelHierarchy(boolean bPrimary, ChannelBandwidth bandwidth) {
        this.bPrimary = bPrimary;
        this.bandwidth = bandwidth;
    }

    public ChannelBandwidth getBandwidth() {
        return bandwidth;
    }

    public boolean isPrimary() {
        return bPrimary;
    }

    public boolean isKnown() {
        return !undefined.equals(this);
    }

    /**
     * Scans in declaration order and skips primary20, so BW_20 gives secondary20. BW_160 has no
     * secondary entry and gives undefined.
     */
    public static IEEE80211ChannelHierarchy getSecondaryFor(ChannelBandwidth bandwidth) {
        for (IEEE80211ChannelHierarchy value : IEEE80211ChannelHierarchy.values()) {
            if(!value.isPrimary() && value.getBandwidth().equals(bandwidth))
                return value;
        }
        return undefined;
    }

    /**
     * Allows to classify neighbors as well as our access point.
     * {@link IEEE80211ChannelHierarchy#undefined} is a valid input and gives NaN.
     * A valid return is a value that is weighting the way an AP would impact the AP in focus.
     * Thus, a primary on 20 MHz gives 1.
     *       a secondary whose bandwidth is lower than the given bandwidth gives
     *       (bandwidth - neighbor bandwidth) / bandwidth, e.g. a secondary 20 MHz gives 0.5
     *       for an AP BSS bandwidth of 40 MHz.
     *       any other secondary gives NaN.
     * @param bandwidth already classified bandwidth of the current AP
     * @param neighborChannelPosition the position of the neighbor within the channel hierarchy
     * @return a weight, that impacts the way the contention of an AP with given bandwidth weights another
     *         AP that is classified as neighborChannelPosition. May be NaN.
     */
    public static double getRoughSpectralContentionWeight(ChannelBandwidth bandwidth, IEEE80211ChannelHierarchy neighborChannelPosition) {
        if(!neighborChannelPosition.isKnown()){
            return Double.NaN;
        }
        else if(neighborChannelPosition.isPrimary()){
            return 1.0;
        }
        else{
            ChannelBandwidth neighborBandwidth = neighborChannelPosition.getBandwidth();
            // For an 80 MHz AP, secondary20 gives 0.75 and secondary40 gives 0.5. A secondary as
            // wide or wider falls through to NaN. The cast prevents integer division from yielding
            // 0.
            if(neighborBandwidth.isLowerThan(bandwidth)){
                return (bandwidth.getBandwidthMHz() - neighborBandwidth.getBandwidthMHz()) / (double)bandwidth.getBandwidthMHz();
            }
        }
        return Double.NaN;
    }
}
