/*
 * Merges one site-survey domain into a base domain, copying or matching each kind of entity and
 * then tying the results to entities already in the base. The merge first works out which base map
 * stands for each incoming map and records that in originalToMergedMap. Every later step places
 * its copies through getMergedMap, so merge must run mergeMaps before everything else. Shared
 * lookups come from per-kind mergers, whose idForEntity turns an incoming ID into the base ID
 * chosen for it; later steps use these to find antenna, wall, attenuation, requirement and profile
 * types. Notes are joined through mergeNotes, which also copies the images they refer to into the
 * binary store.
 */
package com.sellenia.sitesurvey.project.merge;

import com.sellenia.commons.exception.ProgrammingError;
import com.sellenia.commons.iterator.Elements;
import com.sellenia.locale.Messages;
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
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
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
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.interferer.InterferenceDetectionEvent;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.mapnote.MapNoteContainer;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.notecontainer.NoteContainer;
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
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointPositionEstimator;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.image.ImageLoaderException;
import com.sellenia.survey.image.ImageManager;
import com.sellenia.survey.image.ImageManagerException;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.survey.model.map.Position;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.FloorManager;
import com.sellenia.support.InterfererService;

import java.io.IOException;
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

import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds state for a single merge into baseDomain; buildingForIncomingMap is emptied at the end of
 * each merge call, while originalToMergedMap and the antenna type merger keep their entries across
 * calls on the same instance.
 */
public class DomainMerger {

    private final SiteSurveyDomain baseDomain;
    private final BinaryStore binaryStore;
    /**
     * Key table of the merge: incoming map to the base map that now stands for it, either a fresh
     * copy or an existing duplicate; it is filled only by mergeMaps and read by getMergedMap and
     * by survey recording copies.
     */
    private final java.util.Map<com.sellenia.survey.model.map.Map, com.sellenia.survey.model.map.Map> originalToMergedMap;
    /**
     * Built over the base antenna type repository, so its idForEntity answers are base IDs that
     * copyRadio and antennaType resolve against that repository.
     */
    private final AntennaTypeMerger antennaTypeMerger;
    private final AccessPointEditor accessPointService;
    private final InterfererService interfererService;
    private final AccessPointPositionEstimator accessPointPositionEstimator;
    private final ImageManager imageManager;
    private final FloorManager buildingService;
    private final CapacityRelatedAreaService capacityAreaService;
    /**
     * When empty, merge runs without asking the user about same-name maps or buildings, and
     * showMultipleSameNameProjectDialog must not be called because it reads this value with get().
     */
    private final Optional<WindowContext> parent;
    private final CapacityRequirementService capacityRequirementService;
    /**
     * Cache from each incoming map to the incoming building whose maps contain it, or
     * NullBuilding; written in getDuplicateMap and also read there for base maps, and cleared in
     * the finally block of merge.
     */
    private final java.util.Map<com.sellenia.survey.model.map.Map, Building> buildingForIncomingMap = new HashMap<>();

    public DomainMerger(SiteSurveyDomain baseDomain, BinaryStore binaryStore, AccessPointEditor accessPointService,
                        InterfererService interfererService, AccessPointPositionEstimator accessPointPositionEstimator,
                        ImageManager imageManager, FloorManager buildingService,
                        CapacityRelatedAreaService capacityAreaService, CapacityRequirementService capacityRequirementService,
                        Optional<WindowContext> parent) {
        this.baseDomain = baseDomain;
        this.binaryStore = binaryStore;
        this.accessPointService = accessPointService;
        this.interfererService = interfererService;
        this.buildingService = buildingService;
        this.accessPointPositionEstimator = accessPointPositionEstimator;
        this.imageManager = imageManager;
        this.capacityAreaService = capacityAreaService;
        this.capacityRequirementService = capacityRequirementService;
        this.originalToMergedMap = new HashMap<>();
        // The antenna type merger is bound to the base repository here, so both the merge of
        // incoming antenna types and every later lookup go through one instance with the same ID
        // table.
        this.antennaTypeMerger = new AntennaTypeMerger(baseDomain.getAntennaTypeRepository());
        this.parent = parent;
    }

    /**
     * Each step mutates baseDomain as it goes and nothing is rolled back, so an exception part way
     * through (for example from an image copy in mergeMaps) leaves the base partly merged.
     */
    public void merge(SiteSurveyDomain incomingDomain)
            throws IOException, ImageManagerException, ImageLoaderException {

        try {
            // The duplicate-name check is done only with a window to show it in; if the user
            // closes the prompt (empty result) or picks NO, merge returns before any entity is
            // touched.
            if (parent.isPresent()) {
                if (domainContainsDuplicateMapsOrBuildings(baseDomain) ||
                        domainContainsDuplicateMapsOrBuildings(incomingDomain)) {
                    Optional<ButtonType> buttonType = showMultipleSameNameProjectDialog();
                    if (buttonType.isEmpty() || buttonType.get() == ButtonType.NO)
                        return;
                }
            }

            // Antenna types go first because copyRadio and antennaType, reached from
            // mergeAccessPoints, turn incoming antenna IDs into base ones through this merger.
            antennaTypeMerger.merge(incomingDomain.getAntennaTypeRepository().listAll());

            // Worked out before any access point is merged: true when either domain already has a
            // measured radio whose owning AP has a known position, which decides whether positions
            // are estimated again at the end.
            boolean aPOnCurrentMap = anyMeasuredApsPlacedIn(baseDomain);

            if (!aPOnCurrentMap) {
                aPOnCurrentMap = anyMeasuredApsPlacedIn(incomingDomain);
            }

            // Maps must be merged first; every later step calls getMergedMap, which gives NullMap
            // for an incoming map that has no entry yet.
            mergeMaps(incomingDomain);
            mergeAccessPoints(incomingDomain);
            mergeInterferers(incomingDomain);
            // The returned table links incoming survey IDs to the IDs of surveys added to the
            // base, and is kept until mergeSurveyBookmarks so bookmarks can find their new survey.
            java.util.Map<ID, ID> surveyBookmarkToNewSurveyMap = mergeSurveys(incomingDomain);
            mergeWalls(incomingDomain);
            mergeAttenuationAreas(incomingDomain);
            mergeCoverageAreas(incomingDomain);
            // Called after coverage areas and before capacity items are merged, so whatever it
            // applies sees the base coverage areas but not yet the incoming capacity-related
            // areas.
            capacityAreaService.getContext().apply(capacityRequirementService);
            mergeCapacityRelatedItems(incomingDomain);
            mergeHolesInFloor(incomingDomain);
            // Buildings are merged after the maps and the entities placed on them, so floors take
            // maps that mergeMaps already resolved.
            mergeBuildings(incomingDomain);
            mergeAlignmentAxes(incomingDomain);
            mergeCables(incomingDomain);
            mergeMapNotes(incomingDomain);
            mergeSurveyBookmarks(incomingDomain, surveyBookmarkToNewSurveyMap);
            // Run only after all access points and surveys are in, so the estimation sees the
            // merged measurements.
            accessPointService.getPositionEstimation().update(true, false);

            if (aPOnCurrentMap) {
                accessPointPositionEstimator.placeAccessPoints();
            }
            mergeProjectHistories(incomingDomain);
            mergeFavoriteSsids(incomingDomain);
        } finally {
            // Emptied even when the merge returns early or throws, so building lookups from one
            // merge never leak into the next.
            buildingForIncomingMap.clear();
        }
    }

    /**
     * Adds the incoming project's favorite SSIDs to the base project's configuration; sourceDomain
     * is the base domain here despite its name, and the incoming list is passed straight to
     * addFavoriteSsids.
     */
    private void mergeFavoriteSsids(SiteSurveyDomain incomingDomain) {
        SiteSurveyDomain sourceDomain = baseDomain;
        sourceDomain.getProjectInformationController()
                .getCurrentProjectInformation()
                .getProjectConfiguration()
                .addFavoriteSsids(incomingDomain.getProjectInformationController()
                        .getCurrentProjectInformation()
                        .getProjectConfiguration()
                        .getFavoriteSsids());
    }

    /**
     * Hands every entry of the incoming project history to the base history repository as merged
     * history; how entries are stored is left to addMergedProjectHistory.
     */
    private void mergeProjectHistories(SiteSurveyDomain incomingDomain) {
        SiteSurveyDomain sourceDomain = incomingDomain;
        baseDomain.getProjectHistoryRepository().addMergedProjectHistory(sourceDomain.getProjectHistoryRepository().listAll());
    }

    /**
     * For each incoming axis, reuses a same or similar base axis or adds a new one with the same
     * ID and name, then sets on it a position for each map position of the incoming axis.
     */
    private void mergeAlignmentAxes(SiteSurveyDomain incomingDomain) {
        List<AlignmentAxis> alignmentAxes = incomingDomain.getAlignmentAxisRepository().listAll();
        for (AlignmentAxis alignmentAxis : alignmentAxes) {
            Optional<AlignmentAxis> result = MergerUtils.findSameOrSimilar(alignmentAxis, baseDomain.getAlignmentAxisRepository());
            if (result.isEmpty()) {
                result = Optional.of(new AlignmentAxis(alignmentAxis.getId(), alignmentAxis.getName()));
                baseDomain.getAlignmentAxisRepository().add(result.get());
            }
            // Each position is moved onto the merged map with its point unchanged; a position on a
            // map that mergeMaps did not record lands on NullMap.
            Iterable<Position> positions = Elements.of(alignmentAxis.allMapPositions());
            for (Position pos : positions) {
                com.sellenia.survey.model.map.Map mergedMap = getMergedMap(pos.getMap());
                result.get().setPosition(mergedMap.createPosition(pos.getPoint()));
            }
        }
    }

