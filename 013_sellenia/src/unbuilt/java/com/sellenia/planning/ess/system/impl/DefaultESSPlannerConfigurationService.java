/*
 * Collects the settings a planning run needs and turns them into device settings for the planner.
 * Setters either keep values in fields or pass them straight to a RequirementsManager obtained
 * from the planning object factory, while setModel, setModelForChannelPlanning and resetModel
 * rebuild a floor-based ModelService from the site survey domain, binary store and active map.
 * configure() then checks that regulatory domain, model service, domain, binary store and WLAN
 * adapter are set and builds a DeviceSettings. That is a fixed two-radio layout for operations
 * other than AP placement, or one radio entry per IEEE 802.11 radio type of the chosen AP model.
 * cleanup() clears the per-run state so the same instance can be configured again.
 */
package com.sellenia.planning.ess.system.impl;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.ModelService;
import com.sellenia.planning.api.propagation.AntennaProperties;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.DeviceSettings;
import com.sellenia.planning.api.requirements.RequirementsManager;
import com.sellenia.planning.api.requirements.impl.DefaultDeviceRadioSettings;
import com.sellenia.planning.api.requirements.impl.DefaultDeviceSettings;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.planning.ess.system.PlannerConfigurationService;
import com.sellenia.planning.facade.PlanningSystemFactory;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedRadioRateConfigurationProvider;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.accesspoint.WifiRadio;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.capacity.network.NetworkCapacitySettings;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.MapFilter;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologySpecificationCapsule;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.Map;
import com.sellenia.util.Flag;
import com.sellenia.util.text.MultiDirPrintStreamPool;
import com.sellenia.visualization.CoverageRequirementsCollection;
import com.sellenia.visualization.FillDistanceSetting;
import com.sellenia.visualization.RadioTechnology;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.WlanAdapterInfo;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsConfiguration;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsManager;
import com.sellenia.visualization.capacity.MaximumAccessPointRadioAssociationLimits;
import com.sellenia.visualization.capacity.network.ActiveNetworkCapacitySettings;
import com.sellenia.visualization.factory.VisualizationManagerFactory;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.channel.IEEE80211ChannelConfigurationUtil;
import com.sellenia.wifi.channel.NextGenerationRadioChannel;
import com.sellenia.wifi.ie.HtCapInformationElement;
import com.sellenia.wifi.ie.HtOperationInformationElement;
import com.sellenia.wifi.ie.InformationElement;
import com.sellenia.wifi.ie.InformationElementLookup;
import com.sellenia.wifi.ie.VhtCapInformationElement;
import com.sellenia.wifi.ie.VhtOperationInformationElement;
import com.sellenia.wifi.mimo.MimoDefinition;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;
import com.sellenia.x.aa;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * Mutable and unsynchronized: callers set the model and the other inputs, call configure(), then
 * read the results through the getters. getDeviceSettings() returns null until configure() reaches
 * one of the two build methods, and again after cleanup().
 */
public class DefaultESSPlannerConfigurationService implements PlannerConfigurationService {

    private static final Logger LOGGER = Logger.getLogger("com.sellenia.planning.system");

    /**
     * Created once in the constructor and never replaced; several setters forward to it instead of
     * keeping their own copy, and cleanup() calls its cleanup but keeps the instance.
     */
    private final RequirementsManager requirementsManager;
    private final ActiveCapacityRequirementsManager capacityRequirementsManager;

    private RegulatoryDomain regulatoryDomain;
    private ModelService modelService;
    /**
     * Null on the channel-planning path; when set, it chooses which building's maps enter the
     * model service and which building and map ids getActiveBuildingId and getActiveMapId report.
     */
    private Map activeMap;
    private SiteSurveyDomain domain;
    private BinaryStore binaryStore;

