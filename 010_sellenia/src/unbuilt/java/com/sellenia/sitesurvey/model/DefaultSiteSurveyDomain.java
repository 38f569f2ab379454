/*
 * Builds and holds the repositories and models of one site-survey project and keeps a dirty flag
 * that says whether data changed since the flag was last cleared. The constructor creates one root
 * id manager and hands most repositories their own child of it. Unless the domain is read-only, it
 * then hangs listeners on most of those stores that route every add, remove, update or state
 * change into dataUpdated. That method raises the flag and notifies dirtiness listeners only on
 * the clean-to-dirty step. setDirty, setNotDirty and clear set the flag explicitly and notify
 * every time.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.event.ObservableList;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointReplacementInfo;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPointRepository;
import com.sellenia.sitesurvey.model.antenna.AntennaType;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.DefaultBuildingRepository;
import com.sellenia.sitesurvey.model.building.DefaultFloorRepository;
import com.sellenia.sitesurvey.model.building.DefaultFloorTypeRepository;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.model.building.FloorType;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.granularity.GranularityConfigurationRepository;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitter;
import com.sellenia.sitesurvey.model.infrared.InfraredTransmitterRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.projection.DefaultAlignmentAxisRepository;
import com.sellenia.sitesurvey.model.rails.DefaultRailModel;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.sitesurvey.model.requirements.PositioningRequirementsModel;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.settings.Settings;
import com.sellenia.sitesurvey.model.survey.DefaultSurveyRepository;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegment;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.survey.model.map.DefaultMapRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.RepositoryListener;
import com.sellenia.survey.repository.RootIdManager;
import com.sellenia.wifi.Card;
import com.sellenia.wifi.UnknownCard;

import java.util.Iterator;

public class DefaultSiteSurveyDomain implements SiteSurveyDomain {

    /**
     * Not final, because setSurveyRepository can swap it.
     */
    private DefaultSurveyRepository surveyRepository;
    private DefaultMapRepository mapRepository;
    private RailModel railModel;
    private ZoneRepository zoneRepository;
    private RootIdManager rootIdManager;
    private PositioningRequirementsModel positioningRequirements;
    private GranularityConfigurationRepository granularityConfigurationRepository;
    /**
     * Built once and reset in place by clear; no dirtiness listener watches it.
     */
    private Settings settings = new Settings();
    /**
     * True after any watched change until setNotDirty or clear; starts false.
     */
    private boolean dirty;
    private UpdateSupport dirtyFlagUpdateSupport;
    private final BuildingRepository buildingRepository;
    /**
     * An observable list, watched with a plain update listener rather than a repository listener.
     */
    private final ObservableList<AccessPointReplacementInfo> accessPointReplacementInfos;
    private final RequirementRepository requirementRepository;
    private final FloorTypeRepository floorTypeRepository;
    private final FloorRepository floorRepository;
    private final AlignmentAxisRepository alignmentAxisRepository;
    private final WallPointRepository wallPointRepository;
    private final WallTypeRepository wallTypeRepository;
    private final WallSegmentRepository wallSegmentRepository;
    /**
     * Declared as the interface but built as MyAccessPointsGroup over
     * compositeAccessPointRepository.
     */
    private final AccessPointsGroup myAccessPointsGroup;
    private final IdManager<AntennaType> antennaTypeIdManager;
    private final AntennaTypeRepository antennaTypeRepository;
    private final ProjectNotes projectNotes;
    private final InfraredTransmitterRepository infraredTransmitterRepository;
    private final CompositeAccessPointRepository compositeAccessPointRepository;
    private final CoverageAreaRepository coverageAreaRepository;

    /**
     * A read-only domain gets no dirtiness listeners, so edits to its data leave the flag alone;
     * only setDirty, setNotDirty and clear change it.
     */
    public static SiteSurveyDomain createReadOnly() {
        return new DefaultSiteSurveyDomain(true);
    }

    public DefaultSiteSurveyDomain() {
        this(false);
    }

    /**
     * Order matters in a few places. rootIdManager must exist before any createChild call, and the
     * wall point and wall type repositories must exist before the wall segment repository that
     * receives them. compositeAccessPointRepository must come before MyAccessPointsGroup, which
     * registers its own listener on it. Listeners are attached last, so building the stores cannot
     * raise the flag.
     */
    private DefaultSiteSurveyDomain(boolean readOnly) {
        // NOTE: this manager is used for IdManager creation by repositories.
        rootIdManager = new RootIdManager();

        compositeAccessPointRepository = new CompositeAccessPointRepository(rootIdManager.createChild());
        surveyRepository = new DefaultSurveyRepository(rootIdManager.createChild());
        mapRepository = new DefaultMapRepository(rootIdManager.createChild());
        // The rail model takes two child id managers where other repositories take one; the
        // requirements model and granularity repository below take none.
        railModel = new DefaultRailModel(rootIdManager.createChild(), rootIdManager.createChild());
        zoneRepository = new ZoneRepository(rootIdManager.createChild());
        positioningRequirements = new PositioningRequirementsModel();
        granularityConfigurationRepository = new GranularityConfigurationRepository();
        alignmentAxisRepository = new DefaultAlignmentAxisRepository(rootIdManager.createChild());
        buildingRepository = new DefaultBuildingRepository(rootIdManager.createChild());
        requirementRepository = new RequirementRepository(rootIdManager.createChild());
        // The flag and its update support are set up before createDirtynessControl, because any
        // watched change from then on calls dataUpdated.
        dirty = false;
        dirtyFlagUpdateSupport = new UpdateSupport();
        accessPointReplacementInfos = new ObservableList<AccessPointReplacementInfo>();
        floorTypeRepository = new DefaultFloorTypeRepository(rootIdManager.createChild());
        floorRepository = new DefaultFloorRepository(rootIdManager.createChild());
        wallPointRepository = new WallPointRepository(rootIdManager.createChild());
        wallTypeRepository = new WallTypeRepository(rootIdManager.createChild());
        wallSegmentRepository = new WallSegmentRepository(rootIdManager.createChild(), wallPointRepository,
                wallTypeRepository);
        myAccessPointsGroup = new MyAccessPointsGroup(compositeAccessPointRepository);
        antennaTypeRepository = new AntennaTypeRepository(rootIdManager.createChild());
        // Standalone rather than a child of rootIdManager, so resetting the root does not reach
        // it, and clear never resets it.
        antennaTypeIdManager = new IdManager<AntennaType>();
        projectNotes = new ProjectNotes();
        infraredTransmitterRepository = new InfraredTransmitterRepository(rootIdManager.createChild());
        coverageAreaRepository = new CoverageAreaRepository(rootIdManager.createChild());
        // Skipping this call is the only difference a read-only domain has; the stores themselves
        // are built the same way.
        if (!readOnly)
            createDirtynessControl();
    }

    /**
     * Each watched store gets its own listener instance, and every one funnels into dataUpdated.
     * Settings, granularity configurations, wall points and wall types get none, so changes to
     * them alone leave the flag unchanged.
     */
    private void createDirtynessControl() {
        RepositoryListener<Map> mapRepositoryListener = this.<Map> createRepositoryListener();
        mapRepository.addListener(mapRepositoryListener);

        RepositoryListener<Survey> surveyRepositoryListener = this.<Survey> createRepositoryListener();
        surveyRepository.addListener(surveyRepositoryListener);

        RepositoryListener<Zone> zoneRepositoryListener = this.<Zone> createRepositoryListener();
        zoneRepository.addListener(zoneRepositoryListener);

        // The rail model takes a separate listener for each of its four element kinds: points,
        // segments, open spaces and point-to-open-space links.
        RepositoryListener<RailPoint> railPointRepositoryListener = createRepositoryListener();
        railModel.addRailPointRepositoryListener(railPointRepositoryListener);

        RepositoryListener<RailSegment> railSegmentRepositoryListener = createRepositoryListener();
        railModel.addRailSegmentRepositoryListener(railSegmentRepositoryListener);

        RepositoryListener<OpenSpace> openSpaceRepositoryListener = createRepositoryListener();
        railModel.addOpenSpaceRepositoryListener(openSpaceRepositoryListener);

        RepositoryListener<RailPointOpenSpaceLink> railPointOpenSpaceLinkRepositoryListener = createRepositoryListener();
        railModel.addRailPointOpenSpaceLinkRepositoryListener(railPointOpenSpaceLinkRepositoryListener);

        // Models that only report a general state change take an UpdateListener instead of a
        // RepositoryListener.
        positioningRequirements.addUpdateListener(createDataUpdatingUpdateListener());

        RepositoryListener<AlignmentAxis> referencePointRepositoryListener = this.<AlignmentAxis> createRepositoryListener();
        this.alignmentAxisRepository.addListener(referencePointRepositoryListener);

        RepositoryListener<Building> buildingRepositoryListener = this.<Building> createRepositoryListener();
        this.buildingRepository.addListener(buildingRepositoryListener);
        this.accessPointReplacementInfos.addUpdateListener(createDataUpdatingUpdateListener());
        RepositoryListener<Requirement> requirementRepositoryListener = this.<Requirement> createRepositoryListener();
        this.requirementRepository.addListener(requirementRepositoryListener);
        RepositoryListener<FloorType> floorTypeRepositoryListener = this.<FloorType> createRepositoryListener();
        this.floorTypeRepository.addListener(floorTypeRepositoryListener);

        RepositoryListener<Floor> floorRepositoryListener = this.<Floor> createRepositoryListener();
        this.floorRepository.addListener(floorRepositoryListener);

        this.myAccessPointsGroup.addUpdateListener(createDataUpdatingUpdateListener());

        RepositoryListener<AntennaType> antennaTypeRepositoryListener = this.<AntennaType> createRepositoryListener();
        this.antennaTypeRepository.addListener(antennaTypeRepositoryListener);

        this.projectNotes.addUpdateListener(createDataUpdatingUpdateListener());

        RepositoryListener<InfraredTransmitter> infraredTransmitterRepositoryListener = this
                .<InfraredTransmitter> createRepositoryListener();
        this.infraredTransmitterRepository.addListener(infraredTransmitterRepositoryListener);

        RepositoryListener<CompositeAccessPoint> compositeAccessPointRepositoryListener = this
                .<CompositeAccessPoint> createRepositoryListener();
        this.compositeAccessPointRepository.addListener(compositeAccessPointRepositoryListener);

        RepositoryListener<WallSegment> wallSegmentRepositoryListener = this.<WallSegment> createRepositoryListener();
        this.wallSegmentRepository.addListener(wallSegmentRepositoryListener);

        RepositoryListener<CoverageArea> coverageAreaListener = this.<CoverageArea> createRepositoryListener();
        this.coverageAreaRepository.addListener(coverageAreaListener);
    }

    /**
     * Adapts a plain state change to dataUpdated; each call builds a new instance, so no listener
     * object is shared between sources.
     */
    private UpdateListener createDataUpdatingUpdateListener() {
        return new UpdateListener() {
            @Override
            public void stateUpdated() {
                dataUpdated();
            }
        };
    }

    /**
     * Every callback ignores the element and the update info, so any add, remove or update in the
     * store counts as a change.
     */
    private <T> RepositoryListener<T> createRepositoryListener() {
        return new RepositoryListener<T>() {
            @Override
            public void elementAdded(T addedElement) {
                dataUpdated();
            }

            @Override
            public void elementRemoved(T removedElement) {
                dataUpdated();
            }

            @Override
            public void elementUpdated(T updatedElement, String updateInfo) {
                dataUpdated();
            }
        };
    }

    /**
     * Guarding on the current flag turns a burst of changes into one notification. From clean, ten
     * repository edits raise the flag on the first and notify once; after setNotDirty, the next
     * edit notifies again.
     */
    private void dataUpdated() {
        if (!dirty) {
            this.dirty = true;
            this.dirtyFlagUpdateSupport.stateUpdated();
        }
    }

    /**
     * Getters hand out the live stores, so changes made through them reach the dirtiness listeners
     * attached in the constructor.
     */
    @Override
    public DefaultMapRepository getMapRepository() {
        return mapRepository;
    }

    @Override
    public ZoneRepository getZoneRepository() {
        return zoneRepository;
    }

    @Override
    public RailModel getRailModel() {
        return this.railModel;
    }

    @Override
    public RootIdManager getRootIdManager() {
        return this.rootIdManager;
    }

    @Override
    public DefaultSurveyRepository getSurveyRepository() {
        return this.surveyRepository;
    }

    @Override
    public PositioningRequirementsModel getPositioningRequirements() {
        return this.positioningRequirements;
    }

    @Override
    public GranularityConfigurationRepository getGranularityConfigurationRepository() {
        return granularityConfigurationRepository;
    }

    @Override
    public RequirementRepository getRequirementsRepository() {
        return this.requirementRepository;
    }

    @Override
    public Card getNormalizationReferenceCard() {
        // NOTE: Only Card of first survey in repository is taken.
        Iterator<Survey> surveyIterator = surveyRepository.findAll();
        // With an empty repository, or a first survey whose card equals UnknownCard.INSTANCE,
        // control falls through to the final return of UnknownCard.INSTANCE; which survey is first
        // follows findAll's iteration order.
        if (surveyIterator.hasNext()) {
            Survey survey = surveyIterator.next();
            Card card = survey.getRecording().getCard();
            if (!UnknownCard.INSTANCE.equals(card)) {
                // We found normalization reference card.
                return card;
            }
        }
        // No normalization reference card found.
        return UnknownCard.INSTANCE;
    }

    /**
     * Runs while the dirtiness listeners are still attached, so the removals may set the flag. The
     * closing setNotDirty leaves the domain clean. The floor repository is emptied here too.
     */
    @Override
    public void clear() {
        // The group is emptied before compositeAccessPointRepository, so the group's own
        // repository listener has no members left to drop when the access points are removed.
        myAccessPointsGroup.removeAll();
        surveyRepository.removeAll();
        mapRepository.removeAll();
        railModel.clear();
        zoneRepository.removeAll();
        granularityConfigurationRepository.clear();
        positioningRequirements.resetQualityValue();
        // Settings are restored in place, so callers keep holding the same Settings object.
        this.settings.restoreDefaults();
        this.alignmentAxisRepository.removeAll();
        this.buildingRepository.removeAll();
        // Wall segments are emptied before the wall type and wall point repositories that were
        // passed to their repository.
        wallSegmentRepository.removeAll();
        wallTypeRepository.removeAll();
        wallPointRepository.removeAll();
        accessPointReplacementInfos.clear();
        requirementRepository.removeAll();
        floorRepository.removeAll();
        floorTypeRepository.removeAll();
        // The root reset comes after most stores are emptied but before antenna types, composite
        // access points, notes, infrared transmitters and coverage areas; antennaTypeIdManager is
        // not reset.
        rootIdManager.reset();
        antennaTypeRepository.removeAll();
        compositeAccessPointRepository.removeAll();
        projectNotes.clear();
        infraredTransmitterRepository.removeAll();
        coverageAreaRepository.removeAll();
        setNotDirty();
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setNotDirty() {
        // Unlike dataUpdated, this notifies even when the flag was already false; setDirty
        // likewise notifies when the flag was already true.
        dirty = false;
        dirtyFlagUpdateSupport.stateUpdated();
    }

    @Override
    public void setDirty() {
        dirty = true;
        dirtyFlagUpdateSupport.stateUpdated();
    }

    /**
     * Listeners get no argument, so they must call isDirty to learn the new value.
     */
    @Override
    public void addDirtynessListener(UpdateListener listener) {
        dirtyFlagUpdateSupport.addUpdateListener(listener);
    }

    @Override
    public Settings getSettings() {
        return this.settings;
    }

    @Override
    public AlignmentAxisRepository getAlignmentAxisRepository() {
        return this.alignmentAxisRepository;
    }

    @Override
    public BuildingRepository getBuildingRepository() {
        return this.buildingRepository;
    }

    @Override
    public ObservableList<AccessPointReplacementInfo> getAccessPointReplacementInfos() {
        return this.accessPointReplacementInfos;
    }

    @Override
    public FloorTypeRepository getFloorTypeRepository() {
        return this.floorTypeRepository;
    }

    @Override
    public FloorRepository getFloorRepository() {
        return this.floorRepository;
    }

    @Override
    public WallPointRepository getWallPointRepository() {
        return this.wallPointRepository;
    }

    @Override
    public WallTypeRepository getWallTypeRepository() {
        return this.wallTypeRepository;
    }

    @Override
    public WallSegmentRepository getWallSegmentRepository() {
        return this.wallSegmentRepository;
    }

    @Override
    public AccessPointsGroup getMyAccessPointsGroup() {
        return this.myAccessPointsGroup;
    }

    public IdManager<AntennaType> getAntennaTypeIdManager() {
        return this.antennaTypeIdManager;
    }

    @Override
    public AntennaTypeRepository getAntennaTypeRepository() {
        return this.antennaTypeRepository;
    }

    @Override
    public ProjectNotes getProjectNotes() {
        return this.projectNotes;
    }

    /**
     * Only the field changes. The dirtiness listener stays on the previous repository, while
     * clear, getSurveyRepository and getNormalizationReferenceCard use the new one from then on.
     */
    public void setSurveyRepository(DefaultSurveyRepository surveyRepository) {
        this.surveyRepository = surveyRepository;
    }

    @Override
    public InfraredTransmitterRepository getInfraredTransmitterRepository() {
        return infraredTransmitterRepository;
    }

    @Override
    public CompositeAccessPointRepository getCompositeAccessPointRepository() {
        return compositeAccessPointRepository;
    }

    @Override
    public CoverageAreaRepository getCoverageAreaRepository() {
        return coverageAreaRepository;
    }

}
