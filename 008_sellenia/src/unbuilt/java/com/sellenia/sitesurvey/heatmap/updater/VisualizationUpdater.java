/*
 * Brings together options, level limits, accuracy statistics and visualization creation with the
 * calls that drive the computation: update() applies the current domain state, clear() empties the
 * model, and the mapper translates MAC addresses.
 */
package com.sellenia.sitesurvey.heatmap.updater;

import com.sellenia.visualization.InterestRegion;
import com.sellenia.visualization.VisualizationProgress;

public interface VisualizationUpdater extends VisualizationOptions, AccuracyStatisticsService,
    VisualizationLevels, VisualizationFactory {

    public void update() throws InterruptedException;

    public void setInterestRegion(InterestRegion interestRegion);

    public void initializeVisualizationProgessCallback(VisualizationProgress progressListener);

    public void setPostModelServiceCreationCommand(Runnable postModelServiceCreationCommand);

    public void clear();

    public MACAddressMapper getMacAddressMapper();

}