    /**
     * Adds an incoming coverage area to the base only when no base capacity-related area shares
     * its ID or has a similar area; the base coverage area repository itself is not checked.
     */
    private void mergeCoverageAreas(SiteSurveyDomain incomingDomain) {
        Iterable<CoverageArea> coverageAreas =
                Elements.of(incomingDomain.getCoverageAreaRepository().findAll());
        for (CoverageArea coverageArea : coverageAreas) {
            com.sellenia.survey.model.map.Map mergedMap = getMergedMap(coverageArea.getMap());

            boolean capacityAreaExists = domainContainsSameOrSimilarCapacityAreaForIncomingCoverageArea(coverageArea);

            if (!capacityAreaExists) {
                // The polygon is rebuilt on the merged map, so the new area has the same shape on
                // the base map that stands for the incoming one.
                CoverageArea newCoverageArea = new CoverageArea(mergedMap.createArea(coverageArea.getArea().asPolygon()));
                baseDomain.getCoverageAreaRepository().add(newCoverageArea);
            }
        }
    }

    /**
     * Checks first by ID and only when no ID matches by area similarity, so the more costly
     * isSimilar test runs only for areas whose ID is new to the base.
     */
    private boolean domainContainsSameOrSimilarCapacityAreaForIncomingCoverageArea(CoverageArea coverageArea) {
        boolean containsSameId = baseDomain.getCapacityRelatedAreaRepository()
                .stream().anyMatch(capacityArea ->
                        coverageArea.getId().equals(capacityArea.getId()));

        if (!containsSameId) {
            containsSameId = baseDomain.getCapacityRelatedAreaRepository()
                    .stream().anyMatch(capacityArea ->
                            capacityArea.getArea().isSimilar(coverageArea.getArea()));
        }

        return containsSameId;
    }

    /**
     * Resolves floor types first, then merges incoming buildings either into matching base
     * buildings or as new copies; the floor type table must cover every floor type met later, or a
     * ProgrammingError stops the merge part way.
     */
    private void mergeBuildings(SiteSurveyDomain incomingDomain) {
        java.util.Map<FloorType, FloorType> floorTypeMapping = new HashMap<>();
        List<FloorType> incomingFloorTypes = incomingDomain.getFloorTypeRepository().listAll();
        for (FloorType incomingFloorType : incomingFloorTypes) {
            FloorType correspondingFloorType = baseDomain.getFloorTypeRepository().stream()
                    .filter(m -> m.isSimilar(incomingFloorType))
                    .findFirst().orElse(null);

            boolean containsSameId = baseDomain.getFloorTypeRepository().stream()
                    .anyMatch(baseDomainFt ->
                            baseDomainFt.getId().equals(incomingFloorType.getId()));

            // Same-ID case: the incoming type is mapped to a copy with that ID which is not added
            // to the base repository; the base entry with that ID stays as it is.
            if (containsSameId) {
                FloorType newFloorType = incomingFloorType.copyWithId(incomingFloorType.getId());
                floorTypeMapping.put(incomingFloorType, newFloorType);

            } else if (correspondingFloorType == null) {
                FloorType newFloorType = incomingFloorType.copyWithId(incomingFloorType.getId());
                baseDomain.getFloorTypeRepository().add(newFloorType);
                floorTypeMapping.put(incomingFloorType, newFloorType);
            } else {
                floorTypeMapping.put(incomingFloorType, correspondingFloorType);
            }
        }

        // Both lists are split using the base repository as it stands here, before any incoming
        // building is added by the loops below.
        List<Building> buildingsWithExistingFloors = incomingDomain.getBuildingRepository().stream()
                .filter(domainContainsSameOrSimilarBuilding()).toList();

        List<Building> buildingsWithoutAnyExistingFloors = incomingDomain.getBuildingRepository().stream()
                .filter(domainContainsSameOrSimilarBuilding().negate()).toList();

        for (Building incomingBuilding : buildingsWithExistingFloors) {
            checkAndAddFloorsToExistingDomainBuildings(incomingBuilding, floorTypeMapping);
        }

        // The match is looked up again for each building here because the loop adds buildings as
        // it goes; a later incoming building similar to one just added gets its floors merged into
        // that one instead of being copied.
        for (Building incomingBuilding : buildingsWithoutAnyExistingFloors) {
            boolean foundExistingBuildingInDomain = checkAndAddFloorsToExistingDomainBuildings(incomingBuilding, floorTypeMapping);
            if (!foundExistingBuildingInDomain) {
                // The copy keeps the incoming ID; tag keys are looked up in, or added to, the base
                // tag key repository so tags point at base keys.
                Building newBuilding = incomingBuilding.copyWithId(incomingBuilding.getId());
                newBuilding.setName(incomingBuilding.getName());

                incomingBuilding.getTags().forEach(t ->
                        newBuilding.setTag(
                                baseDomain.getTagKeyRepository().getTagKeyOrAddIfNeeded(t.getKey().getKey(), t.getKey().getVendor()), t.getValue()));

                // Each floor of the copy is moved to its merged map and given the base floor type
                // from the table before being added to the floor repository; a floor whose map was
                // never merged ends up on NullMap.
                for (Floor floor : Elements.of(newBuilding.getFloors())) {
                    com.sellenia.survey.model.map.Map mergedMap = getMergedMap(floor.getMap());
                    floor.setMap(mergedMap);
                    FloorType oldFloorType = floorTypeMapping.get(floor.getFloorType());
                    if (oldFloorType == null) {
                        throw new ProgrammingError("old floortype->new floortype mapping does not exist");
                    }
                    floor.setFloorType(oldFloorType);
                    baseDomain.getFloorRepository().add(floor);
                }

                baseDomain.getBuildingRepository().add(newBuilding);
                // The new building becomes the selected building; with several new buildings the
                // last one added stays selected.
                buildingService.getBuildingSelection().select(newBuilding);
            }
        }
    }

    /**
     * Returns true when a same or similar base building was found and its floors were merged in,
     * false when the caller still has to add the building.
     */
    private boolean checkAndAddFloorsToExistingDomainBuildings(Building incomingBuilding, java.util.Map<FloorType, FloorType> floorTypeMapping) {
        Optional<Building> baseBuildingOptional =
                MergerUtils.findSameOrSimilar(incomingBuilding, baseDomain.getBuildingRepository());

        if (baseBuildingOptional.isPresent()) {
            Building baseBuilding = baseBuildingOptional.get();
            doAddFloorsToBaseDomainBuilding(incomingBuilding, baseBuilding, floorTypeMapping);
            return true;
        }
        return false;
    }

    /**
     * Adds an incoming floor to the base building only when none of its floors has the same ID and
     * none has a map similar to the floor's merged map; otherwise the floor is skipped.
     */
    private void doAddFloorsToBaseDomainBuilding(Building incomingBuilding, Building baseBuilding,
                                                 java.util.Map<FloorType, FloorType> floorTypeMapping) {
        Iterator<Floor> floorIterator = incomingBuilding.getFloors();
        while (floorIterator.hasNext()) {
            Floor incomingFloor = floorIterator.next();
            com.sellenia.survey.model.map.Map incomingMap = incomingFloor.getMap();
            com.sellenia.survey.model.map.Map mergedMap = getMergedMap(incomingMap);

            boolean containsSameId = baseBuilding.floors().anyMatch(floor ->
                    floor.getId().equals(incomingFloor.getId()));
            if (!containsSameId) {
                boolean containsSameOrSimilarMap = baseBuilding.floors().anyMatch(floor ->
                        floor.getMap().isSimilar(mergedMap));
                if (!containsSameOrSimilarMap) {
                    // The incoming floor itself is changed to point at the merged map before it is
                    // copied, so the copy made in addFloorToBuilding is already on the base map.
                    incomingFloor.setMap(mergedMap);
                    addFloorToBuilding(incomingFloor, baseBuilding, floorTypeMapping);
                }
            }
        }
    }

    /**
     * Copies the floor with its own ID into the base building, swaps in the mapped floor type,
     * adds it to the floor repository and to the building, and selects that building.
     */
    private void addFloorToBuilding(Floor incomingFloor, Building baseBuilding, java.util.Map<FloorType, FloorType> floorTypeMapping) {
        Floor newFloor = incomingFloor.copyWithIdWithBuilding(incomingFloor.getId(), baseBuilding);
        FloorType oldFloorType = floorTypeMapping.get(incomingFloor.getFloorType());
        if (oldFloorType == null) {
            throw new ProgrammingError("old floortype->new floortype mapping does not exist");
        }
        newFloor.setFloorType(oldFloorType);
        baseDomain.getFloorRepository().add(newFloor);
        baseBuilding.addFloor(newFloor);
        buildingService.getBuildingSelection().select(baseBuilding);
    }

    /**
     * Matches an incoming building when any base building has its ID, or failing that when any
     * base building is similar to it.
     */
    private Predicate<Building> domainContainsSameOrSimilarBuilding() {
        return incomingBuilding ->
                baseDomain.getBuildingRepository().stream().anyMatch(building ->
                        building.getId().equals(incomingBuilding.getId())) ||
                        baseDomain.getBuildingRepository().stream().anyMatch(building ->
                                building.isSimilar(incomingBuilding));
    }

