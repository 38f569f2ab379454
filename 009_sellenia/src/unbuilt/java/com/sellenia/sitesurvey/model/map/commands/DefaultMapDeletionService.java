/*
 * Removes a map from the project together with what is placed on it. deleteMap first asks each
 * editor, model and repository to drop its elements on that map, and only then removes the map
 * from the map repository. One constructor takes the repositories and rail model from the domain
 * and builds a DefaultBuildingService from the domain, the active map selection and the length
 * unit setting. The other constructor takes every collaborator directly. The service keeps no
 * state beyond these references.
 */
package com.sellenia.sitesurvey.model.map.commands;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.AlignmentAxisManager;
import com.sellenia.support.CableNetworkEditor;
import com.sellenia.support.DefaultBuildingService;
import com.sellenia.support.FloorManager;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.MapNoteRemover;
import com.sellenia.support.SurveyManager;
import com.sellenia.support.WallService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;

import java.util.stream.Collectors;

public class DefaultMapDeletionService implements MapDeletionService {

    private final MapRepository mapRepository;
    private final RailModel railModel;
    private final WallService wallService;
    private final CableNetworkEditor cableService;
    private final MapNoteRemover mapNoteService;
    private final FloorManager buildingService;
    private final AlignmentAxisManager alignmentAxisModel;
    private final SurveyManager surveyService;
    private final AccessPointEditor accessPointService;
    private final CoverageAreaRepository coverageAreaRepository;
    private final AttenuationAreaRepository attenuationAreaRepository;
    private final HoleInFloorRepository holeInFloorRepository;
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;

    /**
     * The selection and length unit setting are used only to build the building service and are
     * not kept by this class.
     */
    public DefaultMapDeletionService(SiteSurveyDomain domain,
                                     WallService wallService,
                                     CableNetworkEditor cableService,
                                     MapNoteRemover mapNoteService,
                                     AlignmentAxisManager alignmentAxisModel,
                                     ActiveMapSelection selection,
                                     SurveyManager surveyService,
                                     AccessPointEditor accessPointService,
                                     LengthUnitSetting lengthUnitSetting) {
        this(domain.getMapRepository(),
                domain.getRailModel(),
                wallService,
                cableService,
                mapNoteService,
                new DefaultBuildingService(domain, selection, lengthUnitSetting),
                alignmentAxisModel,
                surveyService,
                accessPointService,
                domain.getCoverageAreaRepository(),
                domain.getAttenuationAreaRepository(),
                domain.getHoleInFloorRepository(),
                domain.getCapacityRelatedAreaRepository());
    }

    /**
     * No argument is checked for null, so a null collaborator fails only when deleteMap reaches
     * its step.
     */
    public DefaultMapDeletionService(MapRepository mapRepository,
                                     RailModel railModel,
                                     WallService wallService,
                                     CableNetworkEditor cableService,
                                     MapNoteRemover mapNoteService,
                                     FloorManager buildingService,
                                     AlignmentAxisManager alignmentAxisModel,
                                     SurveyManager surveyService,
                                     AccessPointEditor accessPointService,
                                     CoverageAreaRepository coverageAreaRepository,
                                     AttenuationAreaRepository attenuationAreaRepository,
                                     HoleInFloorRepository holeInFloorRepository,
                                     CapacityRelatedAreaRepository capacityRelatedAreaRepository) {
        super();
        this.mapRepository = mapRepository;
        this.railModel = railModel;
        this.wallService = wallService;
        this.cableService = cableService;
        this.mapNoteService = mapNoteService;
        this.buildingService = buildingService;
        this.alignmentAxisModel = alignmentAxisModel;
        this.surveyService = surveyService;
        this.accessPointService = accessPointService;
        this.coverageAreaRepository = coverageAreaRepository;
        this.attenuationAreaRepository = attenuationAreaRepository;
        this.holeInFloorRepository = holeInFloorRepository;
        this.capacityRelatedAreaRepository = capacityRelatedAreaRepository;
    }

    /**
     * The map is removed from its repository only after all of the dependent removals have run. If
     * any step throws, the later steps are skipped and the map stays in the repository with part
     * of its content already gone.
     */
    @Override
    public void deleteMap(Map map) {
        surveyService.removeSurveysOnMap(map);
        accessPointService.removeAccessPointsOnMap(map);
        railModel.deleteElementsOnMap(map);
        buildingService.removeMapFromBuildings(map);
        wallService.removeWallsOnMap(map);
        cableService.removeCablesOnMap(map);
        alignmentAxisModel.removeAxesOnMap(map);
        coverageAreaRepository.removeCoverageAreasOn(map);
        attenuationAreaRepository.removeAttenuationAreasOn(map);
        mapNoteService.removeNotesOnMap(map);
        holeInFloorRepository.removeHolesInFloorOn(map);
        // Capacity-related areas are cleared in two calls. The areas for the map's id are first
        // collected into a list, and then removed together, so the removal starts only after the
        // stream has been fully consumed.
        capacityRelatedAreaRepository.removeAll(capacityRelatedAreaRepository.getAreasForMap(map.getId()).collect(Collectors.toList()));
        mapRepository.remove(map);
    }
}
