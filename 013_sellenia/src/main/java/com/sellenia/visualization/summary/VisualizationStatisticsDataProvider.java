/*
 * Supplies visualization statistics for the whole map and for each area ID, along with a shared
 * instance that carries no data.
 */
package com.sellenia.visualization.summary;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

public interface VisualizationStatisticsDataProvider {
    
    /**
     * Answers both the map request and every area request, any UUID included, with
     * VisualizationStatistics.EMPTY, and reports an empty set of area IDs.
     */
    public VisualizationStatisticsDataProvider EMPTY = new VisualizationStatisticsDataProvider() {

        @Override
        public VisualizationStatisticsData getMapStatistics() {
            return VisualizationStatistics.EMPTY;
        }

        @Override
        public VisualizationStatisticsData getAreaStatistics(UUID areaID) {
            return VisualizationStatistics.EMPTY;
        }

        @Override
        public Set<UUID> getAreaIDs() {
            return Collections.emptySet();
        }
    };

    VisualizationStatisticsData getMapStatistics();
    
    VisualizationStatisticsData getAreaStatistics(UUID areaID);
    
    Set<UUID> getAreaIDs();

}