    /**
     * The order matters: application profiles come before usage profiles because the usage profile
     * merger is given the application profile merger, and requirements and device profiles come
     * before the areas that look them up by merged ID.
     */
    private void mergeCapacityRelatedItems(SiteSurveyDomain incomingDomain) {
        ApplicationProfileMerger applicationProfileMerger = new ApplicationProfileMerger(baseDomain.getApplicationProfileRepository());
        mergeApplicationProfiles(incomingDomain, applicationProfileMerger);

        RequirementMerger requirementMerger = new RequirementMerger(baseDomain.getRequirementsRepository());
        mergeCoverageRequirements(incomingDomain, requirementMerger);

        DeviceProfileMerger deviceProfileMerger = new DeviceProfileMerger(baseDomain.getDeviceProfileRepository());
        mergeDeviceProfiles(incomingDomain, deviceProfileMerger);

        UsageProfileMerger usageProfileMerger = new UsageProfileMerger(
                baseDomain.getUsageProfileRepository(),
                baseDomain.getApplicationProfileRepository(),
                applicationProfileMerger);
        mergeUsageProfiles(incomingDomain, usageProfileMerger);

        mergeCapacityRelatedAreas(incomingDomain, deviceProfileMerger, requirementMerger, usageProfileMerger);
    }

    private void mergeApplicationProfiles(SiteSurveyDomain incomingDomain, ApplicationProfileMerger merger) {
        merger.merge(incomingDomain.getApplicationProfileRepository().listAll());
    }

    private void mergeUsageProfiles(SiteSurveyDomain incomingDomain, UsageProfileMerger usageProfileMerger) {
        List<UsageProfile> usageProfiles = incomingDomain.getUsageProfileRepository().listAll();
        usageProfileMerger.merge(usageProfiles);
    }

    private void mergeDeviceProfiles(SiteSurveyDomain incomingDomain, DeviceProfileMerger merger) {
        List<DeviceProfile> deviceProfiles = incomingDomain.getDeviceProfileRepository().listAll();
        merger.merge(deviceProfiles);
    }

    private void mergeCoverageRequirements(SiteSurveyDomain incomingDomain, RequirementMerger merger) {
        List<Requirement> requirements = incomingDomain.getRequirementsRepository().listAll();
        merger.merge(requirements);
    }

    /**
     * Collects new user-defined and exclusion areas in one list and adds them to the base together
     * at the end, so the existence checks during both passes see only areas that were in the base
     * before this step.
     */
    private void mergeCapacityRelatedAreas(SiteSurveyDomain incomingDomain,
                                           DeviceProfileMerger deviceProfileMerger,
                                           RequirementMerger requirementMerger,
                                           UsageProfileMerger usageProfileMerger) {
        List<CapacityRelatedArea> areasToAdd = new ArrayList<>();

        mergeCapacityAreas(incomingDomain, deviceProfileMerger, requirementMerger, usageProfileMerger, areasToAdd);
        mergeExclusionAreas(incomingDomain, areasToAdd);

        baseDomain.getCapacityRelatedAreaRepository().addAll(areasToAdd);
    }

    private void mergeCapacityAreas(SiteSurveyDomain incomingDomain, DeviceProfileMerger deviceProfileMerger,
                                    RequirementMerger requirementMerger, UsageProfileMerger usageProfileMerger,
                                    List<CapacityRelatedArea> areasToAdd) {
        DeviceProfileRepository baseDomainDeviceProfileRepository = baseDomain.getDeviceProfileRepository();
        RequirementRepository baseDomainRequirementsRepository = baseDomain.getRequirementsRepository();
        UsageProfileRepository baseDomainUsageProfileRepository = baseDomain.getUsageProfileRepository();

        List<UserDefinedArea> userDefinedAreas = incomingDomain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas();
        // For each incoming user-defined area the requirement and each device and usage profile
        // are found in the base through the mergers' ID tables, and every area item gets a fresh
        // ID.
        for (UserDefinedArea incomingUserDefinedArea : userDefinedAreas) {
            com.sellenia.survey.model.map.Map mergedMap = getMergedMap(incomingUserDefinedArea.getMap());

            ID requirementId = requirementMerger.idForEntity(incomingUserDefinedArea.getRequirement().getId());
            Requirement requirement = baseDomainRequirementsRepository.get(requirementId);

            List<UserDefinedAreaItem> userDefinedAreaItems = new ArrayList<>();

            for (UserDefinedAreaItem userDefinedAreaItem : incomingUserDefinedArea.listUserDefinedAreaItems()) {
                ID deviceProfileId = deviceProfileMerger.idForEntity(userDefinedAreaItem.getDeviceProfile().getId());
                DeviceProfile deviceProfile = baseDomainDeviceProfileRepository.get(deviceProfileId);

                ID usageProfileId = usageProfileMerger.idForEntity(userDefinedAreaItem.getUsageProfile().getId());
                UsageProfile usageProfile = baseDomainUsageProfileRepository.get(usageProfileId);

                UserDefinedAreaItem newUserDefinedAreaItem =
                        new UserDefinedAreaItem(new ID(),
                                userDefinedAreaItem.getNumberOfDevices(),
                                deviceProfile,
                                usageProfile);
                userDefinedAreaItems.add(newUserDefinedAreaItem);
            }

            // The area is merged only if every one of its points, placed on the merged map, lies
            // within that map's image bounds; one point outside drops the whole area, notes
            // included.
            boolean usageAreaWithinMapBounds = incomingUserDefinedArea.getPoints().stream().allMatch(entityPoint -> mergedMap.includesWithinMapImageBounds(mergedMap.createPosition(entityPoint.getPoint())));

            if (usageAreaWithinMapBounds) {
                boolean sameAreaExistsInBaseDomain = baseDomain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().stream().anyMatch(area ->
                        area.getId().equals(incomingUserDefinedArea.getId()));

                // An area with the same ID already in the base only gets the incoming notes merged
                // into it; its items, requirement and shape are left as they are.
                if (sameAreaExistsInBaseDomain) {
                    UserDefinedArea sameOrSimilarUserDefinedArea = (UserDefinedArea) baseDomain.getCapacityRelatedAreaRepository()
                            .get(incomingUserDefinedArea.getId());
                    mergeNotes(incomingUserDefinedArea.getUserDefinedAreaNote(), sameOrSimilarUserDefinedArea.getUserDefinedAreaNote());
                } else {
                    //Check if same or similar area exists on same map
                    boolean sameOrSimilarAreaExists = baseDomain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().stream().anyMatch(area ->
                            area.isSimilar(incomingUserDefinedArea) && area.getMap().equals(mergedMap));

                    if (sameOrSimilarAreaExists) {
                        UserDefinedArea sameOrSimilarUserDefinedArea = baseDomain.getCapacityRelatedAreaRepository().getAllUserDefinedAreas().stream().filter(area ->
                                area.isSimilar(incomingUserDefinedArea) && area.getMap().equals(mergedMap)).findFirst().get();
                        mergeNotes(incomingUserDefinedArea.getUserDefinedAreaNote(), sameOrSimilarUserDefinedArea.getUserDefinedAreaNote());
                    } else {
                        // No match at all: a same-ID copy on the merged map is filled with the
                        // resolved requirement and the rebuilt items, and the notes are copied one
                        // by one rather than shared with the incoming area.
                        UserDefinedArea userDefinedArea =
                                incomingUserDefinedArea.copyWithIdOnMap(incomingUserDefinedArea.getId(), mergedMap);
                        userDefinedArea.setName(incomingUserDefinedArea.getName());
                        userDefinedArea.setUserDefinedAreaItems(userDefinedAreaItems);
                        userDefinedArea.setRequirement(requirement);
                        userDefinedArea.setCompleted(incomingUserDefinedArea.isCompleted());
                        userDefinedArea.setColor(incomingUserDefinedArea.getColor());
                        userDefinedArea.getUserDefinedAreaNote().setNotes(incomingUserDefinedArea.getUserDefinedAreaNote().getNotes().stream().map(Note::copy).collect(Collectors.toList()));
                        areasToAdd.add(userDefinedArea);
                    }
                }
            }
        }
    }

    /**
     * Same pattern as user-defined areas without notes: kept only when all points are within the
     * merged map's image, skipped when the base has the same ID or a similar area on the same map.
     */
    private void mergeExclusionAreas(SiteSurveyDomain incomingDomain, List<CapacityRelatedArea> areasToAdd) {
        List<ExclusionArea> exclusionAreas = incomingDomain.getCapacityRelatedAreaRepository().getAllExclusionAreas();
        for (ExclusionArea incomingExclusionArea : exclusionAreas) {
            com.sellenia.survey.model.map.Map mergedMap = getMergedMap(incomingExclusionArea.getMap());

            boolean isWithinMapImageBounds = incomingExclusionArea.getPoints().stream().allMatch(entityPoint -> mergedMap.includesWithinMapImageBounds(mergedMap.createPosition(entityPoint.getPoint())));

            if (isWithinMapImageBounds) {
                boolean exclusionAreaExists = baseDomain.getCapacityRelatedAreaRepository().getAllExclusionAreas().stream().anyMatch(area ->
                        area.getId().equals(incomingExclusionArea.getId()));

                if (!exclusionAreaExists) {
                    boolean exclusionAreaAlreadyExists = baseDomain.getCapacityRelatedAreaRepository().getAllExclusionAreas().stream().anyMatch(area ->
                            area.isSimilar(incomingExclusionArea) && area.getMap().equals(mergedMap));

                    if (!exclusionAreaAlreadyExists) {
                        // Rebuilt with the incoming ID, name and completion flag and the polygon
                        // placed on the merged map, then held in areasToAdd until the caller adds
                        // the batch.
                        ExclusionArea exclusionArea =
                                new ExclusionArea(incomingExclusionArea.getId(),
                                        mergedMap.createArea(incomingExclusionArea.getArea().asPolygon()),
                                        incomingExclusionArea.getName(), incomingExclusionArea.isCompleted());
                        areasToAdd.add(exclusionArea);
                    }
                }
            }
        }
    }

