/*
 * Builds and owns every repository and model of one site survey project, wires together the
 * repositories that depend on each other, and hands out the shared instances through getters. In
 * an editable instance, each registered repository or model sends its change events to
 * dataUpdated. dataUpdated raises a single dirty flag and notifies dirtyness listeners once per
 * clean-to-dirty change. setDirty and setNotDirty set the flag explicitly, and clear empties
 * everything and then resets it. setStatusForWholeDomain and purgeDeletedObjectsFromWholeDomain
 * walk the repositories and the six ID caches to stamp a status on elements or to drop deleted
 * ones.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.sitesurvey.model.accesspoint.AbstractRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.DefaultBuildingRepository;
import com.sellenia.sitesurvey.model.building.DefaultFloorRepository;
import com.sellenia.sitesurvey.model.building.DefaultFloorTypeRepository;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.model.cables.CablePointRepository;
import com.sellenia.sitesurvey.model.cables.CableSegment;
import com.sellenia.sitesurvey.model.cables.CableSegmentRepository;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfile;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirement;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirementRepository;
import com.sellenia.sitesurvey.model.capacity.DeviceClass;
import com.sellenia.sitesurvey.model.capacity.DeviceClassRepository;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettingRepository;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfile;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItemRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.customnote.CustomNote;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.image.Image;
import com.sellenia.sitesurvey.model.image.ImageRepository;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.projection.DefaultAlignmentAxisRepository;
import com.sellenia.sitesurvey.model.note.Note;
import com.sellenia.sitesurvey.model.note.NoteRepository;
import com.sellenia.sitesurvey.model.project.ProjectHistoryRepository;
import com.sellenia.sitesurvey.model.radio.RadioRepository;
import com.sellenia.sitesurvey.model.rails.DefaultRailModel;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.model.requirements.PositioningRequirementsModel;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.model.survey.DefaultSurveyRepository;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.tag.TagKeyRepository;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.DefaultMapRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.wifi.ScanningUnit;

import java.util.List;

/**
 * Implements SiteSurveyDomain. Callers choose read-only or editable mode, and whether ping
 * sessions are allowed, through the two static factories and the public constructor.
 */
public class DefaultSiteSurveyDomain implements SiteSurveyDomain {
    /**
     * Every repository and model field is created once in the private constructor and never
     * reassigned. The getters return these same instances, so callers share state with the domain.
     */
    private final DefaultSurveyRepository surveyRepository;
    private final DefaultMapRepository mapRepository;
    private final RailModel railModel;
    private final PositioningRequirementsModel positioningRequirements;
    /**
     * Holds the dirtyness listeners. dataUpdated notifies them only on the first change after a
     * clean state, while setDirty and setNotDirty notify them on every call.
     */
    private final UpdateSupport dirtyFlagUpdateSupport;
    private final BuildingRepository buildingRepository;
    private final RequirementRepository requirementRepository;
    private final FloorTypeRepository floorTypeRepository;
    private final FloorRepository floorRepository;
    private final AlignmentAxisRepository alignmentAxisRepository;
    private final WallPointRepository wallPointRepository;
    private final WallTypeRepository wallTypeRepository;
    private final WallSegmentRepository wallSegmentRepository;
    private final CablePointRepository cablePointRepository;
    private final CableSegmentRepository cableSegmentRepository;
    private final AntennaTypeRepository antennaTypeRepository;
    private final RadioRepository radioRepository;
    private final AccessPointRepository accessPointRepository;
    private final InterfererRepository interfererRepository;
    private final CoverageAreaRepository coverageAreaRepository;
    private final CapacityRequirementRepository capacityRequirementRepository;
    private final DeviceClassRepository deviceClassRepository;
    private final ApplicationProfileRepository applicationProfileRepository;
    private final AttenuationAreaRepository attenuationAreaRepository;
    private final AttenuationAreaTypeRepository attenuationAreaTypeRepository;
    private final HoleInFloorRepository holeInFloorRepository;
    private final CustomNoteRepository customNoteRepository;
    private final NoteRepository noteRepository;
    private final ImageRepository imageRepository;
    private final CapacityRelatedAreaRepository capacityRelatedAreaRepository;
    /**
     * Fixed at construction. Only createReadOnlyNoPingSessionsAllowed passes false.
     */
    private final boolean allowPingSessions;
    private final NetworkCapacitySettingRepository networkCapacitySettingsRepository;
    private final DeviceProfileRepository deviceProfileRepository;
    private final UserDefinedAreaItemRepository userDefinedAreaItemRepository;
    private final UsageProfileRepository usageProfileRepository;
    /**
     * Holder of the current ProjectInformation. clear swaps a fresh value into this same holder
     * instead of replacing the holder, so listeners registered on the holder stay attached.
     */
    private final ActiveProjectInformation projectInformation;
    /**
     * Six ID caches for measurement and device-information types, kept beside the repositories.
     * clear, setStatusForWholeDomain and purgeDeletedObjectsFromWholeDomain process them together
     * with the repositories.
     */
    private final NonBaseEntityIdCache<AccessPointMeasurement> accessPointMeasurementIdCache =
        new NonBaseEntityIdCache<>(AccessPointMeasurement.class);
    private final NonBaseEntityIdCache<BleDeviceMeasurement> bleDeviceMeasurementIdCache =
        new NonBaseEntityIdCache<>(BleDeviceMeasurement.class);
    private final NonBaseEntityIdCache<ScanningUnit> scanningUnitIdCache =
        new NonBaseEntityIdCache<>(ScanningUnit.class);
    private final NonBaseEntityIdCache<BleAdapterInformation> bleAdapterInformationIdCache =
        new NonBaseEntityIdCache<>(BleAdapterInformation.class);
    private final NonBaseEntityIdCache<ScanDeviceInformation> scanDeviceInformationIdCache =
        new NonBaseEntityIdCache<>(ScanDeviceInformation.class);
    private final NonBaseEntityIdCache<SpectrumAnalyzerInformation> spectrumAnalyzerInformationIdCache =
        new NonBaseEntityIdCache<>(SpectrumAnalyzerInformation.class);
    private final ProjectHistoryRepository projectHistoryRepository;
    private final TagKeyRepository tagKeyRepository;

