/*
 * Merges a second survey project into a base project in place, copying or matching each kind of
 * item and recording how incoming items map onto base items. merge drives a fixed order of steps:
 * antenna types first, then maps, whose incoming-to-base mapping every later step reads through
 * getMergedMap. Then come access points, interferers, surveys, walls, areas, buildings, axes,
 * cables and notes, and bookmarks last because they need the survey ID mapping. Items whose points
 * fall outside their merged map's image bounds are dropped. Matching uses same ID first and then
 * an isSimilar or MergerUtils same-or-similar test. A progress task is updated after each step.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.io.IOUtils;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.BleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredRadio;
import com.sellenia.sitesurvey.model.accesspoint.MeasuredWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioAntennaTypes;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedBleRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.accesspoint.grouping.MeasurementGroupResetOperation;
import com.sellenia.sitesurvey.model.accesspoint.grouping.RadioCombinationResetOperation;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.building.NullBuilding;
import com.sellenia.sitesurvey.model.cables.Cable;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.picturenote.PictureNote;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.surveybookmark.SurveyBookmark;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallType;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.project.ProjectOpenTaskKeys;
import com.sellenia.sitesurvey.project.json.ProjectComponent;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.sitesurvey.ui.project.MergeStep;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.esx.store.RecordNotFoundException;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.image.ImageResource;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.accesspoint.AccessPointService;

import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.event.EventHandler;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Holds per-merge state in two map fields and an antenna-type ID mapping, so one instance is tied
 * to one base domain; buildingForIncomingMap is cleared at the end of merge, but
 * originalToMergedMap and the antenna mapping are never reset.
 */
@SuppressWarnings("UnnecessaryLocalVariable")
public class DomainMerger {

    private static final Logger LOGGER = Logger.getLogger(DomainMerger.class);

    private final SiteSurveyDomain baseDomain;
    private final BinaryStore binaryStore;
    /**
     * Incoming map to the base-domain map that now stands for it, either a newly added copy or an
     * existing duplicate; filled only by mergeMaps and read by getMergedMap and by survey
     * recording copies.
     */
    private final Map<com.sellenia.survey.model.map.Map, com.sellenia.survey.model.map.Map> originalToMergedMap;
    /**
     * Keeps the incoming-to-base ID mapping for antenna types after merge() runs it, so later
     * radio copies can resolve their antennas to base-domain entities.
     */
    private final AntennaTypeMerger antennaTypeMerger;
    private final AccessPointService accessPointService;
    private final InterfererSelectionManager interfererService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final ImageManager imageManager;
    private final FloorManager buildingService;
    private final CapacityRelatedAreaService capacityAreaService;
    private final TaskService taskService;
    private final CapacityRequirementManager capacityRequirementService;
    /**
     * Present only when a window can host dialogs; when empty, merge skips the duplicate-name
     * check and its confirmation dialog entirely.
     */
    private final Optional<WindowContext> parent;

    /**
     * Incoming map to the incoming building containing it, or NullBuilding; written by
     * getDuplicateMap while maps are merged, consulted by later getDuplicateMap calls, and cleared
     * in merge's finally block.
     */
    private Map<com.sellenia.survey.model.map.Map, Building> buildingForIncomingMap = new HashMap<>();

    public DomainMerger(SiteSurveyDomain baseDomain, BinaryStore binaryStore, AccessPointService accessPointService, InterfererSelectionManager interfererService, AccessPointPositionEstimator accessPointPositionEstimator, ImageManager imageManager, FloorManager buildingService, CapacityRelatedAreaService capacityAreaService, CapacityRequirementManager capacityRequirementService, TaskService taskService, Optional<WindowContext> parent) {
        this.baseDomain = baseDomain;
        this.binaryStore = binaryStore;
        this.accessPointService = accessPointService;
        this.interfererService = interfererService;
        this.buildingService = buildingService;
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.imageManager = imageManager;
        this.capacityAreaService = capacityAreaService;
        this.capacityRequirementService=capacityRequirementService;
        this.originalToMergedMap = new HashMap<>();
        // The antenna merger works against the base repository, so the IDs it later resolves
        // always point into the base domain.
        this.antennaTypeMerger = new AntennaTypeMerger(baseDomain.getAntennaTypeRepository());
        this.taskService = taskService;
        this.parent=parent;
    }

    /**
     * Runs the full merge in a required order. Callers get early return, without changes, when the
     * user declines the duplicate-name dialog; exceptions from map image copying or survey copying
     * can stop the merge part way through, with earlier steps already applied.
     */
    public void merge(SiteSurveyDomain domainToMerge) throws IOException, RecordNotFoundException, ImageManagerException, ImageLoaderException {
        Task task = taskService.start(ProjectOpenTaskKeys.MERGE_DATA, Messages.getString("FileMergeAction.progressTitle"));
        try{
            // The duplicate-name check runs on both domains because similar maps or buildings on
            // either side make later matching ambiguous.
            if(parent.isPresent()){
                boolean containsMultipleSameNaming = domainContainsDuplicateMapsOrBuildings(baseDomain) || domainContainsDuplicateMapsOrBuildings(domainToMerge);
                if(containsMultipleSameNaming) {
                    Optional<ButtonType> answer = showMultipleSameNameProjectDialog();
                    // Both an explicit NO and a dialog closed without a button cancel the merge;
                    // the finally block still completes the task.
                    if((answer.isPresent() && answer.get() == ButtonType.NO) || !answer.isPresent()) return;
                }
            }
            // Antenna types must be merged before any radio is copied, because copyRadio resolves
            // antenna IDs through this merger's mapping.
            antennaTypeMerger.merge(domainToMerge.getAntennaTypeRepository().listAll());
            // Empty step reports position 0, so progress starts at zero before the first named
            // step is reported.
            updateTaskStatus(task,Optional.empty());

            // Computed before access points are merged, so it reflects each domain's original
            // state; the second domain is checked only when the base has no placed measured radio.
            boolean somethingCouldBePlaced = anyMeasuredApsPlacedIn(baseDomain);
            if(!somethingCouldBePlaced) {
                somethingCouldBePlaced = anyMeasuredApsPlacedIn(domainToMerge);
            }
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_ANTENNAS));