    /**
     * Holes are matched by ID only; an incoming hole with a new ID is added even when a base hole
     * covers the same spot, provided all its points fall within the merged map's image.
     */
    private void mergeHolesInFloor(SiteSurveyDomain incomingDomain) {
        Iterable<HoleInFloor> holeInFloors = Elements.of(incomingDomain.getHoleInFloorRepository().findAll());
        for (HoleInFloor hole : holeInFloors) {
            com.sellenia.survey.model.map.Map mergedMap = getMergedMap(hole.getMap());

            boolean isWithinMapImageBounds = hole.getPoints().stream().allMatch(entityPoint -> mergedMap.includesWithinMapImageBounds(mergedMap.createPosition(entityPoint.getPoint())));

            if (isWithinMapImageBounds) {
                boolean holeExists = baseDomain.getHoleInFloorRepository().stream().anyMatch(holeInFloor ->
                        holeInFloor.getId().equals(hole.getId()));

                if (!holeExists) {
                    HoleInFloor holeToAdd = new HoleInFloor(hole.getId(),
                            mergedMap.createArea(hole.getArea().asPolygon()), hole.isCompleted());
                    baseDomain.getHoleInFloorRepository().add(holeToAdd);
                }
            }
        }
    }

    /**
     * Looks only at measured radios; an AP whose owner position is unknown does not count, so a
     * domain of unplaced measurements gives false.
     */
    private boolean anyMeasuredApsPlacedIn(SiteSurveyDomain domain) {
        return domain.getAccessPointRepository().allMeasuredRadios().anyMatch(radio -> !radio.getOwner().getPosition().isUnknown());
    }

    /**
     * A map note that matches a base one by same-or-similar only has its notes merged, with no
     * bounds check; a new note is added only if its point is within the merged map's image.
     */
    private void mergeMapNotes(SiteSurveyDomain domain) {
        List<MapNoteContainer> allMapNotes = domain.getNoteContainerRepository().getAllMapNotes();

        for (MapNoteContainer mapNoteContainer : allMapNotes) {

            Optional<MapNoteContainer> mapNoteOptional = MergerUtils.findSameOrSimilarFromList(mapNoteContainer,
                    baseDomain.getNoteContainerRepository().getAllMapNotes());
            if (mapNoteOptional.isPresent()) {
                mergeNotes(mapNoteContainer, mapNoteOptional.get());
                continue;
            }

            com.sellenia.survey.model.map.Map mergedMap = getMergedMap(mapNoteContainer.getPosition().getMap());
            boolean isWithinMapImageBounds = mergedMap.includesWithinMapImageBounds(mergedMap.createPosition(mapNoteContainer.getPosition().getPoint()));
            if (isWithinMapImageBounds) {
                // The copy keeps the incoming ID and gets an empty note list, then mergeNotes
                // fills it, so attached images are copied into the binary store instead of being
                // shared with the incoming container.
                MapNoteContainer actualNewContainer = mapNoteContainer.copyWithIdOnMap(mapNoteContainer.getId(), mergedMap);
                actualNewContainer.setNotes(new ArrayList<>());
                mergeNotes(mapNoteContainer, actualNewContainer);
                baseDomain.getNoteContainerRepository().add(actualNewContainer);
            }
        }
    }

    /**
     * For each incoming map, either reuses an equivalent base map or adds a same-ID copy with its
     * own image copy, and records the choice in originalToMergedMap for all later steps.
     */
    private void mergeMaps(SiteSurveyDomain incomingDomain)
            throws IOException, ImageManagerException, ImageLoaderException {
        List<com.sellenia.survey.model.map.Map> incomingMaps = incomingDomain.getMapRepository().listAll();
        for (com.sellenia.survey.model.map.Map map : incomingMaps) {
            com.sellenia.survey.model.map.Map equivalentMapFromExistingDomain = getDuplicateMap(map, incomingDomain);

            if (equivalentMapFromExistingDomain.equals(NullMap.INSTANCE)) {
                com.sellenia.survey.model.map.Map newMap = map.copyWithId(map.getId());
                // When the base repository already reports containing the same-ID copy, a plain
                // copy() is used instead; in both cases the incoming map is recorded against the
                // map that is added.
                if (baseDomain.getMapRepository().contains(newMap)) {
                    newMap = map.copy();
                }

                // Recorded before the map and its image are added, so if the image copy below
                // throws, the table already points at a map that may lack its image.
                setMergedMap(map, newMap);

                List<EntityTag> tags = map.getTags();
                for (EntityTag entityTag : tags) {
                    newMap.setTag(baseDomain.getTagKeyRepository().getTagKeyOrAddIfNeeded(entityTag.getKey().getKey(), entityTag.getKey().getVendor()), entityTag.getValue());
                }

                baseDomain.getMapRepository().add(newMap);

                // The image bytes are copied under the ID of the new map's own image, so the new
                // map never shares an image resource with the incoming one.
                Image newImage = Image.createCopyOfImageResource(binaryStore, imageManager, map.getImageResource(), newMap.getImage().getId());
                newMap.setImageResource(newImage);
            } else {
                // Takes the incoming surveys whose route's first edge starts on this map, then
                // collects each of their edges that begin or end outside the existing base map's
                // image bounds.
                List<Survey> surveys = incomingDomain.getSurveyRepository().stream().filter(s -> s.getRecording().getRoute().edgeIterator().hasNext() &&
                        s.getRecording().getRoute().edgeIterator().next().startPosition().getMap().equals(map)).toList();

                List<RouteEdge> edges = new ArrayList<>();
                surveys.forEach(s -> s.getRecording().getRoute().edgeIterator().forEachRemaining(e -> {
                    boolean isStartAreaWithinMap = equivalentMapFromExistingDomain.includesWithinMapImageBounds(
                            equivalentMapFromExistingDomain.createPosition(e.getBegin().getPosition().getPoint()));
                    boolean isEndAreaWithinMap = equivalentMapFromExistingDomain.includesWithinMapImageBounds(
                            equivalentMapFromExistingDomain.createPosition(e.getEnd().getPosition().getPoint()));

                    if (!isStartAreaWithinMap || !isEndAreaWithinMap) {
                        edges.add(e);
                    }
                }));

                // If any such edge exists the viewport of the existing base map is reset to its
                // full width and height; with none, its viewport is left untouched.
                if (!edges.isEmpty()) {
                    equivalentMapFromExistingDomain.setViewport(0, 0,
                            equivalentMapFromExistingDomain.getWidth(), equivalentMapFromExistingDomain.getHeight());
                }
                setMergedMap(map, equivalentMapFromExistingDomain);
            }
        }
    }

    /**
     * Gathers the incoming APs flagged as own and as hidden, then for each incoming AP checks
     * whether its radios belong to one of those sets before merging it.
     */
    private void mergeAccessPoints(SiteSurveyDomain incomingDomain)
            throws IOException, ImageManagerException, ImageLoaderException {
        Set<AccessPoint> myAccessPoints =
                incomingDomain.getAccessPointRepository().accessPoints()
                        .filter(AccessPoint::isMyAccessPoint).collect(Collectors.toSet());

        Set<AccessPoint> hiddenAccessPoints =
                incomingDomain.getAccessPointRepository().accessPoints()
                        .filter(AccessPoint::isHiddenAccessPoint).collect(Collectors.toSet());

        List<AccessPoint> incomingAps = incomingDomain.getAccessPointRepository().listAll();
        for (AccessPoint ap : incomingAps) {
            boolean isMyAP = false;
            boolean isHiddenAP = false;

            // Both flags are recomputed for every radio and only the values left after the loop
            // are passed on; an AP with no radios passes false for both.
            Iterator<Radio> radioIterator = ap.iterator();
            while (radioIterator.hasNext()) {
                Radio radio = radioIterator.next();
                isMyAP = myAccessPoints.stream().flatMap(AccessPoint::radios)
                        .anyMatch(r -> r.equals(radio));
                isHiddenAP = hiddenAccessPoints.stream()
                        .flatMap(AccessPoint::radios).anyMatch(r -> r.equals(radio));
            }

            mergeAccessPointToDomain(ap, isMyAP, isHiddenAP);
        }
    }

