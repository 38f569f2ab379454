/*
 * Declares the operations that push data-model changes into the visualization engine: rebuilding
 * for a view type, setting the visible region, progress reporting, clearing, statistics, and
 * reporting the current extrapolation mode with change notification.
 */
package com.sellenia.sitesurvey.heatmap.updater;

import com.sellenia.commons.event.Observable;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.capacity.TrafficProfileManager;
import com.sellenia.visualization.summary.VisualizationStatistics;

/**
 * Propagates changes of the data model to the visualization library.
 */
public interface VisualizationUpdater extends VisualizationFactory, VisualizationLevels, VisualizationUpdaterConfiguration {

    /**
     * May rebuild engine state, so it can block and be interrupted.
     */
    void update(final VisualizationViewAsType type) throws InterruptedException, InitializationException;

    void setInterestRegion(final InterestRegion aInterestRegion);

    void initializeVisualizationProgessCallback(final SingleTaskProgressListener progress);

    void clear();

    /**
     * @return visualization statistics
     */
    VisualizationStatistics createVisualizationStatistics();

    HeatmapInputProvider getHeatmapInputProvider();

    @Override
    TrafficProfileManager getTrafficProfileManager();

    /**
     * Observers are notified when the value of isCurrentExtrapolationModeHybrid changes.
     */
    Observable getExtrapolationModeObservable();

    boolean isCurrentExtrapolationModeHybrid();
}
