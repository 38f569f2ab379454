/*
 * Declares a service that moves the access points of one map. initialize takes the model service,
 * repositories and map ids, and adjust then changes positions on that map. NAME, the simple class
 * name, is the key its default factory registers under.
 */
package com.sellenia.planning.ess.system;

import com.sellenia.modelservice.ModelService;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.survey.model.map.MapRepository;

import java.util.UUID;

public interface ApPlacementAdjustmentService {

    public final static String NAME =
        ApPlacementAdjustmentService.class.getSimpleName();

    public void initialize(
        ModelService modelService,
        MapRepository mapRepo,
        WallSegmentRepository wallSegmentRepository,
        UUID mapVersionId,
        UUID mapId,
        AccessPointRepository apRepository,
        boolean adjustPlannedApsOnly);

    /**
     * Adjust the AP positions of the active map.
     */
    public void adjust();

}
