package com.sellenia.visualization.detailed.capacity;

/**
 * Whose airtime the utilization heatmap shows in the geometric AP view: all access points, the selected one only,
 * or the others only.
 */
public enum AirtimeUtilizationViewMode {
    NORMAL, THIS_AP_ONLY, OTHER_APS_ONLY;

    public boolean isNormal() {
        return this == NORMAL;
    }
}
