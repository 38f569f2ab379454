/*
 * Drives channel planning in three steps. Initialization loads the radio modules from a
 * positioning system, builds the floor model and per-floor propagation models, and checks that
 * there are sources to plan. configurePlanner then picks the frequency policy, creates the
 * criteria estimator and the optimizer, and builds the target environment. calculate runs the
 * optimizer floor by floor and writes the suggested channels back onto the sources. The steps must
 * come in this order, because each one reads state the previous one set. The instance is also the
 * PlanningContext that it hands to the components it creates.
 */
package com.sellenia.engine;

import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.modelservice.Building;
import com.sellenia.modelservice.Floor;
import com.sellenia.modelservice.ModelService;
import com.sellenia.modelservice.PhysicalSignalSourceAntennaProperties;
import com.sellenia.planning.facade.FloorOptimizationRunStatistics;
import com.sellenia.planning.facade.FrequencyPolicy;
import com.sellenia.planning.facade.OptimizationRunStatistics;
import com.sellenia.planning.facade.PlanningManagerFacade;
import com.sellenia.planning.facade.PlanningManagerFactory;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.positioning.system.PositioningSystem;
import com.sellenia.positioning.system.factory.PositioningSystemFactory;
import com.sellenia.progress.MultiTaskProgressListener;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.visualization.WLAN_BAND;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Planning manager that initializes the propagation modules from the positioning system
 * and runs the channel optimization floor by floor.
 */
public class PlanningManagerImpl implements PlanningManagerFacade, PlanningContext {

	static Logger logger = Logger.getLogger("com.sellenia.planning.system");

	/**
	 * Holds the current positioning system's modules, keyed by name. It is emptied on every setup,
	 * refilled only when the module check passes, and read by getModule and disposeModules.
	 */
	private HashMap modules=new HashMap();
	private long lastRunId=0;
	private boolean planningEnabled=false;
	/**
	 * This field is static, so run ids keep rising across all instances. setupPlanningSystem
	 * pre-increments it, so the first setup in the process gets id 1.
	 */
	private static long runCounter=0;
	private OptimizationCriteriaRegistry planningSetup;
	private ProgressNotifier progressNotifier = new ProgressNotifier();
	private PropagatedSlotModel propagationModule;
	private Random random = new Random(System.currentTimeMillis());
	private AnalysisSession criteriaEstimator;
	private FloorOptimizationRun optimizer;
	private ListTable candidateSites;

	private CoordinateSystemManagerRef coordinateSystemManager;
	private AntennaGainModule antennaGainModule;
	private PathLossCache propagationAdapter;

	private OptimizationRunStatisticsAccumulator runStatistics;
	private FrequencyPolicy frequencyPolicy;
	private ChannelInfoProvider channelInfoProvider;
	private PlanningModel floorModelProvider;
	/**
	 * Holds the ObservationList for each floor from the last calculate, keyed by floor id. A new
	 * map replaces it at the start of each run.
	 */
	private HashMap floorOptimizationResults;
	private ModelService modelService;
	private PhysicalSignalSourceAntennaProperties defaultAntennaProperties;
	private SourceIndex neighborhood;
	private HashMap floorPropagationModels;
	/**
	 * Only initializePlanningSystem sets this flag. While it is false, calculate returns at once
	 * and getChannelSuggestionForPreviousRun returns an empty map.
	 */
	private boolean initialized;
	private int planningConfigurationId;
	private PlanningResult testPointResult;

	// Cached ChannelInfos.
	private HashMap channelInfos = new HashMap();

	public PlanningManagerImpl(OptimizationCriteriaRegistry planningSetup) {
		super();
		this.planningSetup=planningSetup;
		// getAntennaProperties returns this one shared object for every access point id.
		defaultAntennaProperties=new PhysicalSignalSourceAntennaProperties(-1,-10000,0,0);
	}

	/**
	 * Only modules that implement DisposableModule are disposed, and the others are skipped. The
	 * map itself is not cleared here; setupPlanningSystem does that afterwards.
	 */
	public void disposeModules() {
		for (Object module : modules.values()) {
			if (module instanceof DisposableModule) {
				DisposableModule disposableModule = (DisposableModule) module;
				disposableModule.dispose();
			}
		}
	}