    /**
     * Starts false. dataUpdated and setDirty set it, and setNotDirty clears it, including the
     * setNotDirty call at the end of clear.
     */
    private boolean dirty;

    /**
     * Read-only domain with ping sessions disallowed. No change listeners are attached, so edits
     * never raise the dirty flag on their own.
     */
    public static SiteSurveyDomain createReadOnlyNoPingSessionsAllowed() {
        return new DefaultSiteSurveyDomain(true, false);
    }

    /**
     * Read-only domain that still reports allowPingSessions as true. As with the other read-only
     * factory, only setDirty can raise the flag.
     */
    public static SiteSurveyDomain createReadOnly() {
        return new DefaultSiteSurveyDomain(true, true);
    }


    /**
     * Editable domain: change listeners are attached and ping sessions are allowed.
     */
    public DefaultSiteSurveyDomain() {
        this(false, true);
    }


    /**
     * The order of assignments matters. Each repository that takes another in its constructor must
     * come after that one: customNoteRepository needs surveyRepository, and accessPointRepository
     * needs customNoteRepository, radioRepository and tagKeyRepository. Java rejects reading a
     * final field before it is assigned, so moving a line above its dependency fails to compile.
     */
    private DefaultSiteSurveyDomain(boolean readOnly, boolean allowPingSessions) {
        surveyRepository = new DefaultSurveyRepository();
        customNoteRepository = new CustomNoteRepository(surveyRepository);
        radioRepository = RadioRepository.create();
        tagKeyRepository = new TagKeyRepository();
        accessPointRepository = new AccessPointRepository(customNoteRepository, radioRepository, tagKeyRepository);
        interfererRepository = new InterfererRepository(surveyRepository, customNoteRepository);

        mapRepository = new DefaultMapRepository();
        railModel = new DefaultRailModel();
        positioningRequirements = new PositioningRequirementsModel();
        alignmentAxisRepository = new DefaultAlignmentAxisRepository();
        buildingRepository = new DefaultBuildingRepository(tagKeyRepository);
        requirementRepository = new RequirementRepository();
        holeInFloorRepository = new HoleInFloorRepository();
        userDefinedAreaItemRepository = new UserDefinedAreaItemRepository();
        // Takes six other repositories, so all six must already be assigned at this point.
        capacityRelatedAreaRepository = new CapacityRelatedAreaRepository(userDefinedAreaItemRepository,
                                                                         holeInFloorRepository,
                                                                         customNoteRepository,
                                                                         requirementRepository,
                                                                         accessPointRepository,
                                                                         surveyRepository);
        usageProfileRepository = new UsageProfileRepository();
        // dirty and dirtyFlagUpdateSupport are assigned before createDirtynessControl runs,
        // because the listeners it registers call dataUpdated, which reads both fields.
        dirty = false;
        dirtyFlagUpdateSupport = new UpdateSupport();
        floorTypeRepository = new DefaultFloorTypeRepository();
        floorRepository = new DefaultFloorRepository();
        wallPointRepository = new WallPointRepository();
        wallTypeRepository = new WallTypeRepository();
        // The wall segment repository is built over the point and type repositories assigned just
        // above.
        wallSegmentRepository = new WallSegmentRepository(wallPointRepository, wallTypeRepository);
        cablePointRepository = new CablePointRepository();
        cableSegmentRepository = new CableSegmentRepository(cablePointRepository);
        antennaTypeRepository = new AntennaTypeRepository();
        // The initial project gets a fresh ID and notes with their own fresh ID. noteRepository
        // below receives this holder, so the holder has to be assigned first.
        projectInformation = new ActiveProjectInformation(new ProjectInformation(new ID(), new ProjectNotes(new ID())));
        projectHistoryRepository = new ProjectHistoryRepository();
        coverageAreaRepository = new CoverageAreaRepository(holeInFloorRepository);
        capacityRequirementRepository = new CapacityRequirementRepository();
        deviceClassRepository = new DeviceClassRepository();
        applicationProfileRepository = new ApplicationProfileRepository();
        attenuationAreaTypeRepository = new AttenuationAreaTypeRepository();
        attenuationAreaRepository = new AttenuationAreaRepository(attenuationAreaTypeRepository);
        networkCapacitySettingsRepository = new NetworkCapacitySettingRepository();
        deviceProfileRepository = new DeviceProfileRepository();
        noteRepository = new NoteRepository(projectInformation, customNoteRepository);
        // Depends on noteRepository and mapRepository, so it stays after both.
        imageRepository = new ImageRepository(noteRepository, mapRepository);
        // Read-only domains skip all listener wiring. Their dirty flag then stays false unless
        // setDirty is called.
        if (!readOnly) createDirtynessControl();
        this.allowPingSessions = allowPingSessions;
    }