    // default is 20MHz
    private ChannelBandwidth channelBandwidthFor5G = ChannelBandwidth.BW_20;
    private WlanAdapterInfo selectedWlanAdapter;
    /**
     * Built by configure() and cleared by cleanup().
     */
    private DeviceSettings deviceSettings;
    /**
     * These four stay empty until setSelectedAccessPointType; for AP placement configure() needs
     * the height present and not NaN, and a finite power for at least one band of the model.
     */
    private Optional<Double> apRadioHeight = Optional.empty();
    private Optional<AccessPointType> selectedApModel = Optional.empty();
    private Optional<Double> ap2GHzTxPowerDBm = Optional.empty();
    private Optional<Double> ap5GHzTxPowerDBm = Optional.empty();
    /**
     * Read with get() while building the HT and VHT elements, so for AP placement it must be set
     * before configure() whenever the model has a radio that reaches those bands.
     */
    private Optional<Boolean> shortGuardIntervalEnabled = Optional.empty();
    /**
     * Decides in configure() which build path runs; cleanup() leaves it as it is.
     */
    private PlanningOperation planningOperation = DEFAULT_PLANNING_OPERATION;
    /**
     * Read only when a model is set for channel planning or reset, where its radios are turned
     * into UUIDs for the requirements manager.
     */
    private Set<WifiRadio> includedRadios = Collections.emptySet();
    private boolean wallEffectEstimationEnabled = true;
    private Optional<String> planningAlgorithmVersion = Optional.empty();
    /**
     * Checked per radio band in buildAccessPointType and passed as the last argument of
     * forPlacement.
     */
    private Set<FrequencyBand> bandsWhereDisablingRadiosIsAllowed = Collections.emptySet();
    /**
     * Handed to the requirements manager in buildAccessPointType; cleanup() does not reset it.
     */
    private boolean dual5GHzOperationAllowed = true;

    /**
     * Source of the supported-rates information elements in getSupportedRatesIEs.
     */
    private ActiveCapacityRequirementsConfiguration capacityRequirements;
    private MaximumAccessPointRadioAssociationLimits maxAllowedApplications;

    public DefaultESSPlannerConfigurationService() {
        // Looked up by name in the object factory; the cast throws ClassCastException if the
        // factory returns another type.
        requirementsManager = (RequirementsManager) PlanningSystemFactory.getObjectFactoryService()
                .createObject("RequirementsManager");
        capacityRequirementsManager = new aa(VisualizationManagerFactory.getObjectFactoryService());
    }

    @Override
    public void setPlanningOperation(PlanningOperation planningOperation) {
        this.planningOperation = planningOperation;
    }

    public PlanningOperation getPlanningOperation() {
        return planningOperation;
    }

    @Override
    public void setFinetuneAPLocations(boolean finetuningLocations) {
        requirementsManager.setFinetuneAPLocations(finetuningLocations);
    }

    @Override
    public void setPlanPatternDistanceAdjustmentFactor(double planPatternDistanceAdjustmentFactor) {
        requirementsManager.setPlanPatternDistanceAdjustmentFactor(planPatternDistanceAdjustmentFactor);
    }

    @Override
    public void setIncludedRadios(Set<WifiRadio> includedRadios) {
        // Keeps the caller's set itself, not a copy; it takes effect only at the next
        // setModelForChannelPlanning or resetModel.
        this.includedRadios = includedRadios;
    }

    @Override
    public void setModel(
            SiteSurveyDomain domain,
            BinaryStore binaryStore,
            boolean planFor3D,
            Map map,
            DomainToModelIdMapper modelController) throws InitializationException {

        // General planning: the given map becomes the active map, so the model covers that map's
        // building, and the radio id set sent to the requirements manager is empty.
        doSetModel(domain, binaryStore, planFor3D, map, false, modelController);
    }

    @Override
    public void setModelForChannelPlanning(
            SiteSurveyDomain domain,
            BinaryStore binaryStore,
            boolean planFor3D,
            DomainToModelIdMapper modelController) throws InitializationException {

        // Channel planning: with no active map the map filter gets an empty map set, and the
        // included radios are sent as UUIDs.
        doSetModel(domain, binaryStore, planFor3D, null, true, modelController);
    }

