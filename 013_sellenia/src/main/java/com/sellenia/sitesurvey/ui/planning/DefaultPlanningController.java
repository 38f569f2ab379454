/*
 * Drives the auto planner, from the settings the user picks to simulated access points placed in
 * the domain. The user's settings live in observable values shared with the view. showView either
 * opens the view or lists the maps that block planning. Confirming in the view snapshots the
 * settings into an AutoPlannerCalculationModel on the JavaFX thread and hands it to planAndDeploy
 * on the Swing thread. That run configures and initializes one reused ESSPlanner, suggests a plan
 * on the background executor, then deploys it through the command history on the foreground
 * executor, firing create, ready and deployed update events along the way.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.event.UpdateSupport;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.performance.metric.LoggingComponentMetrics;
import com.sellenia.planning.api.PlanSummary;
import com.sellenia.planning.api.requirements.ChannelPlanningMode;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.system.PlanningOperation;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.api.util.PlanningPerformanceStatistics;
import com.sellenia.planning.ess.system.ESSPlanner;
import com.sellenia.planning.ess.system.PlannerConfigurationService;
import com.sellenia.planning.facade.PlanningSystemFactory;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.updater.impl.CoverageRequirementBuilder;
import com.sellenia.sitesurvey.model.GroupSelection;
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
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.preferences.SystemSettings;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.planning.autoplanner.AccessPointTypeManager;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.application.wlanAdapter.WlanAdapterService;
import com.sellenia.survey.esx.store.BinaryStore;
import com.sellenia.survey.model.adapter.WlanAdapter;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.ui.util.progress.TaskUpdatingProgressListener;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.tool.VisualizationControl;
import com.sellenia.util.text.TextUtil;
import com.sellenia.visualization.capacity.ActiveCapacityRequirementsConfiguration;
import com.sellenia.visualization.capacity.CapacityRequirement;
import com.sellenia.visualization.capacity.network.ActiveNetworkCapacitySettings;
import com.sellenia.wifi.FrequencyBand;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.channel.Channel;
import com.sellenia.wifi.channel.ChannelSet;
import com.sellenia.wifi.physics.Length;
import com.sellenia.wifi.physics.Power;
import com.sellenia.accesspoint.ThreeDeeStatus;
import com.sellenia.accesspoint.CapacityRequirementBuilder;
import com.sellenia.accesspoint.CapacityRequirementManager;
import com.sellenia.accesspoint.NetworkCapacityConfigurator;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.FloorManager;
import com.sellenia.accesspoint.LengthUnitSetting;
import com.sellenia.accesspoint.PowerUnitSetting;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.SimpleObservableValue;
import com.sellenia.accesspoint.ObservableValue2;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * One ESSPlanner is created per controller and reused for every run, so configuration,
 * initialization, plan suggestion and deployment of a run all act on the same planner state;
 * settings such as the channel selections and regulatory domain are fields of
 * AbstractPlanningController.
 */
public class DefaultPlanningController extends AbstractPlanningController implements PlanningController {
    
    /**
     * Separates the debug log header from the multi-line performance statistics written after a
     * successful deployment.
     */
    protected static final String EOL = System.getProperty("line.separator");
    
    /**
     * When this logger has debug enabled, planAndDeploy switches on component metrics and logs
     * performance statistics after deploying.
     */
    private static Logger logger = Logger.getLogger("com.sellenia.planning.system");
    
    private final LengthUnitSetting lengthUnitSelection;
    private final PowerUnitSetting txPowerUnitSelection;
    private final RequirementsService requirementsService;
    private final AccessPointService accessPointService;
    private final BaseObjectSelection<Requirement> requirementSelection;
    private final AccessPointTypeManager accessPointTypeManager;
    
    private final ESSPlanner planner;
    private final SiteSurveyDomain domain;
    
    private final ActiveMapSelection mapSelection;
    private final FloorManager buildingService;
    private final ActiveProject activeProject;
    
    /**
     * Transmit powers, antenna height and guard interval start at the simulated radio defaults and
     * are read when a calculation model is built or the planner is configured.
     */
    private final ObservableValue2<Power> transmit2GHzPowervalue;
    private final ObservableValue2<Power> transmit5GHzPowervalue;
    private final ObservableValue2<Length> antennaHeight;
    private final ObservableValue2<Boolean> shortGuardInterval;
    
    private final TaskService taskService;
    private final CommandHistory commandExecutor;
    private final Executor backgroundExecutor;
    private final Executor foregroundExecutor;
    
    /**
     * Offers every ChannelAssignment value with PATTERNS preselected.
     */
    private final ObjectSelection<ChannelAssignment> channelAssignmentSelection;
    private final ObservableValue2<Boolean> capacityRequirementIncluded;

    /**
     * Set only by planOnly when the planner produced a plan summary; created here without an
     * initial value.
     */
    private final ObservableValue2<Integer> numberOfApsInPlan = new SimpleObservableValue<>();
    private final ObservableValue2<Double> apDensityInPlan = new SimpleObservableValue<>();

