/*
 * Contract for estimating an RF area for a simulated radio at a point. initialize takes model
 * services, capacity-related areas, a map and an ID mapper, and may throw InitializationException.
 * createWorkspace yields an object that both resetRadio and estimateFor receive. resetRadio also
 * takes an extrapolated RSSI, a frequency and a channel-coloring flag.
 */
package com.sellenia.visualization.administration;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.modelservice.BuildingService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapTopologyService;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.visualization.rf.LocationRFArea;

import java.util.Set;

public interface RadioCoveragePerimeterEstimator {

void initialize(
    MapTopologyService mapTopologyService, 
    BuildingService buildingService,
    EnvironmentStructureService environmentStructureService,
    Set<CapacityRelatedArea> capacityRelatedAreas, 
    Map map, 
    DomainToModelIdMapper domainToModelIdMapper)
            throws InitializationException;

CoverageWorkerWorkspace createWorkspace();

void resetRadio(SimulatedRadio<?, ?> radio, double extrapolatedRSSI, double frequency, boolean channelColoringEnabled,
        CoverageWorkerWorkspace workspace);

LocationRFArea estimateFor(SimulatedRadio<? , ?> radio, Point2D location,
        CoverageWorkerWorkspace workspace);

/**
 * Declares no members; each implementation decides what a workspace holds.
 */
interface CoverageWorkerWorkspace {

}

}