    private void doSetModel(
            SiteSurveyDomain domain,
            BinaryStore binaryStore,
            boolean planFor3D,
            Map activeMap,
            boolean forChannelPlanning,
            DomainToModelIdMapper modelController) throws InitializationException {

        // The fields are assigned before createModelService because it reads domain, binaryStore
        // and activeMap from the fields rather than from parameters.
        this.domain = domain;
        this.binaryStore = binaryStore;
        this.activeMap = activeMap;
        // createModelService receives forChannelPlanning as its first argument, so the mapper's 3D
        // flag is true on the channel-planning path and false otherwise; planFor3D itself goes
        // only to the requirements manager on the next line.
        this.modelService = createModelService(forChannelPlanning, modelController);
        this.requirementsManager.setPlanFor3D(planFor3D);

        if (forChannelPlanning) {
            requirementsManager.setRadioIdsIncludedInPlanning(collectIdsOfRadiosIncludedInPlanning());
        } else {
            // An empty set is passed here on the general path instead of leaving the manager's
            // earlier value.
            requirementsManager.setRadioIdsIncludedInPlanning(Collections.emptySet());
        }
    }

    @Override
    public void resetModel(SiteSurveyDomain domain, DomainToModelIdMapper modelController) throws InitializationException {
        // Keeps the current activeMap, binaryStore and planFor3D setting; only the domain and
        // model service change, and the model service gets true as its first argument, as on the
        // channel-planning path.
        this.domain = domain;
        this.modelService = createModelService(true, modelController);
        this.requirementsManager.setRadioIdsIncludedInPlanning(collectIdsOfRadiosIncludedInPlanning());
    }

    /**
     * Each radio's ID becomes a UUID and duplicates collapse in the set; an empty includedRadios
     * gives an empty set.
     */
    private Set<UUID> collectIdsOfRadiosIncludedInPlanning() {
        return includedRadios.stream()
                .map(r -> r.getId().toUuid())
                .collect(Collectors.toSet());
    }

    @Override
    public SiteSurveyDomain getDomain() {
        return domain;
    }

    /**
     * Null when the map lies on no floor of the domain.
     */
    private Building getBuilding(Map map) {
        Floor floor = getFloor(map);
        return floor == null ? null : floor.getBuilding();
    }

    /**
     * Scans the domain's floor repository and returns the first floor that holds the map, or null;
     * throws NullPointerException if no domain has been set.
     */
    private Floor getFloor(Map map) {
        for (Floor floor : domain.getFloorRepository()) {
            if (floor.hasMap(map)) {
                return floor;
            }
        }
        return null;
    }

    /**
     * Three cases: no active map gives an empty set, a map on no floor gives just that map, and
     * otherwise every map of the floor's building. For example, an active map on one floor of a
     * three-floor building with one map per floor yields all three maps.
     */
    private Set<Map> getMapsInActiveBuilding() {
        if (activeMap == null) {
            return Collections.emptySet();
        }
        Floor floor = getFloor(activeMap);
        if (floor == null) {
            return Collections.singleton(activeMap);
        }
        List<Map> maps = floor.getBuilding().getAllMaps();
        // The HashSet drops duplicate maps from the list and the wrapper makes the returned set
        // read-only.
        return Collections.unmodifiableSet(new HashSet<>(maps));
    }

    private MapFilter getMapFilter(DomainToModelIdMapper modelController) {
        Set<Map> maps = getMapsInActiveBuilding();
        return new SimpleMapFilter(maps, modelController);
    }

