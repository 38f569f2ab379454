/*
 * Observable holder of the most recent visualization statistics. It starts at
 * `VisualizationStatisticsDataProvider.EMPTY`, so `getStatistics` has a value before anything is
 * published. `publish` replaces the held value, which `getStatistics` then returns.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.event.ObservableReference;
import com.sellenia.visualization.summary.VisualizationStatisticsDataProvider;

import org.slf4j.Logger;

public class HeatmapStatisticsPublisher extends ObservableReference<VisualizationStatisticsDataProvider> {

    public HeatmapStatisticsPublisher() {
        super(VisualizationStatisticsDataProvider.EMPTY);
    }

    public VisualizationStatisticsDataProvider getStatistics() {
        return getValue();
    }

    public void publish(VisualizationStatisticsDataProvider statisticsContainer) {
        Logger logger = getLogger();
        // The check avoids building the string with the statistics' `toString` when debug logging
        // is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Publishing statistics: " + statisticsContainer);
        }
        this.setValue(statisticsContainer);
    }

    private Logger getLogger() {
        return VisualizationLogger.getLogger();
    }
}