    /**
     * Registers one listener on each watched repository or model, and every listener only calls
     * dataUpdated. A repository added to the domain marks the domain dirty on change only if it is
     * also registered here. Wall points, wall types, cable points, antenna-independent types such
     * as attenuation area types, device profiles, project history and tag keys get no listener
     * here.
     */
    private void createDirtynessControl() {
        RepositoryListener<Map> mapRepositoryListener = createRepositoryListener();
        mapRepository.addListener(mapRepositoryListener);

        RepositoryListener<Survey> surveyRepositoryListener = createRepositoryListener();
        surveyRepository.addListener(surveyRepositoryListener);

        RepositoryListener<RailPoint> railPointRepositoryListener = createRepositoryListener();
        // The rail model exposes separate listener hooks for rail points, rail segments, open
        // spaces and point-to-open-space links, so each needs its own registration.
        railModel.addRailPointRepositoryListener(railPointRepositoryListener);

        RepositoryListener<RailSegment> railSegmentRepositoryListener = createRepositoryListener();
        railModel.addRailSegmentRepositoryListener(railSegmentRepositoryListener);

        RepositoryListener<OpenSpace> openSpaceRepositoryListener = createRepositoryListener();
        railModel.addOpenSpaceRepositoryListener(openSpaceRepositoryListener);

        RepositoryListener<RailPointOpenSpaceLink> railPointOpenSpaceLinkRepositoryListener = createRepositoryListener();
        railModel.addRailPointOpenSpaceLinkRepositoryListener(railPointOpenSpaceLinkRepositoryListener);

        // This model and the requirement selection take plain update listeners rather than
        // repository listeners, but they feed the same dataUpdated.
        positioningRequirements.addUpdateListener(() -> dataUpdated());

        RepositoryListener<AlignmentAxis> referencePointRepositoryListener = createRepositoryListener();
        alignmentAxisRepository.addListener(referencePointRepositoryListener);

        RepositoryListener<Building> buildingRepositoryListener = createRepositoryListener();
        buildingRepository.addListener(buildingRepositoryListener);

        RepositoryListener<Requirement> requirementRepositoryListener = createRepositoryListener();
        requirementRepository.addListener(requirementRepositoryListener);
        // Changing which requirements are selected counts as a data change even though no
        // requirement is added, removed or updated.
        requirementRepository.getRequirementSelection().addSelectionUpdateListener(() -> dataUpdated());

        RepositoryListener<FloorType> floorTypeRepositoryListener = createRepositoryListener();
        floorTypeRepository.addListener(floorTypeRepositoryListener);

        RepositoryListener<Floor> floorRepositoryListener = createRepositoryListener();
        floorRepository.addListener(floorRepositoryListener);

        RepositoryListener<AntennaType> antennaTypeRepositoryListener = createRepositoryListener();
        antennaTypeRepository.addListener(antennaTypeRepositoryListener);
        
        // The holder listener rehooks the value listener whenever the active project is swapped.
        // The immediate stateUpdated call attaches that value listener to the initial
        // ProjectInformation. Without that call, edits to the first project's values would not
        // mark the domain dirty until the active project is replaced for the first time.
        UpdateListener projectInformationUpdateListener = createProjectInformationUpdateListener();
        projectInformation.addUpdateListener(projectInformationUpdateListener);
        projectInformationUpdateListener.stateUpdated();

        RepositoryListener<AccessPoint> compositeAccessPointRepositoryListener = createRepositoryListener();
        accessPointRepository.addListener(compositeAccessPointRepositoryListener);

        RepositoryListener<Interferer> interfererRepositoryListener = createRepositoryListener();
        interfererRepository.addListener(interfererRepositoryListener);

        RepositoryListener<AbstractRadio> compositeRadioRepositoryListener = createRepositoryListener();
        radioRepository.addListener(compositeRadioRepositoryListener);

        RepositoryListener<WallSegment> wallSegmentRepositoryListener = createRepositoryListener();
        wallSegmentRepository.addListener(wallSegmentRepositoryListener);

        RepositoryListener<CableSegment> lineSegmentRepositoryListener = createRepositoryListener();
        cableSegmentRepository.addListener(lineSegmentRepositoryListener);

        RepositoryListener<CoverageArea> coverageAreaListener = createRepositoryListener();
        coverageAreaRepository.addListener(coverageAreaListener);

        RepositoryListener<CapacityRequirement> capacityRequirementListener = createRepositoryListener();
        capacityRequirementRepository.addListener(capacityRequirementListener);

        RepositoryListener<DeviceClass> deviceClassListener = createRepositoryListener();
        deviceClassRepository.addListener(deviceClassListener);

        RepositoryListener<ApplicationProfile> applicationProfileListener = createRepositoryListener();
        applicationProfileRepository.addListener(applicationProfileListener);

        RepositoryListener<AttenuationArea> attenuationAreaListener = createRepositoryListener();
        attenuationAreaRepository.addListener(attenuationAreaListener);

        RepositoryListener<HoleInFloor> holeInFloorListener = createRepositoryListener();
        holeInFloorRepository.addListener(holeInFloorListener);

        RepositoryListener<CustomNote> customNoteRepositoryListener = createRepositoryListener();
        customNoteRepository.addListener(customNoteRepositoryListener);

        RepositoryListener<Note> noteRepositoryListener = createRepositoryListener();
        noteRepository.addListener(noteRepositoryListener);

        RepositoryListener<Image> imageRepositoryListener = createRepositoryListener();
        imageRepository.addListener(imageRepositoryListener);

        RepositoryListener<NetworkCapacitySettings> networkCapacitySettingsListener = createRepositoryListener();
        networkCapacitySettingsRepository.addListener(networkCapacitySettingsListener);

        RepositoryListener<CapacityRelatedArea> capacityRelatedAreaRepositoryListener = createRepositoryListener();
        capacityRelatedAreaRepository.addListener(capacityRelatedAreaRepositoryListener);

        RepositoryListener<UserDefinedAreaItem> capacityAreaItemRepositoryListener = createRepositoryListener();
        userDefinedAreaItemRepository.addListener(capacityAreaItemRepositoryListener);

        RepositoryListener<UsageProfile> usageProfileRepositoryListener = createRepositoryListener();
        usageProfileRepository.addListener(usageProfileRepositoryListener);

    }


