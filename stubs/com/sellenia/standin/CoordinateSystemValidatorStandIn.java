/*
 * Stand-in for the visualization engine's 3D coordinate system validator (the "CoordinateSystemValidator" the
 * building/floor service asks VisualizationManagerFactory for). The engine's checks (accuracy, connected floors,
 * orthogonal axes, scale errors, each a result type of CoordinateSystemValidator) and their limits are in no part.
 * It does not check the alignment: every building is reported as built (status OK).
 */
package com.sellenia.standin;

import com.sellenia.modelservice.BuildingService;
import com.sellenia.modelservice.MapTopologyService;
import com.sellenia.modelservice.util.CoordinateSystemValidator;

public class CoordinateSystemValidatorStandIn implements CoordinateSystemValidator {

    @Override
    public ValidationResult validate(MapTopologyService topologyService, BuildingService buildingService, long buildingId) {
        return new DefaultValidationResult(CSStatus.OK);
    }
}
