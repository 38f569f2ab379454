/*
 * Setters that give the visualization the level limits for each kind of heatmap. Every method
 * takes a Levels except setDominantSignalOverlapRanges, which takes a LocationCoverageLevels.
 */
package com.sellenia.sitesurvey.heatmap.updater;

import com.sellenia.sitesurvey.heatmap.levels.Levels;
import com.sellenia.visualization.LocationCoverageLevels;

public interface VisualizationLevels {

    // HeatmapLevels
    public void setDataLevelLevels(Levels dataLevelLevels);

    public void setDistanceLevels(Levels distanceLevels);

    public void setBinaryLevels(Levels binaryLevels);

    public void setPercentageLevels(Levels percentageLevels);

    /**
     * DefaultVisualizationUpdater writes this and setNumberOfApplicationsLevels to the same count
     * range on the manager, so whichever of the two is called last decides the limits.
     */
    public void setNumberOfAccessPointsLevels(Levels numberOfAccessPointsLevels);

    public void setSignalStrengthLevels(Levels signalStrengthLevels);

    public void setDataRateLevels(Levels dataRateLevels);

    public void setSignalToNoiseLevels(Levels dbLevels);

    public void setStrongestAccessPointLevels(Levels strongestAccessPointLevels);

    public void setAssociatedAccessPointLevels(Levels associatedAccessPointLevels);

    public void setExtendedSignalStrengthLevels(Levels interferenceLevels);

    public void setFailReasonLevels(Levels failReasonLevels);

    /**
     * DefaultVisualizationUpdater forwards this levels object itself rather than its limits.
     */
    public void setDominantSignalOverlapRanges(LocationCoverageLevels levels);

    public void setMeasuredNoiseLevels(Levels levels);

    public void setPingRoundTripTimeLevels(Levels levels);

    public void setPingPacketLossLevels(Levels levels);

    public void setGreenFieldSupportedLevels(Levels levels);

    public void setChannelBondingSupportedLevels(Levels levels);

    public void setNumberOfApplicationsLevels(Levels levels);
}
