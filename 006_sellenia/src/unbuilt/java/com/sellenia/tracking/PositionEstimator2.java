/*
 * Contract for position estimation algorithms. start() receives the positioning and particle
 * stores and a requirement service, and setConfig() takes a map of defaults. estimatePositions()
 * returns hypotheses given a timestamp tracker, a selection listener, parameters and a destination
 * snapshot holder. getState() returns a snapshot holder.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.RequirementService;
import com.sellenia.positioning.estimate.PositionEstimateParameters;
import com.sellenia.positioning.estimate.PositionHypothesis;

import java.util.HashMap;

/**
 * Common interface for different kinds of position estimation algorithms.
 */

public interface PositionEstimator2
{
    /**
     * Shared default instance: a DelegatingEstimator built with null.
     */
    public static final PositionEstimator2 DEFAULT=new DelegatingEstimator(null);

    public void start(PositioningDataStore positioningDataStore,
                      ParticleStore particleStore,
                      RequirementService requirementService);

    public void setConfig(HashMap configDefaults);

    public PositioningSnapshotHolder getState();

    public PositionHypothesis[] estimatePositions(
        StateTimestampTracker stateTimestampTracker,
        SelectionListener selectionListener,
        PositionEstimateParameters posParam,
        PositioningSnapshotHolder dest);

}