    /**
     * Builds a listener that keeps the value listener attached to whichever ProjectInformation is
     * currently active. On each holder update it detaches from the previous value, remembers the
     * new one and attaches to it. As a result, a project replaced by clear no longer raises the
     * flag. lastValue is null before the first call, which skips the detach.
     */
    private UpdateListener createProjectInformationUpdateListener() {
        // A single lambda instance is reused, so that removeUpdateListener is given the same
        // object that was added earlier.
        UpdateListener activeProjectValuesUpdatedListener = () -> dataUpdated();
        return new UpdateListener() {
            ProjectInformation lastValue = null;

            @Override
            public void stateUpdated() {
                if (lastValue != null) lastValue.removeUpdateListener(activeProjectValuesUpdatedListener);
                lastValue = projectInformation.getActiveProjectInformation();
                projectInformation.getActiveProjectInformation().addUpdateListener(activeProjectValuesUpdatedListener);
            }
        };
    }


    /**
     * Generic adapter that ignores which elements changed and how. All six callbacks, single or
     * bulk, collapse into dataUpdated. Each call returns a new instance, one per registered
     * repository.
     */
    private <T> RepositoryListener<T> createRepositoryListener() {
        return new RepositoryListener<T>() {
            @Override
            public void elementAdded(T addedElement) {
                dataUpdated();
            }


            @Override
            public void elementsAdded(List<T> addedElements) {
                dataUpdated();
            }


            @Override
            public void elementRemoved(T removedElement) {
                dataUpdated();
            }


            @Override
            public void elementsRemoved(List<T> removedElements) {
                dataUpdated();
            }


            @Override
            public void elementUpdated(T updatedElement, String updateInfo) {
                // updateInfo is ignored, so every kind of property update counts the same toward
                // dirtyness.
                dataUpdated();
            }


            @Override
            public void elementsUpdated(List<T> updatedElements, String propertyName) {
                // propertyName is ignored here as well. A bulk update of any size triggers a
                // single dataUpdated call.
                dataUpdated();
            }
        };
    }


