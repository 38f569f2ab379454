package com.sellenia.visualization.capacity;

public class IEEE80211MacParameters {
    public final static int IEEE80211N_FRAMEAGGREGATION_AMPDU_MAX_SIZE_BYTES = 63353; // bytes
    public final static int IEEE80211N_FRAMEAGGREGATION_AMSDU_MAX_SIZE_BYTES = 7300; // bytes
    /** Defaults are the same as the max values **/
    public final static int IEEE80211N_FRAMEAGGREGATION_AMPDU_DEFAULT_SIZE_BYTES = 63353; // bytes
    public final static int IEEE80211N_FRAMEAGGREGATION_AMSDU_DEFAULT_SIZE_BYTES = 7300; // bytes

    /**
     * All settings are public mutable fields with no validation; callers assign them directly.
     */
    public boolean b80211BlockAck = false;
    public boolean b80211RTSCTS = true;
    public boolean b80211GMixedMode = false;

    // frame aggregation is only in effect if one of the aggregation sizes below is > 0
    public boolean b80211N_FrameAggregation_Enabled = true;

    public boolean b80211E_QoSEnabled = false;

    // A-MSDU aggregation size
    public int ieee80211N_FrameAggregation_AMSDU_sizeBytes = 0; // bytes

    // amount of data sent in one aggregate frame
    // 0: no A-MPDU aggregation
    public int ieee80211N_FrameAggregation_AMPDU_sizeBytes = 63353; // bytes

    // user-defined bit error rate
    public double userDefinedBer = 1e-05;

    /**
     *
     * @return disregarding 802.11b/g/a mixed mode considerations, what is the (requested) state of frame aggregation.
     */
    public boolean isFrameAggregationOn() {
        if (!b80211N_FrameAggregation_Enabled) {
            return false;
        }

        // Both the flag and at least one positive size are required; with the defaults (A-MSDU 0,
        // A-MPDU 63353) aggregation is on.
        if (ieee80211N_FrameAggregation_AMSDU_sizeBytes > 0
                || ieee80211N_FrameAggregation_AMPDU_sizeBytes > 0) {
            return true;
        } else {
            return false;
        }
    }

}