    /**
     * Skips an incoming interferer whose ID exactly one base interferer has; otherwise merges it
     * into the first similar base interferer or adds a fresh one.
     */
    private void mergeInterferers(SiteSurveyDomain incomingDomain) {

        List<Interferer> otherInterferers = incomingDomain.getInterfererRepository().listAll();

        interferer:
        for (Interferer interferer : otherInterferers) {
            long sameInterfererHasAlreadyBeenAdded =
                    baseDomain.getInterfererRepository().stream()
                            .filter(i -> i.getId().equals(interferer.getId())).count();
            if (sameInterfererHasAlreadyBeenAdded == 1) {
                continue interferer;
            }

            Optional<Interferer> similarInterfererWasAlreadyThere =
                    baseDomain.getInterfererRepository().stream()
                            .filter(interfererSimilarTo(interferer)).findFirst();

            if (similarInterfererWasAlreadyThere.isPresent()) {
                Interferer ifr = similarInterfererWasAlreadyThere.get();
                mergeNotes(interferer.getInterfererNote(), ifr.getInterfererNote());

                // The merged interferer keeps the union of both instance ID sets, so an ID present
                // on both sides is stored once.
                Set<ID> instanceIds = new HashSet<>();
                instanceIds.addAll(ifr.getInstanceIds());
                instanceIds.addAll(interferer.getInstanceIds());
                ifr.setInstanceIds(instanceIds);
            } else {
                // A new interferer gets a fresh ID rather than the incoming one, and carries the
                // incoming instance IDs and notes.
                Interferer ifr = new Interferer(new ID(), interferer.getInstanceIds());
                mergeNotes(interferer.getInterfererNote(), ifr.getInterfererNote());

                baseDomain.getInterfererRepository().add(ifr);
            }
        }
    }

    /**
     * Two interferers are similar when band and type are equal and one event, taken from the base
     * interferer's cluster, matches a member of the incoming cluster; a base interferer with an
     * empty cluster never matches.
     */
    private Predicate<Interferer> interfererSimilarTo(Interferer interferer) {
        return otherInterferer -> {
            if (otherInterferer.getBand().equals(interferer.getBand())
                    && otherInterferer.getType().equals(interferer.getType())) {
                Optional<InterferenceDetectionEvent> event =
                        otherInterferer.getCluster().stream().findAny();
                if (event.isPresent()) {
                    return interferer.getCluster().hasMatchingMember(event.get());
                }
            }
            return false;
        };
    }

    /**
     * Attenuation area types are merged first so each area can be tied to the base type chosen for
     * its own type; areas with a same-ID or similar base area are skipped.
     */
    private void mergeAttenuationAreas(SiteSurveyDomain incomingDomain) {
        AttenuationAreaTypeMerger typeMerger = new AttenuationAreaTypeMerger(baseDomain.getAttenuationAreaTypeRepository());
        typeMerger.merge(incomingDomain.getAttenuationAreaTypeRepository().listAll());

        AttenuationAreaTypeRepository baseDomainAreaTypeRepository =
                baseDomain.getAttenuationAreaTypeRepository();

        incomingDomain.getAttenuationAreaRepository().attenuationAreas()
                .filter(domainContainsSameOrSimilarAttenuationArea().negate())
                .forEach(attenuationArea -> {
                    // The incoming area's type ID is turned into the base ID the type merger
                    // picked, then the base type object is fetched so the copy refers to base data
                    // only.
                    ID typeId = typeMerger.idForEntity(attenuationArea.getType().getId());
                    AttenuationAreaType areaType =
                            baseDomainAreaTypeRepository.get(typeId);
                    copyAndAddAttenuationAreaToDomain(attenuationArea, areaType);
                });
    }

    private Predicate<AttenuationArea> domainContainsSameOrSimilarAttenuationArea() {
        AttenuationAreaRepository baseDomainAttenuationAreaRepository =
                baseDomain.getAttenuationAreaRepository();

        return incomingAttenuationArea ->
                baseDomainAttenuationAreaRepository.attenuationAreas().anyMatch(attenuationArea ->
                        attenuationArea.getId().equals(incomingAttenuationArea.getId()))
                        || baseDomainAttenuationAreaRepository.attenuationAreas().anyMatch(attenuationArea ->
                        attenuationArea.isSimilar(incomingAttenuationArea));
    }

    /**
     * Bookmarks are added only for surveys that mergeSurveys actually copied; a bookmark whose
     * survey was skipped as existing or similar is dropped.
     */
    private void mergeSurveyBookmarks(SiteSurveyDomain incomingDomain,
                                      java.util.Map<ID, ID> surveyBookmarkToNewSurveyMap) {
        List<SurveyBookmark> surveyBookmarks = incomingDomain.getNoteContainerRepository().getAllSurveyBookmarks();
        for (SurveyBookmark surveyBookmark : surveyBookmarks) {
            copyAndAddSurveyBookmarkToDomain(surveyBookmarkToNewSurveyMap, surveyBookmark);
        }
    }

    /**
     * Looks up the new base survey through the incoming survey's ID; when the lookup or the fetch
     * gives null, nothing is added.
     */
    private void copyAndAddSurveyBookmarkToDomain(java.util.Map<ID, ID> surveyBookmarkToNewSurveyMap, SurveyBookmark surveyBookmark) {
        ID baseDomainSurveyID = surveyBookmarkToNewSurveyMap.get(surveyBookmark.getSurvey().getId());

        if (baseDomainSurveyID != null) {
            Survey baseDomainSurvey = baseDomain.getSurveyRepository().get(baseDomainSurveyID);

            if (baseDomainSurvey != null) {
                // The copy keeps its ID, goes into the note container repository and onto the
                // survey, and both repositories are told of the change so listeners see the link.
                SurveyBookmark surveyBookmarkCopy = surveyBookmark.copyWithId(surveyBookmark.getId());
                baseDomain.getNoteContainerRepository().add(surveyBookmarkCopy);
                baseDomainSurvey.addSurveyBookmark(surveyBookmarkCopy);
                baseDomain.getSurveyRepository().entityUpdated(baseDomainSurvey);
                baseDomain.getNoteContainerRepository().entityUpdated(surveyBookmarkCopy);
            }
        }
    }

    /**
     * Adds each incoming survey that has no same-ID or similar base survey and returns the
     * incoming-to-base survey ID table; the interferer service is refreshed once after all surveys
     * are added.
     */
    private java.util.Map<ID, ID> mergeSurveys(SiteSurveyDomain incomingDomain)
            throws IOException {
        java.util.Map<ID, ID> surveyBookmarkToNewSurveyMap = new HashMap<>();
        List<Survey> surveys = incomingDomain.getSurveyRepository().listAll();
        for (Survey survey : surveys) {
            addSurveyToDomain(survey, surveyBookmarkToNewSurveyMap);
        }
        interfererService.refresh();
        return surveyBookmarkToNewSurveyMap;
    }

    /**
     * Returns the base map that the incoming map duplicates, or NullMap; a same-ID base map counts
     * only if similar, otherwise similar base maps count only when their buildings line up with
     * the incoming map's building.
     */
    private com.sellenia.survey.model.map.Map getDuplicateMap(com.sellenia.survey.model.map.Map map, SiteSurveyDomain incomingDomain) {
        List<com.sellenia.survey.model.map.Map> result = new ArrayList<>();

        // The incoming map's building is the first incoming building holding the map, or
        // NullBuilding; it is cached per map so the second pass below can compare against
        // buildings recorded for earlier maps.
        Building buildingForIncomingMap = incomingDomain.getBuildingRepository()
                .stream().filter(building -> building.getAllMaps().contains(map)).findFirst().orElse(NullBuilding.INSTANCE);
        this.buildingForIncomingMap.put(map, buildingForIncomingMap);

        boolean mapExists = false;
        Building baseDomainBuildingToBeListed = null;
        Building baseDomainBuildingToCompare = null;
        com.sellenia.survey.model.map.Map baseDomainFoundMap = baseDomain.getMapRepository().get(map.getId());

        if (baseDomainFoundMap == null) {
            List<com.sellenia.survey.model.map.Map> sameOrSimilarMaps = baseDomain.getMapRepository()
                    .stream().filter(m -> m.isSimilar(map)).toList();

            baseDomainFoundMap_block:
            for (com.sellenia.survey.model.map.Map foundMap : sameOrSimilarMaps) {
                baseDomainFoundMap = foundMap;
                List<Building> baseDomainBuildingList = baseDomain.getBuildingRepository()
                        .stream()
                        .filter(b -> b.getAllMaps().contains(foundMap))
                        .collect(Collectors.toList());
                if (baseDomainBuildingList.isEmpty()) {
                    continue;
                }
                baseDomainBuildingToBeListed = MergerUtils.findSameOrSimilarFromList(
                        buildingForIncomingMap, baseDomainBuildingList).orElse(NullBuilding.INSTANCE);

                if (baseDomainBuildingToBeListed.equals(buildingForIncomingMap)
                        || baseDomainBuildingToBeListed.isSimilar(buildingForIncomingMap)) {
                    mapExists = true;
                    break baseDomainFoundMap_block;
                }
            }

            if (!mapExists) {
                // otherwise look for a similar map whose recorded building matches the incoming map's building
                for (com.sellenia.survey.model.map.Map baseDomainMap : baseDomain.getMapRepository().stream()
                        .filter(m -> m.isSimilar(map)).toList()) {
                    baseDomainFoundMap = baseDomainMap;
                    baseDomainBuildingToCompare = this.buildingForIncomingMap.get(baseDomainMap);
                    if (baseDomainBuildingToCompare != null && (baseDomainBuildingToCompare.equals(buildingForIncomingMap)
                            || baseDomainBuildingToCompare.isSimilar(buildingForIncomingMap))) {
                        mapExists = true;
                        break;
                    }
                }
            }

            // Fallbacks when no building matched, with baseDomainFoundMap being the last similar
            // map seen: no building was found on either side, or one side has none and the
            // incoming map has no building. Example: an incoming map with no building and one
            // similar base map in no building passes the first test and that base map is returned.
            if (!mapExists && baseDomainFoundMap != null && baseDomainBuildingToBeListed == null && baseDomainBuildingToCompare == null) {
                mapExists = true;
            } else if (!mapExists && baseDomainFoundMap != null && (baseDomainBuildingToBeListed == null || baseDomainBuildingToCompare == null) && buildingForIncomingMap.equals(NullBuilding.INSTANCE)) {
                mapExists = true;
            }
        } else {
            // A same-ID base map is a duplicate only when also similar; a same-ID map that is not
            // similar gives NullMap, and mergeMaps then tries a same-ID copy.
            mapExists = baseDomainFoundMap.isSimilar(map);
        }

        if (mapExists) {
            result.add(baseDomainFoundMap);
        }

        // The list holds at most one map, so this is either the found base map or NullMap.
        return result.isEmpty() ? NullMap.INSTANCE : result.getFirst();
    }