    /**
     * Notifies only on the clean-to-dirty transition. While dirty is false, the first change sets
     * the flag and fires stateUpdated once. Further changes, for example fifty wall edits in a
     * row, fire nothing more until setNotDirty resets the flag.
     */
    private void dataUpdated() {
        if (!dirty) {
            dirty = true;
            dirtyFlagUpdateSupport.stateUpdated();
        }
    }


    /**
     * Returns the shared instance. In an editable domain, changes made through it reach the
     * dirtyness listeners.
     */
    @Override
    public DefaultMapRepository getMapRepository() {
        return mapRepository;
    }


    @Override
    public RailModel getRailModel() {
        return railModel;
    }


    @Override
    public DefaultSurveyRepository getSurveyRepository() {
        return surveyRepository;
    }


    @Override
    public PositioningRequirementsModel getPositioningRequirements() {
        return positioningRequirements;
    }


    @Override
    public RequirementRepository getRequirementsRepository() {
        return requirementRepository;
    }


    /**
     * Empties every repository, the rail model and each ID cache, resets the positioning quality
     * value, and swaps in a new empty ProjectInformation. It then calls setNotDirty. Listeners
     * fired while clearing can raise the flag, so the final reset is what leaves the domain clean
     * afterwards.
     */
    @Override
    public void clear() {
        surveyRepository.clear();
        mapRepository.clear();
        railModel.clear();
        // The positioning model is not emptied here; only its quality value is reset.
        positioningRequirements.resetQualityValue();
        alignmentAxisRepository.clear();
        buildingRepository.clear();
        floorRepository.clear();
        wallSegmentRepository.clear();
        wallTypeRepository.clear();
        wallPointRepository.clear();
        cableSegmentRepository.clear();
        cablePointRepository.clear();
        requirementRepository.clear();
        floorTypeRepository.clear();
        antennaTypeRepository.clear();
        accessPointRepository.clear();
        interfererRepository.clear();
        radioRepository.clear();
        // In an editable domain, replacing the active value notifies the holder listener, which
        // moves the value listener onto this new ProjectInformation.
        projectInformation.setActiveProjectInformation(new ProjectInformation(new ID(), new ProjectNotes(new ID(), null)));
        coverageAreaRepository.clear();
        holeInFloorRepository.clear();
        capacityRequirementRepository.clear();
        deviceClassRepository.clear();
        applicationProfileRepository.clear();
        attenuationAreaRepository.clear();
        attenuationAreaTypeRepository.clear();
        networkCapacitySettingsRepository.clear();
        capacityRelatedAreaRepository.clear();
        deviceProfileRepository.clear();
        usageProfileRepository.clear();
        userDefinedAreaItemRepository.clear();
        customNoteRepository.clear();
        noteRepository.clear();
        imageRepository.clear();
        // The ID caches are cleared along with the repositories, so no cached object from the
        // previous project survives.
        accessPointMeasurementIdCache.clear();
        bleDeviceMeasurementIdCache.clear();
        scanningUnitIdCache.clear();
        bleAdapterInformationIdCache.clear();
        scanDeviceInformationIdCache.clear();
        spectrumAnalyzerInformationIdCache.clear();
        projectHistoryRepository.clear();
        tagKeyRepository.clear();
        // Must stay last so that the flag is false after clear, whatever the steps above
        // triggered. It also notifies listeners even if the flag was already false.
        setNotDirty();
    }