	/**
	 * Builds and initializes a new positioning system from the model service on every call, logs
	 * how long that took, and then delegates to the overload below.
	 */
	@Override
	public void initializePlanningSystem(ModelService service, Set activeFloorIds) throws InterruptedException {
		if (logger.isDebugEnabled()) {
			logger.debug("Initializing possys...");
		}
		long ts = System.currentTimeMillis();

		PositioningSystem positioningSystem = PositioningSystemFactory.createPositioningSystem();
		positioningSystem.initializePositioningModel(service);

		long te = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug("Possys initialized time:" + (te-ts));
		}
		initializePlanningSystem(positioningSystem, service, activeFloorIds);
	}

	@Override
	public void initializePlanningSystem(
			PositioningSystem positioningSystem,
			ModelService service, Set activeFloorIds) throws InterruptedException
	{
		// The setup result is stored, so a failed setup leaves the manager uninitialized and later
		// calculate calls do nothing.
		initialized=setupPlanningSystem(positioningSystem, service, activeFloorIds);
	}

	/**
	 * Initializes the planning system from the given positioning system and model service.
	 */
	private boolean setupPlanningSystem(PositioningSystem positioningSystem, ModelService ms,
			Set activeFloorIds) throws InterruptedException
	{
		// The model service is stored before any check, so it is replaced even when setup later
		// fails.
		modelService = ms;
		progressNotifier.reset();
		// make sure we dispose old modules properly
		disposeModules();
		// and remove any reference to them
		modules.clear();
		// A new run id is taken on every setup, whether or not the setup succeeds.
		lastRunId=++runCounter;
		long ts = System.currentTimeMillis();

		// The coordinate system manager is replaced only for floor-based model services; for any
		// other service the previous value stays.
		if( ms instanceof FloorBasedModelService )
		{
			FloorBasedModelService fmbService = (FloorBasedModelService)ms;
			coordinateSystemManager = fmbService.getCoordinateSystemManager();
		}

		// collect the modules from the positioning system
		antennaGainModule = (AntennaGainModule) positioningSystem.getModule("AntennaGainService");
		propagationModule = (PropagatedSlotModel) positioningSystem.getModule("FloorBasedPropagatedSlotModel");
		propagationAdapter = new PathLossCache(this,antennaGainModule);
		channelInfoProvider = (ChannelInfoProvider) positioningSystem.getModule("NextGenerationRadioChannelInfoProvider");
		progressNotifier.begin();
		// On failure the method returns before the positioning system's modules are copied in.
		// Because the map was cleared above, getModule then finds nothing.
		if( antennaGainModule==null || propagationModule==null
				|| propagationAdapter==null || channelInfoProvider==null )
		{
			logger.error("PlanningManager initialization failed. Could not load propagation system.");
			return false;
		}

		modules.putAll(positioningSystem.getModules());

		floorModelProvider = new PlanningModelImpl();
		floorModelProvider.load( this, ms );

		// Setup needs at least one source, so a null or empty list ends it with false.
		final List accessPoints = floorModelProvider.getAllSources();
		if( accessPoints==null || accessPoints.isEmpty() )
		{
			logger.error("PlanningManager initialization failed. No APs to plan.");
			return false;
		}

		// Holds one propagation model for each floor of every building, keyed by floor id and
		// taken from the propagation module.
		this.floorPropagationModels = new HashMap();
		Set buildingIds = floorModelProvider.getBuildingIds();
		for (Iterator idit = buildingIds.iterator(); idit.hasNext();) {
			Long buildingId = (Long) idit.next();
			List floors = floorModelProvider.getFloorList(buildingId.longValue());
			for (Iterator fit = floors.iterator(); fit.hasNext();) {
				Floor floor = (Floor) fit.next();
				FloorPropagationModel floorModel = propagationModule.getFloorModel(floor.getFloorId());
				floorPropagationModels.put(floor.getFloorId(), floorModel);
			}
		}

		// update active floors to planningSystem
		updateFloorSelection(activeFloorIds);
		// The neighborhood is built after the active floors are marked. If it has no sources, it
		// is refreshed but setup still reports failure.
		neighborhood = new SanityCheckedPlanner( this );
		if( !neighborhood.hasSources() ) {
			neighborhood.refresh();
			return false;
		}
		else if (logger.isDebugEnabled()) {
			logger.debug("Neighborhood sanity check ok");
		}

		long te = System.currentTimeMillis();
		logger.debug("Planning System ready! Initializing time: "+(te-ts)+" ms");
		return true;
	}

	/**
	 * Builds candidate sites, test points and test point groups as needed by the
	 * optimizer and the criteria estimator.
	 */
	private void buildTargetEnvironment() {
		// Reset here so the result stays null unless the grouping stage below runs.
		testPointResult = null;
		long ts = System.currentTimeMillis();
		// A new table on each call. The candidate site selector fills it, and the test point
		// selector and the grouper reuse it.
		candidateSites = new ListTable();

		// Each stage runs when the optimizer asks for it or when the matching criteria estimator
		// flag is set. Both objects must already exist, which configurePlanner ensures by creating
		// them first.
		if( optimizer.needsCandidateSites() || criteriaEstimator.isReady() ) {
			long cs = System.currentTimeMillis();
			ModelAwareComponent candidateSiteSelector = (ModelAwareComponent)
				PlanningManagerFactory.getObjectFactoryService()
					.createObject("CandidateSiteSelector");
			candidateSiteSelector.initialize( this, modelService );
			candidateSiteSelector.setCandidateSites(candidateSites);

			long ce = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug("Select candidate sites time:" + (ce-cs));
			}
		}

		if( optimizer.needsTestPoints() || criteriaEstimator.isUpdating() ) {
			long cs = System.currentTimeMillis();
			ModelAwareModule testPointSelector = (ModelAwareModule)
				PlanningManagerFactory.getObjectFactoryService()
					.createObject("TestPointSelector");
			testPointSelector.initialize( this, modelService );
			testPointSelector.setCandidateSites(candidateSites);
			long ce = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug("Select test points time:" + (ce-cs));
			}
		}

		if( optimizer.needsTestPointGrouping() || criteriaEstimator.isComplete() ) {
			long cs = System.currentTimeMillis();
			DistributionCalculator testPointGrouper = (DistributionCalculator)
				PlanningManagerFactory.getObjectFactoryService()
					.createObject("TestPointGrouper");

			// Collects each floor's neighborhood list and path loss adapter, keyed by floor id,
			// for every floor of every building.
			final HashMap sourceIndexes = new HashMap();
			final HashMap floorPropagationAdapters = new HashMap();

			Set buildingIds = floorModelProvider.getBuildingIds();
			for (Iterator idit = buildingIds.iterator(); idit.hasNext();) {
				Long buildingId = (Long) idit.next();
				List floors = floorModelProvider.getFloorList(buildingId.longValue());
				for (Iterator fit = floors.iterator(); fit.hasNext();) {
					Floor floor = (Floor) fit.next();
					sourceIndexes.put(floor.getFloorId(), getFloorNeighborhood(floor.getFloorId()));
					floorPropagationAdapters.put(floor.getFloorId(), getFloorPropagationAdapter(floor.getFloorId()));
				}
			}

			// The grouper gets the candidate sites from the earlier stages, which are still empty
			// if the selection stage did not run.
			testPointGrouper.compute(sourceIndexes, candidateSites, floorModelProvider, floorPropagationAdapters, getDefaultSignalLevel());
			testPointResult = testPointGrouper.getResult();

			long ce = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug("Select test points time:" + (ce-cs));
			}
		}

		long te = System.currentTimeMillis();
		if (logger.isDebugEnabled()) {
			logger.debug("Build target environment time:" + (te-ts));
		}
	}


	@Override
	public Object getModule(String name) {
		// Returns null for unknown names, and for any name before a successful setup.
		return modules.get(name);
	}

	public void addProgressListener(MultiTaskProgressListener listener) {
		progressNotifier.addProgressListener(listener);
	}

	public void removeProgressListener(MultiTaskProgressListener listener) {
		progressNotifier.removeProgressListener(listener);
	}

	@Override
	public List getFloorNeighborhood(long floorId) {
		// Delegates to the neighborhood, so it needs a setup that got far enough to create it.
		return neighborhood.getFloorsForBuilding(floorId);
	}

	@Override
	public AnalysisSession getCriteriaEstimator() {
		return criteriaEstimator;
	}

	@Override
	public void calculate(SingleTaskProgressListener listener) {
		if (!initialized) {
			if (logger.isDebugEnabled()) {
				logger.debug("Not initialized, exiting...");
			}
			return;
		}

		// Clears the path loss cache and replaces the statistics and per-floor results, so nothing
		// from the previous run carries into this one.
		propagationAdapter.clearCache();
		runStatistics = new OptimizationRunStatisticsAccumulator();
		floorOptimizationResults = new HashMap();
		if (logger.isDebugEnabled()) {
			logger.debug("Start optimization...");
		}
		int taskCount = floorModelProvider.getTaskCount();
		SubTaskProgressListener subtaskProgressHandler =
			new SubTaskProgressListener(listener, taskCount);
		Set buildings = floorModelProvider.getBuildings();
		for (Iterator bit=buildings.iterator(); bit.hasNext();) {
			Building building = (Building) bit.next();
			if (logger.isDebugEnabled()) {
				logger.debug("Start optimizing building " + building.getBuildingId()+
						  " name:"+building.getBuildingName()+" ...");
			}
			List floors = floorModelProvider.getFloorList(building.getBuildingId());
			for (Iterator fit = floors.iterator(); fit.hasNext();) {
				Floor floor = (Floor) fit.next();
				if (logger.isDebugEnabled()) {
					logger.debug("Start optimizing floor " + floor.getFloorId()+
							  " altitude:"+floor.getAltitude()+" ...");
				}

				subtaskProgressHandler.taskDone();
				// For each floor, the estimator's map is removed, the optimizer is pointed at the
				// floor, and the map is selected again before the result is read.
				criteriaEstimator.removeMap(floor.getFloorId());
				optimizer.setFloorId(Long.valueOf(floor.getFloorId()));
				optimizer.progressUpdated(floor.getFloorId(), subtaskProgressHandler);
				optimizer.setRunId(Long.valueOf(floor.getFloorId()));
				criteriaEstimator.selectMap(floor.getFloorId());
				ObservationList optimization = optimizer.getResult();
				// applyChannelSuggestions pairs entry i of the result with entry i of this list.
				List sourceList = neighborhood.getFloorsForBuilding(floor.getFloorId());
				applyChannelSuggestions(sourceList, optimization);
				floorOptimizationResults.put(floor.getFloorId(), optimization);

				FloorOptimizationRunStatistics stats = optimizer.getStatistics();
				runStatistics.addFloorStatistics(floor.getFloorId(), stats);
				if (logger.isDebugEnabled()) {
					logger.debug("Floor " + floor.getFloorId() + " done. Delay:"+
							  stats.getOptimizationDelayMs()+" ms");
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Optimization done.");
		}
	}

	/**
	 * Writes the channel of each valid result entry onto the source at the same index, and sources
	 * for invalid entries keep their channel. A null result changes nothing. The source list must
	 * be at least as long as the result, or get throws IndexOutOfBoundsException.
	 */
	private void applyChannelSuggestions(List sourceList, ObservationList optimization)
	{
		if( optimization == null )
		{
			return;
		}

		for (int i=0; i < optimization.size(); i++)
		{
			if ( optimization.isValid(i) == true )
			{
				SignalSource source = (SignalSource) sourceList.get(i);
				source.setChannel(optimization.getChannel(i));
			}
		}
	}

	@Override
	public OptimizationRunStatistics getStatsForPreviousRun() {
		// Null until the first calculate after initialization; after that, the accumulator of the
		// most recent run.
		return runStatistics;
	}

	@Override
	public void configurePlanner(String planningConfiguration,
			FrequencyPolicy frequencyPolicy, int planningConfigurationId) {

		// Also stores the numeric id as a side effect, which getPlanningConfigurationId reads
		// back.
		String configName = getConfigurationName(planningConfigurationId);

		if (logger.isDebugEnabled()) {
			logger.debug("Using planning configuration:" + configName);
		}
		// Frequency policy changes!!
		FrequencyPolicy selectedPolicy = ChannelPatternSelector.selectChannels(
				frequencyPolicy, floorModelProvider ,getChannelInfoProvider() );
		// The selected policy replaces any earlier one. getFrequencyPolicy falls back to the
		// default only if the selector returned null.
		setFrequencyPolicy(selectedPolicy);

		// Criteria estimator for the planner
		ObjectFactoryService factory = PlanningManagerFactory.getObjectFactoryService();
		criteriaEstimator = (AnalysisSession) factory.createObject("OptimizationCriteriaEstimator");
		// The estimator gets the OptimizationCriteriaConfig stored under the name mapped from the
		// configuration id.
		criteriaEstimator.setModel((OptimizationCriteriaConfig)planningSetup.configurations.get(configName));

		// Optimizer for the planner
		ObjectFactoryService factory2 = PlanningManagerFactory.getObjectFactoryService();
		// The planningConfiguration string is the object factory key, so it chooses the optimizer
		// implementation.
		optimizer = (FloorOptimizationRun) factory2.createObject(planningConfiguration);
		// This must run after both objects exist, because its stages query them. The estimator and
		// optimizer receive this context only after the environment is built.
		buildTargetEnvironment();

		criteriaEstimator.setMapState(this);
		optimizer.statusChanged(this);
	}

	private String getConfigurationName(int planningConfigurationId) {
		this.planningConfigurationId=planningConfigurationId;

		// Ids 1 to 3 map to config1 to config3, and every other id, such as 0 or 7, maps to
		// config4.
		if (planningConfigurationId == 1) {
			return "config1";
		}
		else if (planningConfigurationId == 2) {
			return "config2";
		}
		else if (planningConfigurationId == 3) {
			return "config3";
		}
		else
		{
			return "config4";
		}
	}

	@Override
	public int getPlanningConfigurationId() {
		return planningConfigurationId;
	}

	private void updateFloorSelection(Set activeFloorIds)
	{
		// Before the floor model exists there is nothing to mark, so the call is skipped.
		if( floorModelProvider == null ) return;

		// set active floors
		floorModelProvider.markActive(activeFloorIds);
	}

	/**
	 * The floor id is ignored, so every floor shares the single path loss cache created at setup.
	 */
	public PathLossCache getFloorPropagationAdapter(long floorId) {
		return propagationAdapter;
	}

	private void setFrequencyPolicy(FrequencyPolicy frequencyPolicy) {
		this.frequencyPolicy = frequencyPolicy;
	}

	@Override
	public FrequencyPolicy getFrequencyPolicy() {
		// If no policy has been configured, a default is built from the channel infos on first
		// access and kept afterwards.
		if( frequencyPolicy == null ) {
			frequencyPolicy = createDefaultFrequencyPolicy();
		}
		return frequencyPolicy;
	}

	/**
	 * Builds a new policy on every call, so getDefaultFrequencyPolicy never returns the stored
	 * one.
	 */
	private FrequencyPolicy createDefaultFrequencyPolicy() {
		ChannelInfo[] infos = channelInfoProvider.getChannelInfos();
		return new ChannelFrequencyPolicy( infos );
	}

	@Override
	public ChannelInfoProvider getChannelInfoProvider() {
		return channelInfoProvider;
	}

	@Override
	public FrequencyPolicy getDefaultFrequencyPolicy() {
		return createDefaultFrequencyPolicy();
	}

	@Override
	public PlanningResult getTestPointResult() {
		return
			testPointResult;
	}

	@Override
	public Map getChannelSuggestionForPreviousRun() {
		// Before initialization this returns the immutable empty map. Otherwise it maps the id of
		// each enabled source to its current channel, which calculate updates through
		// applyChannelSuggestions; disabled sources are left out.
		if( !initialized ) {
			return Collections.EMPTY_MAP;
		}
		final HashMap suggestion = new HashMap();
		final List accessPointProperties = floorModelProvider.getAllSources();
		for (Iterator iter = accessPointProperties.iterator(); iter.hasNext();) {
			final SignalSource properties = (SignalSource) iter.next();
			if (properties.isEnabled()) {
				final Long physicalId = properties.getId();
				suggestion.put( physicalId, properties.getChannel() );
			}
		}
		return suggestion;
	}

	public PhysicalSignalSourceAntennaProperties getAntennaProperties(long accessPointId) {
		return defaultAntennaProperties;
	}

	@Override
	public double getMinimumSignalLevel(long buildingId) {
		// Returns the same constant for every building, equal to getDefaultSignalLevel.
		return -85.0;
	}

	public double getDefaultSignalLevel() {
		return -85.0;
	}

	@Override
	public SourceIndex getNeighborhood() {
		return neighborhood;
	}

	@Override
	public PlanningModel getFloorModelProvider() {
		return floorModelProvider;
	}

	@Override
	public HashMap getFloorPropagationModels() {
		return floorPropagationModels;
	}

	@Override
	public QuantityService getQuantityService() {
		// Needs the propagation module found during setup.
		return propagationModule.getQuantityService();
	}

	/**
	 * Returns a cached ChannelInfo for the given channel number. Channels 1-14 are
	 * in the G band, all others in the A band.
	 */
	@Override
	public ChannelInfo getChannelInfo(int number) {
		// The number is boxed to an Integer key, and each ChannelInfo is created once per number
		// and then reused. For example, 6 gives band G, while 36, 0 or any negative number gives
		// band A.
		ChannelInfo channelInfo = (ChannelInfo) channelInfos.get(number);
		if (channelInfo==null) {
			WLAN_BAND band = WLAN_BAND.A;
			if (number>=1 && number<=14) {
				band = WLAN_BAND.G;
			}
			channelInfo = new ChannelInfo(number, band);
			channelInfos.put(number, channelInfo);
		}
		return channelInfo;
	}

}