    private void mergeAccessPointToDomain(AccessPoint incomingAccessPoint, boolean isMyAccessPoint,
                                          boolean isHiddenAccessPoint)
            throws IOException, ImageManagerException, ImageLoaderException {

        // The AP's point is put on its merged map; an AP whose known position falls outside that
        // map's image is dropped entirely, while one with an unknown position is always merged.
        com.sellenia.survey.model.map.Map mergedMap = getMergedMap(incomingAccessPoint.getPosition().getMap());

        Position pointOnOtherMap = mergedMap.createPosition(incomingAccessPoint.getPosition().getPoint());
        if (pointOnOtherMap.isUnknown() || mergedMap.includesWithinMapImageBounds(pointOnOtherMap)) {
            List<Radio> radiosToCreateAPFor = new ArrayList<>();
            Set<AccessPoint> matchingAPs = new HashSet<>();

            // For APs with only measured radios, each measurement is looked up in the base: radios
            // that already know it mark their owner AP as matching, and measurements no base radio
            // knows are kept to build a new AP.
            if (incomingAccessPoint.hasOnlyMeasuredRadios()) {
                List<MeasuredRadio> measuredRadios = incomingAccessPoint.getAllMeasuredRadios();
                for (MeasuredRadio rad : measuredRadios) {
                    if (rad.isWlanRadio()) {
                        addMeasuredWifiRadioToAppropriateList((MeasuredWifiRadio) rad, radiosToCreateAPFor, matchingAPs);
                    } else if (rad.isBluetooth()) {
                        addMeasuredBleRadioToAppropriateList((MeasuredBleRadio) rad, radiosToCreateAPFor, matchingAPs);
                    }
                }

                // Example: an incoming AP with one Wi-Fi radio of three measurements, two of which
                // base AP X already has, gives X the notes, tags and maybe position and color, and
                // a new AP is built from a radio copy holding the third.
                for (AccessPoint sameAP : matchingAPs) {
                    mergeNotes(incomingAccessPoint.getAccessPointNote(), sameAP.getAccessPointNote());
                    // A matching AP takes the incoming position only when the incoming one was set
                    // by the user and its own was not, or when its own position is on NullMap and
                    // the merged map is real.
                    if (!sameAP.isUserDefinedPosition() && incomingAccessPoint.isUserDefinedPosition()) {
                        sameAP.setUserDefinedPosition(incomingAccessPoint.isUserDefinedPosition());
                        sameAP.setPosition(pointOnOtherMap);
                    }
                    if (sameAP.getPosition().getMap() instanceof NullMap && !(mergedMap instanceof NullMap)) {
                        sameAP.setPosition(pointOnOtherMap);
                    }
                    incomingAccessPoint.getTags().forEach(t ->
                            sameAP.setTag(baseDomain.getTagKeyRepository().getTagKeyOrAddIfNeeded(t.getKeyString(), t.getKey().getVendor()), t.getValue()));
                    // The incoming color is used only when the base AP has none; an existing color
                    // always wins.
                    if (sameAP.getColor().isEmpty()) {
                        sameAP.setColor(incomingAccessPoint.getColor());
                    }
                }
                if (!radiosToCreateAPFor.isEmpty()) {
                    copyAndAddAccessPointToDomain(incomingAccessPoint, radiosToCreateAPFor, pointOnOtherMap, isMyAccessPoint, isHiddenAccessPoint);
                }
            } else {
                // Other APs are matched whole by same-or-similar; a found AP only gets notes, tags
                // and, when empty, the color, and keeps its own position and radios.
                Optional<AccessPoint> foundAP =
                        MergerUtils.findSameOrSimilar(incomingAccessPoint, baseDomain.getAccessPointRepository());
                if (foundAP.isPresent()) {
                    mergeNotes(incomingAccessPoint.getAccessPointNote(), foundAP.get().getAccessPointNote());
                    incomingAccessPoint.getTags().forEach(t ->
                            foundAP.get().setTag(baseDomain.getTagKeyRepository().getTagKeyOrAddIfNeeded(t.getKeyString(), t.getKey().getVendor()), t.getValue()));
                    if (foundAP.get().getColor().isEmpty()) {
                        foundAP.get().setColor(incomingAccessPoint.getColor());
                    }
                } else {
                    // With no match, every radio is copied through copyRadio, which gives
                    // simulated radios fresh IDs and base antenna types.
                    radiosToCreateAPFor = copyRadios(incomingAccessPoint.getRadios());
                    copyAndAddAccessPointToDomain(incomingAccessPoint, radiosToCreateAPFor, pointOnOtherMap, isMyAccessPoint, isHiddenAccessPoint);
                }
            }
        }
    }

    /**
     * Builds a base AP from the given radios and the incoming AP's vendor data, name, position,
     * notes, tags and color; the own and hidden flags are set only after the AP is added to the
     * repository.
     */
    private void copyAndAddAccessPointToDomain(AccessPoint incomingAccessPoint,
                                               List<Radio> radiosToCreateAPFor,
                                               Position actualPos, boolean isMyAccessPoint,
                                               boolean isHiddenAccessPoint)
            throws IOException, ImageManagerException, ImageLoaderException {
        AccessPoint newAP = AccessPoint.withRadios(radiosToCreateAPFor);
        // A vendor model, when present, is copied instead of the plain vendor name; the vendor
        // name is used only when there is no model.
        if (incomingAccessPoint.getApVendorModel().isPresent()) {
            newAP.setApVendorModel(incomingAccessPoint.getApVendorModel());
        } else {
            incomingAccessPoint.getVendorName().ifPresent(newAP::setApVendor);
        }
        newAP.getAccessPointNote().setName(incomingAccessPoint.getAccessPointNote().getName());
        newAP.setPosition(actualPos);
        newAP.setUserDefinedPosition(incomingAccessPoint.isUserDefinedPosition());
        mergeNotes(incomingAccessPoint.getAccessPointNote(), newAP.getAccessPointNote());

        incomingAccessPoint.getTags().forEach(t ->
                newAP.setTag(baseDomain.getTagKeyRepository().getTagKeyOrAddIfNeeded(t.getKey().getKey(), t.getKey().getVendor()), t.getValue()));
        newAP.setColor(incomingAccessPoint.getColor());
        baseDomain.getAccessPointRepository().add(newAP);

        if (isMyAccessPoint) {
            newAP.setMyAccessPoint(true);
        }

        if (isHiddenAccessPoint) {
            newAP.setHiddenAccessPoint(true);
        }
    }

    /**
     * Splits one measured Wi-Fi radio: owners of base radios that know a measurement go into
     * matchingAPs, and a copy holding only the unknown measurements is queued when there is at
     * least one.
     */
    private void addMeasuredWifiRadioToAppropriateList(MeasuredWifiRadio rad,
                                                       List<Radio> radiosToCreateAPFor,
                                                       Set<AccessPoint> matchingAPs) {
        List<AccessPointMeasurement> nonMatchingMeasurements = new ArrayList<>();

        rad.accessPointMeasurements().forEach(apMeas -> {
            WifiRadio wifiRadio = baseDomain.getAccessPointRepository().findRadioFor(apMeas);
            if (wifiRadio != null) {
                matchingAPs.add(wifiRadio.getOwner());
            } else {
                nonMatchingMeasurements.add(apMeas);
            }
        });

        if (!nonMatchingMeasurements.isEmpty()) {
            radiosToCreateAPFor.add(rad.copyWithMeasurements(nonMatchingMeasurements));
        }
    }

    /**
     * Bluetooth counterpart of the Wi-Fi split, using BLE device measurements; a radio whose
     * measurements are all known adds no radio to the list.
     */
    private void addMeasuredBleRadioToAppropriateList(MeasuredBleRadio rad,
                                                      List<Radio> radiosToCreateAPFor,
                                                      Set<AccessPoint> matchingAPs) {
        List<BleDeviceMeasurement> nonMatchingMeasurements = new ArrayList<>();

        rad.accessPointMeasurements().forEach(apMeas -> {
            BleRadio bleRadio = baseDomain.getAccessPointRepository().findRadioFor(apMeas);
            if (bleRadio != null) {
                matchingAPs.add(bleRadio.getOwner());
            } else {
                nonMatchingMeasurements.add(apMeas);
            }
        });

        if (!nonMatchingMeasurements.isEmpty()) {
            radiosToCreateAPFor.add(rad.copyWithMeasurements(nonMatchingMeasurements));
        }
    }