    /**
     * In a read-only domain this value changes only through explicit setDirty and setNotDirty
     * calls.
     */
    @Override
    public boolean isDirty() {
        return dirty;
    }


    /**
     * Unlike dataUpdated, this notifies listeners on every call, even when dirty was already
     * false.
     */
    @Override
    public void setNotDirty() {
        dirty = false;
        dirtyFlagUpdateSupport.stateUpdated();
    }


    /**
     * Also notifies on every call. Calling it while already dirty therefore sends a second
     * notification, which dataUpdated would have suppressed.
     */
    @Override
    public void setDirty() {
        dirty = true;
        dirtyFlagUpdateSupport.stateUpdated();
    }


    /**
     * Listeners receive no value; they are only told that the flag may have changed and must read
     * it through isDirty.
     */
    @Override
    public void addDirtynessListener(UpdateListener listener) {
        dirtyFlagUpdateSupport.addUpdateListener(listener);
    }


    /**
     * Applies one status to each element of the repositories, to the active ProjectInformation and
     * its configuration, and to every live object in the six ID caches. The radio repository takes
     * the status through its own setStatus method instead of a per-element loop.
     */
    @Override
    public void setStatusForWholeDomain(EntityStatus status) {
        surveyRepository.forEach(e -> e.setStatus(status));
        mapRepository.forEach(e -> e.setStatus(status));
        alignmentAxisRepository.forEach(e -> e.setStatus(status));
        buildingRepository.forEach(e -> e.setStatus(status));
        floorRepository.forEach(e -> e.setStatus(status));
        wallSegmentRepository.forEach(e -> e.setStatus(status));
        wallTypeRepository.forEach(e -> e.setStatus(status));
        wallPointRepository.forEach(e -> e.setStatus(status));
        cableSegmentRepository.forEach(e -> e.setStatus(status));
        cablePointRepository.forEach(e -> e.setStatus(status));
        requirementRepository.forEach(e -> e.setStatus(status));
        floorTypeRepository.forEach(e -> e.setStatus(status));
        antennaTypeRepository.forEach(e -> e.setStatus(status));
        accessPointRepository.forEach(e -> e.setStatus(status));
        interfererRepository.forEach(e -> e.setStatus(status));
        radioRepository.setStatus(status);
        // The active project and its configuration are not repository elements, so they are
        // stamped directly. The project used is the one active at the moment of the call.
        projectInformation.getActiveProjectInformation().setStatus(status);
        projectInformation.getActiveProjectInformation().getProjectConfiguration().setStatus(status);
        projectHistoryRepository.forEach(e -> e.setStatus(status));
        coverageAreaRepository.forEach(e -> e.setStatus(status));
        holeInFloorRepository.forEach(e -> e.setStatus(status));
        capacityRequirementRepository.forEach(e -> e.setStatus(status));
        deviceClassRepository.forEach(e -> e.setStatus(status));
        applicationProfileRepository.forEach(e -> e.setStatus(status));
        attenuationAreaRepository.forEach(e -> e.setStatus(status));
        attenuationAreaTypeRepository.forEach(e -> e.setStatus(status));
        customNoteRepository.forEach(e -> e.setStatus(status));
        noteRepository.forEach(e -> e.setStatus(status));
        imageRepository.forEach(e -> e.setStatus(status));
        networkCapacitySettingsRepository.forEach(e -> e.setStatus(status));
        capacityRelatedAreaRepository.forEach(e -> e.setStatus(status));
        deviceProfileRepository.forEach(e -> e.setStatus(status));
        usageProfileRepository.forEach(e -> e.setStatus(status));
        userDefinedAreaItemRepository.forEach(e -> e.setStatus(status));
        tagKeyRepository.forEach(e -> e.setStatus(status));
        // The ID caches only stamp their live objects, as their method name states.
        accessPointMeasurementIdCache.setStatusForEachLiveObject(status);
        bleDeviceMeasurementIdCache.setStatusForEachLiveObject(status);
        scanningUnitIdCache.setStatusForEachLiveObject(status);
        bleAdapterInformationIdCache.setStatusForEachLiveObject(status);
        scanDeviceInformationIdCache.setStatusForEachLiveObject(status);
        spectrumAnalyzerInformationIdCache.setStatusForEachLiveObject(status);
    }