    /**
     * Fired in three distinct moments: created before background planning starts, ready at the end
     * of planOnly even when no summary exists, deployed at the end of deployPlan.
     */
    private final UpdateSupport planIsReadyUpdateSupport = new UpdateSupport();
    private final UpdateSupport planIsDeployedUpdateSupport = new UpdateSupport();
    private final UpdateSupport planCreatedFirstTimeUpdateSupport = new UpdateSupport();
    /**
     * Reset to the default at the start of each planAndDeploy; planOnly called directly uses
     * whatever value is current.
     */
    private final ObservableValue2<PlanningAdjustFactor> apDistanceAdjustmentValue;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    private final SystemSettings systemSettings;
    private final ObservableValue2<Boolean> dual5GHzOperationAllowed;
    private final VisualizationControl visualizationControl;

    /**
     * Used as the tag key that showView prepares and removes around showing the planner.
     */
    private final String tool = AnalyticsToolUsage.AUTO_PLANNER.getTypeAsString();

    private final ObservableValue2<WlanAdapter> adapterSelection;

    /**
     * Starts as the null view so isVisible, reportInView and the other view calls work before
     * connectToView is called.
     */
    private PlanningView view = NullPlanningView.NULL_VIEW;

    /**
     * runRSSIOptimization only reaches the AccessPointTypeManager; the adapter selection starts as
     * the raw adapter and dual 5 GHz operation as allowed.
     */
    public DefaultPlanningController(RequirementsService requirementsService, AccessPointService accessPointService,
                                     CapacityRequirementManager requirementManager,
                                     NetworkCapacityConfigurator networkCapacityConfigurator,
                                     WlanAdapterService wlanAdapterService,
                                     LengthUnitSetting lengthUnitSelection, PowerUnitSetting txPowerUnitSelection,
                                     SiteSurveyDomain domain, ActiveMapSelection mapSelection,
                                     FloorManager buildingService, ActiveProject activeProject,
                                     RegulatoryDomainSelection regulatoryDomainSelection, TaskService taskService,
                                     CommandHistory commandExecutor, Executor backgroundExecutor,
                                     Executor foregroundExecutor,
                                     CapacityRelatedAreaService capacityRelatedAreaService,
                                     SystemSettings systemSettings, VisualizationControl visualizationControl, boolean runRSSIOptimization) {
        super(regulatoryDomainSelection, requirementManager, networkCapacityConfigurator);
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
        this.backgroundExecutor = backgroundExecutor;
        this.foregroundExecutor = foregroundExecutor;
        this.systemSettings = systemSettings;
        this.visualizationControl = visualizationControl;
        // All ChannelAssignment values are selectable, with PATTERNS as the initial selection.
        this.channelAssignmentSelection = new BaseObjectSelection<>(Arrays.asList(ChannelAssignment.values()),
                ChannelAssignment.PATTERNS);
        // The cast requires the service to return a BaseObjectSelection; any other ObjectSelection
        // fails here with a ClassCastException.
        this.requirementSelection = (BaseObjectSelection<Requirement>) requirementsService.getRequirementSelection();
        this.accessPointTypeManager = new AccessPointTypeManager(accessPointService,
                new BaseObjectSelection<>(), runRSSIOptimization);
        this.transmit2GHzPowervalue = new SimpleObservableValue<>(SimulatedWifiRadioImpl.DEFAULT_TRANSMIT_POWER_2_4_GHZ);
        this.transmit5GHzPowervalue = new SimpleObservableValue<>(SimulatedWifiRadioImpl.DEFAULT_TRANSMIT_POWER_5_GHZ);
        this.antennaHeight = new SimpleObservableValue<>(AbstractSimulatedRadio.DEFAULT_ANTENNA_HEIGHT);
        this.shortGuardInterval = new SimpleObservableValue<>(true);
        this.capacityRequirementIncluded = new SimpleObservableValue<>(true);

        // The planner is looked up by name from the object factory and cast, so the factory must
        // return an ESSPlanner for this name.
        this.planner = (ESSPlanner)PlanningSystemFactory.getObjectFactoryService()
                .createObject("ESSPlanner");
        // Planner progress is forwarded to whatever task is current in the task service at that
        // moment; planOnly starts its task before planning so progress lands on its progress bar.
        this.planner.addProgressListener(new TaskUpdatingProgressListener(
                (progress, max, message) -> taskService.current().update(progress, max , message)));
        this.apDistanceAdjustmentValue = new SimpleObservableValue<>(PlanningAdjustFactor.getDefault());
        this.capacityRelatedAreaService = capacityRelatedAreaService;
        this.dual5GHzOperationAllowed = new SimpleObservableValue<>(true);
        this.adapterSelection = new SimpleObservableValue<>(WlanAdapter.RAW_ADAPTER);
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#getAntennaHeight()
     */
    @Override
    public ObservableValue2<Length> getAntennaHeight() {
        return antennaHeight;
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#getShortGuardInterval()
     */
    @Override
    public ObservableValue2<Boolean> getShortGuardInterval() {
        return shortGuardInterval;
    }

    /**
     * Collects the WLAN bands of the selected access point type's radio types into a set, so a
     * type with two radios on one band yields that band once; deployPlan uses it to choose the
     * short guard interval.
     */
    private Set<WlanBand> getAvailableWlanBands(ObjectSelection<AccessPointType> accessPointTypeSelection) {
        return accessPointTypeSelection.getSelectedObject()
                .radioTypes()
                .map(RadioType::getBand)
                .collect(Collectors.toSet());
    }

    /**
     * Delegates to the view, which is the null view until connectToView has run.
     */
    public boolean isVisible() {
        return view.isVisible();
    }

    @Override
    public void connectToView(PlanningView view) {
        // The view is stored before initialize so the confirm callback and later error and deploy
        // calls reach this view; the model gets the live observable settings, so edits in the view
        // change the values this controller reads.
        this.view = view;
        view.initialize(new AutoPlannerModel(lengthUnitSelection, txPowerUnitSelection, twoPointFourGhzChannelSetSelection,
                fiveGHzChannelsSelection, transmit2GHzPowervalue, transmit5GHzPowervalue, antennaHeight,
                channelBandwidthSelection, regulatoryDomain,
                capacityRequirementIncluded, capacityRelatedAreaService,
                requirementsService, networkCapacitySettingService,
                accessPointTypeManager, mapSelection, buildingService, systemSettings,
                dual5GHzOperationAllowed, visualizationControl, selectedChannels, adapterSelection),
                () -> {
                    // The settings are read on the JavaFX thread, where the view edits them, and
                    // before the view is hidden.
                    JavaFXUtil.runLaterInJfxThread(() -> {
                        AutoPlannerCalculationModel calculationModel = getAutoPlannerCalculationModel();

                        view.setVisible(false);
                        // Planning is started on the Swing thread with the model built above, so
                        // later edits in the view do not reach this run through the model.
                        SwingUtilities.invokeLater(() -> planAndDeploy(calculationModel));
                    });
                });
    }

    /**
     * Reads each setting once at call time, converting transmit powers to dBm doubles and antenna
     * height to metres; the guard interval and capacity flag are not part of the model and are
     * read separately during configuration.
     */
    @Override
    public AutoPlannerCalculationModel getAutoPlannerCalculationModel() {
        return new AutoPlannerCalculationModel(
                fiveGHzChannelsSelection.getSelection(),
                channelBandwidthSelection.getSelectedObject(),
                twoPointFourGhzChannelSetSelection.getSelectedObject(),
                accessPointTypeManager.getAccessPointTypeSelection().getSelectedObject(),
                transmit2GHzPowervalue.getValue().dBmValue(),
                transmit5GHzPowervalue.getValue().dBmValue(),
                antennaHeight.getValue().toMetres(), dual5GHzOperationAllowed.getValue(), adapterSelection.getValue()
        );
    }

    /**
     * Two cases: a map that belongs to no floor needs a defined scale and at least one
     * user-defined area; a building map needs the building to have maps and findPlanningProblems
     * to report nothing.
     */
    @Override
    public boolean isPlanningPossible() {
        Floor currentFloor = buildingService.getFloorOfMap(mapSelection.getSelectedObject());

        // Only Map is present
        if (currentFloor == null) {
            Map currentMap = mapSelection.getSelectedObject();
            return containsCapacityAreas(currentMap)
                    && currentMap.getScale().isDefined();
        }
        // A building with no maps at all is rejected before any per-floor checks run.
        if (currentFloor.getBuilding().getAllMaps().isEmpty()) {
            return false;
        }
        java.util.Map<Map, List<PlanningProblem>> problems = findPlanningProblems();
        return problems.isEmpty();
    }

    /**
     * True when the capacity area repository yields at least one UserDefinedArea whose area lies
     * on exactly this map; other CapacityRelatedArea kinds do not count.
     */
    private boolean containsCapacityAreas(Map map) {
        return domain.getCapacityRelatedAreaRepository().findAll(new Specification<CapacityRelatedArea>() {
            @Override
            public boolean matches(CapacityRelatedArea area) {
                return (area instanceof UserDefinedArea)
                        && area.getArea().getMap().equals(map);
            }
        }).hasNext();
    }

    /**
     * Returns problems per map, with an entry only for maps that have at least one problem, so an
     * empty result means planning can go ahead; for a building every floor is checked, not just
     * the selected one.
     */
    public java.util.Map<Map, List<PlanningProblem>> findPlanningProblems() {
        java.util.Map<Map, List<PlanningProblem>> result = new HashMap<>();

        Floor currentFloor = buildingService.getFloorOfMap(mapSelection.getSelectedObject());

        // only Map is present
        if (currentFloor == null){
            Map currentMap = mapSelection.getSelectedObject();
            // A null-object map with no floor gives an empty result, so nothing is reported for
            // it.
            if(currentMap.isNull()){
                return result;
            }
            List<PlanningProblem> problems = new ArrayList<>();
            if(!currentMap.getScale().isDefined()){
                problems.add(PlanningProblem.SCALE_NOT_DEFINED);
            }
            if(!containsCapacityAreas(currentMap)){
                problems.add(PlanningProblem.AREA_MISSING);
            }
            if(!problems.isEmpty()) {
                result.put(currentMap, problems);
            }
            return result;
        }

        Iterator<Floor> floors = currentFloor.getBuilding().getFloors();
        while(floors.hasNext()) {
            Floor floor = floors.next();
            List<PlanningProblem> problems = new ArrayList<>();
            // A floor without a map gets MAP_MISSING and skips the scale, area and alignment
            // checks.
            if(floor.getMap().isNull()) {
                problems.add(PlanningProblem.MAP_MISSING);
                // When an equal map key is already present, MAP_MISSING is appended to that list
                // instead of replacing it, so two map-less floors whose null maps compare equal
                // yield one entry listing MAP_MISSING twice.
                if(result.get(floor.getMap()) != null) {
                    result.get(floor.getMap()).add(PlanningProblem.MAP_MISSING);
                    continue;
                }
                result.put(floor.getMap(), problems);
                continue;
            }
            if(!floor.getMap().getScale().isDefined()) {
                problems.add(PlanningProblem.SCALE_NOT_DEFINED);
            }
            if(!containsCapacityAreas(floor.getMap())) {
                problems.add(PlanningProblem.AREA_MISSING);
            }
            // Statuses that are not problems or are already covered by the checks above are
            // removed; any status left over is reported as FLOOR_NOT_ALIGNED.
            List<ThreeDeeStatus> floorProblems = buildingService.getFloorModels(floor);
            floorProblems.remove(ThreeDeeStatus.SCALE_MISSING);
            floorProblems.remove(ThreeDeeStatus.MAP_MISSING);
            floorProblems.remove(ThreeDeeStatus.NOT_ENOUGH_FLOORS);
            floorProblems.remove(ThreeDeeStatus.DISABLED);
            floorProblems.remove(ThreeDeeStatus.OK);
            // A single-floor building has nothing to align against, so missing alignment alone
            // does not block planning there.
            if(floor.getBuilding().getNumberOfFloors() == 1) {
                floorProblems.remove(ThreeDeeStatus.ALIGNMENT_MISSING);
            }
            if(!floorProblems.isEmpty()){
                problems.add(PlanningProblem.FLOOR_NOT_ALIGNED);
            }
            if(!problems.isEmpty()) {
                result.put(floor.getMap(), problems);
            }
        }

        return result;
    }

    /**
     * The auto planner tool key is prepared and a tag added before showing, and the key is removed
     * again once the view or problem list has been shown.
     */
    @Override
    public void showView(WindowContext context) {
        accessPointService.prepareTagKey(tool);
        accessPointService.addTag(tool, null, null);

        updateProblemsIntoViewOrShow();

        accessPointService.removeTagKey(tool);
    }

    /**
     * Each problem map gets a click handler that hides the problem list and selects that map,
     * letting the user go to the map to fix it; with no problems the planning view opens instead.
     */
    private void updateProblemsIntoViewOrShow() {
        java.util.Map<Map, List<PlanningProblem>> problems = findPlanningProblems();

        java.util.Map<Map, Runnable> onMouseRunnables = new HashMap<>();
        for (Map map : problems.keySet()) {
            onMouseRunnables.put(map, () -> {
                view.setProblemsVisible(false);
                mapSelection.select(map);
            });
        }

        if(problems.isEmpty()) {
            view.setVisible(true);
        } else {
            view.setPlanningProblems(problems, onMouseRunnables);
        }
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#planAndDeploy()
     */
    @Override
    public boolean planAndDeploy(final AutoPlannerCalculationModel planningModel) {
        // Checked again here because the maps may have changed since the view was shown; returning
        // false means nothing was scheduled.
        if(!isPlanningPossible()) {
            return false;
        }

        // Each full run starts from the default AP distance factor, discarding any adjustment left
        // from a previous run.
        apDistanceAdjustmentValue.setValue(PlanningAdjustFactor.getDefault());

        // Fired on the calling thread before the background work starts, so listeners hear of the
        // new plan before it exists.
        planCreatedFirstTimeUpdateSupport.stateUpdated();
        // Planning and deployment run on the background executor; deploy itself moves the domain
        // change to the foreground executor.
        backgroundExecutor.execute(() -> {
            if (logger.isDebugEnabled()) {
                // Component metrics cost time, so they are only enabled when the debug output that
                // reports them is on.
                planner.enableComponentMetrics(new LoggingComponentMetrics(logger));
            }
            PlanSummary summary = planOnly(planningModel);
            // A null summary means the planner produced no plan, so nothing is deployed and only a
            // warning is logged.
            if(summary != null) {
                deploy();
                if (logger.isDebugEnabled()) {
                    PlanningPerformanceStatistics stats =
                            planner.getPerformanceService().getPerformanceStatistics();
                    logger.debug("Autoplanner performance statistics:" + EOL + stats.toString());
                }
            } else {
                logger.warn("Autoplanner was not able to perform planning");
            }
        });
        // True only means planning was scheduled; success or failure of the plan is not reflected
        // here.
        return true;
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#planOnly()
     */
    @Override
    public PlanSummary planOnly(AutoPlannerCalculationModel planningModel) {
        // The task is completed in suggestPlan's finally block, or below if setup fails. Progress
        // from the planner reaches it through taskService.current().
        Task task = taskService.start(new Object(),
                Messages.getString("DefaultPlanningController.PlanningTaskProgressBarTitle"));
        // The same mapper is passed to configuration and to initialization so both use one
        // domain-to-model id mapping.
        DomainToModelIdMapper mapper = new DomainToModelIdMapper();
        try {
            // Configuration must come before initialization, which sets the model on the
            // configured planner.
            configurePlannerFromSelections(planningModel, mapper);
            initializePlanner(mapper);
        } catch (InitializationException e) {
            task.complete();
            throw new RuntimeException(e);
        } catch (RuntimeException e) {
            task.complete();
            throw e;
        }
        // A planning failure is returned rather than thrown, so the error is shown in the view and
        // whatever summary the planner has is still read below.
        PlanningException suggestPlanException = suggestPlan(task);
        if(suggestPlanException != null) {
            reportInView(suggestPlanException);
        }
        PlanSummary planSummary = planner.getPerformanceService().getGeneratedPlanSummary();
        if(planSummary != null) {
            int apCount = planSummary.getNumberOfCompositeAps();
            double totalAps = planSummary.getTotalApDeploymentAreaM2();
            // Density is APs per 1000 m², e.g. 12 APs over 3000 m² gives 1000 × 12 / 3000 = 4.0;
            // as double division, a zero area gives Infinity, or NaN when the count is also zero,
            // instead of an exception.
            double densityApsPer1000m2 = 1000.0d*apCount / totalAps;
            this.numberOfApsInPlan.setValue(apCount);
            this.apDensityInPlan.setValue(densityApsPer1000m2);

            //Print failed requirements to the log
            if(!planSummary.wereRequirementsFulfilled()){
                // Each failed area is logged with its band and the radio counts wanted for
                // coverage and capacity, formatted to one decimal place.
                logger.info("All capacity requirements were not fulfilled");
                planSummary.getFailedRequirementsInAreas().forEach((key, value) -> {
                    logger.info("Capacity requirements failed in coverage area:" +
                            key.getFirst() + " in frequencyBand:" + key.getSecond());
                    DecimalFormat decimalFormat = TextUtil.getDecimalFormat(1);
                    logger.info("Number of radios, selected:" + decimalFormat.format(value.getSelectedNumberOfRadios()) +
                            " based on coverage:" + decimalFormat.format(value.getNumberOfRadiosRequestedForCoverage()) +
                            " capacity:" + decimalFormat.format(value.getNumberOfRadiosRequestedForCapacity()) +
                            ". We have space for " + decimalFormat.format(value.getFrequencySpaceAvailableForXRadios()) +
                            " non overlapping radios");
                });
                // The failed-requirements message goes through the foreground executor because
                // planOnly runs on the background executor.
                foregroundExecutor.execute(() -> view.showPlanningRequirementsFailedMessage(planSummary.getFailedRequirementsInAreas()));
            }
        }
        // Fired even when no summary or a planning error exists, so listeners must check the
        // summary themselves.
        planIsReadyUpdateSupport.stateUpdated();
        return planSummary;
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#deploy()
     */
    @Override
    public void deploy() {
        // deployPlan runs on the foreground executor inside one AtomicOperationCommand, so
        // removing the old simulated APs and adding the new ones is recorded in the command
        // history as a single operation.
        foregroundExecutor.execute(() -> {
            commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> deployPlan()));
        });
    }

    /**
     * A map outside any building counts as not aligned; inside a building, alignment comes from
     * the building floor model's status.
     */
    private void initializePlanner(DomainToModelIdMapper mapper)
    throws InitializationException {
        Map selectedMap = mapSelection.getSelectedObject();
        Building building = buildingService.getBuildingOfMap(selectedMap);
        BinaryStore binStore = activeProject.getBinaryStore();
        boolean buildingAligned = ((building != null) ?
                buildingService.getBuildingFloorModel(building).isOk() : false);
        planner.getPlannerConfigurationService().setModel(domain, binStore, buildingAligned,
                selectedMap, mapper);
        try {
            planner.getPlannerInitializationService().initialize();
        } catch (InterruptedException e) {
            // An interrupt during initialization becomes a RuntimeException, which planOnly
            // catches to complete the task before rethrowing.
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps the AP type's bands to a mode: both bands give BOTH, only 2.4 GHz gives ONLY_2G, only 5
     * GHz gives ONLY_5G, and neither falls back to BOTH.
     */
    private ChannelPlanningMode getChannelPlanningMode(Set<FrequencyBand> planningBands) {
        if (planningBands.contains(FrequencyBand.TWO)) {
            if (planningBands.contains(FrequencyBand.FIVE)) {
                return ChannelPlanningMode.BOTH;
            }
            return ChannelPlanningMode.ONLY_2G;
        }
        
        if (planningBands.contains(FrequencyBand.FIVE)) {
            return ChannelPlanningMode.ONLY_5G;
        }
        
        return ChannelPlanningMode.BOTH;
    }

    /**
     * Setup the ESSPlanner service for use with the parameters set by the GUI.
     */
    private void configurePlannerFromSelections(AutoPlannerCalculationModel planningModel, DomainToModelIdMapper mapper) {
        PlannerConfigurationService configService =
                planner.getPlannerConfigurationService();
        
        // With the capacity flag on, the planner places APs for capacity; otherwise it places them
        // for coverage only.
        if(capacityRequirementIncluded.getValue()) {
            configService.setPlanningOperation(
                    PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CHANNEL_ASSIGNMENT_WITH_CAPACITY);
        } else {
            configService.setPlanningOperation(
                    PlanningOperation.GREENFIELD_HOTSPOT_AP_PLACEMENT_WITH_CHANNEL_ASSIGNMENT_WITH_COVERAGE);
        }
        
        configService.setFinetuneAPLocations(true);

        // The factor comes from the observable value, which planAndDeploy resets to the default
        // before each run.
        configService.setPlanPatternDistanceAdjustmentFactor(apDistanceAdjustmentValue.getValue().getApDistanceAdjustmentValue());
        
        // Configure selected 2.4/5GHz frequency blocks and channels GHz patterns
        AccessPointType selectedAccessPointType = planningModel.getAccessPointType();
        // Bands come from the AP type's radio types, so a type without a 5 GHz radio configures no
        // 5 GHz blocks whatever channels are selected.
        Set<FrequencyBand> availableRadioBands = getAvailableFrequencyBands(selectedAccessPointType); 
        Set<FrequencyBlock> planningFrequencyBlocks = new HashSet<>();
        if (availableRadioBands.contains(FrequencyBand.TWO)) {
            // Setup planning for 2.4 GHz band in the ISM frequency block.
            planningFrequencyBlocks.add(FrequencyBlock.ISM);
            configService.setChannelPatternInFrequencyBlock(FrequencyBlock.ISM, planningModel.getTwoPointFourGHzChannels().channels);
        }
        
        if (availableRadioBands.contains(FrequencyBand.FIVE)) {
            Set<Channel> fiveGHzChannels = planningModel.getFiveGHzChannels();
            // A 5 GHz block is configured and planned only when its channel set for the chosen
            // bandwidth is non-empty, so blocks without selected channels are left out.
            FrequencyBlock.FIVE_GHZ_BLOCKS.forEach(block -> {
                ChannelSet channelSet = createChannelSetForFrequencyBlock(block, fiveGHzChannels, planningModel.getChannelBandwidth());
                if (!channelSet.isEmpty()) {
                    configService.setChannelPatternInFrequencyBlock(block, channelSet);
                    planningFrequencyBlocks.add(block);
                }
            });
        }
        
        // The mode follows the AP type's radio bands, not which transmit powers are finite.
        configService.setChannelPlanningMode(getChannelPlanningMode(availableRadioBands));
        configService.setFrequencyBlocks(planningFrequencyBlocks);
        configService.setRegulatoryDomain(regulatoryDomain.getValue());
        // The coverage requirement comes from the shared requirement selection, not from the
        // calculation model.
        Requirement requirement = requirementSelection.getSelectedObject();
        configService.setSelectedWlanAdapter(planningModel.getSelectedAdapter());
        configService.configure5GChannelBandwidth(planningModel.getChannelBandwidth());
        // The guard interval is read from the live setting, not from the model snapshot.
        configService.setShortGuardInterval(this.shortGuardInterval.getValue());

        double tx2GHzDBmValue = planningModel.getTx2GHzDBmValue();
        double tx5GHzDBmValue = planningModel.getTx5GHzDBmValue();

        Set<FrequencyBand> enabledFrequencyBands = new HashSet<>();
        // A band is enabled only when its transmit power is finite; a NaN or infinite dBm value
        // drops that band from the coverage and capacity requirements built below.
        if (Double.isFinite(tx2GHzDBmValue)) {
            enabledFrequencyBands.add(FrequencyBand.TWO);
        }
        if (Double.isFinite(tx5GHzDBmValue)) {
            enabledFrequencyBands.add(FrequencyBand.FIVE);
        }

        CoverageRequirementBuilder coverageBuilder = new CoverageRequirementBuilder();
        // The base requirement keeps only the technology-at-band entries whose frequency band is
        // enabled.
        coverageBuilder.setBaseRequirement(new RequirementMapper().
                mapAll(requirement, requirementTechAtBand -> enabledFrequencyBands.contains(requirementTechAtBand.getFrequencyBand())));

        CapacityRequirementBuilder capacityBuilder = new CapacityRequirementBuilder(domain.getCapacityRelatedAreaRepository());
        // Per-area requirements from the capacity area repository are copied into the coverage
        // builder only for enabled bands.
        capacityBuilder.forEachBandRequirement((coverageAreaUUID, techAtBand, requirements) -> {
            if (enabledFrequencyBands.contains(techAtBand.getFrequencyBand())) {
                coverageBuilder.addAreaRequirement(coverageAreaUUID, techAtBand, requirements);
            }
        });

        // Built only after all area requirements have been added.
        configService.setCoverageRequirements(coverageBuilder.build());

        // Setup the selected AP type
        configService.setSelectedAccessPointType(selectedAccessPointType,
                tx2GHzDBmValue, tx5GHzDBmValue, planningModel.getAntennaHeight(),planningModel.isDual5GHzOperationAllowed());
        // Only allow removing/disabling 2.4 GHz radios.
        configService.setFrequencyBandsWhereDisablingRadiosIsAllowed(Collections.singleton(FrequencyBand.TWO));
        // Capacity requirements are reset before a container is installed; both branches take the
        // max associated clients limit from the active network capacity settings.
        configService.resetCapacityRequirements();
        if(capacityRequirementIncluded.getValue()) {
            configService.setActiveCapacityRequirementsContainer(createContainer(capacityBuilder),
                    createMaxLimits(networkCapacitySettingService.getActiveSettings().getMaxAssociatedClientsAmount()));
        } else {
            // The capacity builder is not used in this case, so use the background requirement container.
            configService.setActiveCapacityRequirementsContainer(createBackgroundCapacityRequirementContainer(),
                    createMaxLimits(networkCapacitySettingService.getActiveSettings().getMaxAssociatedClientsAmount()));
        }
    }

    /**
     * The container rebuilds its requirements from the builder on every call and reads the network
     * settings live from the service; user-configured requirements are the same list as the active
     * ones.
     */
    private ActiveCapacityRequirementsConfiguration createContainer(CapacityRequirementBuilder capacityRequirementBuilder) {
        return new ActiveCapacityRequirementsConfiguration() {
            @Override
            public List<CapacityRequirement> getActiveCapacityRequirements() {
                return capacityRequirementBuilder.createRequirements();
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
     * Moved onto the JavaFX thread because planOnly reports from the background executor.
     */
    private void reportInView(PlanningException suggestPlanException) {
        JavaFXUtil.runLaterInJfxThread(() -> view.reportError(suggestPlanException));
    }

    /**
     * Frequency bands of the AP type's radios, unlike getAvailableWlanBands, which collects WLAN
     * bands; duplicates collapse into one entry.
     */
    private Set<FrequencyBand> getAvailableFrequencyBands(AccessPointType accessPointType) {
        return accessPointType.radioTypes()
                .map(RadioType::getFrequencyBand)
                .collect(Collectors.toSet());
    }

    @Override
    public TaskService getTaskService() {
        return taskService;
    }

    @Override
    public BaseObjectSelection<AccessPointType> getAccessPointTypeSelection() {
        return accessPointTypeManager.getAccessPointTypeSelection();
    }

    /**
     * Uses the same scope as getPlanningMaps: only the selected map for a map outside a building,
     * otherwise every map of the building; the whole AP is removed when any of its radios is
     * simulated.
     */
    private void clearSimulatedAccessPointsFromPlanningMaps() {
        List<AccessPoint> apsToBeRemoved;
        Floor currentFloor = buildingService.getFloorOfMap(mapSelection.getSelectedObject());
        if (currentFloor == null) {
            apsToBeRemoved = domain.getAccessPointRepository().listAll(
                    ap -> containsSimulatedRadios(ap) &&
                    ap.getPosition().getMap().equals(mapSelection.getSelectedObject()));
            domain.getAccessPointRepository().removeAll(apsToBeRemoved);
        } else {
            List<Map> allMaps = currentFloor.getBuilding().getAllMaps();
            apsToBeRemoved = domain.getAccessPointRepository().listAll(
                    ap -> containsSimulatedRadios(ap) &&
                    allMaps.contains(ap.getPosition().getMap()));
            domain.getAccessPointRepository().removeAll(apsToBeRemoved);
        }
    }

    /**
     * True as soon as one radio is simulated; an AP with no radios returns false and is kept.
     */
    private boolean containsSimulatedRadios(AccessPoint accessPoint) {
        for (Iterator<Radio> iterator = accessPoint.iterator(); iterator.hasNext(); ) {
            Radio next = iterator.next();
            if (next.isSimulated()) {
                return true;
            }
        }
        return false;
    }

    private void deployPlan() {
        // The evaluation specification is fixed to true for every evaluation.
        planner.getPlanDeploymentService().setEvaluationSpecification(
                new FixedBooleanSpecification<>(true));
        Set<WlanBand> wlanBands = getAvailableWlanBands(accessPointTypeManager.getAccessPointTypeSelection());
        // The short guard interval is enabled at deployment only when the AP type has an N or AC
        // radio band; the user's guard interval setting is used during configuration.
        if (wlanBands.contains(WlanBand.N) || wlanBands.contains(WlanBand.AC)) {
            planner.getPlanDeploymentService().setShortGuardIntervalEnabled(true);
        } else {
            planner.getPlanDeploymentService().setShortGuardIntervalEnabled(false);
        }
        // Old simulated APs are removed before the new plan is deployed, so both plans never share
        // the domain.
        clearSimulatedAccessPointsFromPlanningMaps();
        planner.getPlanDeploymentService().deployTo(domain);
        // Cleanup runs only after deployment has read the plan.
        planner.cleanup();
        // Every radio from the access point service goes through disableTxPower0Radios after the
        // new APs are in the domain.
        AccessPoint.disableTxPower0Radios(accessPointService.getAllRadios());

        if (view.isVisible()) {
            view.setVisible(false);
        }

        // Fired after the domain change and view hiding, from inside the recorded command.
        planIsDeployedUpdateSupport.stateUpdated();
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#getPlanningMaps()
     */
    @Override
    public List<Map> getPlanningMaps() {
    	// A map outside any building gives a one-element fixed-size list; otherwise every map of
    	// the building is returned.
    	Floor currentFloor = buildingService.getFloorOfMap(mapSelection.getSelectedObject());
    	// only Map is present
    	if(currentFloor == null) {
    		return Arrays.asList(mapSelection.getSelectedObject());
    	}
        return currentFloor.getBuilding().getAllMaps();
    }

    /**
     * Abort becomes a RuntimeException while a PlanningException is returned to the caller; the
     * finally block completes the task on every path, including success and unchecked failures.
     */
    private PlanningException suggestPlan(Task task) {
        PlanningException suggestPlanException = null;
        try {
            planner.getPlanningService().suggestNewPlan();
        } catch (AbortedOperationException e) {
            throw new RuntimeException(e);
        } catch (PlanningException e) {
            suggestPlanException = e;
        } finally {
            task.complete();
        }
        return suggestPlanException;
    }

    @Override
    public ObservableValue2<Boolean> getCapacityRequirementIncludedValue() {
        return capacityRequirementIncluded;
    }
    
    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#getTransmit2GHzPowervalue()
     */
    @Override
    public ObservableValue2<Power> getTransmit2GHzPowervalue() {
        return transmit2GHzPowervalue;
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#getTransmit5GHzPowervalue()
     */
    @Override
    public ObservableValue2<Power> getTransmit5GHzPowervalue() {
        return transmit5GHzPowervalue;
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#getNumberOfApsInPlan()
     */
    @Override
    public ObservableValue2<Integer> getNumberOfApsInPlan() {
        // Holds the AP count from the latest plan summary; it keeps the previous value when a run
        // produced no summary.
        return numberOfApsInPlan;
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#getApDensityApsPer1000m2InPlan()
     */
    @Override
    public ObservableValue2<Double> getApDensityApsPer1000m2InPlan() {
        // Holds the density from the latest plan summary, in APs per 1000 m².
        return apDensityInPlan;
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#addPlanReadyUpdateListener(com.sellenia.commons.event.UpdateListener)
     */
    @Override
    public void addPlanReadyUpdateListener(UpdateListener listener) {
        planIsReadyUpdateSupport.addUpdateListener(listener);
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#addPlanDeployedUpdateListener(com.sellenia.commons.event.UpdateListener)
     */
    @Override
    public void addPlanDeployedUpdateListener(UpdateListener listener) {
        planIsDeployedUpdateSupport.addUpdateListener(listener);
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#addCreatePlanUpdateListener(com.sellenia.commons.event.UpdateListener)
     */
    @Override
    public void addCreatePlanUpdateListener(UpdateListener listener) {
        planCreatedFirstTimeUpdateSupport.addUpdateListener(listener);
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#getView()
     */
    @Override
    public PlanningView getView() {
        return view;
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#getChannelAssignmentSelection()
     */
    @Override
    public final ObjectSelection<ChannelAssignment> getChannelAssignmentSelection() {
        return channelAssignmentSelection;
    }

    /* (non-Javadoc)
     * @see com.sellenia.sitesurvey.ui.planning.PlanningController#getApDistanceAdjustmentFactor()
     */
    @Override
    public ObservableValue2<PlanningAdjustFactor> getApDistanceAdjustmentFactor() {
        // Changes made here affect planOnly runs; planAndDeploy resets it to the default before
        // planning.
        return apDistanceAdjustmentValue;
    }

    @Override
    public GroupSelection<Channel> get5GhzFrequencyBlockSelection() {
        // The same 5 GHz channel group the calculation model reads its selected channels from.
        return fiveGHzChannelsSelection;
    }

    @Override
    public ObservableValue2<WlanAdapter> getAdapterSelection() {
        // Starts as the raw adapter and is copied into each calculation model, which passes it to
        // the planner configuration.
        return adapterSelection;
    }
}