    /**
     * Builds a full planning model service from the current domain, binary store and map filter,
     * then wraps it in a FloorBasedModelService. The granularity policy overrides the fill
     * distance for SMOOTH mode only, the WiFi and BLE UUID providers both come from the same
     * domain, and all access point measurements are selected.
     */
    private ModelService createModelService(boolean planFor3D, DomainToModelIdMapper modelController) throws InitializationException {

        AdjustableGranularityPolicy granularityPolicy = new AdjustableGranularityPolicy();
        granularityPolicy.setGranularityFactor(VisualizationModeEnum.SMOOTH, FillDistanceSetting.valueOf(9d));

        MapFilter mapFilter = getMapFilter(modelController);

        DomainToModelServiceMapper domainToModelServiceMapper = DomainToModelServiceMapper.createFullModelServiceMapperForPlanning(
                new IdentityConversionFunctionProvider(),
                VisualizationViewAsType.NORMAL,
                RadioTechnologyUUIDDataProviderUtil.createWifi(domain),
                RadioTechnologyUUIDDataProviderUtil.createBle(domain),
                RadioTechnologySpecificationCapsule.selectAllAccessPointMeasurements(),
                granularityPolicy, Collections.emptyMap(),
                true,
                mapFilter,
                planFor3D,
                modelController);

        // Uses the binaryStore field, so resetModel maps the new domain with the store from the
        // last setModel call.
        ModelService baseModelService = domainToModelServiceMapper.map(domain, true, binaryStore);

        return new FloorBasedModelService(baseModelService, false);
    }

