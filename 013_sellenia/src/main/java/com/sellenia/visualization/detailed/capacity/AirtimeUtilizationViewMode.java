package com.sellenia.visualization.detailed.capacity;

/**
 * Whose airtime the airtime utilization heatmap counts: all access points, the point's own access
 * point only, or the others only.
 */
public enum AirtimeUtilizationViewMode {
    NORMAL,
    THIS_AP_ONLY,
    OTHER_APS_ONLY;

    public boolean isNormal() {
        return this == NORMAL;
    }
}
