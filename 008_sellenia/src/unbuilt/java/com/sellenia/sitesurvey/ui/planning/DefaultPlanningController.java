/*
 * Drives an automatic access-point planning dialog: it builds the observable selections the view
 * edits (requirement, access point type, band, channel patterns, 5 GHz blocks, power, height,
 * bonding, guard interval, regulatory domain) and keeps them consistent through update listeners.
 * It also reports planning problems for each map. When the view fires its plan action, plan()
 * checks that the selected map, or every map of its building, can be planned. It then initializes
 * and configures the ESS planner from the selections on the background executor and asks for a
 * plan. A successful plan is deployed into the domain on the foreground executor inside one atomic
 * command, after simulated access points are removed from the target maps. A PlanningException is
 * reported to the view instead.
 */
package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.event.UpdateListener;
import com.sellenia.commons.progress.Task;
import com.sellenia.commons.progress.TaskService;
import com.sellenia.commons.specification.FixedBooleanSpecification;
import com.sellenia.commons.specification.Specification;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.modelservice.ModelService;
import com.sellenia.planning.api.system.PlanningException;
import com.sellenia.planning.api.util.AbortedOperationException;
import com.sellenia.planning.ess.system.ESSPlanner;
import com.sellenia.planning.ess.system.PlannerConfigurationService;
import com.sellenia.planning.facade.PlanningSystemFactory;
import com.sellenia.positioning.model.filter.FilteredModelService;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.progress.MultiTaskProgressListener;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.license.features.FeatureManager;
import com.sellenia.sitesurvey.model.BaseObservableGroup;
import com.sellenia.sitesurvey.model.GroupSelection;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.accesspoint.CompositeAccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.DefaultSimulatedRadio;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.model.accesspoint.RadioType;
import com.sellenia.sitesurvey.model.antenna.FrequencyBand;
import com.sellenia.sitesurvey.model.building.Building;
import com.sellenia.sitesurvey.model.building.Floor;
import com.sellenia.sitesurvey.model.building.NullBuilding;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.model.requirements.Requirement;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.idmanager.IdManager;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.sitesurvey.selection.BaseObjectSelection;
import com.sellenia.sitesurvey.selection.BaseObservableValue;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.selection.ObservableValue;
import com.sellenia.sitesurvey.service.accesspoint.AccessPointService;
import com.sellenia.sitesurvey.service.building.BuildingService;
import com.sellenia.sitesurvey.service.building.ThreeDeeStatus;
import com.sellenia.sitesurvey.units.LengthUnitSelection;
import com.sellenia.survey.application.regulatoryDomain.RegulatoryDomainSelection;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.physics.Length;
import com.sellenia.survey.physics.Power;
import com.sellenia.survey.repository.BaseRepositoryListener;
import com.sellenia.wifi.Channel;
import com.sellenia.wifi.ChannelSet;
import com.sellenia.wifi.FrequencyBlock;
import com.sellenia.wifi.NamedChannelSet;
import com.sellenia.wifi.UnknownChannel;
import com.sellenia.wifi.WlanBand;
import com.sellenia.wifi.regulatorydomain.RegulatoryDomain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * One instance owns a single ESSPlanner that is reused across planning runs. It registers all its
 * listeners on selections and repositories in the constructor.
 */
public class DefaultPlanningController implements PlanningController {

