/*
 * Copies a map and then its dependent data into the new copy. The map itself is duplicated first,
 * then walls, attenuation areas, holes in floor, alignment axis positions and capacity-related
 * areas are copied from the origin, and a usage event is recorded last. The six collaborators come
 * from the constructor and are never reassigned. Checked image and I/O failures from any step are
 * rethrown as ProgrammingError.
 */
package com.sellenia.survey.application.map;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.support.AttenuationAreaTypeManager;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.MapService;
import com.sellenia.support.WallService;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.model.map.Map;

import java.io.IOException;

public class MapDuplicationService {

    private final MapService mapService;
    private final WallService wallService;
    private final AttenuationAreaTypeManager attenuationAreaService;
    private final AlignmentAxisRepository alignmentAxisRepository;
    private final HoleInFloorRepository holeInFloorRepository;
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public MapDuplicationService(
            MapService mapService,
            WallService wallService,
            AttenuationAreaTypeManager attenuationAreaService,
            AlignmentAxisRepository alignmentAxisRepository,
            HoleInFloorRepository holeInFloorRepository,
            CapacityRelatedAreaService capacityRelatedAreaService) {

        this.mapService = mapService;
        this.wallService = wallService;
        this.attenuationAreaService = attenuationAreaService;
        this.alignmentAxisRepository = alignmentAxisRepository;
        this.holeInFloorRepository = holeInFloorRepository;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    public void duplicate(Map origin) {
        try {
            // This must run first, because every following copy call needs the duplicated map as
            // its target.
            Map duplicatedMap = mapService.duplicateMap(origin);

            wallService.copyWalls(origin, duplicatedMap);

            attenuationAreaService.copyAttenuationAreas(origin, duplicatedMap);

            holeInFloorRepository.copyHolesInFloorBetweenMaps(origin, duplicatedMap);

            alignmentAxisRepository.copyAlignmentAxesPositionsFromMapTo(origin, duplicatedMap);

            capacityRelatedAreaService.copyAreasToMap(origin, duplicatedMap);

            // Records the floorplan duplicate action together with the origin image's format
            // suffix; it is reached only after every copy step has returned normally.
            mapService.trackUsageForAnalytics(AnalyticsToolUsage.FLOORPLAN.getTypeAsString(), ActionType.DUPLICATE.getTypeAsString(), origin.getImageResource().getImageFormatSuffix());
        }
        catch (IOException | ImageLoaderException | ImageManagerException e) {
            // Wraps the checked exception so callers need not declare it; steps that already
            // completed are not undone here.
            throw new ProgrammingError(e);
        }
    }
}
