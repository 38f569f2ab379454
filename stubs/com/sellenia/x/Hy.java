/*
 * Stand-in for the visualization engine's radio coverage perimeter estimator (com.sellenia.x.Hy, in no part; it
 * is what VisualizationManagerFactory.createRadioCoveragePerimeterEstimator() hands out). The engine's
 * propagation is not rebuilt: every estimate is an empty RF area (no angle samples, so isValid() is false), which
 * the coverage overlays merge as "no coverage known".
 */
package com.sellenia.x;

import com.sellenia.geometry2d.Point2D;
import com.sellenia.modelservice.BuildingService;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.EnvironmentStructureService;
import com.sellenia.modelservice.Map;
import com.sellenia.modelservice.MapTopologyService;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadio;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.visualization.administration.RadioCoveragePerimeterEstimator;
import com.sellenia.visualization.rf.LocationRFArea;
import com.sellenia.visualization.rf.LocationRFAreaImpl;

import java.util.Set;

public class Hy implements RadioCoveragePerimeterEstimator {

    @Override
    public void initialize(MapTopologyService mapTopologyService, BuildingService buildingService,
            EnvironmentStructureService environmentStructureService, Set<CapacityRelatedArea> capacityRelatedAreas,
            Map map, DomainToModelIdMapper domainToModelIdMapper) {
    }

    @Override
    public CoverageWorkerWorkspace createWorkspace() {
        return new CoverageWorkerWorkspace() {
        };
    }

    @Override
    public void resetRadio(SimulatedRadio<?, ?> radio, double extrapolatedRSSI, double frequency,
            boolean channelColoringEnabled, CoverageWorkerWorkspace workspace) {
    }

    @Override
    public LocationRFArea estimateFor(SimulatedRadio<?, ?> radio, Point2D location, CoverageWorkerWorkspace workspace) {
        return new LocationRFAreaImpl(0, Double.NaN);
    }
}