            // Maps go first because every later step converts incoming positions with
            // getMergedMap, which returns NullMap for any map not yet recorded here.
            mergeMaps(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_MAPS));

            mergeAccessPoints(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_APS));

            mergeInterferers(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_INTERFERERS));

            // Surveys are merged here, before walls, and the returned ID mapping is held until
            // bookmarks are merged near the end.
            Map<ID, ID> mergedSurveyIds = mergeSurveys(domainToMerge);
            mergeWalls(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_WALLS));

            mergeAttenuationAreas(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_ATTENUATION_AREAS));

            mergeCoverageAreas(domainToMerge);
            // Runs after coverage areas are merged and before capacity-related items, so the
            // conversion sees the coverage areas just added but not the incoming capacity areas.
            capacityAreaService.getVisualization().convertLegacyAreas(capacityRequirementService);
            mergeCapacityRelatedItems(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGER_CAPACITY_RELATED_ITEMS));

            mergeHolesInFloor(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_HOLES));

            // Buildings come after the map step because their floors are re-pointed at merged
            // maps.
            mergeBuildings(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGER_BUILDINGS));

            mergeAlignmentAxes(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_ALIGNMENT_AXES));

            mergeCables(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_CABLES));

            mergePictureNotes(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_PICTURE_NOTES));

            mergeSurveyBookmarks(domainToMerge, mergedSurveyIds);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_SURVEY_BOOKMARKS));

            // Measurement groups and radio combinations are reset after all access points and
            // surveys are merged, so grouping covers radios from both domains.
            MeasurementGroupResetOperation resetGroups = new MeasurementGroupResetOperation(accessPointService.getWifiService().getGroupingLogicFactory(), accessPointService.getAccessPointRepository());
            new RadioCombinationResetOperation(resetGroups, accessPointService.getAccessPointRepository()).run();
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_RADIO_COMBINATIONS));

            // Position estimation runs only if at least one measured radio in either original
            // domain had a known position.
            if(somethingCouldBePlaced) accessPointPositionEstimator.placeAccessPoints();
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_APS_POSITIONS));

            mergeProjectHistories(domainToMerge);
            updateTaskStatus(task,Optional.of(MergeStep.MERGE_PROJECT_HISTORIES));
        }finally {
            // Cleared even on failure so a later merge on this instance does not see buildings
            // from this run.
            buildingForIncomingMap.clear();
            task.complete();
        }
    }

    private void mergeProjectHistories(SiteSurveyDomain domainToMerge) {
        // Hands all incoming history entries to the base history repository in one call.
        baseDomain.getProjectHistoryRepository().addMergedProjectHistory(domainToMerge.getProjectHistoryRepository().listAll());
    }

    /**
     * Reports progress as step number over the count of MergeStep values; a step at ordinal 2
     * yields position 3, and an empty step yields 0.
     */
    private void updateTaskStatus(Task task, Optional<MergeStep> step) {
        int max = MergeStep.values().length;
        int position = step.isPresent() ? step.get().ordinal()+1 : 0;
        task.update(0,max,position, MessageFormat.format(Messages.getString("FileMergeAction.progressMergeMessage"), position, max));
    }

    /**
     * For each incoming axis, reuses a same or similar base axis, or adds a new one with the same
     * ID and name, then sets every one of its map positions on the merged map. A position whose
     * map was not merged is placed on NullMap.
     */
    private void mergeAlignmentAxes(SiteSurveyDomain domain) {
        for (AlignmentAxis otherAxis : domain.getAlignmentAxisRepository().listAll()) {
            Optional<AlignmentAxis> axisToCopyTo = MergerUtils.findSameOrSimilar(otherAxis, baseDomain.getAlignmentAxisRepository());
            if (!axisToCopyTo.isPresent()) {
                axisToCopyTo = Optional.of(new AlignmentAxis(otherAxis.getId(), otherAxis.getName()));
                baseDomain.getAlignmentAxisRepository().add(axisToCopyTo.get());
            }
            for (Position pos : Elements.of(otherAxis.allMapPositions())) {
                com.sellenia.survey.model.map.Map map = getMergedMap(pos.getMap());
                axisToCopyTo.get().setPosition(map.createPosition(pos.getPoint()));
            }
        }
    }

    /**
     * Adds a base coverage area for each incoming one, with its polygon rebuilt on the merged map,
     * unless a base capacity-related area matches it.
     */
    private void mergeCoverageAreas(SiteSurveyDomain domainToMerge) {
        for (CoverageArea otherArea : Elements.of(domainToMerge.getCoverageAreaRepository().findAll())) {
            com.sellenia.survey.model.map.Map map = getMergedMap(otherArea.getMap());
            // Compared against capacity-related areas, not coverage areas, so an incoming coverage
            // area is dropped when the base already has a capacity area with its ID or a similar
            // shape.
            if(!domainContainsSameOrSimilarCapacityAreaForIncomingCoverageArea(otherArea)) {
                baseDomain.getCoverageAreaRepository().add(new CoverageArea(map.createArea(otherArea.getArea().asPolygon())));
            }
        }
    }

    /**
     * Checks ID equality across all base capacity-related areas first and runs the slower
     * similarity scan only when no ID matches.
     */
    private boolean domainContainsSameOrSimilarCapacityAreaForIncomingCoverageArea(CoverageArea otherArea) {
        boolean containsSame = baseDomain.getCapacityRelatedAreaRepository().stream().anyMatch(capacityRelatedArea ->
            otherArea.getId().equals(capacityRelatedArea.getId())
        );
        if(!containsSame) {
            containsSame = baseDomain.getCapacityRelatedAreaRepository().stream().anyMatch(capacityRelatedArea ->
                capacityRelatedArea.getArea().isSimilar(otherArea.getArea())
            );
        }
        return containsSame;
    }

    /**
     * Builds an incoming-to-base floor type mapping, then splits incoming buildings into those
     * with a same-ID or similar base building and the rest. Matched buildings receive missing
     * floors; the rest are either added as floors to a MergerUtils match or copied whole with
     * remapped maps, floor types and tags.
     */
    private void mergeBuildings(SiteSurveyDomain domainToMerge) {
        Map<FloorType, FloorType> oldToNewFloorTypeMap = new HashMap<>();

        for (FloorType floorType : domainToMerge.getFloorTypeRepository().listAll()) {
            FloorType similarFloorType = baseDomain.getFloorTypeRepository().stream()
                .filter(ft -> ft.isSimilar(floorType))
                .findFirst().orElse(null);

            boolean idAlreadyExists = baseDomain.getFloorTypeRepository().stream()
                .anyMatch(ft -> ft.getId().equals(floorType.getId()));
            // Same ID wins over similarity: the mapping points at a fresh copy with that ID and
            // nothing is added to the repository. No ID match and no similar type adds a copy;
            // otherwise the first similar base type is reused.
            if (idAlreadyExists) {
                FloorType newType = floorType.copyWithId(floorType.getId());
                oldToNewFloorTypeMap.put(floorType, newType);
            } else if (similarFloorType == null) {
                FloorType newType = floorType.copyWithId(floorType.getId());
                baseDomain.getFloorTypeRepository().add(newType);
                oldToNewFloorTypeMap.put(floorType, newType);
            } else {
                oldToNewFloorTypeMap.put(floorType, similarFloorType);
            }
        }
        // Both lists are computed before any building is added, so all incoming buildings are
        // tested against the base buildings as they were before this step.
        List<Building> buildingsToMerge = domainToMerge.getBuildingRepository().stream().filter(domainContainsSameOrSimilarBuilding()).collect(Collectors.toList());
        List<Building> buildingsToAdd = domainToMerge.getBuildingRepository().stream().filter(domainContainsSameOrSimilarBuilding().negate()).collect(Collectors.toList());
        for (Building otherBuilding : buildingsToMerge) {
            checkAndAddFloorsToExistingDomainBuildings(otherBuilding, oldToNewFloorTypeMap);
        }
        for (Building otherBuilding : buildingsToAdd) {
            // A building not matched by the predicate can still be matched by
            // MergerUtils.findSameOrSimilar; only when that also fails is it copied as a new
            // building.
            boolean mergedToExistingBuilding = checkAndAddFloorsToExistingDomainBuildings(otherBuilding, oldToNewFloorTypeMap);
            if(!mergedToExistingBuilding) {
                Building newBuilding = otherBuilding.copyWithId(otherBuilding.getId());
                newBuilding.setName(otherBuilding.getName());
                // Tag keys are resolved in the base tag key repository by key and vendor, adding
                // them when needed, so the new building never refers to incoming tag key objects.
                otherBuilding.getTags().forEach(otherTag -> {
                    newBuilding.setTag(baseDomain.getTagKeyRepository().getTagKeyOrAddIfNeeded(otherTag.getKey().getKey(), otherTag.getKey().getVendor()), otherTag.getValue());
                });
                // Iterates the copy's floors and re-points each at its merged map and mapped floor
                // type before adding it to the floor repository.
                for (Floor otherFloor : Elements.of(newBuilding.getFloors())) {
                    otherFloor.setMap(getMergedMap(otherFloor.getMap()));
                    FloorType oldFloorType = oldToNewFloorTypeMap.get(otherFloor.getFloorType());
                    // Every incoming floor type was put in the mapping above, so a miss here means
                    // a floor refers to a type outside the incoming floor type repository.
                    if(oldFloorType == null) throw new ProgrammingError("old floortype->new floortype mapping does not exist");
                    otherFloor.setFloorType(oldFloorType);
                    baseDomain.getFloorRepository().add(otherFloor);
                }
                baseDomain.getBuildingRepository().add(newBuilding);
                // Each new building is selected as it is added, so the building added last ends up
                // selected.
                buildingService.getBuildingSelection().select(newBuilding);
            }
        }
    }

    /**
     * Returns true when a same or similar base building was found and its missing floors were
     * added, false when nothing was changed.
     */
    private boolean checkAndAddFloorsToExistingDomainBuildings(Building otherBuilding, Map<FloorType, FloorType> oldToNewFloorTypeMap) {
        Optional<Building> existingBuilding = MergerUtils.findSameOrSimilar(otherBuilding, baseDomain.getBuildingRepository());
        if(existingBuilding.isPresent()) {
            doAddFloorsToBaseDomainBuilding(otherBuilding, existingBuilding.get(), oldToNewFloorTypeMap);
            return true;
        }
        return false;
    }

    /**
     * Skips an incoming floor when the base building already has a floor with its ID or a floor
     * whose map is similar to the floor's merged map; otherwise the incoming floor's map is set to
     * the merged map before it is copied into the base building.
     */
    private void doAddFloorsToBaseDomainBuilding(Building otherBuilding, Building baseDomainBuilding, Map<FloorType, FloorType> oldToNewFloorTypeMap) {
        Iterator<Floor> otherFloors = otherBuilding.getFloors();
        while (otherFloors.hasNext()){
            Floor floor = otherFloors.next();
            com.sellenia.survey.model.map.Map map = getMergedMap(floor.getMap());
            // Written as negated noneMatch, so it is true when at least one base floor has this
            // ID.
            boolean idAlreadyExistsInBaseBuilding = !baseDomainBuilding.floors().noneMatch(existingFloor -> existingFloor.getId().equals(floor.getId()));
            boolean floorWithSameMapAlreadyExistsInBaseBuilding = !baseDomainBuilding.floors().noneMatch(existingFloor -> existingFloor.getMap().isSimilar(map));
            if(idAlreadyExistsInBaseBuilding || floorWithSameMapAlreadyExistsInBaseBuilding) continue;
            floor.setMap(map);
            addFloorToBuilding(floor, baseDomainBuilding, oldToNewFloorTypeMap);
        }
    }

    /**
     * Copies the floor with its own ID into the existing building, swaps in the mapped floor type,
     * registers it in both the floor repository and the building, and selects the building.
     */
    private void addFloorToBuilding(Floor floor, Building existingBuilding, Map<FloorType, FloorType> oldFloorTypeToNewOne) {
        Floor newFloor = floor.copyWithIdWithBuilding(floor.getId(), existingBuilding);
        FloorType newFloorType = oldFloorTypeToNewOne.get(floor.getFloorType());
        if(newFloorType == null) throw new ProgrammingError("old floortype->new floortype mapping does not exist");
        newFloor.setFloorType(newFloorType);
        baseDomain.getFloorRepository().add(newFloor);
        existingBuilding.addFloor(newFloor);
        buildingService.getBuildingSelection().select(existingBuilding);
    }

    /**
     * Returns a fresh predicate that matches a building by equal ID or by isSimilar against the
     * base buildings at the time it is evaluated.
     */
    private Predicate<Building> domainContainsSameOrSimilarBuilding() {
        return building -> baseDomain.getBuildingRepository().stream().anyMatch(existingBuilding -> existingBuilding.getId().equals(building.getId())) ||
            baseDomain.getBuildingRepository().stream().anyMatch(existingBuilding -> existingBuilding.isSimilar(building));
    }

    /**
     * Order matters: application profiles go before usage profiles because the usage profile
     * merger is given the application profile merger, and requirements, device and usage profiles
     * all go before areas, which resolve their references through these mergers.
     */
    private void mergeCapacityRelatedItems(SiteSurveyDomain domain) {
        ApplicationProfileMerger applicationProfileMerger = new ApplicationProfileMerger(baseDomain.getApplicationProfileRepository());
        mergeApplicationProfiles(domain, applicationProfileMerger);
        RequirementMerger requirementMerger = new RequirementMerger(baseDomain.getRequirementsRepository());
        mergeCoverageRequirements(domain, requirementMerger);
        DeviceProfileMerger deviceProfileMerger = new DeviceProfileMerger(baseDomain.getDeviceProfileRepository());
        mergeDeviceProfiles(domain,deviceProfileMerger);
        UsageProfileMerger usageProfileMerger = new UsageProfileMerger(baseDomain.getUsageProfileRepository(), baseDomain.getApplicationProfileRepository(), applicationProfileMerger);
        mergeUsageProfiles(domain, usageProfileMerger);
        mergeCapacityRelatedAreas(domain, deviceProfileMerger, requirementMerger, usageProfileMerger);
    }

    private void mergeApplicationProfiles(SiteSurveyDomain domainToMerge, ApplicationProfileMerger applicationProfileMerger) {
        applicationProfileMerger.merge(domainToMerge.getApplicationProfileRepository().listAll());
    }

    private void mergeUsageProfiles(SiteSurveyDomain domainToMerge, UsageProfileMerger usageProfileMerger) {
        usageProfileMerger.merge(domainToMerge.getUsageProfileRepository().listAll());
    }

    private void mergeDeviceProfiles(SiteSurveyDomain domainToMerge, DeviceProfileMerger deviceProfileMerger) {
        deviceProfileMerger.merge(domainToMerge.getDeviceProfileRepository().listAll());
    }

    private void mergeCoverageRequirements(SiteSurveyDomain domainToMerge, RequirementMerger requirementMerger) {
        requirementMerger.merge(domainToMerge.getRequirementsRepository().listAll());
    }

    /**
     * Capacity and exclusion areas are collected in one list and added in one call after both
     * passes, so each check in those passes sees only areas already in the base domain, not ones
     * gathered earlier in this step.
     */
    private void mergeCapacityRelatedAreas(SiteSurveyDomain domainToMerge, DeviceProfileMerger deviceProfileMerger, RequirementMerger requirementMerger, UsageProfileMerger usageProfileMerger) {
        List<CapacityRelatedArea> areasToMerge = new ArrayList<>();
        mergeCapacityAreas(domainToMerge, deviceProfileMerger, requirementMerger, usageProfileMerger, areasToMerge);
        mergeExclusionAreas(domainToMerge, areasToMerge);
        baseDomain.getCapacityRelatedAreaRepository().addAll(areasToMerge);
    }

    /**
     * Rebuilds each incoming user-defined area against base-domain entities: its requirement and
     * each item's device and usage profile are looked up by the IDs their mergers assigned, and
     * items get fresh IDs. Areas with any point outside the merged map's image bounds are skipped.
     */
    private void mergeCapacityAreas(SiteSurveyDomain domainToMerge, DeviceProfileMerger deviceProfileMerger, RequirementMerger requirementMerger, UsageProfileMerger usageProfileMerger, List<CapacityRelatedArea> areasToMerge) {
        DeviceProfileRepository deviceProfileRepository = baseDomain.getDeviceProfileRepository();
        RequirementRepository requirementRepository = baseDomain.getRequirementsRepository();
        UsageProfileRepository usageProfileRepository = baseDomain.getUsageProfileRepository();
        for (UserDefinedArea otherArea : domainToMerge.getCapacityRelatedAreaRepository().getAllUserDefinedAreas()) {
            com.sellenia.survey.model.map.Map mergedMap = getMergedMap(otherArea.getMap());
            Requirement restoredRequirements = requirementRepository.get(requirementMerger.idForEntity(otherArea.getRequirement().getId()));
            List<UserDefinedAreaItem> restoredUserDefinedAreaItems = new ArrayList<>();
            for (UserDefinedAreaItem item : otherArea.listUserDefinedAreaItems()) {
                DeviceProfile deviceProfile = deviceProfileRepository.get(deviceProfileMerger.idForEntity(item.getDeviceProfile().getId()));
                UsageProfile usageProfile = usageProfileRepository.get(usageProfileMerger.idForEntity(item.getUsageProfile().getId()));
                // A new ID is given to every item so rebuilt items never share IDs with items in
                // the incoming domain.
                UserDefinedAreaItem itemToAdd = new UserDefinedAreaItem(new ID(), item.getNumberOfDevices(), deviceProfile, usageProfile);
                restoredUserDefinedAreaItems.add(itemToAdd);
            }
            boolean ifAreaFitsToMergedMap = otherArea.getPoints().stream().allMatch(shapePoint -> mergedMap.includesWithinMapImageBounds(mergedMap.createPosition(shapePoint.getPoint())));
            if (ifAreaFitsToMergedMap) {
                // An area with the same ID only gets its notes merged into the base area; its
                // items and requirement are left as they are in the base.
                if (baseDomain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().stream().anyMatch(d -> d.getId().equals(otherArea.getId()))) {
                    UserDefinedArea baseArea = (UserDefinedArea) baseDomain.getCapacityRelatedAreaRepository().get(otherArea.getId());
                    CustomNote.mergeNotesPreventingDuplicates(otherArea.getUserDefinedAreaNote(), baseArea.getUserDefinedAreaNote());
                } else if (baseDomain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().stream().anyMatch(d -> d.isSimilar(otherArea) && d.getMap().equals(mergedMap))) {
                    UserDefinedArea baseArea = (UserDefinedArea) baseDomain.getCapacityRelatedAreaRepository().stream().filter(d -> d.isSimilar(otherArea)).findFirst().get();
                    CustomNote.mergeNotesPreventingDuplicates(otherArea.getUserDefinedAreaNote(), baseArea.getUserDefinedAreaNote());
                } else {
                    UserDefinedArea restoredArea = otherArea.copyWithIdOnMap(otherArea.getId(), mergedMap);
                    restoredArea.setName(otherArea.getName());
                    restoredArea.setUserDefinedAreaItems(restoredUserDefinedAreaItems);
                    restoredArea.setRequirement(restoredRequirements);
                    restoredArea.setCompleted(otherArea.isCompleted());
                    restoredArea.setColor(otherArea.getColor());
                    // Notes are copied one by one so the restored area does not share note objects
                    // with the incoming domain.
                    restoredArea.getUserDefinedAreaNote().setNotes(otherArea.getUserDefinedAreaNote().getNotes().stream()
                        .map(Note::copy)
                        .collect(Collectors.toList()));
                    areasToMerge.add(restoredArea);
                }
            }
        }
    }

    /**
     * Adds an exclusion area only if every point fits the merged map, no base exclusion area has
     * its ID, and none is similar on the same merged map; the copy keeps the incoming ID, name and
     * completed flag.
     */
    private void mergeExclusionAreas(SiteSurveyDomain domainToMerge, List<CapacityRelatedArea> areasToMerge) {
        for (ExclusionArea otherArea : domainToMerge.getCapacityRelatedAreaRepository().getAllExclusionAreas()) {
            com.sellenia.survey.model.map.Map mergedMap = getMergedMap(otherArea.getMap());
            boolean ifAreaFitsToMergedMap = otherArea.getPoints().stream().allMatch(shapePoint -> mergedMap.includesWithinMapImageBounds(mergedMap.createPosition(shapePoint.getPoint())));
            if(ifAreaFitsToMergedMap) {
                if (baseDomain.getCapacityRelatedAreaRepository().getAllExclusionAreas().stream().noneMatch(e -> e.getId().equals(otherArea.getId())) ) {
                    boolean baseDomainContainsExclusionAreaThatIsSimilar = baseDomain.getCapacityRelatedAreaRepository().getAllExclusionAreas().stream().anyMatch(e -> e.isSimilar(otherArea) && e.getMap().equals(mergedMap));
                    if(!baseDomainContainsExclusionAreaThatIsSimilar){
                        ExclusionArea restoredArea = new ExclusionArea(otherArea.getId(), mergedMap.createArea(otherArea.getArea().asPolygon()), otherArea.getName(), otherArea.isCompleted());
                        areasToMerge.add(restoredArea);
                    }
                }
            }
        }
    }

    /**
     * Holes are matched by ID only, with no similarity check; an incoming hole is copied onto the
     * merged map when all its points fit and its ID is new.
     */
    private void mergeHolesInFloor(SiteSurveyDomain domainToMerge) {
        for (HoleInFloor otherArea : Elements.of(domainToMerge.getHoleInFloorRepository().findAll())) {
            com.sellenia.survey.model.map.Map map = getMergedMap(otherArea.getMap());
            boolean ifAreaFitsToMergedMap = otherArea.getPoints().stream().allMatch(shapePoint -> map.includesWithinMapImageBounds(map.createPosition(shapePoint.getPoint())));
            if(ifAreaFitsToMergedMap) {
                if (baseDomain.getHoleInFloorRepository().stream().noneMatch(h -> h.getId().equals(otherArea.getId()))) {
                    HoleInFloor areaToAdd = new HoleInFloor(otherArea.getId(), map.createArea(otherArea.getArea().asPolygon()), otherArea.isCompleted());
                    baseDomain.getHoleInFloorRepository().add(areaToAdd);
                }
            }
        }
    }

    /**
     * True when any measured radio's owning access point has a known position; used to decide
     * whether position estimation is worth running after the merge.
     */
    private boolean anyMeasuredApsPlacedIn(SiteSurveyDomain domain) {
        return domain.getAccessPointRepository().allMeasuredRadios().anyMatch(radio -> !radio.getOwner().getPosition().isUnknown());
    }

    /**
     * A same or similar base picture note absorbs the incoming note's entries; otherwise the note
     * is copied with its ID onto the merged map, but only if its position lies within that map's
     * image bounds.
     */
    private void mergePictureNotes(SiteSurveyDomain otherDomain) throws RecordNotFoundException, IOException, ImageManagerException, ImageLoaderException {
        for (PictureNote otherNote : otherDomain.getCustomNoteRepository().getAllPictureNotes()) {
            Optional<? extends CustomNote> otherPictureNote = MergerUtils.findSameOrSimilarFromList(otherNote, baseDomain.getCustomNoteRepository().getAllPictureNotes());
            if (otherPictureNote.isPresent()) {
                CustomNote.mergeNotesPreventingDuplicates(otherNote, otherPictureNote.get());
            } else {
                com.sellenia.survey.model.map.Map map = getMergedMap(otherNote.getPosition().getMap());
                if (map.includesWithinMapImageBounds(map.createPosition(otherNote.getPosition().getPoint()))) {
                    PictureNote restoredNote = otherNote.copyWithIdOnMap(otherNote.getId(), map);
                    baseDomain.getCustomNoteRepository().add(restoredNote);
                }
            }
        }
    }

    /**
     * For each incoming map, either adds a copy to the base domain, with tags rebound to base tag
     * keys and image data copied, or reuses a base duplicate found by getDuplicateMap. Both
     * outcomes are recorded in originalToMergedMap for later steps.
     */
    private void mergeMaps(SiteSurveyDomain domainToMerge) throws RecordNotFoundException, IOException, ImageManagerException, ImageLoaderException {
        for (com.sellenia.survey.model.map.Map otherMap : domainToMerge.getMapRepository().listAll()) {
            com.sellenia.survey.model.map.Map duplicateMap = getDuplicateMap(otherMap, domainToMerge);

            if (duplicateMap.equals(NullMap.INSTANCE)) {
                com.sellenia.survey.model.map.Map restoredMap = otherMap.copyWithId(otherMap.getId());
                // When a map equal to the ID copy is already in the base repository, a plain copy
                // is used instead of the ID-preserving one.
                if (baseDomain.getMapRepository().contains(restoredMap)) {
                    restoredMap = otherMap.copy();
                }
                // Recorded before the image copy so the mapping exists even if copying the image
                // fails partway.
                setMergedMap(otherMap, restoredMap);
                for (EntityTag otherTag : otherMap.getTags()) {
                    restoredMap.setTag(baseDomain.getTagKeyRepository().getTagKeyOrAddIfNeeded(otherTag.getKey().getKey(), otherTag.getKey().getVendor()), otherTag.getValue());
                }
                baseDomain.getMapRepository().add(restoredMap);
                // The image copy needs the map to be in the repository first and is keyed by the
                // new map's image ID, so the stored data belongs to the restored map.
                restoredMap.setImageResource(createCopyOfImageResource(otherMap.getImageResource(), restoredMap.getImage().getId()));
            } else {
                // Picks incoming surveys whose route is non-empty and whose first edge starts on
                // this map; only those routes are checked against the duplicate map's bounds.
                List<Survey> surveysOnMap = domainToMerge.getSurveyRepository().stream()
                .filter(survey -> survey.getRecording().getRoute().edgeIterator().hasNext())
                .filter(survey -> survey.getRecording().getRoute().edgeIterator().next().startPosition().getMap().equals(otherMap))
                .collect(Collectors.toList());
                List<RouteEdge> edgesOutsideOfMap = new ArrayList<>();
                surveysOnMap.stream().forEach(surveyOnMap -> {
                    surveyOnMap.getRecording().getRoute().edgeIterator().forEachRemaining(edge -> {
                        if (!duplicateMap.includesWithinMapImageBounds(duplicateMap.createPosition(edge.getBegin().getPosition().getPoint())) ||
                        !duplicateMap.includesWithinMapImageBounds(duplicateMap.createPosition(edge.getEnd().getPosition().getPoint()))) {
                            edgesOutsideOfMap.add(edge);
                        }
                    });
                });
                // If any route edge of those surveys begins or ends outside the duplicate map's
                // image, the viewport is reset to the full image, from 0,0 to width and height.
                if(!edgesOutsideOfMap.isEmpty()) duplicateMap.setViewport(0,0,duplicateMap.getWidth(), duplicateMap.getHeight());
                setMergedMap(otherMap, duplicateMap);
            }
        }
    }

    /**
     * Collects the incoming domain's own access points first, then merges every incoming access
     * point, passing whether a radio was found among those own access points.
     */
    private void mergeAccessPoints(SiteSurveyDomain domainToMerge) throws RecordNotFoundException, IOException, ImageManagerException, ImageLoaderException {
        Set<AccessPoint> myOtherDomainAps = domainToMerge.getAccessPointRepository().accessPoints().filter(AccessPoint::isMyAccessPoint).collect(Collectors.toSet());
        for (AccessPoint otherAccessPoint : domainToMerge.getAccessPointRepository().listAll()) {
            boolean isMine = false;
            for (Radio otherRadio : otherAccessPoint) {
                isMine = myOtherDomainAps.stream().flatMap(AccessPoint::radios).anyMatch(r -> r.equals(otherRadio));
            }
            mergeAccessPointToDomain(otherAccessPoint, isMine);
        }
    }

    /**
     * Skips an interferer when exactly one base interferer has its ID. Otherwise a similar base
     * interferer absorbs its notes and instance IDs, or a new interferer with a fresh ID is added
     * carrying its instance IDs and notes.
     */
    private void mergeInterferers(SiteSurveyDomain otherDomain) {
        for (final Interferer otherInterferer : otherDomain.getInterfererRepository().listAll()) {
            long interferersWithID = baseDomain.getInterfererRepository().stream()
                .filter(i -> i.getId().equals(otherInterferer.getId()))
                .count();

            if (interferersWithID == 1) {
                continue; // an interferer with this id already exists in the base domain
            }

            Optional<Interferer> matchingInterferer = baseDomain.getInterfererRepository().stream()
                .filter(interfererSimilarTo(otherInterferer))
                .findFirst();

            if (matchingInterferer.isPresent()) {
                Interferer baseDomainInterferer = matchingInterferer.get();
                CustomNote.mergeNotesPreventingDuplicates(otherInterferer.getInterfererNote(), baseDomainInterferer.getInterfererNote());
                // A set union, so instance IDs present in both interferers appear only once
                // afterwards.
                Set<ID> restoredInstanceIds = new HashSet<>();
                restoredInstanceIds.addAll(baseDomainInterferer.getInstanceIds());
                restoredInstanceIds.addAll(otherInterferer.getInstanceIds());
                baseDomainInterferer.setInstanceIds(restoredInstanceIds);
            } else {
                Interferer restoredInterferer = new Interferer(new ID(), otherInterferer.getInstanceIds());
                CustomNote.mergeNotesPreventingDuplicates(otherInterferer.getInterfererNote(), restoredInterferer.getInterfererNote());
                baseDomain.getInterfererRepository().add(restoredInterferer);
            }
        }
    }

    /**
     * Similar means equal band and type plus a cluster overlap test using a single arbitrary event
     * from the base cluster; a base interferer with an empty cluster never counts as similar.
     */
    private Predicate<Interferer> interfererSimilarTo(Interferer otherInterferer) {
        return baseDomainInterferer -> {
            if (baseDomainInterferer.getBand().equals(otherInterferer.getBand())
                && baseDomainInterferer.getType().equals(otherInterferer.getType())) {
                Optional<InterferenceDetectionEvent> sampleEvent = baseDomainInterferer.getCluster().stream().findAny();
                return sampleEvent.isPresent() && otherInterferer.getCluster().hasMatchingMember(sampleEvent.get());
            }
            return false;
        };
    }

    /**
     * Attenuation area types are merged first so each incoming area's type can be resolved to a
     * base type by its mapped ID; areas with a same-ID or similar base area are skipped.
     */
    private void mergeAttenuationAreas(SiteSurveyDomain domainToMerge) {
        final AttenuationAreaTypeMerger attenuationAreaTypeMerger = new AttenuationAreaTypeMerger(baseDomain.getAttenuationAreaTypeRepository());
        attenuationAreaTypeMerger.merge(domainToMerge.getAttenuationAreaTypeRepository().listAll());
        AttenuationAreaTypeRepository attenuationAreaTypeRepository = baseDomain.getAttenuationAreaTypeRepository();
        domainToMerge.getAttenuationAreaRepository().attenuationAreas()
                 .filter(domainContainsSameOrSimilarAttenuationArea().negate())
                 .forEach(
                     nextArea -> {
                         AttenuationAreaType restoredType = attenuationAreaTypeRepository.get(attenuationAreaTypeMerger.idForEntity(nextArea.getType().getId()));
                         copyAndAddAttenuationAreaToDomain(nextArea, restoredType);
                     }
                 );
    }

    /**
     * Matches by equal ID or isSimilar against base areas, evaluated lazily while the stream
     * filter runs.
     */
    private Predicate<AttenuationArea> domainContainsSameOrSimilarAttenuationArea() {
        return area -> baseDomain.getAttenuationAreaRepository().attenuationAreas().anyMatch(baseDomainArea -> baseDomainArea.getId().equals(area.getId()))  ||
            baseDomain.getAttenuationAreaRepository().attenuationAreas().anyMatch(baseDomainArea -> baseDomainArea.isSimilar(area));
    }

    /**
     * Bookmarks are copied only for surveys that were added in mergeSurveys; bookmarks of skipped
     * surveys have no mapping entry and are dropped.
     */
    private void mergeSurveyBookmarks(SiteSurveyDomain otherDomain, Map<ID, ID> mergedSurveyNewToOldIds) {
        for (SurveyBookmark bookmark : otherDomain.getCustomNoteRepository().getAllSurveyBookmarks()) {
            copyAndAddSurveyBookmarkToDomain(mergedSurveyNewToOldIds, bookmark);
        }
    }

    /**
     * Adds the bookmark copy to the note repository, links it to the base survey and then signals
     * updates on both repositories so the survey change and the new bookmark are reported.
     */
    private void copyAndAddSurveyBookmarkToDomain(Map<ID, ID> mergedSurveyNewToOldIds, SurveyBookmark oldBookmark) {
        ID newSurveyID = mergedSurveyNewToOldIds.get(oldBookmark.getSurvey().getId());
        if (newSurveyID != null) {
            Survey newSurvey = baseDomain.getSurveyRepository().get(newSurveyID);
            if (newSurvey != null) {
                SurveyBookmark newBookmark = oldBookmark.copyWithId(oldBookmark.getId());
                baseDomain.getCustomNoteRepository().add(newBookmark);
                newSurvey.addSurveyBookmark(newBookmark);
                baseDomain.getSurveyRepository().entityUpdated(newSurvey);
                baseDomain.getCustomNoteRepository().entityUpdated(newBookmark);
            }
        }
    }

    /**
     * Returns a mapping from each incoming survey ID to the ID of its added copy; surveys already
     * present by ID or similarity get no entry.
     */
    private Map<ID, ID> mergeSurveys(SiteSurveyDomain otherDomain) throws IOException {
        Map<ID, ID> mergedSurveyNewToOldIds = new HashMap<>();
        for (Survey otherSurvey : otherDomain.getSurveyRepository().listAll()) {
            addSurveyToDomain(otherSurvey, mergedSurveyNewToOldIds);
        }
        // Interferer positions are recomputed from clusters after all surveys are added, since
        // incoming recordings can change the clusters.
        interfererService.updatePositionsFromClusters();
        return mergedSurveyNewToOldIds;
    }

    /**
     * Returns the base map that should stand for an incoming map, or NullMap when a copy must be
     * added. Same ID means a duplicate only if the maps are similar. Without an ID match, similar
     * base maps are tested by building: first base buildings holding the map, then buildings
     * recorded for earlier incoming maps in this merge.
     */
    private com.sellenia.survey.model.map.Map getDuplicateMap(com.sellenia.survey.model.map.Map otherMap, SiteSurveyDomain otherDomain) {
        List<com.sellenia.survey.model.map.Map> duplicateMap = new ArrayList<>();
        Building building = otherDomain.getBuildingRepository().stream().filter(b -> b.getAllMaps().contains(otherMap)).findFirst().orElse(NullBuilding.INSTANCE);
        // Records the incoming map's building before matching so later calls in the same merge can
        // consult it.
        buildingForIncomingMap.put(otherMap,building);
        boolean isDuplicateMap = false;
        Building incomingBuildingForSimilarMap = null;
        Building buildingForMapInBaseDomain = null;
        com.sellenia.survey.model.map.Map mapInBaseDomain = baseDomain.getMapRepository().get(otherMap.getId());
        if(mapInBaseDomain == null) {
            List<com.sellenia.survey.model.map.Map> sameMapsForBaseDomain = baseDomain.getMapRepository().stream().filter(m -> m.isSimilar(otherMap)).collect(Collectors.toList());
            for (com.sellenia.survey.model.map.Map similarMap : sameMapsForBaseDomain) {
                mapInBaseDomain = similarMap;
                List<Building> listOfBuilding = baseDomain.getBuildingRepository().stream().filter(b -> b.getAllMaps().contains(similarMap)).collect(Collectors.toList());
                // A similar base map with no building is skipped in this pass but still left in
                // mapInBaseDomain for the fallbacks below.
                if(listOfBuilding.isEmpty()) continue;
                // Among base buildings that hold the similar map, the one same or similar to the
                // incoming building is chosen, with NullBuilding when none matches.
                buildingForMapInBaseDomain = MergerUtils.findSameOrSimilarFromList(building, listOfBuilding).orElse(NullBuilding.INSTANCE);
                if(buildingForMapInBaseDomain.equals(building) || buildingForMapInBaseDomain.isSimilar(building)) {
                    isDuplicateMap = true;
                    break;
                }
            }
            if(!isDuplicateMap) {
                for (com.sellenia.survey.model.map.Map similarMap : baseDomain.getMapRepository().stream().filter(m -> m.isSimilar(otherMap)).collect(Collectors.toList())) {
                    mapInBaseDomain = similarMap;
                    incomingBuildingForSimilarMap = buildingForIncomingMap.get(similarMap);
                    if(incomingBuildingForSimilarMap != null && (incomingBuildingForSimilarMap.equals(building) || incomingBuildingForSimilarMap.isSimilar(building))) {
                        isDuplicateMap = true;
                        break;
                    }
                }
            }
            // Fallbacks: a similar map exists and neither pass found any building, or the incoming
            // map has no building and one pass found none. For example, an unassigned incoming map
            // with one similar unassigned base map is treated as a duplicate.
            if(!isDuplicateMap && mapInBaseDomain != null && buildingForMapInBaseDomain == null && incomingBuildingForSimilarMap == null) {
                isDuplicateMap = true;
            }else if(!isDuplicateMap && mapInBaseDomain != null && (buildingForMapInBaseDomain == null || incomingBuildingForSimilarMap == null) && building.equals(NullBuilding.INSTANCE)) {
                isDuplicateMap = true;
            }
        }else {
            isDuplicateMap = mapInBaseDomain.isSimilar(otherMap);
        }
        // mapInBaseDomain holds the last similar map looked at, which is the one that matched when
        // a loop broke early.
        if(isDuplicateMap) duplicateMap.add(mapInBaseDomain);
        return duplicateMap.isEmpty() ? NullMap.INSTANCE : duplicateMap.get(0);
    }

    /**
     * Drops the access point when its merged position is known but outside the merged map's image.
     * Measured-only access points are split measurement by measurement: measurements with a base
     * radio fold the incoming data into that radio's access point, and the rest form a new access
     * point. Other access points are matched whole by MergerUtils.
     */
    private void mergeAccessPointToDomain(AccessPoint otherAccessPoint, boolean isForParent) throws RecordNotFoundException, IOException, ImageManagerException, ImageLoaderException {
        com.sellenia.survey.model.map.Map map = getMergedMap(otherAccessPoint.getPosition().getMap());
        Position newPosition = map.createPosition(otherAccessPoint.getPosition().getPoint());

        boolean unknownOrFitsInTheMap = newPosition.isUnknown() || map.includesWithinMapImageBounds(newPosition);
        if (!unknownOrFitsInTheMap) {
            return;
        }

        if (otherAccessPoint.hasOnlyMeasuredRadios()) {
            List<Radio> radiosWithRemainingMeasurements = new ArrayList<>();
            Set<AccessPoint> domainAccessPointsToMerge = new HashSet<>();
            // Example: a measured Wi-Fi radio with three measurements, two of which the base
            // repository resolves to radios of access points A and B; A and B are updated below
            // and the remaining measurement goes into a radio copy for a new access point.
            for (MeasuredRadio radio : otherAccessPoint.getAllMeasuredRadios()) {
                if (radio.isWlanRadio()) {
                    MeasuredWifiRadio wifiRadio = (MeasuredWifiRadio) radio;
                    List<AccessPointMeasurement> remainingMeasurements = new ArrayList<>();
                    wifiRadio.accessPointMeasurements().forEach(measurement -> {
                        WifiRadio existingRadio = baseDomain.getAccessPointRepository().findRadioFor(measurement);
                        if (existingRadio != null) {
                            domainAccessPointsToMerge.add(existingRadio.getOwner());
                        } else {
                            remainingMeasurements.add(measurement);
                        }
                    });
                    if (!remainingMeasurements.isEmpty()) {
                        radiosWithRemainingMeasurements.add(wifiRadio.copyWithMeasurements(remainingMeasurements));
                    }
                } else if (radio.isBluetooth()) {
                    MeasuredBleRadio bleRadio = (MeasuredBleRadio) radio;
                    List<BleDeviceMeasurement> remainingMeasurements = new ArrayList<>();
                    bleRadio.accessPointMeasurements().forEach(measurement -> {
                        BleRadio existingRadio = baseDomain.getAccessPointRepository().findRadioFor(measurement);
                        if (existingRadio != null) {
                            domainAccessPointsToMerge.add(existingRadio.getOwner());
                        } else {
                            remainingMeasurements.add(measurement);
                        }
                    });
                    if (!remainingMeasurements.isEmpty()) {
                        radiosWithRemainingMeasurements.add(bleRadio.copyWithMeasurements(remainingMeasurements));
                    }
                }
            }
            for (AccessPoint domainAccessPointToMerge: domainAccessPointsToMerge) {
                CustomNote.mergeNotesPreventingDuplicates(otherAccessPoint.getAccessPointNote(), domainAccessPointToMerge.getAccessPointNote());
                // The incoming position replaces the base one only when the incoming position was
                // user-defined and the base one was not, and the user-defined flag is carried over
                // with it.
                boolean overwritePositionOfBaseDomainApAndVendorModel = !domainAccessPointToMerge.isUserDefinedPosition() && otherAccessPoint.isUserDefinedPosition();
                if (overwritePositionOfBaseDomainApAndVendorModel) {
                    domainAccessPointToMerge.setUserDefinedPosition(otherAccessPoint.isUserDefinedPosition());
                    domainAccessPointToMerge.setPosition(newPosition);
                }
                // Independently of the above, a base access point with no map takes the incoming
                // position when the incoming map is a real map.
                if (domainAccessPointToMerge.getPosition().getMap() instanceof NullMap && !(map instanceof NullMap)) {
                    domainAccessPointToMerge.setPosition(newPosition);
                }
                otherAccessPoint.getTags().forEach(otherTag -> {
                    domainAccessPointToMerge.setTag(baseDomain.getTagKeyRepository().getTagKeyOrAddIfNeeded(otherTag.getKeyString(), otherTag.getKey().getVendor()), otherTag.getValue());
                });
                // Base colour is kept if set; the incoming colour is applied only to fill an empty
                // one.
                if(!domainAccessPointToMerge.getColor().isPresent()) {
                    domainAccessPointToMerge.setColor(otherAccessPoint.getColor());
                }
            }
            // Only radios that still hold unmatched measurements produce a new access point; if
            // every measurement matched, nothing new is added.
            if (!radiosWithRemainingMeasurements.isEmpty()) {
                copyAndAddAccessPointToDomain(otherAccessPoint, radiosWithRemainingMeasurements, newPosition, isForParent);
            }
        } else {
            Optional<AccessPoint> similarAccessPoint = MergerUtils.findSameOrSimilar(otherAccessPoint, baseDomain.getAccessPointRepository());
            if (similarAccessPoint.isPresent()) {
                CustomNote.mergeNotesPreventingDuplicates(otherAccessPoint.getAccessPointNote(), similarAccessPoint.get().getAccessPointNote());
                otherAccessPoint.getTags().forEach(otherTag -> {
                    similarAccessPoint.get().setTag(baseDomain.getTagKeyRepository().getTagKeyOrAddIfNeeded(otherTag.getKeyString(), otherTag.getKey().getVendor()), otherTag.getValue());
                });
                if(!similarAccessPoint.get().getColor().isPresent()) {
                    similarAccessPoint.get().setColor(otherAccessPoint.getColor());
                }
            } else {
                // Simulated radios are copied with fresh IDs and antennas resolved to base antenna
                // types before the new access point is built.
                List<Radio> radios = copyRadios(otherAccessPoint.getRadios());
                copyAndAddAccessPointToDomain(otherAccessPoint, radios, newPosition, isForParent);
            }
        }
    }

    /**
     * Builds a new access point from the given radios, copying vendor model when set and otherwise
     * the vendor name, then name, position, user-defined flag, notes, tags and colour. It is added
     * to the repository before the own-access-point flag is set.
     */
    private void copyAndAddAccessPointToDomain(AccessPoint otherAccessPoint, List<Radio> radios, Position position, boolean isMyAccessPoint) throws RecordNotFoundException, IOException, ImageManagerException, ImageLoaderException {
        AccessPoint restoredAccessPoint = AccessPoint.withRadios(radios);
        if(otherAccessPoint.getApVendorModel().isPresent()) {
            restoredAccessPoint.setApVendorModel(otherAccessPoint.getApVendorModel());
        } else {
            Optional<String> vendor = otherAccessPoint.getVendorName();
            if(vendor.isPresent()) {
                restoredAccessPoint.setApVendor(vendor.get());
            }
        }
        restoredAccessPoint.getAccessPointNote().setName(otherAccessPoint.getAccessPointNote().getName());
        restoredAccessPoint.setPosition(position);
        restoredAccessPoint.setUserDefinedPosition(otherAccessPoint.isUserDefinedPosition());
        CustomNote.mergeNotesPreventingDuplicates(otherAccessPoint.getAccessPointNote(), restoredAccessPoint.getAccessPointNote());
        otherAccessPoint.getTags().forEach(otherTag -> {
            restoredAccessPoint.setTag(baseDomain.getTagKeyRepository().getTagKeyOrAddIfNeeded(otherTag.getKey().getKey(), otherTag.getKey().getVendor()), otherTag.getValue());
        });
        restoredAccessPoint.setColor(otherAccessPoint.getColor());
        baseDomain.getAccessPointRepository().add(restoredAccessPoint);
        if(isMyAccessPoint) restoredAccessPoint.setMyAccessPoint(true);
    }

    /**
     * Copies each radio in order; the result has the same length and order as the input list.
     */
    private List<Radio> copyRadios(List<Radio> radios) {
        List<Radio> radiosToAdd = new ArrayList<>();
        for (Radio otherRadio : radios) {
            Radio radio = copyRadio(otherRadio);
            radiosToAdd.add(radio);
        }
        return radiosToAdd;
    }

    /**
     * Simulated Wi-Fi and BLE radios are rebuilt with a new ID and antenna types resolved to base
     * entities; any other radio must be an AbstractRadio and is copied with its copy method.
     */
    private Radio copyRadio(Radio radio) {
        if (radio instanceof SimulatedWifiRadio) {
            SimulatedWifiRadio wifiRadio = (SimulatedWifiRadio) radio;
            AntennaType antenna = antennaType(wifiRadio.getAntennaType());
            RadioAntennaTypes radioAntennaTypes = new RadioAntennaTypes();
            // Only known bands for which the incoming radio has a default antenna type get an
            // entry, each resolved through the antenna mapping.
            for (FrequencyBand dp : FrequencyBand.KNOWN_VALUES ) {
                if(wifiRadio.getAllDefaultAntennaTypes().contains(wifiRadio.getRadioTechnology(), dp)) {
                    radioAntennaTypes.set(radio.getRadioTechnology(),dp,antennaType(wifiRadio.getDefaultAntennaType(dp)));
                }
            }
            // The band passed to create comes from the resolved antenna, with UNKNOWN when no base
            // antenna type was found for it.
            FrequencyBand isBand5OrHigher;
            if(antenna != null) {
                isBand5OrHigher = antenna.getFrequencyBand();
            }else isBand5OrHigher = FrequencyBand.UNKNOWN;
            SimulatedWifiRadio restoredRadio = SimulatedWifiRadioImpl.create(new ID(), radioAntennaTypes, isBand5OrHigher);
            restoredRadio.setTransmitPower(wifiRadio.getTransmitPower());
            restoredRadio.setRadioEnabled(wifiRadio.isRadioEnabled());
            restoredRadio.setBandChannel(wifiRadio.getBandChannel());
            // The original antenna is set here, and setAntenna is called again below with the
            // resolved base antenna type.
            restoredRadio.setAntenna(wifiRadio.getAntennaType());
            restoredRadio.setAntennaHeight(wifiRadio.getAntennaHeight());
            restoredRadio.setAntennaTilt(wifiRadio.getAntennaTiltWithoutMountingOffset());
            restoredRadio.setAntennaDirection(wifiRadio.getAntennaDirection());
            restoredRadio.setSpatialStreamCount(wifiRadio.getSpatialStreamCount());
            restoredRadio.setGreenField(wifiRadio.isGreenField());
            restoredRadio.setShortGuardInterval(wifiRadio.isShortGuardInterval());
            restoredRadio.setOwner(wifiRadio.getOwner());
            restoredRadio.setAntenna(antenna);
            restoredRadio.setMounting(wifiRadio.getMounting());
            return restoredRadio;
        }
        if (radio instanceof SimulatedBleRadio) {
            SimulatedBleRadio bleRadio = (SimulatedBleRadio) radio;
            AntennaType antenna = antennaType(bleRadio.getAntennaType());
            RadioAntennaTypes radioAntennaTypes = new RadioAntennaTypes();
            // BLE iterates all band values but skips unknown bands and unknown default antenna
            // types, so only known pairs are set.
            for (FrequencyBand dp : FrequencyBand.values() ) {
                if(dp.isKnown()) {
                    AntennaType defaultAntennaType = bleRadio.getDefaultAntennaType(dp);
                    if(defaultAntennaType.isKnown()) radioAntennaTypes.set(radio.getRadioTechnology(),dp,antennaType(defaultAntennaType));
                }
            }
            SimulatedBleRadio restoredRadio = SimulatedBleRadioImpl.create(new ID(), radioAntennaTypes);

            restoredRadio.setTransmitPower(bleRadio.getTransmitPower());
            restoredRadio.setRadioEnabled(bleRadio.isRadioEnabled());
            restoredRadio.setAntenna(bleRadio.getAntennaType());
            restoredRadio.setAntennaHeight(bleRadio.getAntennaHeight());
            restoredRadio.setAntennaTilt(bleRadio.getAntennaTilt());
            restoredRadio.setAntennaDirection(bleRadio.getAntennaDirection());
            restoredRadio.setOwner(bleRadio.getOwner());
            restoredRadio.setAntenna(antenna);
            restoredRadio.setMounting(bleRadio.getMounting());
            return restoredRadio;
        }
        // Any radio type not handled above must extend AbstractRadio, or this cast throws
        // ClassCastException.
        Radio restoredRadio = (Radio) ((AbstractRadio) radio).copy();
        return restoredRadio;
    }

    /**
     * Translates an incoming antenna type to the base entity via the ID mapping from
     * antennaTypeMerger, which merge fills before any radio is copied.
     */
    private AntennaType antennaType(AntennaType antennaType) {
        ID restoredId = antennaTypeMerger.idForEntity(antennaType.getId());
        return baseDomain.getAntennaTypeRepository().get(restoredId);
    }

    /**
     * Copies the area with its ID and resolved type onto the merged map, but only when every shape
     * point lies within that map's image bounds.
     */
    private void copyAndAddAttenuationAreaToDomain(AttenuationArea otherArea, AttenuationAreaType restoredType) {
        com.sellenia.survey.model.map.Map map = getMergedMap(otherArea.getMap());
        boolean allAreaPointsFitToMergedMap = otherArea.getPoints().stream().allMatch(shapePoint -> map.includesWithinMapImageBounds(map.createPosition(shapePoint.getPoint())));
        if(allAreaPointsFitToMergedMap) {
            AttenuationArea restoredArea = otherArea.copyWithIdOnMap(otherArea.getId(),map,restoredType);
            baseDomain.getAttenuationAreaRepository().add(restoredArea);
        }
    }

    /**
     * A same or similar base cable absorbs the incoming cable's notes; otherwise the cable is
     * copied with its ID onto the merged map and added only if it fits.
     */
    private void mergeCables(SiteSurveyDomain otherDomain) {
        for(Cable otherCable : otherDomain.getCustomNoteRepository().getAllCables()) {
            Optional<? extends CustomNote> cable = MergerUtils.findSameOrSimilarFromList(otherCable, baseDomain.getCustomNoteRepository().getAllCables());
            if(cable.isPresent()) {
                CustomNote.mergeNotesPreventingDuplicates(otherCable,cable.get());
            } else {
                com.sellenia.survey.model.map.Map map = getMergedMap(otherCable.getMap());
                Cable restoredCable = otherCable.copyWithIdOnMap(otherCable.getId(), map);
                copyAndAddCableToDomain(map, restoredCable);
            }
        }
    }

    /**
     * Rejects the whole cable if any point lies outside the map image; otherwise points, then
     * segments, then the cable itself are added to their repositories.
     */
    public void copyAndAddCableToDomain(com.sellenia.survey.model.map.Map map, Cable cableToAdd) {
        boolean midPointOutsideOfBounds = cableToAdd.points().anyMatch(point -> !map.includesWithinMapImageBounds(point.getPosition()));
        if(midPointOutsideOfBounds) return;
        cableToAdd.points().forEach(point -> baseDomain.getCablePointRepository().add(point));
        for (CableSegment segment : cableToAdd.getCableSegments()) {
            baseDomain.getCableSegmentRepository().add(segment);
        }
        baseDomain.getCustomNoteRepository().add(cableToAdd);
    }

    /**
     * Wall types are merged first, then wall points are copied onto merged maps while recording
     * old-to-new points. Segments are rebuilt from those recorded points with resolved types. Base
     * wall points not used by any segment are removed at the end.
     */
    private void mergeWalls(SiteSurveyDomain domainToMerge) {
        List<SegmentPoint> wallPointsToAdd = domainToMerge.getWallPointRepository().listAll();
        Map<SegmentPoint, SegmentPoint> oldPointToNewPointMap = new HashMap<>();

        final WallTypeMerger wallTypeMerger = new WallTypeMerger(baseDomain.getWallTypeRepository());
        wallTypeMerger.merge(domainToMerge.getWallTypeRepository().listAll());

        for (SegmentPoint otherPoint : wallPointsToAdd) {
            com.sellenia.survey.model.map.Map map = getMergedMap(otherPoint.getPosition().getMap());
            copyAndAddWallPointToDomain(map, otherPoint, oldPointToNewPointMap);
        }

        WallTypeRepository wallTypeRepository = baseDomain.getWallTypeRepository();
        domainToMerge.getWallSegmentRepository().wallSegments()
                 .filter(domainContainsSameOrSimilarWallSegment().negate())
                 .forEach(
                     nextSegment -> {
                         WallType restoredType = wallTypeRepository.get(wallTypeMerger.idForEntity(nextSegment.getWallType().getId()));
                         com.sellenia.survey.model.map.Map map = getMergedMap(nextSegment.getP1().getPosition().getMap());
                         copyAndAddWallSegmentToDomain(map, nextSegment, oldPointToNewPointMap, restoredType);
                     }
                 );
        // Cleans up points copied above whose segments were skipped as duplicates or out of
        // bounds, along with any other orphan points in the base domain.
        Iterator<SegmentPoint> orphanWallPoints = baseDomain.getWallSegmentRepository().findOrphanWallPoints();
        while (orphanWallPoints.hasNext()) {
            baseDomain.getWallPointRepository().remove(orphanWallPoints.next());
        }
    }

    /**
     * The flag is true when no base point has this ID; the point is copied only then and only when
     * it fits the merged map, and only copied points enter the old-to-new mapping.
     */
    private void copyAndAddWallPointToDomain(com.sellenia.survey.model.map.Map map, SegmentPoint otherPoint, Map<SegmentPoint, SegmentPoint> oldPointToNewPointMap) {
        boolean baseDomainContainstSamePoint = baseDomain.getWallPointRepository().stream().noneMatch(p -> p.getId().equals(otherPoint.getId()));
        if(baseDomainContainstSamePoint && map.includesWithinMapImageBounds(map.createPosition(otherPoint.getPosition().getPoint()))) {
            SegmentPoint restoredSegment = otherPoint.copyWithIdOnMap(otherPoint.getId(), map);
            baseDomain.getWallPointRepository().add(restoredSegment);
            oldPointToNewPointMap.put(otherPoint, restoredSegment);
        }
    }

    /**
     * A segment is added only when its ID is new and both endpoints fit the map; its endpoints are
     * taken from the mapping of points copied in this merge.
     */
    private void copyAndAddWallSegmentToDomain(com.sellenia.survey.model.map.Map map, WallSegment otherSegment, Map<SegmentPoint, SegmentPoint> oldPointToNewPointMap, WallType restoredType) {
        boolean baseDomainContainsSameSegment = baseDomain.getWallSegmentRepository().stream().noneMatch(wall -> wall.getId().equals(otherSegment.getId()));
        boolean pointsFitToBaseMap = map.includesWithinMapImageBounds(map.createPosition(otherSegment.getP1().getPosition().getPoint())) && map.includesWithinMapImageBounds(map.createPosition(otherSegment.getP2().getPosition().getPoint()));
        if(baseDomainContainsSameSegment && pointsFitToBaseMap) {
            WallSegment restored = new WallSegment(otherSegment.getId(), oldPointToNewPointMap.get(otherSegment.getP1()), oldPointToNewPointMap.get(otherSegment.getP2()), restoredType, otherSegment.getLayerName());
            baseDomain.getWallSegmentRepository().add(restored);
        }
    }

    /**
     * Matches a segment by equal ID or isSimilar against base segments at the time the filter
     * runs.
     */
    private Predicate<WallSegment> domainContainsSameOrSimilarWallSegment() {
        return wall -> baseDomain.getWallSegmentRepository().wallSegments().anyMatch(wall1 -> wall1.getId().equals(wall.getId())) || baseDomain.getWallSegmentRepository().wallSegments().anyMatch(wall1 -> wall1.isSimilar(wall));
    }

    /**
     * Adds a copy unless a base survey has the same ID or is similar. The recording is copied onto
     * merged maps through originalToMergedMap and the binary store, and the incoming ID is mapped
     * to the copy's ID.
     */
    private Map<ID, ID> addSurveyToDomain(Survey surveyToAdd, Map<ID, ID> newToOldIds) throws IOException {
        boolean domainDoesNotContainSurveyWithId = baseDomain.getSurveyRepository().stream().noneMatch(s -> s.getId().equals(surveyToAdd.getId()) || s.isSimilar(surveyToAdd));
        if(domainDoesNotContainSurveyWithId) {
            Survey restoredSurvey = surveyToAdd.copyWithId(surveyToAdd.getId());
            // Notes are copied rather than shared with the incoming survey.
            restoredSurvey.getSurveyNote().setNotes(surveyToAdd.getSurveyNote().copyNotes());
            restoredSurvey.setRecording(surveyToAdd.getRecording().copyOnMaps(originalToMergedMap, restoredSurvey.getId(), binaryStore));
            baseDomain.getSurveyRepository().add(restoredSurvey);
            newToOldIds.put(surveyToAdd.getId(), restoredSurvey.getId());
        }
        return newToOldIds;
    }

    private void setMergedMap(com.sellenia.survey.model.map.Map otherMap, com.sellenia.survey.model.map.Map restoredMap) {
        this.originalToMergedMap.put(otherMap, restoredMap);
    }

    /**
     * Maps not recorded by mergeMaps fall back to NullMap, so items on them get NullMap positions,
     * and bounds checks against NullMap decide whether they are kept.
     */
    private com.sellenia.survey.model.map.Map getMergedMap(com.sellenia.survey.model.map.Map otherMap) {
        com.sellenia.survey.model.map.Map result = this.originalToMergedMap.get(otherMap);
        if (result == null) {
            return NullMap.INSTANCE;
        }
        return result;
    }

    /**
     * Streams the old image's bytes into the binary store under the new image ID, closes that
     * output, then reads the stored data back to create the new image.
     */
    private ImageResource createCopyOfImageResource(ImageResource imageResource, ID newImageId) throws RecordNotFoundException, IOException, ImageManagerException, ImageLoaderException {
        try (OutputStream out = binaryStore.openRootComponentDataOutputStream(ProjectComponent.getImageDataComponent(newImageId))) {
            IOUtils.copy(imageResource.openInputStream(), out);
        }
        return this.imageManager.newImageFromStream(binaryStore.openRootComponentDataInputStream(ProjectComponent.getImageDataComponent(newImageId)));
    }

    /**
     * Builds and shows a YES/NO confirmation on the JavaFX thread and waits for it; the
     * AtomicReference carries the answer out of the lambda. Requires parent to be present, because
     * parent.get() throws NoSuchElementException on an empty Optional.
     */
    public Optional<ButtonType> showMultipleSameNameProjectDialog() {
        final AtomicReference<Optional<ButtonType>> result = new AtomicReference<>(Optional.empty());
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            VBox content = createSameNameAlertContent();
            Alert alert = UIUtil.createAlertWithNode(Alert.AlertType.CONFIRMATION, Optional.of(Messages.getString("DomainMerger.SameNameMapAlert.Title")), content, ButtonType.YES, ButtonType.NO);
            alert.setOnShown((new EventHandler<DialogEvent>() {
                @Override
                public void handle(DialogEvent event) {
                    Stage stage = (Stage)alert.getDialogPane().getScene().getWindow();
                    // The dialog stage is set always-on-top once shown so it stays visible above
                    // other windows during the merge.
                    stage.setAlwaysOnTop(true);
                }
            }));
            result.set( parent.get().showAlert(alert));
        });
        return result.get();
    }

    /**
     * True when one building holds two similar maps, when two buildings are similar, or when
     * similar maps exist and there are no buildings. Counts include the item itself, so a count
     * above 1 means at least one other match. Two similar maps in two dissimilar buildings return
     * false.
     */
    private boolean domainContainsDuplicateMapsOrBuildings(SiteSurveyDomain domain) {
        boolean containsSameNameMap = false;
        List<com.sellenia.survey.model.map.Map> maps = new ArrayList<>();
        for (com.sellenia.survey.model.map.Map map : domain.getMapRepository().listAll()) {
            long count = domain.getMapRepository().stream().filter(m -> m.isSimilar(map)).count();
            if(count > 1) {
                maps.add(map);
                containsSameNameMap = true;
            }
        }

        for (com.sellenia.survey.model.map.Map map : maps) {
            for (Building building : domain.getBuildingRepository()) {
                long duplicatesInOneBuilding = building.getAllMaps().stream().filter(m -> m.isSimilar(map)).count();
                if(duplicatesInOneBuilding > 1) return true;
            }
        }

        for (Building building : domain.getBuildingRepository().listAll()) {
            long buildingIsNearSameOtherBuilding = domain.getBuildingRepository().stream().filter(b -> b.isSimilar(building)).count();
            if(buildingIsNearSameOtherBuilding > 1) return true;
        }

        if(containsSameNameMap && domain.getBuildingRepository().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * The first message is unescaped with StringEscapeUtils.unescapeJava so escape sequences in
     * the text, such as line breaks, take effect. An empty label separates it from the continue
     * prompt.
     */
    public VBox createSameNameAlertContent() {
        VBox dialogContent = new VBox();
        dialogContent.getChildren().add(new Label(StringEscapeUtils.unescapeJava(Messages.getString("DomainMerger.SameNameAlert.Text"))));
        dialogContent.getChildren().add(new Label());
        dialogContent.getChildren().add(new Label(Messages.getString("DomainMerger.Continue.Text")));
        return dialogContent;
    }
}
