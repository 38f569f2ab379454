/*
 * Declares the contract for one whole survey model. It has getters for repositories and models
 * such as radios, access points, maps, buildings, floors, walls, cables, capacity settings, notes,
 * images and tags. It also has typed id caches for measurement and device records, a dirty flag
 * with listeners, and operations that clear, restamp or purge the domain as a unit. Callers reach
 * the model's parts through one reference of this type, and an implementation such as ProxyDomain
 * can stand in for another by forwarding every method. No call order is fixed here; that is left
 * to implementations.
 */
package com.sellenia.sitesurvey.model;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointMeasurement;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.antenna.AntennaTypeRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaTypeRepository;
import com.sellenia.sitesurvey.model.ble.BleAdapterInformation;
import com.sellenia.sitesurvey.model.ble.BleDeviceMeasurement;
import com.sellenia.sitesurvey.model.building.BuildingRepository;
import com.sellenia.sitesurvey.model.building.FloorRepository;
import com.sellenia.sitesurvey.model.building.FloorTypeRepository;
import com.sellenia.sitesurvey.model.cables.CablePointRepository;
import com.sellenia.sitesurvey.model.cables.CableSegmentRepository;
import com.sellenia.sitesurvey.model.capacity.ApplicationProfileRepository;
import com.sellenia.sitesurvey.model.capacity.CapacityRequirementRepository;
import com.sellenia.sitesurvey.model.capacity.DeviceClassRepository;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettingRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedAreaRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.DeviceProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UsageProfileRepository;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaItemRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.customnote.CustomNoteRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.image.ImageRepository;
import com.sellenia.sitesurvey.model.interferer.InterfererRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.note.NoteRepository;
import com.sellenia.sitesurvey.model.project.ProjectHistoryRepository;
import com.sellenia.sitesurvey.model.radio.RadioRepository;
import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.requirements.PositioningRequirementsModel;
import com.sellenia.sitesurvey.model.requirements.RequirementRepository;
import com.sellenia.sitesurvey.model.scandevice.ScanDeviceInformation;
import com.sellenia.sitesurvey.model.spectrum.SpectrumAnalyzerInformation;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.tag.TagKeyRepository;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.model.walls.WallSegmentRepository;
import com.sellenia.sitesurvey.model.walls.WallTypeRepository;
import com.sellenia.survey.model.entity.EntityStatus;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.wifi.ScanningUnit;

/**
 * Interface that groups together all the different types of repositories.
 */
public interface SiteSurveyDomain {

    /**
     * Interface methods are implicitly public and abstract, so the explicit public on these
     * members changes nothing. Implementations must still declare their overrides public.
     */
    public RadioRepository getRadioRepository();

    public AccessPointRepository getAccessPointRepository();

    public MapRepository getMapRepository();

    public RailModel getRailModel();

    public SurveyRepository getSurveyRepository();
    public PositioningRequirementsModel getPositioningRequirements();
    public RequirementRepository getRequirementsRepository();

    /**
     * Takes no arguments and returns nothing, so it acts on the domain as a unit rather than on a
     * chosen repository. A caller needs no repository reference to invoke it.
     */
    public void clear();

    /**
     * The flag has one reader and two argument-free setters instead of a boolean setter. Whether
     * setDirty or setNotDirty notify listeners added through addDirtynessListener is left to
     * implementations.
     */
    public boolean isDirty();
    public void setNotDirty();
    public void setDirty();
    /**
     * A final modifier on an interface method parameter has no effect on implementers, which may
     * omit it in their own signatures.
     */
    public void addDirtynessListener(final UpdateListener listener);

    /**
     * Takes a single EntityStatus and no selector, so one call cannot target a subset of the
     * domain. EntityStatus comes from com.sellenia.survey.model.entity, outside this package tree.
     */
    public void setStatusForWholeDomain(EntityStatus status);

    /**
     * Has no parameters, so which objects count as deleted, and how they are removed, is decided
     * entirely by the implementation.
     */
    public void purgeDeletedObjectsFromWholeDomain();

    public AlignmentAxisRepository getAlignmentAxisRepository();

    public BuildingRepository getBuildingRepository();

    public FloorTypeRepository getFloorTypeRepository();

    public FloorRepository getFloorRepository();
    public WallPointRepository getWallPointRepository();
    public WallTypeRepository getWallTypeRepository();
    public WallSegmentRepository getWallSegmentRepository();
    public CablePointRepository getCablePointRepository();
    public CableSegmentRepository getCableSegmentRepository();
    public AntennaTypeRepository getAntennaTypeRepository();

    /**
     * Returns ActiveProjectInformation from this same package rather than a repository. It is the
     * one getter here whose result is named as project information.
     */
    public ActiveProjectInformation getProjectInformation();

    public CoverageAreaRepository getCoverageAreaRepository();

    public CapacityRequirementRepository getCapacityRequirementRepository();

    public DeviceClassRepository getDeviceClassRepository();

    public ApplicationProfileRepository getApplicationProfileRepository();

    /**
     * A plain boolean with no arguments, so the answer can depend only on the domain's own state.
     */
    public boolean allowPingSessions();

    public AttenuationAreaRepository getAttenuationAreaRepository();
    public AttenuationAreaTypeRepository getAttenuationAreaTypeRepository();

    public HoleInFloorRepository getHoleInFloorRepository();

    public CustomNoteRepository getCustomNoteRepository();
    public NoteRepository getNoteRepository();
    public ImageRepository getImageRepository();

    public NetworkCapacitySettingRepository getNetworkCapacitySettingsRepository();
    public CapacityRelatedAreaRepository getCapacityRelatedAreaRepository();
    public DeviceProfileRepository getDeviceProfileRepository();
    public UserDefinedAreaItemRepository getUserDefinedAreaItemRepository();
    public UsageProfileRepository getUsageProfileRepository();

    public InterfererRepository getInterfererRepository();

    /**
     * Each id cache getter is typed to one record class through NonBaseEntityIdCache's type
     * parameter. This lets the compiler reject, for example, passing the ScanningUnit cache where
     * BleDeviceMeasurement entries are expected. Unlike the repository getters, these are typed by
     * the record class rather than by a dedicated repository type.
     */
    public NonBaseEntityIdCache<AccessPointMeasurement> getAccessPointMeasurementIdCache();
    public NonBaseEntityIdCache<ScanningUnit> getScanningUnitIdCache();
    public NonBaseEntityIdCache<ScanDeviceInformation> getScanDeviceInformationIdCache();
    public NonBaseEntityIdCache<SpectrumAnalyzerInformation> getSpectrumAnalyzerInformationIdCache();
    public NonBaseEntityIdCache<BleDeviceMeasurement> getBleDeviceMeasurementIdCache();
    public NonBaseEntityIdCache<BleAdapterInformation> getBleAdapterInformationIdCache();

    public ProjectHistoryRepository getProjectHistoryRepository();

    public TagKeyRepository getTagKeyRepository();
}
