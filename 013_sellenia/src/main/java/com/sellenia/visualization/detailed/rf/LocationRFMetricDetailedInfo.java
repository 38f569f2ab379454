/*
 * Bundles the location RF metric info, its normalized score, the area it applies to and a state
 * viewer for that area.
 */
package com.sellenia.visualization.detailed.rf;

import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.visualization.rf.LocationRFAreaStateViewer;
import com.sellenia.visualization.rf.LocationRFMetricInfo;

public interface LocationRFMetricDetailedInfo {
    LocationRFMetricInfo getMetricInfo();
    double getNormalizedLocationScore();
    LocationRFArea getLocationRFArea();
    LocationRFAreaStateViewer getStateViewer();
}
