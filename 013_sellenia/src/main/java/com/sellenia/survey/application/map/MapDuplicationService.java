/*
 * Duplicates a floor map together with the data tied to it. It first creates the copy, then copies
 * walls, attenuation areas, holes in the floor, alignment axis positions and capacity-related
 * areas from the source onto it. Finally it records a floorplan duplicate action for analytics,
 * along with the source image's format suffix. Each checked exception from these steps is rethrown
 * wrapped in ProgrammingError, so callers handle none of them.
 */
package com.sellenia.survey.application.map;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.UnknownImageFormatException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.MapController;
import com.sellenia.accesspoint.WallService;

import java.io.IOException;

public class MapDuplicationService {
    private final MapController mapService;
    private final WallService wallService;
    private final AttenuationAreaManager attenuationAreaService;
    private final AlignmentAxisRepository alignmentAxisRepository;
    private final HoleInFloorRepository holeInFloorRepository;
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public MapDuplicationService(MapController mapService, WallService wallService, AttenuationAreaManager attenuationAreaService,
                                 AlignmentAxisRepository alignmentAxisRepository, HoleInFloorRepository holeInFloorRepository,
                                 CapacityRelatedAreaService capacityRelatedAreaService) {
        this.mapService = mapService;
        this.wallService = wallService;
        this.attenuationAreaService = attenuationAreaService;
        this.alignmentAxisRepository = alignmentAxisRepository;
        this.holeInFloorRepository = holeInFloorRepository;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    /**
     * Every copy step needs the duplicated map as its target, so duplicateMap must run first. No
     * step undoes an earlier one, so an exception partway through leaves the new map holding only
     * what was copied before it.
     */
    public void duplicate(Map map) {
        try {
            Map duplicatedMap = mapService.duplicateMap(map);

            wallService.copyWalls(map, duplicatedMap);
            attenuationAreaService.copyAreas(map, duplicatedMap);
            holeInFloorRepository.copyHolesInFloorBetweenMaps(map, duplicatedMap);
            alignmentAxisRepository.copyAlignmentAxesPositionsFromMapTo(map, duplicatedMap);
            capacityRelatedAreaService.copyCapacityRelatedAreas(map, duplicatedMap);
            // Tracked last, so usage is recorded only after every copy step has returned without
            // throwing.
            mapService.trackUsageForAnalytics( AnalyticsToolUsage.FLOORPLAN.getTypeAsString(),
                    ActionType.DUPLICATE.getTypeAsString(),
                    map.getImageResource().getImageFormatSuffix() );
        } catch (UnknownImageFormatException e) {
            // All five catches wrap their exception in the same ProgrammingError. It must be
            // unchecked, since duplicate declares no throws clause.
            throw new ProgrammingError(e);
        } catch (RecordNotFoundException e) {
            throw new ProgrammingError(e);
        } catch (IOException e) {
            throw new ProgrammingError(e);
        } catch (ImageLoaderException e) {
            throw new ProgrammingError(e);
        } catch (ImageManagerException e) {
            throw new ProgrammingError(e);
        }
    }

}