    /**
     * Candidate 2.4 GHz channel patterns. patternsAllowedIn keeps only those patterns whose every
     * channel is allowed by the regulatory domain. The order here decides the default, because the
     * first surviving pattern is selected.
     */
    private static final List<NamedChannelSet> _2_POINT_4_GHZ_CHANNEL_PATTERNS  = Arrays.asList(
            NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 6, 11)),
            NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 4, 8, 11)),
            NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 7, 13)),
            NamedChannelSet.namedFrom(ChannelSet.fromNumbers(1, 5, 9, 13)));
    
    /**
     * Fixed receive sensitivity passed to setSelectedAccessPointType on every run. No selection
     * handed to the view controls it.
     */
    private static final int                         DEFAULT_AP_SENSITIVITY_IN_DBM      = -80;
    
    /**
     * Starts as the NULL_VIEW placeholder, so listeners registered in the constructor have a view
     * to call before connectToView supplies the real one.
     */
    private PlanningView                         view = NullPlanningView.NULL_VIEW;
    
    private final LengthUnitSelection            lengthUnitSelection;
    private final RequirementsService            requirementsService;
    private final BaseObjectSelection<Requirement>           requirementSelection;
    private final ObjectSelection<FrequencyBand> frequencyBandSelection;
    private final BaseObjectSelection<AccessPointType>       accessPointTypeSelection;
    /**
     * Options are recomputed whenever the regulatory domain changes, and the first allowed pattern
     * is then reselected.
     */
    private final ObjectSelection<NamedChannelSet> _2point4GhzChannelSetSelection;
    /**
     * Multi-select group of 5 GHz blocks. It reaches the planner only under the PATTERNS channel
     * assignment and only when the access point type has a 5 GHz radio.
     */
    private final GroupSelection<FrequencyBlock> _5GhzFrequencyBlockSelection;
    private final ESSPlanner                         planner;
    private final SiteSurveyDomain                   domain;
    private final ActiveMapSelection                 mapSelection;
    private final BuildingService                    buildingService;
    private final ActiveProject                      activeProject;
    /**
     * Under PATTERNS, the planner gets frequency blocks and the 2.4 GHz pattern. Any other value
     * gives the planner an empty frequency-block set. SINGLE_CHANNEL additionally applies the two
     * single-channel selections at deployment.
     */
    private final ObjectSelection<ChannelAssignment> channelAssignmentSelection;
    private final ObservableValue<Power>             transmitPowervalue;
    private final ObservableValue<Length>            antennaHeight;
    private final ObservableValue<Boolean>           channelBonding;
    private final ObservableValue<Boolean>           shortGuardInterval;
    /**
     * Mirrors the current selection of the RegulatoryDomainSelection through a listener, so the
     * view and the single-channel builders can read it as an ObservableValue.
     */
    private final ObservableValue<RegulatoryDomain>  regulatoryDomain;

    private final TaskService                        taskService;
    private final CommandExecutor                    commandExecutor;
    /**
     * Runs planner initialization and the plan search, which happen off the thread that handles
     * view events.
     */
    private final Executor                           backgroundExecutor;
    /**
     * Runs view error reports and plan deployment, both of which touch the view or the domain.
     */
    private final Executor                           foregroundExecutor;

    private final ObjectSelection<Channel>           single2point4GhzChannelSelection;
    private final ObjectSelection<Channel>           single5GhzChannelSelection;

    /**
     * Assignment order matters: frequencyBandSelection must exist before the access point type
     * selection is filtered by it, and regulatoryDomain must be set before the single-channel
     * selections read its value.
     */
    public DefaultPlanningController(RequirementsService requirementsService, AccessPointService accessPointService,
            LengthUnitSelection lengthUnitSelection, SiteSurveyDomain domain, ActiveMapSelection mapSelection,
            BuildingService buildingService, ActiveProject activeProject,
            RegulatoryDomainSelection regulatoryDomainSelection, TaskService taskService, CommandExecutor commandExecutor,
            Executor backgroundExecutor, Executor foregroundExecutor) {
        this.requirementsService = requirementsService;
        this.lengthUnitSelection = lengthUnitSelection;
        this.domain = domain;
        this.mapSelection = mapSelection;
        this.buildingService = buildingService;
        this.activeProject = activeProject;
        this.taskService = taskService;
        this.commandExecutor = commandExecutor;
        this.backgroundExecutor = backgroundExecutor;
        this.foregroundExecutor = foregroundExecutor;
        // The cast requires the service to hand out a BaseObjectSelection; any other
        // implementation fails here with ClassCastException. The field holds the very object the
        // service returns.
        this.requirementSelection = (BaseObjectSelection<Requirement>) requirementsService.getRequirementSelection();
        // Two options with 2.4 GHz as the default. Each change of this selection re-filters the
        // access point types through the listener added in createAccessPointTypeSelection.
        this.frequencyBandSelection = new BaseObjectSelection<FrequencyBand>(
                Arrays.asList(FrequencyBand.TWO, FrequencyBand.FIVE), FrequencyBand.TWO);
        // The first listener toggles the per-band channel assignment controls. The second enables
        // the 802.11n controls only when the selected type has a radio on the N WLAN band.
        accessPointTypeSelection = createAccessPointTypeSelection(accessPointService, frequencyBandSelection);
        accessPointTypeSelection.addSelectionUpdateListener(createAvailableChannelAssingmentListener(accessPointTypeSelection));
        accessPointTypeSelection.addSelectionUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                view.set802dot11nFeaturesEnabled(getAvailableWlanBands(accessPointTypeSelection).contains(WlanBand.N));
            }
        });
        // Runs before regulatoryDomain is assigned, so it reads the domain straight from
        // regulatoryDomainSelection rather than from the field.
        this._2point4GhzChannelSetSelection = create2point4GhzChannelSetSelection(regulatoryDomainSelection);
        regulatoryDomain = new BaseObservableValue<RegulatoryDomain>(regulatoryDomainSelection.getSelection());
        // Keeps the observable value in step with the application-wide selection, so the view sees
        // regulatory domain changes.
        regulatoryDomainSelection.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                regulatoryDomain.setValue(regulatoryDomainSelection.getSelection());
            }
        });
        this._5GhzFrequencyBlockSelection = create5GhzFrequencyBlockSelection(regulatoryDomainSelection);
        // All ChannelAssignment values are offered, with PATTERNS as the default.
        channelAssignmentSelection = new BaseObjectSelection<ChannelAssignment>(
                Arrays.asList(ChannelAssignment.values()),
                ChannelAssignment.PATTERNS);
        // Power, height, bonding and short guard interval start from simulated-radio defaults and
        // true. configurePlannerFromSelections and deployPlan read them when a plan is made.
        this.transmitPowervalue = new BaseObservableValue<Power>(DefaultSimulatedRadio.DEFAULT_TRANSMIT_POWER);
        this.antennaHeight = new BaseObservableValue<Length>(DefaultSimulatedRadio.DEFAULT_ANTENNA_HEIGHT);
        this.channelBonding = new BaseObservableValue<Boolean>(true);
        this.shortGuardInterval = new BaseObservableValue<Boolean>(true);

        // Both lists are computed once from the regulatory domain held at construction. The first
        // allowed channel becomes each default.
        this.single2point4GhzChannelSelection = create2point4SGhzSingeChannelSelection();
        this.single5GhzChannelSelection = create5GhzSingleChannelSelection();
        
        // The planner is obtained by name from the factory and cast. deployPlan calls cleanup on
        // it after each deployment, so the same object can serve the next run.
        planner = (ESSPlanner) PlanningSystemFactory.getObjectFactoryService().createObject("ESSPlanner");
        planner.addProgressListener(new MultiTaskProgressListener() {

            // Accumulates the estimated complexity of every task started so far. Progress reports
            // are scaled against this running total.
            double totalComplexity = 0;

            private double currentProgress;

            public void taskStarted(Object taskId, String taskDescription, double estimatedComplexity) {
                totalComplexity += estimatedComplexity;
            }

            public void taskProgress(Object taskId, double progress) {
                currentProgress += progress;
                // Example: tasks estimated at 30 and 70 give a total of 100, so a report of 25
                // updates the current task to 25 out of 0..100. The int cast truncates fractions.
                // Before any task has started, the total is 0 and the division gives Infinity or
                // NaN, which the cast turns into Integer.MAX_VALUE or 0.
                taskService.current().update(0, 100, (int) (((progress / totalComplexity) * 100)));
            }

            public void taskCompleted(Object taskId) {
                // Nothing to do
            }

            public void taskAborted(Object taskId) {
                // Nothing to do
            }
        });
        // Problem listeners refresh only while the view is visible. The plan-target listener added
        // next refreshes on every map selection change.
        addViewUpdatingProblemListeners(mapSelection, domain.getMapRepository(), domain.getCoverageAreaRepository());
        mapSelection.addSelectionUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                updatePlanTargetIntoView();
            }
        });
    }

    /**
     * Recomputes the problem list when the selected map changes, when the selected map itself is
     * edited, or when a coverage area is added, completed, edited or removed. Each refresh runs
     * the full findPlanningProblems scan.
     */
    private void addViewUpdatingProblemListeners(final ActiveMapSelection mapSelection, MapRepository mapRepository,
            CoverageAreaRepository coverageAreaRepository) {
        mapSelection.addSelectionUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                // Skipped while hidden, because showView recomputes problems before making the
                // view visible.
                if (view.isVisible()) {
                    updateProblemsIntoView();
                }
            }
        });
        mapRepository.addListener(new BaseRepositoryListener<Map>() {

            @Override
            public void elementUpdated(Map updatedElement, String propertyName) {
                // Only edits to the currently selected map matter here, whatever property changed.
                // Edits to other maps of the same building do not trigger a refresh through this
                // listener.
                if (updatedElement.equals(mapSelection.getSelectedObject()) && view.isVisible()) {
                    updateProblemsIntoView();
                }
            }
        });
        coverageAreaRepository.addListener(new BaseRepositoryListener<CoverageArea>() {

            @Override
            public void elementAdded(CoverageArea addedElement) {
                // Areas still being drawn are ignored until they are completed, since
                // containsCoverageAreas would already count them.
                if (view.isVisible() && addedElement.isCompleted()) {
                    updateProblemsIntoView();
                }
            }

            @Override
            public void elementUpdated(CoverageArea updatedElement, String propertyName) {
                if (view.isVisible() && updatedElement.isCompleted()) {
                    updateProblemsIntoView();
                }
            }

            @Override
            public void elementRemoved(CoverageArea removedElement) {
                // A removal refreshes regardless of completion, because the removed area may have
                // been the only one on its map.
                if (view.isVisible()) {
                    updateProblemsIntoView();
                }
            }
        });
    }

    /**
     * Concatenates the domain-allowed channels of each 5 GHz block in FIVE_GHZ_BLOCKS order. The
     * first channel found becomes the default. If no channel is allowed, options.get(0) throws
     * IndexOutOfBoundsException.
     */
    private ObjectSelection<Channel> create5GhzSingleChannelSelection() {
        List<Channel> options = new ArrayList<Channel>();
        for (FrequencyBlock each : FrequencyBlock.FIVE_GHZ_BLOCKS) {
            options.addAll(each.getNamedChannelSet().allowedIn(regulatoryDomain.getValue()).channels.channels());
        }
        return new BaseObjectSelection<Channel>(options, options.get(0));
    }

    /**
     * Offers the domain-allowed channels of the ISM block and selects the first. It throws
     * IndexOutOfBoundsException if the domain allows none.
     */
    private ObjectSelection<Channel> create2point4SGhzSingeChannelSelection() {
        List<Channel> options = new ArrayList<Channel>(FrequencyBlock.ISM.getNamedChannelSet()
                .allowedIn(regulatoryDomain.getValue()).channels.channels());
        return new BaseObjectSelection<Channel>(options, options.get(0));
    }

    /**
     * Collects WLAN bands such as N from the radios of the selected type. These differ from the
     * frequency bands returned by getAvailableFrequencyBands. A type must be selected, or
     * getSelectedObject().getRadioTypes() fails.
     */
    private Set<WlanBand> getAvailableWlanBands(ObjectSelection<AccessPointType> accessPointTypeSelection) {
        Set<WlanBand> result = new HashSet<WlanBand>();
        for (RadioType each : accessPointTypeSelection.getSelectedObject().getRadioTypes()) {
            result.add(each.getBand());
        }
        return result;
    }

    /**
     * Offers the 5 GHz blocks the domain allows and preselects the first two. On every domain
     * change, the listener replaces the options and resets the selection to the first two of the
     * new list. Blocks the user picked earlier are therefore not kept.
     */
    private GroupSelection<FrequencyBlock> create5GhzFrequencyBlockSelection(
            final RegulatoryDomainSelection regulatoryDomainSelection) {
        List<FrequencyBlock> options = getAvailableFrequencyBlocksBy(regulatoryDomainSelection.getSelection());
        List<FrequencyBlock> selectedOptions = getSelectedOptions(options);        
        final BaseObservableGroup<FrequencyBlock> result = new BaseObservableGroup<FrequencyBlock>(options, selectedOptions);
        regulatoryDomainSelection.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                List<FrequencyBlock> newOptions = getAvailableFrequencyBlocksBy(regulatoryDomainSelection.getSelection());
                result.setOptions(newOptions, getSelectedOptions(newOptions));
            }
        });
        return result;
    }

    /**
     * Takes at most the first two options in list order. Example: [A, B, C] gives [A, B], [A]
     * gives [A] and an empty list gives an empty list. The counter stops the loop without draining
     * the iterator.
     */
    private List<FrequencyBlock> getSelectedOptions(List<FrequencyBlock> options) {
        List<FrequencyBlock> selectedOptions = new ArrayList<FrequencyBlock>();
        Iterator<FrequencyBlock> iterator = options.iterator();
        for (int counter = 0; iterator.hasNext() && counter < 2; counter++) {
            selectedOptions.add(iterator.next());
        }
        return selectedOptions;
    }
    
    private List<FrequencyBlock> getAvailableFrequencyBlocksBy(RegulatoryDomain regulatoryDomain) {
        List<FrequencyBlock> available5GhzFrequencyBlocks = new ArrayList<FrequencyBlock>();
        for (FrequencyBlock each : FrequencyBlock.FIVE_GHZ_BLOCKS) {
            // A block qualifies if the domain allows at least one of its channels. Partly allowed
            // blocks are therefore offered, unlike 2.4 GHz patterns, which must be wholly allowed.
            if (!each.getNamedChannelSet().allowedIn(regulatoryDomain).channels.isEmpty()) {
            available5GhzFrequencyBlocks.add(each);
            } 
        }
        return available5GhzFrequencyBlocks;
    }

    /**
     * Selects the first allowed pattern, both initially and after every domain change. get(0)
     * throws IndexOutOfBoundsException if the domain allows none of the four patterns.
     */
    private ObjectSelection<NamedChannelSet> create2point4GhzChannelSetSelection(
            final RegulatoryDomainSelection selection) {
        List<NamedChannelSet> options = patternsAllowedIn(selection);
        final BaseObjectSelection<NamedChannelSet> result = new BaseObjectSelection<NamedChannelSet>(options, options.get(0));
        selection.addUpdateListener(new UpdateListener() {

            @Override
            public void stateUpdated() {
                List<NamedChannelSet> newOptions = patternsAllowedIn(selection);
                result.setOptions(newOptions, newOptions.get(0));
            }
        });
        return result;
    }

    private List<NamedChannelSet> patternsAllowedIn(final RegulatoryDomainSelection selection) {
        List<NamedChannelSet> result = new ArrayList<NamedChannelSet>();
        for (NamedChannelSet each : _2_POINT_4_GHZ_CHANNEL_PATTERNS) {
            // A pattern survives only if restricting it to the domain leaves its channel set
            // unchanged. Example: in a domain without channel 13, {1, 7, 13} shrinks to {1, 7}, no
            // longer equals its original and is dropped, while {1, 6, 11} is kept.
            if (each.allowedIn(selection.getSelection()).channels.equals(each.channels)) {
                result.add(each);
            }
        }
        return result;
    }

    /**
     * Must be called before showView so that view calls reach the real view instead of the
     * placeholder. It hands every selection to the view, runs plan() on the plan action, and
     * forwards the chosen requirement on the edit action.
     */
    @Override
    public void connectToView(PlanningView view) {
        this.view = view;
        view.initialize(requirementSelection, accessPointTypeSelection, lengthUnitSelection, frequencyBandSelection,
                this._2point4GhzChannelSetSelection, this._5GhzFrequencyBlockSelection, channelAssignmentSelection,
                transmitPowervalue, antennaHeight, channelBonding, shortGuardInterval, regulatoryDomain,
                this.single2point4GhzChannelSelection, this.single5GhzChannelSelection);
        view.addPlanListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                plan();
            }
        });
        view.addEditRequirementListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Pushes the dialog's current requirement back into the service's requirement
                // selection, which is the same object obtained in the constructor.
                requirementsService.getRequirementSelection().select(requirementSelection.getSelectedObject());
            }
        });
    }

    /**
     * A map on no floor needs a defined scale and at least one coverage area. A map on a floor
     * requires every map of its building to meet both conditions, and a building without maps
     * fails. Unlike findPlanningProblems, this check ignores the feature-based map filter and
     * floor alignment.
     */
    @Override
    public boolean isPlanningPossible() {
        Floor floor = buildingService.getFloor(mapSelection.getSelectedObject());
        if (floor == null) {
            Map map = mapSelection.getSelectedObject();
            return containsCoverageAreas(map) && map.getScale().isDefined();
        }
        List<Map> mapsInMyBuilding = floor.getBuilding().getAllMaps();
        if (mapsInMyBuilding.isEmpty()) {
            return false;
        }
        for (Map each : mapsInMyBuilding) {
            if (!(containsCoverageAreas(each) && each.getScale().isDefined())) {
                return false;
            }
        }
        return true;
    }

    private boolean containsCoverageAreas(final Map map) {
        // Scans the coverage area repository for an area drawn on the given map. hasNext is true
        // as soon as one matches.
        return domain.getCoverageAreaRepository().findAll(new Specification<CoverageArea>() {

            @Override
            public boolean matches(CoverageArea t) {
                return t.getArea().getMap().equals(map);
            }
        }).hasNext();
    }

    /**
     * Enables each band's channel-assignment controls only when the selected access point type has
     * a radio on that frequency band.
     */
    private UpdateListener createAvailableChannelAssingmentListener(
            final ObjectSelection<AccessPointType> accessPointTypeSelection) {
        return new UpdateListener() {

            @Override
            public void stateUpdated() {
                Set<FrequencyBand> availableBands = getAvailableFrequencyBands(accessPointTypeSelection);
                view.set2point4GhzChannelAssignmentEnabled(availableBands.contains(FrequencyBand.TWO));
                view.set5GhzChannelAssignmentEnabled(availableBands.contains(FrequencyBand.FIVE));
            }
        };
    }

    /**
     * Options are the service's access point types, minus the custom type, minus types without a
     * radio on the selected band. One listener serves both the service's option changes and band
     * changes. It keeps the previous selection when that type is still offered.
     */
    private BaseObjectSelection<AccessPointType> createAccessPointTypeSelection(
            final AccessPointService accessPointService, final ObjectSelection<FrequencyBand> frequencyBandSelection) {
        final BaseObjectSelection<AccessPointType> accessPointTypeSelection = new BaseObjectSelection<AccessPointType>(
                getAccessPointTypes(accessPointService, frequencyBandSelection));
        // Null as the old selection skips the keep-previous step, so the default-for-auto-planning
        // type or the first option is chosen.
        setInitialSelection(accessPointTypeSelection, null);        
        UpdateListener updateListener = new UpdateListener() {

            @Override
            public void stateUpdated() {
                AccessPointType oldSelection = accessPointTypeSelection.getSelectedObject();
                accessPointTypeSelection.setOptions(getAccessPointTypes(accessPointService, frequencyBandSelection));
                setInitialSelection(accessPointTypeSelection, oldSelection);
            }
        };
        accessPointService.getAccessPointTypeSelection().addOptionsUpdateListener(updateListener);
        frequencyBandSelection.addSelectionUpdateListener(updateListener);
        return accessPointTypeSelection;
    }

    /**
     * Priority: keep the previous type if it is still offered, else the first type flagged as
     * default in auto planning, else the first option. With no options, no select call is made.
     */
    private void setInitialSelection(BaseObjectSelection<AccessPointType> accessPointTypeSelection, AccessPointType oldSelection) {
        if (oldSelection != null && accessPointTypeSelection.getOptions().contains(oldSelection)) {
            accessPointTypeSelection.select(oldSelection);
            return;
        }
        for (AccessPointType each : accessPointTypeSelection.getOptions()) {
            if (each.isDefaultInAutoPlanning()) {
                accessPointTypeSelection.select(each);
                return;
            }
        }
        if (!accessPointTypeSelection.getOptions().isEmpty()) {
            accessPointTypeSelection.select(accessPointTypeSelection.getOptions().get(0));
        }
    }

    private List<AccessPointType> getAccessPointTypes(AccessPointService accessPointService,
            ObjectSelection<FrequencyBand> frequencyBandSelection) {
        // A new list is built so that the removals below do not touch the service's list.
        // Collecting rejected types first and calling removeAll afterwards avoids removing from
        // the list while iterating it.
        List<AccessPointType> result = new ArrayList<AccessPointType>(accessPointService.listAccessPointTypes());
        result.remove(AccessPointService.CUSTOM_ACCESSPOINT_TYPE);

        List<AccessPointType> typesNotIncluded = new ArrayList<AccessPointType>();
        for (AccessPointType eachApType : result) {
            if (!containsRadioOnFrequencyBand(frequencyBandSelection.getSelectedObject(), eachApType.getRadioTypes())) {
                typesNotIncluded.add(eachApType);
            }
        }
        result.removeAll(typesNotIncluded);
        return result;
    }

    /**
     * Compares frequency bands (TWO or FIVE), not WLAN bands. An empty radio list yields false, so
     * such a type is filtered out for both bands.
     */
    private boolean containsRadioOnFrequencyBand(FrequencyBand band, List<RadioType> radioTypes) {
        for (RadioType each : radioTypes) {
            if (each.getFrequencyBand().equals(band)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns only maps with at least one problem, so an empty result means there is nothing to
     * report. The selected map alone is checked when it lies on no floor. Otherwise, every map of
     * its building is checked, including floor alignment. A null map yields an empty result.
     */
    public java.util.Map<Map, List<PlanningProblem>> findPlanningProblems() {
        java.util.Map<Map, List<PlanningProblem>> result = new HashMap<Map, List<PlanningProblem>>();
        Floor floor = buildingService.getFloor(mapSelection.getSelectedObject());
        if (floor == null) {
            Map map = mapSelection.getSelectedObject();
            if (map.isNull()) {
                return result;
            }
            // With the UnlimitedAutomaticPlanning feature disabled, a map that fails
            // AutomaticPlanningMapEvaluationSpecification gets no entry at all rather than a
            // problem list.
            if (FeatureManager.getInstance().isDisabled("UnlimitedAutomaticPlanning")
                    && !new AutomaticPlanningMapEvaluationSpecification().matches(map)) {
                return result;
            }
            List<PlanningProblem> problems = new ArrayList<PlanningProblem>();
            if (!map.getScale().isDefined()) {
                problems.add(PlanningProblem.SCALE_NOT_DEFINED);
            }
            if (!containsCoverageAreas(map)) {
                problems.add(PlanningProblem.COVERAGE_AREA_MISSING);
            }
            if (!problems.isEmpty()) {
                result.put(map, problems);
            }
            return result;
        }

        List<Map> mapsInMyBuilding = floor.getBuilding().getAllMaps();
        // The same feature check narrows the building's maps to those matching the evaluation
        // specification. Excluded maps are neither reported nor blocked here.
        if (FeatureManager.getInstance().isDisabled("UnlimitedAutomaticPlanning")) {
            mapsInMyBuilding = CollectionUtils.listAll(mapsInMyBuilding,
                    new AutomaticPlanningMapEvaluationSpecification());
        }
        for (Map each : mapsInMyBuilding) {
            if (each.isNull()) {
                continue;
            }
            List<PlanningProblem> problems = new ArrayList<PlanningProblem>();
            if (!each.getScale().isDefined()) {
                problems.add(PlanningProblem.SCALE_NOT_DEFINED);
            }
            if (!containsCoverageAreas(each)) {
                problems.add(PlanningProblem.COVERAGE_AREA_MISSING);
            }
            Floor eachFloor = buildingService.getFloor(each);
            // Statuses about scale and missing maps are covered by the checks above or do not
            // concern a single map, so they are dropped along with DISABLED and OK. List.remove
            // drops one occurrence of each.
            List<ThreeDeeStatus> floorStatusProblems = buildingService.getFloorStatusProblems(eachFloor);
            floorStatusProblems.remove(ThreeDeeStatus.SCALE_MISSING);
            floorStatusProblems.remove(ThreeDeeStatus.MAP_MISSING);
            floorStatusProblems.remove(ThreeDeeStatus.NOT_ENOUGH_FLOORS);
            floorStatusProblems.remove(ThreeDeeStatus.DISABLED);
            floorStatusProblems.remove(ThreeDeeStatus.OK);
            // Missing alignment is ignored when the building has exactly one floor.
            if (eachFloor.getBuilding().getNumberOfFloors() == 1) {
                floorStatusProblems.remove(ThreeDeeStatus.ALIGNMENT_MISSING);
            }
            // Of the statuses left, only ALIGNMENT_MISSING becomes a planning problem. Any other
            // leftover status produces none.
            if (!floorStatusProblems.isEmpty()) {
                if (floorStatusProblems.contains(ThreeDeeStatus.ALIGNMENT_MISSING)) {
                    problems.add(PlanningProblem.FLOOR_NOT_ALIGNED);
                }
            }
            if (!problems.isEmpty()) {
                result.put(each, problems);
            }
        }
        return result;
    }

    /**
     * Both refreshes run before the view becomes visible, because the problem listeners skip
     * updates while it is hidden.
     */
    @Override
    public void showView() {
        updateProblemsIntoView();
        updatePlanTargetIntoView();
        view.setVisible(true);
    }

    /**
     * Passes null as the evaluation specification when the UnlimitedAutomaticPlanning feature is
     * enabled. The target is the whole building when the map lies on a floor. Otherwise it is a
     * NullBuilding with just the selected map, or with no maps when that map is null.
     */
    private void updatePlanTargetIntoView() {
        Specification<Map> evaluationSpecification = null;
        if (FeatureManager.getInstance().isDisabled("UnlimitedAutomaticPlanning")) {
            evaluationSpecification = new AutomaticPlanningMapEvaluationSpecification();
        }
        if (mapSelection.getSelectedObject().isNull()) {
            view.setPlanTarget(NullBuilding.INSTANCE, Collections.<Map> emptyList(), evaluationSpecification);
            return;
        }
        Floor floor = buildingService.getFloor(mapSelection.getSelectedObject());
        if (floor != null) {
            Building building = floor.getBuilding();
            view.setPlanTarget(building, building.getAllMaps(), evaluationSpecification);
        } else {
            view.setPlanTarget(NullBuilding.INSTANCE, Arrays.asList(mapSelection.getSelectedObject()),
                    evaluationSpecification);
        }
    }

    /**
     * Each reported map gets an action that hides the dialog and selects that map, which in turn
     * fires the map selection listeners.
     */
    private void updateProblemsIntoView() {
        java.util.Map<Map, List<PlanningProblem>> problems = findPlanningProblems();
        java.util.Map<Map, ActionListener> actions = new HashMap<Map, ActionListener>();
        for (final Map each : problems.keySet()) {
            actions.put(each, new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    view.setVisible(false);
                    mapSelection.select(each);
                }
            });
        }
        view.setPlanningProblems(problems, actions);
    }

    /**
     * Returns silently when planning is not possible. Otherwise all work runs on the background
     * executor under a progress task. A failure during initialization or configuration completes
     * the task and rethrows. A PlanningException from the search is shown in the view. A plan is
     * deployed on the foreground executor.
     */
    @Override
    public void plan() {
        if (!isPlanningPossible()) {
            return;
        }
        backgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                Task task = taskService.start(new Object(), Messages
                        .getString("DefaultPlanningController.PlanningTaskProgressBarTitle"));
                try {
                    // Initialization must precede configuration: it loads the coverage areas and
                    // the model that the configured requirement and frequency blocks apply to.
                    initializePlanner();
                    configurePlannerFromSelections();
                } catch (RuntimeException e) {
                    task.complete();
                    throw e;
                }
                // suggestPlan completes the task itself, whether the search succeeds or fails.
                final PlanningException exceptionCaugthWhileSuggestingPlan = suggestPlan(task);
                if (exceptionCaugthWhileSuggestingPlan != null) {
                    reportInView(exceptionCaugthWhileSuggestingPlan);
                } else {
                    foregroundExecutor.execute(new Runnable() {
                        
                        @Override
                        public void run() {
                            // Wraps deployPlan in an AtomicOperationCommand, so its domain edits
                            // run as one command. executeIgnoringException means a failure there
                            // is not passed back to this runnable.
                            commandExecutor.executeIgnoringException(new AtomicOperationCommand(new Runnable() {
                                
                                @Override
                                public void run() {
                                    deployPlan();
                                }
                            }));
                        }
                    });
                }
            }

        });
    }

    /**
     * For a map on a floor, it passes the building and map ids and a 3D flag that is true only
     * when the building's status is OK. For a map on no floor, it passes false and a null building
     * id. An interrupted initialization is rethrown as a RuntimeException, which plan() catches to
     * complete the task.
     */
    private void initializePlanner() {
        planner.getPlannerConfigurationService().setCoverageAreas(domain.getCoverageAreaRepository());
        Floor floor = buildingService.getFloor(mapSelection.getSelectedObject());
        if (floor != null) {
            Building building = floor.getBuilding();
            planner.getPlannerConfigurationService().setModel(createModelService(),
                    (buildingService.getThreeDeeStatus(building) == ThreeDeeStatus.OK), building.getId().toLong(),
                    mapSelection.getSelectedObject().getId().toLong());
        } else {
            planner.getPlannerConfigurationService().setModel(createModelService(), false, null,
                    mapSelection.getSelectedObject().getId().toLong());
        }
        try {
            planner.getPlannerInitializationService().initialize();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Under PATTERNS, the blocks are ISM when the type has a 2.4 GHz radio, plus the chosen 5 GHz
     * blocks when it has a 5 GHz radio. Example: a dual-band type with blocks A and B chosen gives
     * {ISM, A, B}, plus the selected 2.4 GHz pattern for ISM.
     */
    private void configurePlannerFromSelections() {
        PlannerConfigurationService plannerConfigurationService = planner.getPlannerConfigurationService();
        ChannelAssignment channelAssignment = channelAssignmentSelection.getSelectedObject();
        switch (channelAssignment) {
            case PATTERNS:
                Set<FrequencyBlock> selectedFrequencyBlocks = new HashSet<FrequencyBlock>();
                if (getAvailableFrequencyBands(accessPointTypeSelection).contains(FrequencyBand.TWO)) {                    
                    selectedFrequencyBlocks.add(FrequencyBlock.ISM);
                }
                if (getAvailableFrequencyBands(accessPointTypeSelection).contains(FrequencyBand.FIVE)) {
                    for (FrequencyBlock each : _5GhzFrequencyBlockSelection.getSelection()) {
                        selectedFrequencyBlocks.add(each);
                    }                    
                }
                plannerConfigurationService.setFrequencyBlocks(selectedFrequencyBlocks);
                if (getAvailableFrequencyBands(accessPointTypeSelection).contains(FrequencyBand.TWO)) {
                    plannerConfigurationService.setChannelPatternInFrequencyBlock(FrequencyBlock.ISM, _2point4GhzChannelSetSelection.getSelectedObject().channels);
                }
                break;
            default:
                plannerConfigurationService.setFrequencyBlocks(Collections.<FrequencyBlock>emptySet());
        }
        plannerConfigurationService.setRegulatoryDomain(regulatoryDomain.getValue());
        Requirement requirement = requirementSelection.getSelectedObject();
        // The two band flags mirror frequencyBandSelection, so with one band selected exactly one
        // flag is true.
        plannerConfigurationService.setActiveRequirement(new RequirementMapper().map(requirement),
                FrequencyBand.TWO.equals(frequencyBandSelection.getSelectedObject()),
                FrequencyBand.FIVE.equals(frequencyBandSelection.getSelectedObject()));

        plannerConfigurationService.setSelectedWlanAdapter(requirement.getAdapter());
        // Power is passed in dBm and height in metres, together with the fixed sensitivity.
        plannerConfigurationService.setSelectedAccessPointType(accessPointTypeSelection.getSelectedObject(),
                transmitPowervalue.getValue().dBmValue(), DEFAULT_AP_SENSITIVITY_IN_DBM, antennaHeight.getValue()
                        .toMetres());
        plannerConfigurationService.configureChannelBonding(channelBonding.getValue());
    }

    /**
     * Called from the background thread. The error is handed to the foreground executor because it
     * updates the view.
     */
    private void reportInView(final PlanningException exception) {
        foregroundExecutor.execute(new Runnable() {
            
            @Override
            public void run() {
                view.reportError(exception);
            }
        });
    }

    /**
     * Maps the whole domain, including binary data from the active project's store, into a planner
     * model. The result is wrapped in a FilteredModelService and then a FloorBasedModelService
     * before being handed to the planner.
     */
    private ModelService createModelService() {
        ModelService result = DomainToModelServiceMapper.createFullModelServiceMapper(
                new IdentityConversionFunctionProvider(), new FixedBooleanSpecification(true),
                new AdjustableGranularityPolicy(), false, new IdManager(), new IdManager()).map(domain, true,
                activeProject.getBinaryStore());
        return new FloorBasedModelService(new FilteredModelService(result), false);
    }

    /**
     * Frequency bands of the selected type's radios. A dual-band type yields {TWO, FIVE}, and a
     * type without radios yields an empty set.
     */
    private Set<FrequencyBand> getAvailableFrequencyBands(final ObjectSelection<AccessPointType> accessPointTypeSelection) {
        Set<FrequencyBand> availableBands = new HashSet<FrequencyBand>();
        List<RadioType> radioTypes = accessPointTypeSelection.getSelectedObject().getRadioTypes();
        for (RadioType each : radioTypes) {
            availableBands.add(each.getFrequencyBand());
        }
        return availableBands;
    }

    @Override
    public TaskService getTaskService() {
        return taskService;
    }

    @Override
    public ObjectSelection<ChannelAssignment> getChannelAssignmentSelection() {
        return channelAssignmentSelection;
    }

    @Override
    public ObjectSelection<Channel> getSingle2point4GhzChannelSelection() {
        return single2point4GhzChannelSelection;
    }

    @Override
    public ObjectSelection<Channel> getSingle5GhzChannelSelection() {
        return single5GhzChannelSelection;
    }

    @Override
    public BaseObjectSelection<AccessPointType> getAccessPointTypeSelection() {
        return accessPointTypeSelection;
    }

    /**
     * Uses the chosen single channel for each band the selected type has a radio on, and
     * UnknownChannel.INSTANCE for any band it lacks.
     */
    private void setSingleChannelAssignmentChannels() {
        Set<FrequencyBand> availableFrequencyBands = getAvailableFrequencyBands(accessPointTypeSelection);
        Channel single2point4GhzChannel = UnknownChannel.INSTANCE;
        if (availableFrequencyBands.contains(FrequencyBand.TWO)) {
            single2point4GhzChannel = single2point4GhzChannelSelection.getSelectedObject();
        }
        Channel single5GhzChannel = UnknownChannel.INSTANCE;
        if (availableFrequencyBands.contains(FrequencyBand.FIVE)) {
            single5GhzChannel = single5GhzChannelSelection.getSelectedObject();
        }
        planner.getPlanDeploymentService().setSingleChannelAssignment(single2point4GhzChannel, single5GhzChannel);
    }

    @Override
    public ObjectSelection<FrequencyBand> getFrequencyBandSelection() {
        return frequencyBandSelection;
    }

    /**
     * Removes every composite access point that has at least one simulated radio and sits on a
     * target map. Target maps are the selected map alone, or all maps of its building. Access
     * points with only non-simulated radios stay.
     */
    private void clearSimulatedAccessPointsFromPlanningMaps() {
        final Floor currentFloor = buildingService.getFloor(mapSelection.getSelectedObject());
        if (currentFloor == null) {
            List<CompositeAccessPoint> apsOnActiveMap = domain.getCompositeAccessPointRepository().listAll(new Specification<CompositeAccessPoint>() {
    
                @Override
                public boolean matches(CompositeAccessPoint ap) {
                    return containsSimulatedRadios(ap) && ap.getPosition().getMap().equals(mapSelection.getSelectedObject());
                }
    
            });
            domain.getCompositeAccessPointRepository().removeAll(apsOnActiveMap);
        }
        else {
            final List<Map> neighbouringMaps = currentFloor.getBuilding().getAllMaps();
            List<CompositeAccessPoint> apsOnBuilding = domain.getCompositeAccessPointRepository().listAll(new Specification<CompositeAccessPoint>() {
    
                @Override
                public boolean matches(CompositeAccessPoint ap) {
                    return containsSimulatedRadios(ap) && neighbouringMaps.contains(ap.getPosition().getMap());
                }
    
            });
            domain.getCompositeAccessPointRepository().removeAll(apsOnBuilding);            
        }
    }

    /**
     * True as soon as one radio is simulated, so a mixed access point counts and is removed.
     */
    private boolean containsSimulatedRadios(CompositeAccessPoint ap) {
        for (Radio each : ap.getRadios()) {
            if (each.isSimulated()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs in the foreground inside the atomic command. The channel choice, evaluation
     * specification and guard interval must be set before deployTo. Simulated access points are
     * cleared first, so a new plan replaces earlier simulated ones instead of adding to them.
     * cleanup comes after deployTo, and the dialog closes last.
     */
    private void deployPlan() {
        if (channelAssignmentSelection.getSelectedObject().equals(ChannelAssignment.SINGLE_CHANNEL)) {
            setSingleChannelAssignmentChannels();
        } else {
            planner.getPlanDeploymentService().setSingleChannelAssignment(UnknownChannel.INSTANCE, UnknownChannel.INSTANCE);
        }
        if (FeatureManager.getInstance().isDisabled("UnlimitedAutomaticPlanning")) {
            planner.getPlanDeploymentService().setEvaluationSpecification(
                    new AutomaticPlanningAccessPointEvaluationSpecification());
        } else {
            planner.getPlanDeploymentService().setEvaluationSpecification(new FixedBooleanSpecification(true));
        }

        // The short guard interval applies only to types with an N-band radio; for other types it
        // is forced off.
        if (getAvailableWlanBands(accessPointTypeSelection).contains(WlanBand.N)) {
            planner.getPlanDeploymentService().setShortGuardIntervalEnabled(shortGuardInterval.getValue());
        } else {
            planner.getPlanDeploymentService().setShortGuardIntervalEnabled(false);
        }
        clearSimulatedAccessPointsFromPlanningMaps();
        planner.getPlanDeploymentService().deployTo(domain);

        planner.cleanup();
        view.setVisible(false);
    }

    /**
     * Returns the PlanningException thrown by the search, or null on success. An aborted search is
     * rethrown as a RuntimeException, which ends the background run without an error report or
     * deployment. The finally block completes the task in every case.
     */
    private PlanningException suggestPlan(final Task task) {
        PlanningException exceptionCaugthWhileSuggestingPlan = null;
        try {
            planner.getPlanningService().suggestNewPlan();
        } catch (AbortedOperationException abortedException) {
            throw new RuntimeException(abortedException);
        } catch (PlanningException caughtException) {
            exceptionCaugthWhileSuggestingPlan = caughtException;
        } finally {
            task.complete();
        }
        return exceptionCaugthWhileSuggestingPlan;
    }
}
