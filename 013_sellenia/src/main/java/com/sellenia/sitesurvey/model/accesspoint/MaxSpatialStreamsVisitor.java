/*
 * Records the highest spatial-stream count that IEEE80211NMcsRateTable derives from the supported
 * MCS indices, taken over every HT capabilities element visited.
 */
package com.sellenia.sitesurvey.model.accesspoint;

import com.sellenia.wifi.ie.BaseInformationElementVisitor;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.phy.IEEE80211NMcsRateTable;

public class MaxSpatialStreamsVisitor extends BaseInformationElementVisitor {
    /**
     * Stays null until an HT capabilities element with at least one MCS index is visited, so
     * callers must handle null.
     */
    private Integer count = null;

    public Integer getCount() {
        return count;
    }

    public void visit(HtCapInformationElement ie) {
        for (Integer mcs : ie.getSupportedMcsSet()) {
            int count = IEEE80211NMcsRateTable.streamCountFrom(mcs);
            if (this.count == null) {
                this.count = count;
            } else if (count > this.count) {
                this.count = count;
            }
        }
    }
}
