/*
 * Turns map statistics into the percentage of area whose values fall in the OK range.
 */
package com.sellenia.visualization.summary;

import com.sellenia.visualization.RangeImp;

public class NetworkHealthPercentageSummary {

    private VisualizationStatistics value;

    public NetworkHealthPercentageSummary(VisualizationStatistics value) {
        this.value = value;
    }

    public double getOKPercentageValue() {
        // The area share reported for the range 1.0 to 1.99 is multiplied by 100, so a share of
        // 0.25 gives 25.
        return 100 * value.getAreaShareOfRangeWithinMapTopology(new RangeImp(1.0, 1.99));
    }

}