    /**
     * Moves notes from the first container into the second without duplicates; for each image pair
     * returned, the bytes of the paired image are copied into the store under the original image's
     * ID and set on it.
     */
    private void mergeNotes(NoteContainer container, NoteContainer anotherContainer) {
        java.util.Map<Image, Image> imagesToMerge =
                NoteContainer.mergeNotesPreventingDuplicates(container, anotherContainer);

        for (Map.Entry<Image, Image> entry : imagesToMerge.entrySet()) {
            Image originalImage = entry.getKey();
            Image newImage = entry.getValue();

            try {
                Image newImageCopy =
                        Image.createCopyOfImageResource(
                                binaryStore, imageManager, newImage.getImageResource(),
                                originalImage.getId());
                originalImage.setImageResource(newImageCopy);
            } catch (IOException | ImageManagerException | ImageLoaderException e) {
                // image copy failures are ignored
            }
        }
    }

    /**
     * Copies each radio in order through copyRadio; an empty input gives an empty list, and an AP
     * built from it has no radios.
     */
    private List<Radio> copyRadios(List<Radio> incomingRadios) {
        List<Radio> newRadios = new ArrayList<>();
        for (Radio rad : incomingRadios) {
            newRadios.add(copyRadio(rad));
        }
        return newRadios;
    }

    /**
     * Simulated Wi-Fi and BLE radios are rebuilt with fresh IDs and antenna types taken from the
     * base repository; any other radio is copied through AbstractRadio.copy, so the cast fails for
     * a radio that is not an AbstractRadio.
     */
    private Radio copyRadio(Radio radio) {
        if (radio instanceof SimulatedWifiRadio simWifi) {
            AntennaType antType = antennaType(simWifi.getAntennaType());

            RadioAntennaTypes radioAntennaTypes = new RadioAntennaTypes();
            // A default antenna is carried over only for known bands where the source radio has
            // one for its technology, each resolved to the base antenna type.
            for (FrequencyBand band : FrequencyBand.KNOWN_VALUES) {
                if (simWifi.getAllDefaultAntennaTypes().contains(simWifi.getRadioTechnology(), band)) {
                    radioAntennaTypes.set(radio.getRadioTechnology(), band,
                            antennaType(simWifi.getDefaultAntennaType(band)));
                }
            }

            // The radio's band comes from the resolved base antenna type; when no base type is
            // found the band is UNKNOWN.
            FrequencyBand frequencyBand = (antType == null) ? FrequencyBand.UNKNOWN :
                    antType.getFrequencyBand();
            SimulatedWifiRadio newSimWifi = SimulatedWifiRadioImpl.create(new ID(), radioAntennaTypes, frequencyBand);
            newSimWifi.setTransmitPower(simWifi.getTransmitPower());
            newSimWifi.setRadioEnabled(simWifi.isRadioEnabled());
            newSimWifi.setBandChannel(simWifi.getBandChannel());
            // The incoming antenna is set first and then replaced by the resolved base antenna
            // further down, so the copy ends up on the base antenna type.
            newSimWifi.setAntenna(simWifi.getAntennaType());
            newSimWifi.setAntennaHeight(simWifi.getAntennaHeight());
            newSimWifi.setAntennaTilt(simWifi.getAntennaTiltWithoutMountingOffset());
            newSimWifi.setAntennaDirection(simWifi.getAntennaDirection());
            newSimWifi.setSpatialStreamCount(simWifi.getSpatialStreamCount());
            newSimWifi.setGreenField(simWifi.isGreenField());
            newSimWifi.setShortGuardInterval(simWifi.isShortGuardInterval());
            newSimWifi.setOwner(simWifi.getOwner());
            newSimWifi.setAntenna(antType);
            newSimWifi.setMounting(simWifi.getMounting());
            return newSimWifi;
        } else if (radio instanceof SimulatedBleRadio simBle) {
            AntennaType antType = antennaType(simBle.getAntennaType());

            RadioAntennaTypes radioAntennaTypes = new RadioAntennaTypes();

            // For BLE, every known band whose default antenna type is known gets that type mapped
            // to the base one; unknown bands and unknown antenna types are skipped.
            for (FrequencyBand band : FrequencyBand.values()) {
                if (band.isKnown()) {
                    AntennaType defaultAntType = simBle.getDefaultAntennaType(band);
                    if (defaultAntType.isKnown()) {
                        radioAntennaTypes.set(radio.getRadioTechnology(), band, antennaType(defaultAntType));
                    }
                }
            }

            SimulatedBleRadio newSimBle = SimulatedBleRadioImpl.create(new ID(), radioAntennaTypes);
            newSimBle.setTransmitPower(simBle.getTransmitPower());
            newSimBle.setRadioEnabled(simBle.isRadioEnabled());
            newSimBle.setAntenna(simBle.getAntennaType());
            newSimBle.setAntennaHeight(simBle.getAntennaHeight());
            newSimBle.setAntennaTilt(simBle.getAntennaTiltWithMountingOffset());
            newSimBle.setAntennaDirection(simBle.getAntennaDirection());
            newSimBle.setOwner(simBle.getOwner());
            newSimBle.setAntenna(antType);
            newSimBle.setMounting(simBle.getMounting());
            return newSimBle;
        }

        return (Radio) ((AbstractRadio) radio).copy();
    }

    /**
     * Turns an incoming antenna type into the base one through the antenna type merger's ID table;
     * the repository lookup may give null, which the Wi-Fi copy handles by using the UNKNOWN band.
     */
    private AntennaType antennaType(AntennaType originalAntennaType) {
        ID id = antennaTypeMerger.idForEntity(originalAntennaType.getId());
        return baseDomain.getAntennaTypeRepository().get(id);
    }

    /**
     * Adds a same-ID copy of the area on the merged map with the given base type, but only when
     * every point of the area lies within the merged map's image.
     */
    private void copyAndAddAttenuationAreaToDomain(AttenuationArea area, AttenuationAreaType type) {
        com.sellenia.survey.model.map.Map mergedMap = getMergedMap(area.getMap());
        boolean isWithinMapImageBounds =
                area.getPoints().stream().allMatch(entityPoint -> mergedMap.includesWithinMapImageBounds(mergedMap.createPosition(entityPoint.getPoint())));
        if (isWithinMapImageBounds) {
            AttenuationArea newArea =
                    area.copyWithIdOnMap(area.getId(), mergedMap, type);
            baseDomain.getAttenuationAreaRepository().add(newArea);
        }
    }

    /**
     * A cable matching a base cable by same-or-similar only has its notes merged; any other cable
     * is copied with its ID onto its merged map and passed on for the bounds check.
     */
    private void mergeCables(SiteSurveyDomain incomingDomain) {
        List<Cable> incomingCables = incomingDomain.getNoteContainerRepository().getAllCables();
        for (Cable cable : incomingCables) {
            Optional<Cable> sameOrSimilarCable = MergerUtils.findSameOrSimilarFromList(cable,
                    baseDomain.getNoteContainerRepository().getAllCables());
            if (sameOrSimilarCable.isPresent()) {
                mergeNotes(cable, sameOrSimilarCable.get());
            } else {
                com.sellenia.survey.model.map.Map mergedMap = getMergedMap(cable.getMap());
                copyAndAddCableToDomain(mergedMap, cable.copyWithIdOnMap(cable.getId(), mergedMap));
            }
        }
    }

    /**
     * Adds the cable only when all of its points lie within the merged map's image; otherwise it
     * returns at once and adds nothing, not even points. Points, then segments, then the cable
     * itself go into their repositories.
     */
    public void copyAndAddCableToDomain(com.sellenia.survey.model.map.Map mergedMap, Cable newCable) {
        boolean isWithinMapImageBounds = newCable.points().anyMatch(entityPoint -> !mergedMap.includesWithinMapImageBounds(entityPoint.getPosition()));
        if (isWithinMapImageBounds) {
            return;
        }

        newCable.points().forEach(cablePoint -> baseDomain.getCablePointRepository().add(cablePoint));

        Iterable<CableSegment> segments = newCable.getCableSegments();
        for (CableSegment segment : segments) {
            baseDomain.getCableSegmentRepository().add(segment);
        }
        baseDomain.getNoteContainerRepository().add(newCable);
    }

