/*
 * Combines the factory, level and configuration contracts into the full heatmap updater and adds
 * its update cycle. update recomputes for a view type with optional component metrics and may be
 * interrupted or fail initialization. setInterestRegion, the progress callback and clear steer
 * that cycle. The updater also exposes its input provider and an observable with a flag for the
 * current extrapolation mode.
 */
package com.sellenia.sitesurvey.heatmap.updater;

import com.sellenia.commons.event.Observable;
import com.sellenia.performance.metric.ComponentMetrics;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.sitesurvey.heatmap.HeatmapInputProvider;
import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.capacity.TrafficProfileManager;

import java.util.Optional;

public interface VisualizationUpdater
    extends VisualizationFactory, VisualizationLevels, VisualizationUpdaterConfiguration {

    public void update(final VisualizationViewAsType viewAsType,
                       final Optional<ComponentMetrics> componentMetrics)
        throws InterruptedException, InitializationException;

    public void setInterestRegion(final InterestRegion interestRegion);

    public void initializeVisualizationProgessCallback(final SingleTaskProgressListener progress);

    public void clear();

    HeatmapInputProvider getHeatmapInputProvider();

    /**
     * Redeclares the getter already inherited from VisualizationUpdaterConfiguration, with the
     * same return type.
     */
    @Override
    TrafficProfileManager getTrafficProfileManager();

    Observable getExtrapolationModeObservable();

    boolean isCurrentExtrapolationModeHybrid();
}