    /**
     * Drops elements marked as deleted from the repositories and from the six ID caches. The
     * ProjectInformation holder and the rail and positioning models are not touched here.
     */
    @Override
    public void purgeDeletedObjectsFromWholeDomain() {
        surveyRepository.clearDeletedElements();
        mapRepository.clearDeletedElements();
        alignmentAxisRepository.clearDeletedElements();
        buildingRepository.clearDeletedElements();
        floorRepository.clearDeletedElements();
        wallSegmentRepository.clearDeletedElements();
        wallTypeRepository.clearDeletedElements();
        wallPointRepository.clearDeletedElements();
        cableSegmentRepository.clearDeletedElements();
        cablePointRepository.clearDeletedElements();
        requirementRepository.clearDeletedElements();
        floorTypeRepository.clearDeletedElements();
        antennaTypeRepository.clearDeletedElements();
        accessPointRepository.clearDeletedElements();
        interfererRepository.clearDeletedElements();
        radioRepository.clearDeletedElements();
        coverageAreaRepository.clearDeletedElements();
        holeInFloorRepository.clearDeletedElements();
        capacityRequirementRepository.clearDeletedElements();
        deviceClassRepository.clearDeletedElements();
        applicationProfileRepository.clearDeletedElements();
        attenuationAreaRepository.clearDeletedElements();
        attenuationAreaTypeRepository.clearDeletedElements();
        customNoteRepository.clearDeletedElements();
        noteRepository.clearDeletedElements();
        projectHistoryRepository.clearDeletedElements();
        imageRepository.clearDeletedElements();
        networkCapacitySettingsRepository.clearDeletedElements();
        capacityRelatedAreaRepository.clearDeletedElements();
        deviceProfileRepository.clearDeletedElements();
        usageProfileRepository.clearDeletedElements();
        userDefinedAreaItemRepository.clearDeletedElements();
        tagKeyRepository.clearDeletedElements();
        accessPointMeasurementIdCache.clearAllDeleted();
        bleDeviceMeasurementIdCache.clearAllDeleted();
        scanningUnitIdCache.clearAllDeleted();
        bleAdapterInformationIdCache.clearAllDeleted();
        scanDeviceInformationIdCache.clearAllDeleted();
        spectrumAnalyzerInformationIdCache.clearAllDeleted();
    }


    @Override
    public AlignmentAxisRepository getAlignmentAxisRepository() {
        return alignmentAxisRepository;
    }


    @Override
    public BuildingRepository getBuildingRepository() {
        return buildingRepository;
    }


    @Override
    public FloorTypeRepository getFloorTypeRepository() {
        return floorTypeRepository;
    }


    @Override
    public FloorRepository getFloorRepository() {
        return floorRepository;
    }


    @Override
    public WallPointRepository getWallPointRepository() {
        return wallPointRepository;
    }


    @Override
    public WallTypeRepository getWallTypeRepository() {
        return wallTypeRepository;
    }


    /**
     * Built over the wall point and wall type repositories. For walls, only segment changes are
     * watched for dirtyness.
     */
    @Override
    public WallSegmentRepository getWallSegmentRepository() {
        return wallSegmentRepository;
    }


    @Override
    public AntennaTypeRepository getAntennaTypeRepository() {
        return antennaTypeRepository;
    }


    /**
     * Returns the holder. The ProjectInformation inside it is replaced by clear, so callers should
     * read getActiveProjectInformation again rather than keep an earlier value.
     */
    @Override
    public ActiveProjectInformation getProjectInformation() {
        return projectInformation;
    }


    @Override
    public AccessPointRepository getAccessPointRepository() {
        return accessPointRepository;
    }


    /**
     * The same instance was passed to accessPointRepository at construction, so both see the same
     * radios.
     */
    @Override
    public RadioRepository getRadioRepository() {
        return radioRepository;
    }


    @Override
    public InterfererRepository getInterfererRepository() {
        return interfererRepository;
    }