    @Override
    public void setRegulatoryDomain(RegulatoryDomain regulatoryDomain) {
        // configure() fails with a warning until this is non-null.
        this.regulatoryDomain = regulatoryDomain;

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Regulatory domain is set to " + regulatoryDomain.toString());
        }
    }

    @Override
    public void setCoverageRequirements(CoverageRequirementsCollection<Requirements> requirements) {
        // Each requirement goes through its own new PlanningRequirementMapper and becomes a
        // two-level coverage requirement before the collection is handed to the requirements
        // manager.
        CoverageRequirementsCollection convertedRequirements =
                requirements.convert((r) -> new PlanningRequirementMapper().createTwoLevelCoverageRequirement(r));
        this.requirementsManager.setCoverageRequirements(
                "TwoLevelSignalPlanningRequirement",
                convertedRequirements);
    }

    @Override
    public void resetCapacityRequirements() {
        // The stored capacityRequirements field is left as is, so getSupportedRatesIEs keeps
        // reading it until the next setActiveCapacityRequirementsContainer or cleanup().
        getCapacityRequirementsManager().resetCapacityRequirements();
        requirementsManager.setCapacityRequirements(null, null);
    }
    
    @Override
    public void setActiveCapacityRequirementsContainer(
            ActiveCapacityRequirementsConfiguration capacityRequirements, MaximumAccessPointRadioAssociationLimits maxAllowedApplications) {
    	// Stores both values and applies the configuration to the capacity manager; the stored
    	// configuration is read later when AP radios are built, so call this before configure()
    	// for its rates to take effect.
    	this.capacityRequirements = capacityRequirements;
        this.maxAllowedApplications = maxAllowedApplications;
        getCapacityRequirementsManager().applyCapacityConfigurationFrom(capacityRequirements);
    }

    @Override
    public MaximumAccessPointRadioAssociationLimits getMaximumAccessPointRadioAssociationLimits() {
        return maxAllowedApplications;
    }

    @Override
    public void setSelectedAccessPointType(
            AccessPointType model,
            double ap2GHzTxPowerDBm,
            double ap5GHzTxPowerDBm,
            double radioHeight,
            boolean allowDual5GHzOperation) {

        // Every value is stored as given, NaN or infinite powers included; configure() checks them
        // later, and a second call replaces all five values.
        this.ap2GHzTxPowerDBm = Optional.of(ap2GHzTxPowerDBm);
        this.ap5GHzTxPowerDBm = Optional.of(ap5GHzTxPowerDBm);
        this.apRadioHeight = Optional.of(radioHeight);
        this.selectedApModel = Optional.of(model);
        this.dual5GHzOperationAllowed = allowDual5GHzOperation;
    }

    @Override
    public void setSelectedWlanAdapter(WlanAdapterInfo adapter) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("adapter:" + adapter);
        }
        this.selectedWlanAdapter = adapter;
    }

    @Override
    public void configure5GChannelBandwidth(ChannelBandwidth channelBandwidthFor5G) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("bandwidth:" + channelBandwidthFor5G);
        }
        this.channelBandwidthFor5G = channelBandwidthFor5G;
    }

    @Override
    public void setShortGuardInterval(boolean shortGuardIntervalEnabled) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("shortGuardIntervalEnabled:" + shortGuardIntervalEnabled);
        }
        // Wrapped so that buildAccessPointType can read it with get().
        this.shortGuardIntervalEnabled = Optional.of(shortGuardIntervalEnabled);
    }

    @Override
    public void setFrequencyBlocks(Set<FrequencyBlock> frequencyBlocks) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("frequencyBlocks:" + Arrays.toString(frequencyBlocks.toArray()));
        }
        requirementsManager.setFrequencyBlocks(frequencyBlocks);
    }

    @Override
    public void setChannelPatternInFrequencyBlock(FrequencyBlock frequencyBlock, ChannelSet channelPattern) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("block:" + frequencyBlock + " pattern:" + channelPattern);
        }
        requirementsManager.setChannelPatternInFrequencyBlock(frequencyBlock, channelPattern);
    }

    public void setDebugPool(MultiDirPrintStreamPool debugPool) {
    }

    public RequirementsManager getRequirementsManager() {
        return requirementsManager;
    }

    Optional<Double> getApRadioHeight() {
        return apRadioHeight;
    }

    public ChannelBandwidth getChannelBandwidthFor5G() {
        return channelBandwidthFor5G;
    }

    public RegulatoryDomain getRegulatoryDomain() {
        return regulatoryDomain;
    }

    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    public ModelService getModelService() {
        return modelService;
    }

    WlanAdapterInfo getSelectedWlanAdapter() {
        return selectedWlanAdapter;
    }

    /**
     * Maps the building of the active map to a numeric model id through the current model
     * service's id mapper; empty when that map lies on no floor. Needs a model service to be set.
     */
    public Optional<Long> getActiveBuildingId() {
        Building building = getBuilding(activeMap);
        if (building == null) {
            return Optional.empty();
        }
        ID id = building.getId();
        return Optional.of(modelService.getDomainToModelIdMapper().getOrCreateModelId(id.toUuid()));
    }

    /**
     * Empty on the channel-planning path, where activeMap is null; otherwise the map's UUID goes
     * through the same id mapper as building ids.
     */
    Optional<Long> getActiveMapId() {
        if (activeMap == null) {
            return Optional.empty();
        }
        ID id = activeMap.getId();
        return Optional.of(modelService.getDomainToModelIdMapper().getOrCreateModelId(id.toUuid()));
    }

    protected ActiveCapacityRequirementsManager getCapacityRequirementsManager() {
        return capacityRequirementsManager;
    }

    public Optional<AccessPointType> getSelectedApModel() {
        return selectedApModel;
    }

    public boolean isAllowDual5GHzOperation() {
        return dual5GHzOperationAllowed;
    }

    /**
     * Returns false with a warning at the first missing input. The first four checks apply to
     * every operation, so even channel planning needs a regulatory domain, a model, a binary store
     * and an adapter.
     */
    @Override
    public boolean configure() {

        if (regulatoryDomain == null) {
            LOGGER.warn("No regulatory domain defined");
            return false;
        }

        if (modelService == null) {
            LOGGER.warn("No model service defined");
            return false;
        }

        if (domain == null || binaryStore == null) {
            LOGGER.warn("No site survey domain defined");
            return false;
        }

        if (selectedWlanAdapter == null) {
            LOGGER.warn("No WlanAdapter defined");
            return false;
        }

        // Operations other than AP placement need no AP model, height or powers and take the fixed
        // two-radio path.
        if (!PlanningOperation.isApPlacement(planningOperation)) {
            return buildAccessPointTypeForChannelPlanning();
        }

        // An empty height and a NaN height are both rejected.
        if (!apRadioHeight.isPresent() || apRadioHeight.get().isNaN()) {
            LOGGER.warn("No apRadioHeight defined:" + apRadioHeight);
            return false;
        }

        if (!selectedApModel.isPresent()) {
            LOGGER.warn("No AP model defined");
            return false;
        }

        List<RadioType> radioTypes = getSelectedApModel().get().radioTypes().collect(Collectors.toList());

        // Passes if at least one radio type has a finite power for its band. For example, an AP
        // with 2.4 GHz and 5 GHz radios, a NaN 2.4 GHz power and 20 dBm at 5 GHz raises the flag;
        // radio types of other bands never raise it.
        Flag validTxPowerFlag = new Flag();
        for (RadioType radioType : radioTypes) {

            FrequencyBand frequencyBand = radioType.getFrequencyBand();
            if (FrequencyBand.TWO.equals(frequencyBand) &&
                    ap2GHzTxPowerDBm.isPresent() &&
                    Double.isFinite(ap2GHzTxPowerDBm.get())) {
                validTxPowerFlag.raise();
            }
            if (FrequencyBand.FIVE.equals(frequencyBand) &&
                    ap5GHzTxPowerDBm.isPresent() &&
                    Double.isFinite(ap5GHzTxPowerDBm.get())) {
                validTxPowerFlag.raise();
            }
        }

        if (!validTxPowerFlag.isRaised()) {
            LOGGER.warn("No AP tx powers defined");
            return false;
        }

        return buildAccessPointType();
    }

    /**
     * Turns the selected AP model into device settings with one radio entry per IEEE 802.11 radio
     * type, each with its power, bandwidth, antenna id, height and information elements. Returns
     * false only when the model has no such radio type.
     */
    private boolean buildAccessPointType() {

        String apModel = getSelectedApModel().get().getModel();
        String apVendor = getSelectedApModel().get().getVendorName();

        // Assigned before the radio-type filter, so deviceSettings is non-null even when this
        // method returns false.
        deviceSettings = new DefaultDeviceSettings(apModel, apVendor, getSelectedApModel().get());

        // Null radio types and radio types of other technologies are skipped.
        List<RadioType> types = getSelectedApModel().get().radioTypes()
                .filter(rt -> rt != null)
                .filter(rt -> rt.getRadioTechnology().equals(RadioTechnology.IEEE802_11))
                .collect(Collectors.toList());

        if (types == null || types.isEmpty()) {
            LOGGER.warn("No radio types defined in AP model");
            return false;
        }

        requirementsManager.setDual5GHzOperationAllowed(dual5GHzOperationAllowed);

        for (RadioType radioType : types) {

            FrequencyBand fb = radioType.getFrequencyBand();
            // The default antenna of the band is turned into a numeric model id and used as the
            // antenna id in the AntennaProperties below.
            long antennaTypeId = modelService.getDomainToModelIdMapper()
                    .getOrCreateModelId(radioType.getDefaultAntennaType(fb).getId().toUuid());

            // Starts from the 2.4 GHz power and switches to the 5 GHz one below; this get() runs
            // for every radio, so the 2.4 GHz value must be present, which
            // setSelectedAccessPointType always provides.
            double txPowerDBm = ap2GHzTxPowerDBm.get();
            ChannelBandwidth channelBandwidth = ChannelBandwidth.BW_20;

            // Only 5 GHz radios can widen past 20 MHz. For example, an AC radio with
            // channelBandwidthFor5G BW_80 gets BW_80, an N radio gets BW_40 only when that setting
            // is BW_40, and any 2.4 GHz radio stays at BW_20.
            if (FrequencyBand.FIVE.equals(fb)) {
                txPowerDBm = ap5GHzTxPowerDBm.get();
                if (WlanBand.N.equals(radioType.getBand()) && ChannelBandwidth.BW_40.equals(channelBandwidthFor5G)) {
                    channelBandwidth = ChannelBandwidth.BW_40;
                } else if (radioType.getBand().isAtLeast(WlanBand.AC)) {
                    channelBandwidth = channelBandwidthFor5G;
                }
            }

            Set<InformationElement> informationElements = new HashSet<>();

            final MimoDefinition mimoDefinition = radioType.getMimoDefinition();
            // The 5 GHz default is the known channel with primary 36 at the chosen bandwidth, so
            // its width matches channelBandwidth; 2.4 GHz radios use channel 1.
            Channel defaultCh = FrequencyBand.FIVE.equals(fb)
                    ? IEEE80211ChannelConfigurationUtil.getChannelBasedOnPrimary(ChannelSet.KNOWN_5G_CHANNELS, 36, channelBandwidth)
                    : Channel.fromNumber(1);

            // The three band checks are independent, so a band that passes isAtLeast for several
            // generations collects the elements of each of them.
            if (radioType.getBand().isAtLeast(WlanBand.AX))
                informationElements.addAll(SimulatedWifiRadioImpl.createHEInformationElements(mimoDefinition, defaultCh, SimulatedRadioRateConfigurationProvider.DEFAULT));
            if (radioType.getBand().isAtLeast(WlanBand.AC)) {
                informationElements.add(new VhtCapInformationElement(VhtCapInformationElement.SupportedChannelWidthSet._160,
                        shortGuardIntervalEnabled.get(), shortGuardIntervalEnabled.get(), mimoDefinition));
                informationElements.add(VhtOperationInformationElement.from(defaultCh));
            }

            if (radioType.getBand().isAtLeast(WlanBand.N)) {
                // AC radios get 9, every other band that reaches here gets 0x1F (31).
                int htMaxAmpduParam = WlanBand.AC.equals(radioType.getBand()) ? 9 : 0x1F;
                informationElements.add(new HtOperationInformationElement(0, Optional.empty()));
                informationElements.add(HtCapInformationElement.create(
                        HtCapInformationElement.SupportedChannelWidthSet._20_and_40,
                        false, shortGuardIntervalEnabled.get(), shortGuardIntervalEnabled.get(),
                        htMaxAmpduParam, mimoDefinition, Optional.empty()));
            }

            // Adds nothing when no capacity configuration gives rates for this band.
            informationElements.addAll(getSupportedRatesIEs(fb));

            // Double.isFinite(txPowerDBm) is the second constructor argument, so a radio with a
            // NaN power still gets an entry; the last forPlacement argument is true only if the
            // band is in bandsWhereDisablingRadiosIsAllowed.
            DefaultDeviceRadioSettings deviceRadioSettings = new DefaultDeviceRadioSettings(
                    deviceSettings,
                    Double.isFinite(txPowerDBm),
                    fb,
                    channelBandwidth,
                    radioType.getBand(),
                    DefaultDeviceRadioSettings.forPlacement(deviceSettings,
                            new AntennaProperties(antennaTypeId, 0, 0),
                            txPowerDBm,
                            new InformationElementLookup(informationElements),
                            apRadioHeight.get(),
                            NextGenerationRadioChannel.UNKNOWN,
                            radioType,
                            bandsWhereDisablingRadiosIsAllowed.contains(fb)));

            deviceSettings.addRadioType(deviceRadioSettings);
        }

        if (LOGGER.isDebugEnabled()) {
            deviceSettings.toLogDebug(LOGGER);
        }
        return true;
    }

    /**
     * Returns an empty list when no capacity configuration is stored, it has no network settings,
     * there are no settings for the band, or the rate array is null or empty; otherwise a
     * fixed-size list view of that array.
     */
    private List<InformationElement> getSupportedRatesIEs(FrequencyBand fb) {
        if (capacityRequirements != null) {
            ActiveNetworkCapacitySettings networkCapacityConfiguration = capacityRequirements.getNetworkCapacityConfiguration();
            if (networkCapacityConfiguration != null) {
                NetworkCapacitySettings capacitySettings = networkCapacityConfiguration.getSettings(fb);
                if (capacitySettings != null) {
                    InformationElement[] ies = capacitySettings.toSupportedRatesInformationElement();
                    if (ies != null && ies.length > 0) {
                        return Arrays.asList(ies);
                    }
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Always succeeds with two fixed radios, 2.4 GHz as WlanBand.N at 20 MHz and 5 GHz as
     * WlanBand.AC at channelBandwidthFor5G, without reading the AP model, powers or height.
     */
    private boolean buildAccessPointTypeForChannelPlanning() {

        deviceSettings = new DefaultDeviceSettings();

        DefaultDeviceRadioSettings settings2_4 = new DefaultDeviceRadioSettings(
                deviceSettings, true, FrequencyBand.TWO, ChannelBandwidth.BW_20, WlanBand.N);
        DefaultDeviceRadioSettings settings5 = new DefaultDeviceRadioSettings(
                deviceSettings, true, FrequencyBand.FIVE, channelBandwidthFor5G, WlanBand.AC);

        deviceSettings.addRadioType(settings2_4);
        deviceSettings.addRadioType(settings5);

        if (LOGGER.isDebugEnabled()) {
            deviceSettings.toLogDebug(LOGGER);
        }
        return true;
    }

    /**
     * Calls cleanup on both managers but keeps the instances; channelBandwidthFor5G,
     * planningOperation, wallEffectEstimationEnabled, planningAlgorithmVersion and
     * dual5GHzOperationAllowed keep their values, so the next run inherits them unless they are
     * set again.
     */
    public void cleanup() {
        requirementsManager.cleanup();
        capacityRequirementsManager.cleanup();
        regulatoryDomain = null;
        modelService = null;
        activeMap = null;
        domain = null;
        binaryStore = null;
        selectedWlanAdapter = null;
        deviceSettings = null;
        apRadioHeight = Optional.empty();
        selectedApModel = Optional.empty();
        ap2GHzTxPowerDBm = Optional.empty();
        ap5GHzTxPowerDBm = Optional.empty();
        shortGuardIntervalEnabled = Optional.empty();
        includedRadios = Collections.emptySet();
        bandsWhereDisablingRadiosIsAllowed = Collections.emptySet();
        this.capacityRequirements = null;
        this.maxAllowedApplications = null;
    }

    public boolean isWallEffectEstimationEnabled() {
        return wallEffectEstimationEnabled;
    }

    @Override
    public void disableWallEffectEstimation() {
        // Nothing here turns it back on, and cleanup() leaves it off; only a new instance starts
        // with true.
        wallEffectEstimationEnabled = false;
    }

    @Override
    public void setAlgorithmVersion(String algorithmVersion) {
        // A null version becomes an empty Optional.
        planningAlgorithmVersion = Optional.ofNullable(algorithmVersion);
    }

    public Optional<String> getAlgorithmVersion() {
        return planningAlgorithmVersion;
    }

    @Override
    public void setFrequencyBandsWhereDisablingRadiosIsAllowed(Collection<FrequencyBand> frequencyBands) {
        // Copies the bands into a new set, so later changes to the caller's collection have no
        // effect; a null collection throws NullPointerException.
        this.bandsWhereDisablingRadiosIsAllowed = new HashSet<>(frequencyBands);
    }

    @Override
    public void setChannelPlanningMode(ChannelPlanningMode mode) {
        this.requirementsManager.setChannelPlanningMode(mode);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Channel planning mode is " + mode.name());
        }
    }

}