    /**
     * Wall types are merged first, then wall points, then segments, so each segment can find both
     * its base type and the base points standing for its endpoints.
     */
    private void mergeWalls(SiteSurveyDomain incomingDomain) {
        List<SegmentPoint> segmentPoints = incomingDomain.getWallPointRepository().listAll();
        java.util.Map<SegmentPoint, SegmentPoint> segmentPointMap = new HashMap<>();

        WallTypeMerger wallTypeMerger = new WallTypeMerger(baseDomain.getWallTypeRepository());
        wallTypeMerger.merge(incomingDomain.getWallTypeRepository().listAll());

        // segmentPointMap links each incoming wall point to the base point that stands for it,
        // either an existing same-ID point or a new copy; a new point outside the map's image gets
        // no entry.
        for (SegmentPoint sp : segmentPoints) {
            com.sellenia.survey.model.map.Map mergedMap = getMergedMap(sp.getPosition().getMap());
            copyAndAddWallPointToDomain(mergedMap, sp, segmentPointMap);
        }

        WallTypeRepository baseDomainWallTypeRepository =
                baseDomain.getWallTypeRepository();

        incomingDomain.getWallSegmentRepository().wallSegments()
                .filter(domainContainsSameOrSimilarWallSegment().negate())
                .forEach(segment -> {
                    ID wallTypeID = wallTypeMerger.idForEntity(segment.getWallType().getId());
                    WallType wallType =
                            baseDomainWallTypeRepository.get(wallTypeID);
                    // A segment is placed on the merged map of its first point; the second point
                    // is checked against that same map.
                    com.sellenia.survey.model.map.Map mergedMap = getMergedMap(segment.getP1().getPosition().getMap());
                    copyAndAddWallSegmentToDomain(mergedMap, segment, segmentPointMap, wallType);
                });

        // After segments are added, base wall points that no segment uses are removed, including
        // points copied above whose segments were skipped.
        Iterator<SegmentPoint> segmentPointIterator =
                baseDomain.getWallSegmentRepository().findOrphanWallPoints();
        while (segmentPointIterator.hasNext()) {
            baseDomain.getWallPointRepository().remove(segmentPointIterator.next());
        }
    }

    /**
     * A same-ID base point is reused even if its position differs; only points new to the base are
     * bounds-checked and copied with their ID.
     */
    private void copyAndAddWallPointToDomain(com.sellenia.survey.model.map.Map mergedMap, SegmentPoint point,
                                             java.util.Map<SegmentPoint, SegmentPoint> segmentPointMap) {
        SegmentPoint baseDomainPoint = baseDomain.getWallPointRepository().get(point.getId());
        if (baseDomainPoint == null) {
            boolean isWithinMapImageBounds = mergedMap.includesWithinMapImageBounds(mergedMap.createPosition(point.getPosition().getPoint()));
            if (isWithinMapImageBounds) {
                SegmentPoint newPoint = point.copyWithIdOnMap(point.getId(), mergedMap);
                baseDomain.getWallPointRepository().add(newPoint);
                segmentPointMap.put(point, newPoint);
            }
        } else {
            segmentPointMap.put(point, baseDomainPoint);
        }
    }

    /**
     * containsSameId is true here when no base segment has this ID; the segment is then added only
     * if both endpoints fall within the merged map's image, using the base points from
     * segmentPointMap.
     */
    private void copyAndAddWallSegmentToDomain(com.sellenia.survey.model.map.Map mergedMap, WallSegment segment,
                                               java.util.Map<SegmentPoint, SegmentPoint> segmentPointMap, WallType type) {
        boolean containsSameId = baseDomain.getWallSegmentRepository().stream().noneMatch(ws -> ws.getId().equals(segment.getId()));
        if (containsSameId) {
            boolean isStartAreaWithinMap = mergedMap.includesWithinMapImageBounds(mergedMap.createPosition(segment.getP1().getPosition().getPoint()));
            boolean isEndAreaWithinMap = mergedMap.includesWithinMapImageBounds(mergedMap.createPosition(segment.getP2().getPosition().getPoint()));

            if (isStartAreaWithinMap && isEndAreaWithinMap) {
                WallSegment wallSegment = new WallSegment(segment.getId(),
                        segmentPointMap.get(segment.getP1()),
                        segmentPointMap.get(segment.getP2()),
                        type,
                        segment.getLayerName());
                baseDomain.getWallSegmentRepository().add(wallSegment);
            }
        }
    }

    /**
     * Matches an incoming segment when a base segment has its ID, or failing that when a base
     * segment is similar to it.
     */
    private Predicate<WallSegment> domainContainsSameOrSimilarWallSegment() {
        return incomingWallSegment ->
                baseDomain.getWallSegmentRepository().wallSegments().anyMatch(wallSegment ->
                        wallSegment.getId().equals(incomingWallSegment.getId())) ||
                        baseDomain.getWallSegmentRepository().wallSegments().anyMatch(wallSegment ->
                                wallSegment.isSimilar(incomingWallSegment));
    }

    /**
     * surveyExists is true when no base survey has the same ID or is similar; only then is a
     * same-ID copy added with copied notes and a recording moved onto the merged maps.
     */
    private void addSurveyToDomain(Survey survey, java.util.Map<ID, ID> surveyBookmarkToNewSurveyMap) throws IOException {
        boolean surveyExists = baseDomain.getSurveyRepository().stream().noneMatch(s ->
                s.getId().equals(survey.getId()) || s.isSimilar(survey));
        if (surveyExists) {
            Survey newSurvey = survey.copyWithId(survey.getId());
            newSurvey.getSurveyNote().setNotes(survey.getSurveyNote().copyNotes());
            // The recording copy uses the full incoming-to-base map table, so routes end up on the
            // base maps chosen in mergeMaps and its data is stored under the new survey's ID.
            newSurvey.setRecording(survey.getRecording().copyOnMaps(this.originalToMergedMap, newSurvey.getId(), this.binaryStore));
            baseDomain.getSurveyRepository().add(newSurvey);
            surveyBookmarkToNewSurveyMap.put(survey.getId(), newSurvey.getId());
        }
    }

    private void setMergedMap(com.sellenia.survey.model.map.Map incomingMap, com.sellenia.survey.model.map.Map  newMapAddedToDomain) {
        originalToMergedMap.put(incomingMap, newMapAddedToDomain);
    }

    /**
     * An incoming map with no recorded entry gives NullMap instead of null, so callers can always
     * call createPosition and includesWithinMapImageBounds on the result.
     */
    private com.sellenia.survey.model.map.Map getMergedMap(com.sellenia.survey.model.map.Map incomingMap) {
        com.sellenia.survey.model.map.Map map = originalToMergedMap.get(incomingMap);
        return map == null ? NullMap.INSTANCE : map;
    }

    /**
     * Blocks the calling thread until the alert is answered on the JavaFX thread; the answer
     * crosses threads through the AtomicReference and stays empty if the alert gives nothing back.
     */
    public Optional<ButtonType> showMultipleSameNameProjectDialog() {
        AtomicReference<Optional<ButtonType>> resultRef = new AtomicReference<>(Optional.empty());
        JavaFXUtil.runInJavaFXThreadAndWait(() -> {
            var text = createSameNameAlertContent();
            var alert = AlertUtil.createAlertWithNode(AlertType.CONFIRMATION, Optional.of(Messages.getString("DomainMerger.SameNameMapAlert.Title")), text,
                    new ButtonType[]{ButtonType.YES, ButtonType.NO});
            // The alert's window is made always-on-top once shown so it stays above other windows
            // while the merge waits.
            alert.setOnShown(ev -> ((Stage) alert.getDialogPane().getScene().getWindow()).setAlwaysOnTop(true));
            var result = parent.get().showAlert(alert);
            resultRef.set(result);
        });
        return resultRef.get();
    }

    /**
     * True when a building holds two or more maps similar to a map that has a similar twin, when
     * two or more buildings are similar, or when similar maps exist and the domain has no
     * buildings. Example: two similar maps in two distinct, dissimilar buildings give false.
     */
    private boolean domainContainsDuplicateMapsOrBuildings(SiteSurveyDomain incomingDomain) {
        boolean mapSimilarityDetected = false;
        List<com.sellenia.survey.model.map.Map> sameNameMaps = new ArrayList<com.sellenia.survey.model.map.Map>();

        List<com.sellenia.survey.model.map.Map> allMaps = incomingDomain.getMapRepository().listAll();
        for (com.sellenia.survey.model.map.Map map : allMaps) {
            long sameLongNameCount =
                    incomingDomain.getMapRepository().stream().filter(m -> m.isSimilar(map)).count();
            if (sameLongNameCount > 1) {
                sameNameMaps.add(map);
                mapSimilarityDetected = true;
            }
        }

        for (com.sellenia.survey.model.map.Map map : sameNameMaps) {
            for (Building building : incomingDomain.getBuildingRepository()) {
                long sameLongNameMapCount = building.getAllMaps().stream().filter(m -> m.isSimilar(map)).count();
                if (sameLongNameMapCount > 1) {
                    return true;
                }
            }
        }

        List<Building> buildingList = incomingDomain.getBuildingRepository().listAll();
        for (Building b : buildingList) {
            long sameNameCount =
                    incomingDomain.getBuildingRepository().stream().filter(f -> f.isSimilar(b)).count();
            if (sameNameCount > 1) {
                return true;
            }
        }

        return mapSimilarityDetected && incomingDomain.getBuildingRepository().isEmpty();
    }

    /**
     * Builds the alert body: the unescaped main message, an empty label as a spacer, then the
     * question asking whether to continue.
     */
    public VBox createSameNameAlertContent() {
        VBox vbox = new VBox();

        // unescapeJava turns escape sequences in the message text, such as backslash-n, into real
        // characters before the label shows it.
        vbox.getChildren().add(new Label(StringEscapeUtils.unescapeJava(Messages.getString("DomainMerger.SameNameAlert.Text"))));
        vbox.getChildren().add(new Label());
        vbox.getChildren().add(new Label(Messages.getString("DomainMerger.Continue.Text")));

        return vbox;
    }

}