    @Override
    public CoverageAreaRepository getCoverageAreaRepository() {
        return coverageAreaRepository;
    }


    @Override
    public CapacityRequirementRepository getCapacityRequirementRepository() {
        return capacityRequirementRepository;
    }


    @Override
    public DeviceClassRepository getDeviceClassRepository() {
        return deviceClassRepository;
    }


    @Override
    public ApplicationProfileRepository getApplicationProfileRepository() {
        return applicationProfileRepository;
    }


    /**
     * Built over the attenuation area type repository returned by the next getter.
     */
    @Override
    public AttenuationAreaRepository getAttenuationAreaRepository() {
        return attenuationAreaRepository;
    }


    @Override
    public AttenuationAreaTypeRepository getAttenuationAreaTypeRepository() {
        return attenuationAreaTypeRepository;
    }


    @Override
    public HoleInFloorRepository getHoleInFloorRepository() {
        return holeInFloorRepository;
    }


    @Override
    public NetworkCapacitySettingRepository getNetworkCapacitySettingsRepository() {
        return networkCapacitySettingsRepository;
    }


    /**
     * Returns the value fixed at construction: false only for a domain made by
     * createReadOnlyNoPingSessionsAllowed.
     */
    @Override
    public boolean allowPingSessions() {
        return allowPingSessions;
    }


    @Override
    public CablePointRepository getCablePointRepository() {
        return cablePointRepository;
    }


    /**
     * Built over the cable point repository. As with walls, only segment changes mark the domain
     * dirty.
     */
    @Override
    public CableSegmentRepository getCableSegmentRepository() {
        return cableSegmentRepository;
    }


    @Override
    public CustomNoteRepository getCustomNoteRepository() {
        return customNoteRepository;
    }


    /**
     * Built with the project information holder and the custom note repository.
     */
    @Override
    public NoteRepository getNoteRepository() {
        return noteRepository;
    }


    /**
     * Built over the note and map repositories.
     */
    @Override
    public ImageRepository getImageRepository() {
        return imageRepository;
    }


    /**
     * Built with references to six other repositories at construction.
     */
    @Override
    public CapacityRelatedAreaRepository getCapacityRelatedAreaRepository() {
        return capacityRelatedAreaRepository;
    }


    /**
     * Cleared, stamped and purged along with the others, but not watched for dirtyness.
     */
    @Override
    public DeviceProfileRepository getDeviceProfileRepository() {
        return deviceProfileRepository;
    }


    @Override
    public UserDefinedAreaItemRepository getUserDefinedAreaItemRepository() {
        return userDefinedAreaItemRepository;
    }


    @Override
    public UsageProfileRepository getUsageProfileRepository() {
        return usageProfileRepository;
    }


    /**
     * Included in setStatusForWholeDomain, the purge and clear, but no dirtyness listener is
     * registered on it.
     */
    @Override
    public ProjectHistoryRepository getProjectHistoryRepository() {
        return projectHistoryRepository;
    }


    /**
     * The caches returned by this and the following getters are the same instances that clear,
     * setStatusForWholeDomain and purgeDeletedObjectsFromWholeDomain process.
     */
    @Override
    public NonBaseEntityIdCache<AccessPointMeasurement> getAccessPointMeasurementIdCache() {
        return accessPointMeasurementIdCache;
    }


    @Override
    public NonBaseEntityIdCache<ScanningUnit> getScanningUnitIdCache() {
        return scanningUnitIdCache;
    }


    @Override
    public NonBaseEntityIdCache<ScanDeviceInformation> getScanDeviceInformationIdCache() {
        return scanDeviceInformationIdCache;
    }


    @Override
    public NonBaseEntityIdCache<SpectrumAnalyzerInformation> getSpectrumAnalyzerInformationIdCache() {
        return spectrumAnalyzerInformationIdCache;
    }


    @Override
    public NonBaseEntityIdCache<BleDeviceMeasurement> getBleDeviceMeasurementIdCache() {
        return bleDeviceMeasurementIdCache;
    }


    @Override
    public NonBaseEntityIdCache<BleAdapterInformation> getBleAdapterInformationIdCache() {
        return bleAdapterInformationIdCache;
    }


    /**
     * This instance was also passed to accessPointRepository and buildingRepository at
     * construction, so all three share it.
     */
    @Override
    public TagKeyRepository getTagKeyRepository() {
        return tagKeyRepository;
    }
}
