/*
 * Deletes a map together with everything attached to it across the survey model. The first
 * constructor takes the map repository, rail model and coverage-area repository from the domain.
 * It also builds a DefaultBuildingService over the active map selection, then delegates to the
 * second constructor, which takes every collaborator directly. deleteMap asks each collaborator in
 * turn to drop its elements on the map, and removes the map from the repository only after all of
 * them have run. The fields are final and fixed at construction, so one instance always deletes
 * through the same set of services.
 */
package com.sellenia.sitesurvey.model.map.commands;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.service.building.BuildingService;
import com.sellenia.sitesurvey.service.building.DefaultBuildingService;
import com.sellenia.sitesurvey.service.infrared.InfraredTransmitterService;
import com.sellenia.sitesurvey.service.map.AlignmentAxisModel;
import com.sellenia.sitesurvey.service.survey.SurveyService;
import com.sellenia.sitesurvey.service.wall.WallService;
import com.sellenia.survey.application.zone.ZoneService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

/**
 * Every collaborator that keeps map-bound data is held here, and deleteMap calls each of them
 * once. Anything new that stores data per map has to be added both as a field and as a call in
 * deleteMap, or its elements outlive the map.
 */
public class DefaultMapDeletionService implements MapDeletionService {

    private final MapRepository mapRepository;
    private final RailModel railModel;
    private final WallService wallService;
    private final BuildingService buildingService;
    private final AlignmentAxisModel alignmentAxisModel;
    private final SurveyService surveyService;
    private final AccessPointService accessPointService;
    private final ZoneService zoneService;
    private final InfraredTransmitterService infraredTransmitterService;
    private final CoverageAreaRepository coverageAreaRepository;

    /**
     * The wallSystem argument is stored as wallService. activeMapSelection is used only to build
     * the building service.
     */
    public DefaultMapDeletionService(SiteSurveyDomain domain,
                                     WallService wallSystem,
                                     AlignmentAxisModel alignmentAxisModel,
                                     ActiveMapSelection activeMapSelection,
                                     SurveyService surveyService,
                                     AccessPointService accessPointService,
                                     ZoneService zoneService, InfraredTransmitterService infraredTransmitterService) {

        // Each instance built this way gets its own DefaultBuildingService, bound to the domain
        // and selection passed in.
        this(domain.getMapRepository(),
                domain.getRailModel(),
                wallSystem,
                new DefaultBuildingService(domain, activeMapSelection),
                alignmentAxisModel,
                surveyService,
                accessPointService,
                zoneService, infraredTransmitterService, domain.getCoverageAreaRepository());
    }

    /**
     * The arguments are stored as given, with no null checks. A null collaborator only fails
     * later, when deleteMap calls it.
     */
    public DefaultMapDeletionService(MapRepository mapRepository,
                                     RailModel railModel,
                                     WallService wallSystem,
                                     BuildingService buildingService,
                                     AlignmentAxisModel alignmentAxisModel,
                                     SurveyService surveyService,
                                     AccessPointService accessPointService,
                                     ZoneService zoneService,
                                     InfraredTransmitterService infraredTransmitterService,
                                     CoverageAreaRepository coverageAreaRepository) {
        this.mapRepository = mapRepository;
        this.railModel = railModel;
        this.wallService = wallSystem;
        this.buildingService = buildingService;
        this.alignmentAxisModel = alignmentAxisModel;
        this.surveyService = surveyService;
        this.accessPointService = accessPointService;
        this.zoneService = zoneService;
        this.infraredTransmitterService = infraredTransmitterService;
        this.coverageAreaRepository = coverageAreaRepository;
    }

    /**
     * The calls run in sequence with no rollback. If one throws, the removals already done stay in
     * effect, the later ones do not run, and the map itself stays in the repository.
     */
    @Override
    public void deleteMap(Map map) {

        surveyService.removeSurveys(map);
        accessPointService.removeAccessPoints(map);
        infraredTransmitterService.removeInfraredTransmitters(map);
        zoneService.removeZones(map);
        railModel.deleteElementsOnMap(map);
        buildingService.removeSelectionsForMap(map);
        wallService.deleteWallsByMap(map);
        alignmentAxisModel.removePositionsOnMap(map);
        coverageAreaRepository.removeCoverageAreasOn(map);

        // Because the map is removed last, it is still in the repository while each service above
        // clears its elements.
        mapRepository.remove(map);
    }

}
