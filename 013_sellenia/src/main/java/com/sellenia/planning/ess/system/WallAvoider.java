/*
 * Declares a check on a single access point position. DefaultApPlacementAdjustmentService
 * initializes it with walls, deployment areas, a coordinate system manager and an id mapper. It
 * then passes each adjusted position through checkPoint and keeps the old position when null comes
 * back.
 */
package com.sellenia.planning.ess.system;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.planning.api.environment.ApDeploymentAreas;
import com.sellenia.positioning.model.projection.CoordinateSystemManager;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.survey.model.map.Position;

public interface WallAvoider {

    public final static String NAME = WallAvoider.class.getSimpleName();
    
    public void initialize(
        WallSegmentRepository wallSegmentRepository,
        ApDeploymentAreas pApDeploymentAreas,
        CoordinateSystemManager pCsm,
        DomainToModelIdMapper pDomainToModelIdMapper);
        
    public Position checkPoint(Position ap);

}
