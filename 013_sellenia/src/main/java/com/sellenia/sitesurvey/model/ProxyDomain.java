/*
 * Wraps another SiteSurveyDomain and forwards each interface call to it unchanged. Arguments pass
 * straight through and results come straight back, so the wrapper holds no repositories, dirty
 * flag or listeners of its own. Its only state is the wrapped domain, fixed at construction. Every
 * read and write made through the wrapper lands on that object, and any change inside the wrapped
 * domain shows through the wrapper at once. The wrapper adds no checks, caching or locking, so
 * calls need no order beyond what the wrapped domain itself requires.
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

public class ProxyDomain implements SiteSurveyDomain {

    /**
     * Target of every forwarded call. Because it is final it cannot be replaced after
     * construction, so one wrapper speaks for the same domain for its whole lifetime.
     */
    private final SiteSurveyDomain delegate;

    /**
     * Stores the given reference as it is, without copying or checking it. With a null argument,
     * construction still succeeds, and the first forwarded call then throws NullPointerException.
     */
    public ProxyDomain(SiteSurveyDomain delegate) {
        this.delegate = delegate;
    }

    /**
     * The dirty flag exists only in the wrapped domain, so setNotDirty, setDirty and isDirty here
     * all read and write that one state. After setDirty through the wrapper, isDirty on the
     * wrapper and isDirty on the wrapped domain return the same value.
     */
    @Override
    public void setNotDirty() {
        this.delegate.setNotDirty();
    }

    @Override
    public void setDirty() {
        this.delegate.setDirty();
    }

    @Override
    public boolean isDirty() {
        return this.delegate.isDirty();
    }

    /**
     * Repository getters like this one return exactly the reference the wrapped domain hands out
     * for that call. The wrapper makes no copy and adds no view of its own, so changes made
     * through the returned repository go to whatever object the wrapped domain supplied.
     */
    @Override
    public WallTypeRepository getWallTypeRepository() {
        return this.delegate.getWallTypeRepository();
    }

    @Override
    public WallSegmentRepository getWallSegmentRepository() {
        return this.delegate.getWallSegmentRepository();
    }

    @Override
    public WallPointRepository getWallPointRepository() {
        return this.delegate.getWallPointRepository();
    }

    @Override
    public SurveyRepository getSurveyRepository() {
        return this.delegate.getSurveyRepository();
    }

    @Override
    public RequirementRepository getRequirementsRepository() {
        return this.delegate.getRequirementsRepository();
    }

    @Override
    public RailModel getRailModel() {
        return this.delegate.getRailModel();
    }

    @Override
    public ActiveProjectInformation getProjectInformation() {
        return this.delegate.getProjectInformation();
    }

    @Override
    public PositioningRequirementsModel getPositioningRequirements() {
        return this.delegate.getPositioningRequirements();
    }

    @Override
    public MapRepository getMapRepository() {
        return this.delegate.getMapRepository();
    }

    @Override
    public FloorTypeRepository getFloorTypeRepository() {
        return this.delegate.getFloorTypeRepository();
    }

    @Override
    public FloorRepository getFloorRepository() {
        return this.delegate.getFloorRepository();
    }

    @Override
    public DeviceClassRepository getDeviceClassRepository() {
        return this.delegate.getDeviceClassRepository();
    }

    @Override
    public CoverageAreaRepository getCoverageAreaRepository() {
        return this.delegate.getCoverageAreaRepository();
    }

    @Override
    public CapacityRequirementRepository getCapacityRequirementRepository() {
        return this.delegate.getCapacityRequirementRepository();
    }

    @Override
    public BuildingRepository getBuildingRepository() {
        return this.delegate.getBuildingRepository();
    }

    @Override
    public ApplicationProfileRepository getApplicationProfileRepository() {
        return this.delegate.getApplicationProfileRepository();
    }

    @Override
    public AntennaTypeRepository getAntennaTypeRepository() {
        return this.delegate.getAntennaTypeRepository();
    }

    @Override
    public AlignmentAxisRepository getAlignmentAxisRepository() {
        return this.delegate.getAlignmentAxisRepository();
    }

    @Override
    public RadioRepository getRadioRepository() {
        return this.delegate.getRadioRepository();
    }

    @Override
    public AccessPointRepository getAccessPointRepository() {
        return this.delegate.getAccessPointRepository();
    }

    @Override
    public InterfererRepository getInterfererRepository() {
        return this.delegate.getInterfererRepository();
    }

    @Override
    public AttenuationAreaRepository getAttenuationAreaRepository() {
        return this.delegate.getAttenuationAreaRepository();
    }

    @Override
    public AttenuationAreaTypeRepository getAttenuationAreaTypeRepository() {
        return this.delegate.getAttenuationAreaTypeRepository();
    }

    /**
     * Passed straight on, so its effect on repositories and dirty state is whatever the wrapped
     * domain does. The wrapper keeps nothing of its own that would need resetting.
     */
    @Override
    public void clear() {
        this.delegate.clear();
    }

    /**
     * Asks the wrapped domain on every call instead of caching the answer. If that domain's answer
     * changes, the next call through the wrapper reflects it.
     */
    @Override
    public boolean allowPingSessions() {
        return this.delegate.allowPingSessions();
    }

    /**
     * The listener is registered on the wrapped domain, not on the wrapper, so that domain alone
     * holds and notifies it. The wrapper never calls the listener and keeps no reference to it.
     */
    @Override
    public void addDirtynessListener(UpdateListener listener) {
        this.delegate.addDirtynessListener(listener);
    }

    @Override
    public HoleInFloorRepository getHoleInFloorRepository() {
        return this.delegate.getHoleInFloorRepository();
    }

    @Override
    public CablePointRepository getCablePointRepository() {
        return this.delegate.getCablePointRepository();
    }

    @Override
    public CableSegmentRepository getCableSegmentRepository() {
        return this.delegate.getCableSegmentRepository();
    }

    @Override
    public CustomNoteRepository getCustomNoteRepository() {
        return this.delegate.getCustomNoteRepository();
    }

    @Override
    public NoteRepository getNoteRepository() {
        return this.delegate.getNoteRepository();
    }

    @Override
    public ImageRepository getImageRepository() {
        return this.delegate.getImageRepository();
    }

    @Override
    public NetworkCapacitySettingRepository getNetworkCapacitySettingsRepository() {
        return this.delegate.getNetworkCapacitySettingsRepository();
    }

    @Override
    public CapacityRelatedAreaRepository getCapacityRelatedAreaRepository() {
        return this.delegate.getCapacityRelatedAreaRepository();
    }

    @Override
    public DeviceProfileRepository getDeviceProfileRepository() {
        return this.delegate.getDeviceProfileRepository();
    }

    @Override
    public UserDefinedAreaItemRepository getUserDefinedAreaItemRepository() {
        return this.delegate.getUserDefinedAreaItemRepository();
    }

    @Override
    public UsageProfileRepository getUsageProfileRepository() {
        return this.delegate.getUsageProfileRepository();
    }

    /**
     * The id caches also come from the wrapped domain. Lookups made through the wrapper therefore
     * use whatever cache that domain returns, and no second cache is created here.
     */
    @Override
    public NonBaseEntityIdCache<AccessPointMeasurement> getAccessPointMeasurementIdCache() {
        return this.delegate.getAccessPointMeasurementIdCache();
    }

    @Override
    public NonBaseEntityIdCache<ScanningUnit> getScanningUnitIdCache() {
        return this.delegate.getScanningUnitIdCache();
    }

    @Override
    public NonBaseEntityIdCache<ScanDeviceInformation> getScanDeviceInformationIdCache() {
        return this.delegate.getScanDeviceInformationIdCache();
    }

    @Override
    public NonBaseEntityIdCache<SpectrumAnalyzerInformation> getSpectrumAnalyzerInformationIdCache() {
        return this.delegate.getSpectrumAnalyzerInformationIdCache();
    }

    /**
     * The status value is handed on as given, null included. The change therefore reaches exactly
     * the entities the wrapped domain applies it to.
     */
    @Override
    public void setStatusForWholeDomain(EntityStatus status) {
        this.delegate.setStatusForWholeDomain(status);
    }

    /**
     * Like the status change above, the purge runs entirely inside the wrapped domain.
     * Repositories fetched earlier through the wrapper are those same objects, so they see the
     * result.
     */
    @Override
    public void purgeDeletedObjectsFromWholeDomain() {
        this.delegate.purgeDeletedObjectsFromWholeDomain();
    }

    @Override
    public NonBaseEntityIdCache<BleDeviceMeasurement> getBleDeviceMeasurementIdCache() {
        return this.delegate.getBleDeviceMeasurementIdCache();
    }

    @Override
    public NonBaseEntityIdCache<BleAdapterInformation> getBleAdapterInformationIdCache() {
        return this.delegate.getBleAdapterInformationIdCache();
    }

    @Override
    public ProjectHistoryRepository getProjectHistoryRepository() {
        return this.delegate.getProjectHistoryRepository();
    }

    @Override
    public TagKeyRepository getTagKeyRepository() {
        return this.delegate.getTagKeyRepository();
    }
}
