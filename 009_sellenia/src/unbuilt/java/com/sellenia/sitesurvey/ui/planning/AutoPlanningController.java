/*
 * Plans access point placement automatically for the selected map, or for every map of its
 * building. It snapshots the user's choices (channels, bandwidth per band, access point type,
 * transmit power per band, antenna height, adapter) into a calculation model and configures a
 * DefaultESSPlanner with them and with coverage and capacity requirements. It runs that planner on
 * the planning executor and deploys the result into the domain through a command on the JavaFX
 * executor. It then runs channel planning on the deployed radios, waiting for each deployment on a
 * shared CountDownLatch that deployment listeners release. Blocking problems (missing map, scale,
 * capacity area or floor alignment) are shown in the view instead of the planning dialog.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.performance.metric.LoggingComponentMetrics;
import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.requirements.ChannelPlanningRadiosIncludedMode;
import com.sellenia.planning.api.requirements.PlanningRequirementProvider;
import com.sellenia.planning.api.requirements.impl.CapacityPlanningRequirement;
import com.sellenia.planning.api.system.CapacityPlanningEstimate;
import com.sellenia.planning.api.system.CapacityPlanningEstimate.CapacityPlanningEstimateProvider;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;
import com.sellenia.planning.api.util.ChannelPlannerTweakControls;
import com.sellenia.planning.api.util.DisableRadiosConfiguration;
import com.sellenia.planning.ess.system.PlanDeploymentInfo;
import com.sellenia.planning.ess.system.PlannerConfigurationService;
import com.sellenia.planning.ess.system.impl.DefaultESSPlanner;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapProcessingSettings;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.impl.CoverageRequirementBuilder;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AbstractSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadioImpl;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedAreaNoteContainer;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.ui.planning.autoplanner.AccessPointTypeManager;
import com.sellenia.sitesurvey.ui.planning.channel.ChannelPlanningController;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.NullMap;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.util.collections.DiverseObjectPair;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.TechnologyAtBand;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsConfiguration;
import com.sellenia.visualization.capacity.CapacityRequirement;
import com.sellenia.visualization.capacity.network.ActiveNetworkCapacitySettings;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelBandwidth;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.ObservableValue2;
import com.sellenia.support.ValueHolder;
import com.sellenia.support.ThreeDeeStatus;
import com.sellenia.support.CapacityRequirementFactory;
import com.sellenia.support.CapacityRequirementService;
import com.sellenia.support.CapacitySettingsManager;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.support.ReportingHooks;
import com.sellenia.support.FloorManager;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.input.MouseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.sellenia.sitesurvey.ui.planning.PlanningProblem.AREA_MISSING;
import static com.sellenia.sitesurvey.ui.planning.PlanningProblem.FLOOR_NOT_ALIGNED;
import static com.sellenia.sitesurvey.ui.planning.PlanningProblem.MAP_MISSING;
import static com.sellenia.sitesurvey.ui.planning.PlanningProblem.SCALE_NOT_DEFINED;

public class AutoPlanningController extends AbstractPlanningController {
	/**
	 * Separates the header of the debug performance statistics log entry from the XML that follows
	 * it.
	 */
	protected static final String EOL = System.getProperty("line.separator");
	private static final Logger LOGGER = LoggerFactory.getLogger("com.sellenia.planning.system");
	/**
	 * Read once when the class loads; the live debug window also needs live planning and Alt held
	 * on the create-plan click.
	 */
	public static final boolean ENABLE_AUTOPLANNER_LIVE_DEBUG = Boolean.getBoolean("enableAutoplannerLiveDebug");

	private final LengthUnitSetting lengthUnitSelection;
	private final PowerUnitSetting txPowerUnitSelection;
	private final RequirementsService requirementsService;
	private final AccessPointEditor accessPointService;
	private final BaseObjectSelection<Requirement> requirementSelection;
	private final AccessPointTypeManager accessPointTypeManager;
	private final DefaultESSPlanner planner;
	private final SiteSurveyDomain domain;
	private final ActiveMapSelection mapSelection;
	private final FloorManager buildingService;
	private final ActiveProject activeProject;
	/**
	 * Holds one property per known band, seeded with the default simulated transmit power. The
	 * view edits these properties, and getAutoPlannerCalculationModel copies their current values.
	 */
	private final Map<FrequencyBand, ObjectProperty<Power>> txPowerSelectionMap;
	private final ValueHolder<Length> antennaHeight;
	private final ValueHolder<Boolean> shortGuardInterval;
	private final TaskService taskService;
	private final CommandHistory commandExecutor;
	private final Executor planningExecutor;
	private final Executor javaFxExecutor;
	private final ValueHolder<Boolean> capacityRequirementIncluded;
	/**
	 * Updated from the plan summary after each planOnly that produces a summary.
	 */
	private final ValueHolder<Integer> numberOfApsInPlan = new ObservableValue2<>();
	/**
	 * Access points per 1000 m² of deployment area, updated together with numberOfApsInPlan.
	 */
	private final ValueHolder<Double> apDensityInPlan = new ObservableValue2<>();
	/**
	 * Notified at the end of every planOnly, whether or not a plan summary was produced.
	 */
	private final UpdateSupport planIsReadyUpdateSupport = new UpdateSupport();
	/**
	 * Notified by deployPlan; the listener added in the constructor uses it to release
	 * deploymentLatch.
	 */
	private final UpdateSupport planIsDeployedUpdateSupport = new UpdateSupport();
	/**
	 * Notified at the start of every planAndDeploy that passes the feasibility check.
	 */
	private final UpdateSupport planCreatedFirstTimeUpdateSupport = new UpdateSupport();
	/**
	 * Reset to the default at every planAndDeploy; its distance adjustment value feeds the
	 * planner's pattern distance factor.
	 */
	private final ValueHolder<PlanningAdjustFactor> apDistanceAdjustmentValue;
	private final CapacityRelatedAreaService capacityRelatedAreaService;
	private final SystemSettings systemSettings;
	private final ValueHolder<Boolean> dual5GHzOperationAllowed;
	private final HeatmapSystem heatmapSystem;
	private final VisualizationControl visualizationControl;
	private final String tool = AnalyticsToolUsage.AUTO_PLANNER.getTypeAsString();
	private final ValueHolder<WlanAdapter> adapterSelection;
	/**
	 * The mouse event of the last create-plan click. Null, or Ctrl held, means the run is not
	 * live.
	 */
	private final ValueHolder<MouseEvent> lastCreatePlanMouseEvent;
	/**
	 * Registered on the channel planner before each channel deployment and removed by itself once
	 * it fires.
	 */
	private final UpdateListener afterChannelPlanningDeploymentListener;
	private final ChannelPlanningController channelPlanningController;
	/**
	 * Starts as NULL_VIEW until connectToView replaces it.
	 */
	private AutoPlanningDialogViewInterface view = NullAutoPlanningDialogView.NULL_VIEW;
	private PlanningUiController planningUiController;
	/**
	 * Replaced by a fresh latch with count 1 before each wait. Either the deployed listener or the
	 * channel planning listener counts it down.
	 */
	private CountDownLatch deploymentLatch;
	/**
	 * Written by deployPlan; performChannelPlanningOnDeployedAccessPoints reads the deployed
	 * access points from it.
	 */
	private PlanDeploymentInfo planDeploymentInfo;
	/**
	 * Saved by prePlanningOperations so postPlanningOperations can restore the heatmap the user
	 * had selected.
	 */
	private HeatmapType heatmapTypeBeforeProcessing;


	public AutoPlanningController(RequirementsService requirementsService,
								  AccessPointEditor accessPointService,
								  ReportingHooks reportingHooks,
								  CapacityRequirementService capacityRequirementService,
								  CapacitySettingsManager capacitySettingsManager,
								  HeatmapSystem heatmapSystem,
								  LengthUnitSetting lengthUnitSelection,
								  PowerUnitSetting txPowerUnitSelection,
								  SiteSurveyDomain domain,
								  ActiveMapSelection mapSelection,
								  FloorManager buildingService,
								  ActiveProject activeProject,
								  RegulatoryDomainSelection selection,
								  TaskService taskService,
								  CommandHistory commandExecutor,
								  Executor planningExecutor,
								  Executor javaFxExecutor,
								  CapacityRelatedAreaService capacityRelatedAreaService,
								  SystemSettings systemSettings,
								  VisualizationControl visualizationControl,
								  boolean typeManagerFlag,
								  ChannelPlanningController channelPlanningController) {
		super(selection, capacityRequirementService, capacitySettingsManager, reportingHooks);

		this.requirementsService = requirementsService;
		this.accessPointService = accessPointService;
		this.lengthUnitSelection = lengthUnitSelection;
		this.txPowerUnitSelection = txPowerUnitSelection;
		this.domain = domain;
		this.mapSelection = mapSelection;
		this.buildingService = buildingService;
		this.activeProject = activeProject;
		this.taskService = taskService;
		this.commandExecutor = commandExecutor;
		this.planningExecutor = planningExecutor;
		this.javaFxExecutor = javaFxExecutor;
		this.systemSettings = systemSettings;
		this.heatmapSystem = heatmapSystem;
		this.visualizationControl = visualizationControl;
		// The cast assumes the requirements service hands out a BaseObjectSelection; any other
		// implementation fails here with ClassCastException.
		this.requirementSelection = (BaseObjectSelection<Requirement>) requirementsService.getRequirementSelection();
		// The type manager gets its own new selection, and getAccessPointTypeSelection exposes it.
		this.accessPointTypeManager = new AccessPointTypeManager(accessPointService, new BaseObjectSelection<>(), typeManagerFlag);
		this.txPowerSelectionMap = new HashMap<>();
		// Gives every known band a power property, so the calculation model snapshot has an entry
		// for each band.
		FrequencyBand.KNOWN_VALUES.forEach(band -> {
			final Power tx = SimulatedWifiRadioImpl.DEFAULT_TRANSMIT_POWER_MAP.get(band);
			final SimpleObjectProperty<Power> txPowerProperty = new SimpleObjectProperty<>(tx);
			txPowerSelectionMap.put(band, txPowerProperty);
		});
		// Defaults: default antenna height, short guard interval on, capacity requirements off,
		// dual 5 GHz off, raw adapter, no recorded click.
		this.antennaHeight = new ObservableValue2<>(AbstractSimulatedRadio.DEFAULT_ANTENNA_HEIGHT);
		this.shortGuardInterval = new ObservableValue2<>(true);
		this.capacityRequirementIncluded = new ObservableValue2<>(false);
		this.planner = new DefaultESSPlanner();
		this.apDistanceAdjustmentValue = new ObservableValue2<>(PlanningAdjustFactor.getDefault());
		this.capacityRelatedAreaService = capacityRelatedAreaService;
		this.dual5GHzOperationAllowed = new ObservableValue2<>(false);
		this.adapterSelection = new ObservableValue2<>(WlanAdapter.RAW_ADAPTER);
		this.lastCreatePlanMouseEvent = new ObservableValue2<>(null);
		this.channelPlanningController = channelPlanningController;
		// Releases deploymentLatch when this controller's own deployment finishes, which lets
		// waitDeploymentDone in the planning thread return.
		addPlanDeployedUpdateListener(() -> {
			if (deploymentLatch != null) {
				deploymentLatch.countDown();
			}
		});
		// The listener lambda reads the afterChannelPlanningDeploymentListener field only when it
		// runs, so it removes itself correctly even though it is created during construction.
		afterChannelPlanningDeploymentListener = createChannelPlanningDeploymentListener();
	}

	/**
	 * Fires when the channel planner finishes deploying. It unregisters itself so that each
	 * registration fires once. It clears the radio group synchronously on the JavaFX thread, then
	 * releases the latch that performChannelPlanningOnDeployedAccessPoints waits on.
	 */
	private UpdateListener createChannelPlanningDeploymentListener() {
		return () -> {
			channelPlanningController.removePlanDeployedUpdateListener(afterChannelPlanningDeploymentListener);
			JavaFXUtil.runInJavaFXThreadAndWait(accessPointService::clearRadioGroup);
			if (deploymentLatch != null) {
				deploymentLatch.countDown();
			}
		};
	}

	public ValueHolder<Length> getAntennaHeight() {
		return antennaHeight;
	}

	public ValueHolder<Boolean> getShortGuardInterval(){
		return shortGuardInterval;
	}

	public boolean isVisible() {
		return view.isVisible();
	}

	/**
	 * Binds the view to a model built from this controller's live holders and properties, so edits
	 * in the dialog change the values that later snapshots read. The runnable passed to the view
	 * logs the bandwidth selection, then continues on the JavaFX thread: it hides the dialog,
	 * decides whether the run is live, optionally opens the debug window, and calls planAndDeploy.
	 * The estimate provider lets the view request capacity estimates on demand.
	 */
	public void connectToView(final AutoPlanningDialogViewInterface view) {
		this.view = view;
		view.initialize(new AutoPlannerModel(lengthUnitSelection, txPowerUnitSelection, txPowerSelectionMap,
											 antennaHeight, channelBandwidthSelectionMap, regulatoryDomain,
											 capacityRequirementIncluded, capacityRelatedAreaService,
											 requirementsService, networkCapacitySettingService,
											 accessPointTypeManager, mapSelection, buildingService,
											 systemSettings, dual5GHzOperationAllowed, visualizationControl,
											 selectedChannels, adapterSelection, lastCreatePlanMouseEvent), () -> {
			// The channel planning mode follows the bands of the selected access point type, so
			// the logged bandwidths match what planning will use.
			final ChannelPlanningMode channelPlanningMode = getChannelPlanningMode(getAvailableFrequencyBands(getAutoPlannerCalculationModel().getAccessPointType()));
			super.logSelectedBandwidths(AnalyticsToolUsage.AUTO_PLANNER.getTypeAsString(), channelPlanningMode);
			JavaFXUtil.runLaterInJfxThread(() -> {
				final AutoPlannerCalculationModel calculationModel = getAutoPlannerCalculationModel();
				view.setVisible(false);
				final MouseEvent lastCreatePlanMouseEvent = calculationModel.getLastCreatePlanMouseEvent();
				// A recorded click without Ctrl means live planning. For example, a plain click is
				// live, while a Ctrl-click or no recorded event plans without live updates.
				final boolean livePlanning = lastCreatePlanMouseEvent != null && !lastCreatePlanMouseEvent.isControlDown();
				if (livePlanning && planningUiController != null) {
					final com.sellenia.survey.model.map.Map currentMap = mapSelection.getSelectedObject();
					final Building building = buildingService.getBuildingForMap(currentMap);
					// A map that belongs to a building shows all of that building's maps during
					// live planning; a standalone map shows just one.
					int mapsToDisplay = building != null ? building.getAllMaps().size() : 1;
					planningUiController.startLivePlanning(mapsToDisplay);
				}
				// All four conditions must hold: a recorded click, a live run, the system
				// property, and Alt held on that click.
				boolean enableDebugControls = lastCreatePlanMouseEvent != null && livePlanning && ENABLE_AUTOPLANNER_LIVE_DEBUG && lastCreatePlanMouseEvent.isAltDown();
				Optional<AssistedPlanningDebugViewData> debugControls = Optional.empty();
				if (enableDebugControls) {
					AutoplannerDebugView.showDebugWindow(domain);
					debugControls = Optional.of(AutoplannerDebugView.debugViewControls);
				}
				planAndDeploy(calculationModel, livePlanning, debugControls);
			});
		}, getCapacityPlanningEstimateProvider());
	}

	/**
	 * Saves and blanks the heatmap and blocks visualization updates while the planner works. It is
	 * paired with postPlanningOperations, and planAndDeploy calls both only for non-live runs.
	 */
	private void prePlanningOperations() {
		if (heatmapSystem != null) {
			this.heatmapTypeBeforeProcessing = heatmapSystem.getTypeSelection().getSelectedObject();
			heatmapSystem.selectEmptyHeatmapType();
		}
		visualizationControl.setShouldBlockVisualizationUpdates(true);
	}

	private void postPlanningOperations() {
		if (heatmapSystem != null) {
			heatmapSystem.getTypeSelection().selectHeatmapType(heatmapTypeBeforeProcessing);
		}
		visualizationControl.setShouldBlockVisualizationUpdates(false);
	}

	/**
	 * Configures the shared planner for an estimate: no live domain updates, no debug controls,
	 * fine-tuning off. It returns null when capacity requirements are not included; in that case
	 * only the live-update and debug settings have been changed. It uses configureCommonParameters
	 * only, so the algorithm version and distance factor keep whatever the last plan set.
	 * Initialization failures surface as RuntimeException, estimate failures are logged and give
	 * null, and the planner is cleaned up in both cases.
	 */
	public CapacityPlanningEstimate calculateCapacityPlanningEstimate(AutoPlannerCalculationModel calculationModel) {
		final PlannerConfigurationService plannerConfigurationService = planner.getPlannerConfigurationService();
		plannerConfigurationService.setLiveDomainUpdate(false);
		plannerConfigurationService.setDebugControls(Optional.empty());
		final DomainToModelIdMapper domainToModelIdMapper = new DomainToModelIdMapper();

		if (!capacityRequirementIncluded.getValue()) {
			return null;
		}
		// loggerMetrics comes from the superclass; component metrics are attached only when that
		// logger is at debug level.
		if (loggerMetrics.isDebugEnabled()) {
			planner.enableComponentMetrics(new LoggingComponentMetrics(loggerMetrics));
		}
		plannerConfigurationService.setPlanningOperation(PlanningOperation.CAPACITY_PLANNING_ESTIMATE);
		plannerConfigurationService.setFinetuneAPLocations(false);

		configureCommonParameters(calculationModel, plannerConfigurationService);
		try {
			initializePlanner(domainToModelIdMapper);
		}
		catch (InitializationException e) {
			throw new RuntimeException(e);
		}

		try {
			return planner.calculateCapacityPlanningEstimate();
		}
		catch (AbortedOperationException | PlanningException e) {
			LOGGER.warn("Exception while doing estimations", e);
			return null;
		} finally {
			planner.cleanup();
		}
	}

	/**
	 * Stores a single UI controller (a later call replaces it) and feeds it the planner's
	 * iteration information for live planning progress.
	 */
	public void addPlanningUiController(PlanningUiController planningUiController) {
		this.planningUiController = planningUiController;
		planningUiController.addIterationListeners(planner.getIterationInfoProvider());
	}

	/**
	 * Builds a fresh model at each call, so each estimate sees the selections as they are when it
	 * is requested.
	 */
	private CapacityPlanningEstimateProvider getCapacityPlanningEstimateProvider() {
		return () -> calculateCapacityPlanningEstimate(getAutoPlannerCalculationModel());
	}

	/**
	 * Copies the current selections into an immutable-style model. Bandwidth and power selections
	 * are turned into plain values per band, and antenna height is converted to metres.
	 * Collectors.toMap throws NullPointerException on a null value, so every band needs a selected
	 * bandwidth and a non-null power here.
	 */
	public AutoPlannerCalculationModel getAutoPlannerCalculationModel(){
		return new AutoPlannerCalculationModel(selectedChannels,
				channelBandwidthSelectionMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, (Map.Entry<FrequencyBand, BaseObjectSelection<ChannelBandwidth>> entry) -> entry.getValue().getSelectedObject())),
				accessPointTypeManager.getAccessPointTypeSelection().getSelectedObject(),
				txPowerSelectionMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, (Map.Entry<FrequencyBand, ObjectProperty<Power>> entry) -> entry.getValue().getValue())),
				antennaHeight.getValue().toMetres(),
				dual5GHzOperationAllowed.getValue(),
				adapterSelection.getValue(),
				lastCreatePlanMouseEvent.getValue());
	}

	/**
	 * Channel planning after auto planning uses the same channels and bandwidths and a mode
	 * derived from the access point type's bands. It covers only the radios in the selected group
	 * (SELECTED_APS), which performChannelPlanningOnDeployedAccessPoints fills with the freshly
	 * deployed radios.
	 */
	public PlannerCalculationModel getChannelPlannerCalculationModel(){
		return new PlannerCalculationModel(selectedChannels,
				channelBandwidthSelectionMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, (Map.Entry<FrequencyBand, BaseObjectSelection<ChannelBandwidth>> entry) -> entry.getValue().getSelectedObject())),
				getChannelPlanningMode(getAvailableFrequencyBands(getAutoPlannerCalculationModel().getAccessPointType())),
				ChannelPlanningRadiosIncludedMode.SELECTED_APS, false, false, ChannelPlannerTweakControls.getConfiguration());
	}

	/**
	 * A standalone map is plannable when it has a user-defined capacity area and a defined scale.
	 * A building needs at least one map and no problems on any of its floors.
	 */
	public boolean isPlanningPossible() {
		final Floor currentFloor = buildingService.getFloorForMap(mapSelection.getSelectedObject());
		if (currentFloor == null) {
			final com.sellenia.survey.model.map.Map currentMap = mapSelection.getSelectedObject();
			return containsCapacityAreas(currentMap) && currentMap.getScale().isDefined();
		}
		final Building currentBuilding = currentFloor.getBuilding();
		if (currentBuilding.getAllMaps().isEmpty()) {
			return false;
		}
		return findPlanningProblems().isEmpty();
	}

	/**
	 * Only UserDefinedArea instances on the given map count; hasNext returns true at the first
	 * match.
	 */
	private boolean containsCapacityAreas(com.sellenia.survey.model.map.Map map) {
		final Predicate<CapacityRelatedArea> userDefinedPredicate = oneArea -> oneArea instanceof UserDefinedArea && oneArea.getArea().getMap().equals(map);
		return domain.getCapacityRelatedAreaRepository().findAll(userDefinedPredicate).hasNext();
	}

	/**
	 * Finds out as opposed to {@link #isPlanningPossible} what prevents planning to be possible for all maps in the same floor/building
	 */
	public Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> findPlanningProblems() {
		// An empty result means planning can start. For a standalone map the result holds at most
		// one entry; a null map yields only MAP_MISSING under NullMap.INSTANCE.
		final Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> problemsByMap = new HashMap<>();
		final Floor currentFloor = buildingService.getFloorForMap(mapSelection.getSelectedObject());
		if (currentFloor == null) {
			final com.sellenia.survey.model.map.Map currentMap = mapSelection.getSelectedObject();
			List<PlanningProblem> problemsList = new ArrayList<>();
			if (currentMap.isNull()) {
				problemsList.add(MAP_MISSING);
				problemsByMap.put(NullMap.INSTANCE, problemsList);
				return problemsByMap;
			}
			if (!currentMap.getScale().isDefined()) {
				problemsList.add(SCALE_NOT_DEFINED);
			}
			if (!containsCapacityAreas(currentMap)) {
				problemsList.add(AREA_MISSING);
			}
			if (!problemsList.isEmpty()) {
				problemsByMap.put(currentMap, problemsList);
			}
			return problemsByMap;
		}
		final Building currentBuilding = currentFloor.getBuilding();
		// Checks every floor of the building, not just the selected one, because planning covers
		// all building maps.
		final Iterator<Floor> floorIterator = currentBuilding.getFloors();
		while (floorIterator.hasNext()) {
			final Floor aFloor = floorIterator.next();
			List<PlanningProblem> problemsList = new ArrayList<>();
			// Floors without a map report only MAP_MISSING. If several such floors share one map
			// key, MAP_MISSING is appended once per floor to the same list.
			if (aFloor.getMap().isNull()) {
				if (problemsByMap.get(aFloor.getMap()) != null) {
					problemsByMap.get(aFloor.getMap()).add(MAP_MISSING);
				} else {
					problemsList.add(MAP_MISSING);
					problemsByMap.put(aFloor.getMap(), problemsList);
				}
				continue;
			}
			if (!aFloor.getMap().getScale().isDefined()) {
				problemsList.add(SCALE_NOT_DEFINED);
			}
			if (!containsCapacityAreas(aFloor.getMap())) {
				problemsList.add(AREA_MISSING);
			}
			// The floor model statuses are filtered in place, so the returned list must be
			// mutable. The removed statuses do not block planning; any status left over is
			// reported as FLOOR_NOT_ALIGNED.
			List<?> floorStatuses = buildingService.listFloorModels(aFloor);
			floorStatuses.remove(ThreeDeeStatus.scaleMissingStatus);
			floorStatuses.remove(ThreeDeeStatus.mapMissingStatus);
			floorStatuses.remove(ThreeDeeStatus.notEnoughFloorsStatus);
			floorStatuses.remove(ThreeDeeStatus.disabledStatus);
			floorStatuses.remove(ThreeDeeStatus.createOkStatus);
			if (aFloor.getBuilding().getNumberOfFloors() == 1) {
				// A building with a single floor does not need an alignment
				floorStatuses.remove(ThreeDeeStatus.alignmentMissingStatus);
			}
			if (!floorStatuses.isEmpty()) {
				problemsList.add(FLOOR_NOT_ALIGNED);
			}
			if (!problemsList.isEmpty()) {
				problemsByMap.put(aFloor.getMap(), problemsList);
			}
		}
		return problemsByMap;
	}

	public void showView() {
		updateProblemsIntoViewOrShow();
		analyticsService.onWarning(tool);
		analyticsService.onPair(tool, "Open");
		analyticsService.onInfo(tool);
	}

	/**
	 * Shows the dialog when there are no problems; otherwise it shows the problems with a handler
	 * per map. The handler hides the problem list and selects that map so the user can fix it
	 * there.
	 */
	private void updateProblemsIntoViewOrShow() {
		final Map<com.sellenia.survey.model.map.Map, List<PlanningProblem>> problemsByMap = findPlanningProblems();
		final Map<com.sellenia.survey.model.map.Map, Runnable> handlers = new HashMap<>();
		for (com.sellenia.survey.model.map.Map map : problemsByMap.keySet()) {
			// The NullMap cannot be selected
			if (!(map instanceof NullMap)) {
				handlers.put(map, () -> {
					view.setProblemsVisible(false);
					mapSelection.select(map);
				});
			}
		}
		if (problemsByMap.isEmpty()) {
			view.setVisible(true);
		} else {
			view.setPlanningProblems(problemsByMap, handlers);
		}
	}

	/**
	 * Runs a non-live plan without debug controls.
	 */
	public boolean planAndDeploy(AutoPlannerCalculationModel calculationModel) {
		return planAndDeploy(calculationModel, false, Optional.empty());
	}

	/**
	 * Returns false, with no side effects, only when planning is not possible. True means the work
	 * was queued on the planning executor, not that a plan was found. The planning thread plans,
	 * deploys and waits for deployment, then channel-plans. A live run ends by updating the
	 * planning UI, and a non-live run restores the heatmap and visualization on the JavaFX
	 * executor.
	 */
	public boolean planAndDeploy(AutoPlannerCalculationModel calculationModel,
							  boolean liveUpdate,
							  Optional<AssistedPlanningDebugViewData> debugControls) {
		if (!isPlanningPossible()) {
			return false;
		}
		// Every run starts from the default AP distance factor.
		apDistanceAdjustmentValue.setValue(PlanningAdjustFactor.getDefault());
		planCreatedFirstTimeUpdateSupport.stateUpdated();
		if (!liveUpdate) {
			// Runs on the calling thread before the background work starts. Live runs keep the
			// current visualization so the user can watch the planner.
			prePlanningOperations();
		}
		planningExecutor.execute(() -> {
			if (LOGGER.isDebugEnabled()) {
				planner.enableComponentMetrics(new LoggingComponentMetrics(LOGGER));
			}
			final boolean evaluate;
			try {
				// A non-null plan summary counts as a plan to deploy and evaluate.
				evaluate = planOnly(calculationModel, liveUpdate, debugControls) != null;
			}
			catch (RuntimeException e) {
				// Restores the visualization before rethrowing so a failed non-live run does not
				// leave updates blocked.
				if (!liveUpdate) {
					javaFxExecutor.execute(this::postPlanningOperations);
				}
				throw e;
			}
			if (evaluate) {
				// The latch must exist before deploy posts deployPlan; otherwise the deployed
				// listener could fire with no latch to release.
				deploymentLatch = new CountDownLatch(1);
				deploy();
				if (LOGGER.isDebugEnabled()) {
					planner.getPerformanceStatistics().ifPresent(analyzer -> LOGGER.debug(
							"Autoplanner performance statistics:" + EOL + analyzer.toXML()));
				}
				// Blocks the planning thread until deployPlan has run on the JavaFX thread, so
				// channel planning sees the deployed access points.
				waitDeploymentDone();
			} else {
				LOGGER.warn("Autoplanner was not able to perform planning");
			}
			// Runs whether or not planning produced a summary; without a new deployment it works
			// on the previous planDeploymentInfo or the current radio group.
			performChannelPlanningOnDeployedAccessPoints();
			if (liveUpdate) {
				if (planningUiController != null) {
					// Heatmap evaluation happens on the planning thread; only the UI updates are
					// handed to the JavaFX executor.
					final PlanEvaluationValues planEvaluationValues = evaluatePlan(evaluate);
					javaFxExecutor.execute(() -> {
						planningUiController.endLivePlanning();
						planningUiController.overlayToSummary(evaluate, planEvaluationValues);
					});
				}
			} else {
				javaFxExecutor.execute(this::postPlanningOperations);
			}
		});
		return true;
	}

	/**
	 * Waits at most 2 minutes and then continues either way, because the result of await is not
	 * checked. An interrupt is only logged at debug level.
	 */
	private void waitDeploymentDone() {
		try {
			deploymentLatch.await(2, TimeUnit.MINUTES);
		}catch (InterruptedException e) {
			LOGGER.debug("Autoplanner deployment to domain has taken over 2 minutes");
		}
	}

	/**
	 * Evaluation needs a produced plan and a heatmap system; otherwise default-constructed values
	 * are returned.
	 */
	private PlanEvaluationValues evaluatePlan(boolean evaluate) {
		if (evaluate && heatmapSystem != null) {
			final HeatmapProcessingSettings planEvaluationHeatmapProcessingSettings
					= PlanEvaluationValues.createPlanEvaluationHeatmapProcessingSettings();
			planEvaluationHeatmapProcessingSettings.setHasSimulatedRadios(true);
			return heatmapSystem.getNetworkHealthPlanEvaluationValues(planEvaluationHeatmapProcessingSettings);
		}
		return new PlanEvaluationValues();
	}

	/**
	 * Configures, initializes and runs the planner, in that order: initialization loads the model
	 * that the configured requirements apply to. A progress task is shown only when the domain is
	 * not updated live. A PlanningException is reported in the view, but the method still reads
	 * and returns whatever summary the planner holds, which may be null.
	 */
	public PlanSummary planOnly(AutoPlannerCalculationModel calculationModel, boolean liveUpdate, Optional<AssistedPlanningDebugViewData> debugControls) {
		final PlannerConfigurationService plannerConfigurationService = planner.getPlannerConfigurationService();
		plannerConfigurationService.setLiveDomainUpdate(liveUpdate);
		plannerConfigurationService.setDebugControls(debugControls);

		final Optional<Task> progress = !plannerConfigurationService.isLiveDomainUpdate() ? Optional.of(taskService
				.start(new Object(), Messages.getString("DefaultPlanningController.PlanningTaskProgressBarTitle"))) : Optional.empty();
		final DomainToModelIdMapper domainToModelIdMapper = new DomainToModelIdMapper();
		configurePlannerFromSelections(calculationModel);
		try {
			initializePlanner(domainToModelIdMapper);
		}
		catch (InitializationException e) {
			progress.ifPresent(Task::complete);
			throw new RuntimeException(e);
		}
		final PlanningException exception = suggestPlan(progress);
		if (exception != null) {
			reportInView(exception);
		}
		if (planningUiController != null) {
			// Tells the planning UI on the JavaFX thread that the deployment stage begins.
			javaFxExecutor.execute(() -> planningUiController.deployingPlan());
		}
		final PlanSummary generatedPlanSummary = planner.getGeneratedPlanSummary();
		if (generatedPlanSummary != null) {
			int numberOfAps = generatedPlanSummary.getNumberOfCompositeAps();
			// Density per 1000 m². For example, 12 APs over 3000 m² gives 1000 × 12 / 3000 = 4.0.
			// A zero area produces Infinity, or NaN with zero APs, because this is double
			// division.
			double apDensity = 1000d * numberOfAps / generatedPlanSummary.getTotalApDeploymentAreaM2();
			numberOfApsInPlan.setValue(numberOfAps);
			apDensityInPlan.setValue(apDensity);
			if (!generatedPlanSummary.wereRequirementsFulfilled()) {
				LOGGER.info("All capacity requirements were not fulfilled");
				// Logs each failing area and band with the radio counts asked for by coverage and
				// by capacity, next to the number of non-overlapping radios the spectrum allows.
				generatedPlanSummary.getFailedRequirementsInAreas().forEach((areaAndTechnologyPair, requirementFailedInfo) -> {
					LOGGER.info("Capacity requirements failed in coverage area:" + areaAndTechnologyPair.getFirst() + " in frequencyBand:" + areaAndTechnologyPair.getSecond());
					final DecimalFormat format = TextUtil.getDecimalFormat(1);
					LOGGER.info("Number of radios, selected:" + format.format(requirementFailedInfo.getSelectedNumberOfRadios()) +
							" based on coverage:" + format.format(requirementFailedInfo.getNumberOfRadiosRequestedForCoverage()) +
							" capacity:" + format.format(requirementFailedInfo.getNumberOfRadiosRequestedForCapacity()) +
							". We have space for " + format.format(requirementFailedInfo.getFrequencySpaceAvailableForXRadios()) + " non overlapping radios");
				});
				javaFxExecutor.execute(() -> view.showPlanningRequirementsFailedMessage(generatedPlanSummary.getFailedRequirementsInAreas()));
			}
		}
		planIsReadyUpdateSupport.stateUpdated();
		return generatedPlanSummary;
	}

	/**
	 * Deployment always runs on the JavaFX executor as one AtomicOperationCommand passed to
	 * executeAndClearHistory, so callers on other threads return before it runs.
	 */
	public void deploy() {
		javaFxExecutor.execute(() -> commandExecutor.executeAndClearHistory(new AtomicOperationCommand(this::deployPlan)));
	}

	/**
	 * Floors are modelled only when the selected map belongs to a building whose floor model is
	 * enabled; otherwise just the selected map is used. A fresh id mapper is passed each time.
	 */
	private void initializePlanner(final DomainToModelIdMapper domainToModelIdMapper) throws InitializationException {
		final com.sellenia.survey.model.map.Map map = mapSelection.getSelectedObject();
		final Building building;
		building = buildingService.getBuildingForMap(map);
		final BinaryStore store = activeProject.getBinaryStore();
		boolean useFloors = building != null && buildingService.getBuildingFloorModel(building).isEnabled();
		planner.getPlannerConfigurationService().setModel(domain, store, useFloors, map, domainToModelIdMapper);
		try {
			planner.initialize();
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Six GHz in the set always gives ALL. Two and five together give LEGACY_BANDS, two alone
	 * gives ONLY_2G, and five alone gives ONLY_5G. An empty set also falls back to LEGACY_BANDS.
	 * For example, {TWO, FIVE, SIX} gives ALL, and {FIVE} gives ONLY_5G.
	 */
	private ChannelPlanningMode getChannelPlanningMode(Set<FrequencyBand> configuredBandwidthsGroupedByFrequencyBand) {
		if (configuredBandwidthsGroupedByFrequencyBand.contains(FrequencyBand.SIX)) {
			return ChannelPlanningMode.ALL;
		}
		if (configuredBandwidthsGroupedByFrequencyBand.contains(FrequencyBand.TWO)) {
			if (configuredBandwidthsGroupedByFrequencyBand.contains(FrequencyBand.FIVE)) {
				return ChannelPlanningMode.LEGACY_BANDS;
			}
			return ChannelPlanningMode.ONLY_2G;
		}
		if (configuredBandwidthsGroupedByFrequencyBand.contains(FrequencyBand.FIVE)) {
			return ChannelPlanningMode.ONLY_5G;
		}
		return ChannelPlanningMode.LEGACY_BANDS;
	}

	/**
	 * Does nothing without a channel planning controller. The radio group is replaced
	 * synchronously on the JavaFX thread before planning, because the channel plan uses the
	 * selected radios. The latch is renewed before the listener is registered so the listener
	 * releases this wait.
	 */
	private void performChannelPlanningOnDeployedAccessPoints() {
		if (channelPlanningController != null) {
			// Replace the radio group with the radios of the deployed access points
			if (planDeploymentInfo != null && planDeploymentInfo.getDeployedAccessPoints() != null) {
				JavaFXUtil.runInJavaFXThreadAndWait(() -> {
					accessPointService.clearRadioGroup();
					accessPointService.addRadios(planDeploymentInfo.getDeployedAccessPoints().stream().flatMap(accessPoint -> accessPoint.getSimulatedWifiRadios().stream()).collect(Collectors.toList()));
				});
			}
			deploymentLatch = new CountDownLatch(1);

			final PlannerCalculationModel channelPlannerCalculationModel = getChannelPlannerCalculationModel();
			// Interfering layers stay disabled only for the duration of channel planning and
			// deployment, and are re-enabled after the wait.
			channelPlanningController.disableInterferingLayers(true);
			channelPlanningController.planOnly(channelPlannerCalculationModel);
			channelPlanningController.addPlanDeployedUpdateListener(afterChannelPlanningDeploymentListener);
			channelPlanningController.deployPlan();
			waitDeploymentDone();
			channelPlanningController.disableInterferingLayers(false);
		}
	}

	/**
	 * Selects capacity-based or coverage-based greenfield placement from the capacity flag. It
	 * uses the iterative algorithm without fine-tuning and applies the current distance factor
	 * before the shared settings.
	 */
	private void configurePlannerFromSelections(final AutoPlannerCalculationModel model) {
		final PlannerConfigurationService plannerConfigurationService = planner.getPlannerConfigurationService();

		if (capacityRequirementIncluded.getValue()) {
			plannerConfigurationService.setPlanningOperation(PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CAPACITY);
		}
		else {
			plannerConfigurationService.setPlanningOperation(PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_COVERAGE);
		}
		plannerConfigurationService.setAlgorithmVersion("iterative");
		plannerConfigurationService.setFinetuneAPLocations(false);
		plannerConfigurationService.setPlanPatternDistanceAdjustmentFactor(apDistanceAdjustmentValue.getValue().getApDistanceAdjustmentValue());
		configureCommonParameters(model, plannerConfigurationService);
	}

	/**
	 * Turns the model into planner settings: frequency blocks with their channel patterns, channel
	 * planning mode, regulatory domain, coverage requirements limited to bands with a configured
	 * power, bandwidths, adapter, guard interval, access point type, and capacity requirements.
	 */
	private void configureCommonParameters(final AutoPlannerCalculationModel model,
										   final PlannerConfigurationService plannerConfigurationService) {
		final AccessPointType accessPointType = model.getAccessPointType();
		final Set<FrequencyBand> availableFrequencyBands = getAvailableFrequencyBands(accessPointType);
		final Set<FrequencyBlock> configuredFrequencyBlocks = new HashSet<>();
		final Set<Channel> channels = model.getChannels();
		// The ISM block is added whenever the access point type has a 2.4 GHz radio, even when no
		// 2.4 GHz channel is selected; its pattern is then empty.
		if (availableFrequencyBands.contains(FrequencyBand.TWO)) {
			configuredFrequencyBlocks.add(FrequencyBlock.ISM);
			final Set<Channel> twoPointFour = channels.stream().filter(channel -> FrequencyBand.TWO.equals(channel.getFrequencyBand())).collect(Collectors.toSet());
			plannerConfigurationService.setChannelPatternInFrequencyBlock(FrequencyBlock.ISM, new ChannelSet(twoPointFour));
		}
		// Each 5 GHz and 6 GHz block is configured only when at least one selected channel falls
		// inside it. These blocks are not filtered by the access point type's bands.
		Stream.of(FrequencyBlock.FIVE_GHZ_CONTINUOUS_BLOCKS, FrequencyBlock.SIX_GHZ_CONTINUOUS_BLOCKS).forEach(frequencyBlocks -> {
			frequencyBlocks.forEach(frequencyBlock -> {
				final Set<Channel> selectedChannelsThatBelongToBlock = channels.stream()
						.filter(frequencyBlock::includes)
						.collect(Collectors.toSet());

				if (!selectedChannelsThatBelongToBlock.isEmpty()) {
					plannerConfigurationService.setChannelPatternInFrequencyBlock(frequencyBlock, new ChannelSet(selectedChannelsThatBelongToBlock));
					configuredFrequencyBlocks.add(frequencyBlock);
				}
			});

		});
		plannerConfigurationService.setChannelPlanningMode(getChannelPlanningMode(availableFrequencyBands));
		plannerConfigurationService.setFrequencyBlocks(configuredFrequencyBlocks);
		plannerConfigurationService.setRegulatoryDomain(regulatoryDomain.getValue());
		final Requirement selectedRequirement = requirementSelection.getSelectedObject();
		final Map<FrequencyBand, Power> transmitPowerMap = model.getTxPowerMap();
		final Set<FrequencyBand> configuredFrequencyBands = new HashSet<>();
		// A band counts as configured only if its power has a finite dBm value. Bands with
		// non-finite power are left out of the coverage requirements below, but they are still
		// passed to setSelectedAccessPointType.
		transmitPowerMap.forEach((frequencyBand, txPower) -> {
				final boolean txPowerIsConfigured = Double.isFinite(txPower.dBmValue());
				if (txPowerIsConfigured) {
					configuredFrequencyBands.add(frequencyBand);
				}
			}
		);

		final CoverageRequirementBuilder coverageRequirementBuilder = new CoverageRequirementBuilder<>();

		final RequirementMapper requirementMapper = new RequirementMapper();
		final Requirements filteredRequirements = requirementMapper.mapAll(selectedRequirement,
				technologyAtBand -> configuredFrequencyBands.contains(technologyAtBand.getFrequencyBand()));

		coverageRequirementBuilder.setBaseRequirement(filteredRequirements);
		final CapacityRequirementFactory requirementFactory = new CapacityRequirementFactory(domain.getCapacityRelatedAreaRepository());

		final Map<FrequencyBand, ChannelBandwidth> channelBandwithMap = model.getChannelBandwidthMap();
		plannerConfigurationService.configureChannelBandwidth(channelBandwithMap);
		// Per-area requirements are added only for configured bands, matching the filter applied
		// to the base requirement.
		requirementFactory.forEachRequirementAndBand((uuid, technologyAtBand, requirements) -> {
			if (configuredFrequencyBands.contains(technologyAtBand.getFrequencyBand())) {
				coverageRequirementBuilder.addAreaRequirement(uuid, technologyAtBand, requirements);
			}
		});
		plannerConfigurationService.setSelectedWlanAdapter(model.getSelectedAdapter());
		plannerConfigurationService.setShortGuardInterval(shortGuardInterval.getValue());
		plannerConfigurationService.setCoverageRequirements(coverageRequirementBuilder.build());
		// Powers are re-keyed from frequency band to the Wi-Fi technology at that band.
		plannerConfigurationService.setSelectedAccessPointType(accessPointType, transmitPowerMap.entrySet().stream().collect(Collectors.toMap(entry -> TechnologyAtBand.wifiAt(entry.getKey()), Map.Entry::getValue)), model.getAntennaHeight(), model.isDual5GHzOperationAllowed());
		plannerConfigurationService.setDisableRadiosConfiguration(DisableRadiosConfiguration.forGreenfield());
		// Clears earlier capacity requirements so a previous run's container is not kept alongside
		// the new one.
		plannerConfigurationService.resetCapacityRequirements();
		// With capacity included, requirements come from the capacity areas and from notes in
		// user-defined areas. Otherwise a background container is used with no note provider. Both
		// cases take the client limit from the active network capacity settings.
		if (capacityRequirementIncluded.getValue()) {
			plannerConfigurationService.setActiveCapacityRequirementsContainer(createContainer(requirementFactory), createMaxLimits(networkCapacitySettingService.getActiveSettings().getMaxAssociatedClientsAmount()), createUserDefinedCapacityRequirementProvider(requirementFactory));
		}
		else {
			plannerConfigurationService.setActiveCapacityRequirementsContainer(createBackgroundCapacityRequirementContainer(), createMaxLimits(networkCapacitySettingService.getActiveSettings().getMaxAssociatedClientsAmount()), Optional.empty());
		}
	}

	/**
	 * Collects note-based requirements keyed by area UUID and technology. The returned provider
	 * yields null for any pair with no matching note, and no provider is returned when no note
	 * matched.
	 */
	private Optional<PlanningRequirementProvider<CapacityPlanningRequirement>> createUserDefinedCapacityRequirementProvider(CapacityRequirementFactory requirementFactory) {
		final Map<DiverseObjectPair<UUID, TechnologyAtBand>, CapacityPlanningRequirement> userDefinedRequirements = new HashMap<>();
		requirementFactory.forEachUserDefinedArea(userDefinedArea -> {
			final Map<TechnologyAtBand, CapacityPlanningRequirement> requirementsFromNotes = getRequirementsFromNotes(userDefinedArea.getUserDefinedAreaNote());
			final UUID uuid = userDefinedArea.getUuid();
			requirementsFromNotes.forEach((technologyAtBand, capacityPlanningRequirement) -> {
				userDefinedRequirements.put(new DiverseObjectPair<>(uuid, technologyAtBand), capacityPlanningRequirement);
			});
		});
		if (!userDefinedRequirements.isEmpty()) {
			return Optional.of((uuid, technologyAtBand) -> userDefinedRequirements.get(new DiverseObjectPair<>(uuid, technologyAtBand)));
		}
		return Optional.empty();
	}

	/**
	 * A note counts only if its text starts with "APRadios:" exactly; the pattern's
	 * case-insensitivity applies after that prefix. For example, "APRadios:2.4GHz:2,5GHz:3,6GHz:0"
	 * gives WIFI_TWO 2, WIFI_FIVE 3 and WIFI_SIX 0. A later matching note overwrites an earlier
	 * one, and text that does not match is ignored.
	 */
	private Map<TechnologyAtBand, CapacityPlanningRequirement> getRequirementsFromNotes(UserDefinedAreaNoteContainer userDefinedAreaNote) {
		final Pattern p = Pattern.compile("APRadios:2.4GHz:(?<numRadios24>\\d+),5GHz:(?<numRadios5>\\d+),6GHz:(?<numRadios6>\\d+)", Pattern.CASE_INSENSITIVE);
		Map<TechnologyAtBand, CapacityPlanningRequirement> res = new HashMap<>();
		userDefinedAreaNote.getNotes().forEach(note -> {
			final String text = note.getText();
			if (text.startsWith("APRadios:")) {
				final Matcher m = p.matcher(text);
				if (m.find()) {
					// The groups match digits only, so parseDouble receives a plain non-negative
					// integer string.
					double radios24 = Double.parseDouble(m.group("numRadios24"));
					double radios5 = Double.parseDouble(m.group("numRadios5"));
					double radios6 = Double.parseDouble(m.group("numRadios6"));

					CapacityPlanningRequirement req24 = new CapacityPlanningRequirement(radios24);
					CapacityPlanningRequirement req5 = new CapacityPlanningRequirement(radios5);
					CapacityPlanningRequirement req6 = new CapacityPlanningRequirement(radios6);
					res.put(TechnologyAtBand.WIFI_TWO, req24);
					res.put(TechnologyAtBand.WIFI_FIVE, req5);
					res.put(TechnologyAtBand.WIFI_SIX, req6);
				}
			}
		});
		return res;
	}

	/**
	 * The requirements are rebuilt from the factory on every call, and the user-configured list is
	 * the same list as the active one.
	 */
	private ActiveCapacityRequirementsConfiguration createContainer(CapacityRequirementFactory requirementFactory) {
		return new ActiveCapacityRequirementsConfiguration() {
			@Override
			public List<CapacityRequirement> getActiveCapacityRequirements() {
				return requirementFactory.createRequirements();
			}

			@Override
			public ActiveNetworkCapacitySettings getNetworkCapacityConfiguration() {
				return networkCapacitySettingService.getActiveSettings();
			}

			@Override
			public List<CapacityRequirement> getActiveUserConfiguredCapacityRequirements() {
				return getActiveCapacityRequirements();
			}
		};
	}

	/**
	 * Posted to the JavaFX thread because planOnly runs on the planning executor.
	 */
	private void reportInView(final PlanningException exception) {
		JavaFXUtil.runLaterInJfxThread(()->view.reportError(exception));
	}

	/**
	 * Duplicate bands from several radios of the same type collapse in the set.
	 */
	private Set<FrequencyBand> getAvailableFrequencyBands(AccessPointType accessPointType) {
		return accessPointType.radioTypes().map(RadioType::getFrequencyBand).collect(Collectors.toSet());
	}

	public TaskService getTaskService() {
		return taskService;
	}

	public BaseObjectSelection<AccessPointType> getAccessPointTypeSelection() {
		return accessPointTypeManager.getAccessPointTypeSelection();
	}

	/**
	 * Removes every access point that has at least one simulated radio on the selected standalone
	 * map, or on any map of its building. Access points with no simulated radio are left in place.
	 */
	private void clearSimulatedAccessPointsFromPlanningMaps() {
		final Floor currentFloor = buildingService.getFloorForMap(mapSelection.getSelectedObject());
		if (currentFloor == null) {
			final List<AccessPoint> accessPointsDeployedOnCurrentMap = domain.getAccessPointRepository()
					.listAll(accessPoint -> containsSimulatedRadios(accessPoint) &&
							accessPoint.getPosition().getMap().equals(mapSelection.getSelectedObject()));
			domain.getAccessPointRepository().removeAll(accessPointsDeployedOnCurrentMap);
		}
		else {
			final Building currentBuilding = currentFloor.getBuilding();
			final List<com.sellenia.survey.model.map.Map> allMaps = currentBuilding.getAllMaps();
			final List<AccessPoint> accessPointsInFloor = domain.getAccessPointRepository().listAll(accessPoint -> containsSimulatedRadios(accessPoint) && allMaps.contains(accessPoint.getPosition().getMap()));
			domain.getAccessPointRepository().removeAll(accessPointsInFloor);
		}
	}

	private boolean containsSimulatedRadios(AccessPoint accessPoint) {
		for (Radio radio : accessPoint) {
			if (radio.isSimulated()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs on the JavaFX thread through deploy. It removes old simulated access points, deploys
	 * the new plan into the domain, and releases planner state. It then disables radios whose
	 * transmit power is 0, hides the dialog, and notifies deployment listeners last, which
	 * releases the waiting planning thread.
	 */
	private void deployPlan() {
		clearSimulatedAccessPointsFromPlanningMaps();
		planDeploymentInfo = planner.getPlanDeploymentService().deployTo(domain, false);
		planner.cleanup();
		AccessPoint.disableTxPower0Radios(accessPointService.getAllRadios());
		if (view.isVisible()) {
			view.setVisible(false);
		}
		planIsDeployedUpdateSupport.stateUpdated();
	}

	/**
	 * A PlanningException is returned for reporting, while an aborted operation escapes as
	 * RuntimeException. The progress task is completed in every case.
	 */
	private PlanningException suggestPlan(Optional<Task> progress) {
		PlanningException exception = null;
		try {
			planner.suggestNewPlan();
		}
		catch (AbortedOperationException e) {
			throw new RuntimeException(e);
		}
		catch (PlanningException e) {
			exception = e;
		}
		finally {
			progress.ifPresent(Task::complete);
		}
		return exception;
	}

	public ValueHolder<Boolean> getCapacityRequirementIncludedValue() {
		return capacityRequirementIncluded;
	}

	public Map<FrequencyBand, ObjectProperty<Power>> getTransmitPowerValueMap() {
		return txPowerSelectionMap;
	}

	public void addPlanDeployedUpdateListener(UpdateListener updateListener) {
		planIsDeployedUpdateSupport.addUpdateListener(updateListener);
	}

	public AutoPlanningDialogViewInterface getView() {
		return view;
	}

	public Set<Channel> getSelectedChannels() {
		return selectedChannels;
	}

	public ValueHolder<WlanAdapter> getAdapterSelection() {
		return adapterSelection;
	}
}
