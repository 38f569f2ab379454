/*
 * Removes a map together with everything attached to it. One constructor pulls the map, rail and
 * area repositories from a SiteSurveyDomain and builds a FloorService, then hands off to the other
 * constructor, which only stores each collaborator. deleteMap asks each collaborator in turn to
 * clear what it holds for the map, and removes the map from its repository as the final step.
 */
package com.sellenia.sitesurvey.model.map.commands;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.accesspoint.CableService;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.FloorService;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PictureNoteManager;
import com.sellenia.accesspoint.SurveyRepositorySync;
import com.sellenia.accesspoint.WallService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.List;
import java.util.stream.Collectors;

public class DefaultMapDeletionService implements MapDeletionService {
    private final MapRepository mapRepository;
    private final RailModel railModel;
    private final WallService wallService;
    private final CableService cableService;
    private final PictureNoteManager pictureNoteService;
    /**
     * Typed as FloorManager; deleteMap uses it only to remove the floor for the map being deleted.
     */
    private final FloorManager buildingService;
    private final AlignmentAxisModel alignmentAxisModel;
    private final SurveyRepositorySync surveyService;
    private final AccessPointService accessPointService;
    private final CoverageAreaRepository coverageAreaRepository;
    private final AttenuationAreaRepository attenuationAreaRepository;
    private final HoleInFloorRepository holeInFloorRepository;
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;

    /**
     * Convenience constructor. The map, rail, coverage, attenuation, hole-in-floor and capacity
     * repositories come from the domain, and a new FloorService is built here from the domain, the
     * active map selection and the length unit setting, so the caller supplies only the remaining
     * services.
     */
    public DefaultMapDeletionService(SiteSurveyDomain siteSurveyDomain, WallService wallService,
            CableService cableService, PictureNoteManager pictureNoteService,
            AlignmentAxisModel alignmentAxisModel, ActiveMapSelection activeMapSelection,
            SurveyRepositorySync surveyService, AccessPointService accessPointService,
            LengthUnitSetting lengthUnitSetting) {
        this(siteSurveyDomain.getMapRepository(), siteSurveyDomain.getRailModel(), wallService,
                cableService, pictureNoteService,
                new FloorService(siteSurveyDomain, activeMapSelection, lengthUnitSetting),
                alignmentAxisModel,
                surveyService, accessPointService, siteSurveyDomain.getCoverageAreaRepository(),
                siteSurveyDomain.getAttenuationAreaRepository(),
                siteSurveyDomain.getHoleInFloorRepository(),
                siteSurveyDomain.getCapacityRelatedAreaRepository());
    }

    /**
     * Stores every collaborator as given; no argument is checked for null, so a missing one only
     * fails when deleteMap reaches it.
     */
    public DefaultMapDeletionService(MapRepository mapRepository, RailModel railModel,
            WallService wallService, CableService cableService,
            PictureNoteManager pictureNoteService,
            FloorManager buildingService, AlignmentAxisModel alignmentAxisModel,
            SurveyRepositorySync surveyService, AccessPointService accessPointService,
            CoverageAreaRepository coverageAreaRepository,
            AttenuationAreaRepository attenuationAreaRepository,
            HoleInFloorRepository holeInFloorRepository,
            CapacityRelatedAreaRepository capacityRelatedAreaRepository) {
        this.mapRepository = mapRepository;
        this.railModel = railModel;
        this.wallService = wallService;
        this.cableService = cableService;
        this.pictureNoteService = pictureNoteService;
        this.buildingService = buildingService;
        this.alignmentAxisModel = alignmentAxisModel;
        this.surveyService = surveyService;
        this.accessPointService = accessPointService;
        this.coverageAreaRepository = coverageAreaRepository;
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.holeInFloorRepository = holeInFloorRepository;
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
    }

    @Override
    public void deleteMap(Map map) {
        // Surveys are refreshed for the map before any of its elements are removed; each of the
        // following steps clears one kind of element tied to the map.
        surveyService.refreshSurveysOnMap(map);
        accessPointService.removeAccessPointsOnMap(map);
        railModel.deleteElementsOnMap(map);

        buildingService.removeFloor(map);
        wallService.removeWallsOnMap(map);
        cableService.removeOutsideMap(map);
        alignmentAxisModel.deletePositionsOnMap(map);
        coverageAreaRepository.removeCoverageAreasOn(map);
        attenuationAreaRepository.removeAttenuationAreasOn(map);
        pictureNoteService.removeNotesOnMap(map);
        holeInFloorRepository.removeHolesInFloorOn(map);
        // Capacity-related areas are found by map id and collected into a list first, so the
        // lookup is finished before removeAll changes the repository.
        capacityRelatedAreaRepository.removeAll((List) capacityRelatedAreaRepository
                .getAreasForMap(map.getId()).collect(Collectors.toList()));
        // The map leaves its repository only after every dependent element is gone, so each step
        // above still works against a map the repository holds; if any step throws, the map stays.
        mapRepository.remove(map);
    }
}
