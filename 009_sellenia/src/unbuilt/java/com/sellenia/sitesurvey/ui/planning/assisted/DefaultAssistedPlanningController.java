/*
 * Coordinates assisted planning. Enabling it requests a run. Each accepted request pauses heatmap
 * refresh and visualization updates, tells the view that a run has started, and schedules an
 * AssistedPlanningTask two seconds later on a single-threaded scheduler. Two atomic flags gate
 * runs: bEnabled must be set and bOperationIsActive must be clear, and only the task's finally
 * block clears bOperationIsActive again. The task reads this controller's package-visible fields
 * and calls initRequirements and createModelService to build its inputs. connectToView must be
 * called before the first request, because doAssistedPlanning calls the view without a null check.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

import com.sellenia.math.radio.threed.PropagationService;
import com.sellenia.math.util.TriConsumer;
import com.sellenia.modelservice.ModelService;
import com.sellenia.planning.api.requirements.PlanningRequirement;
import com.sellenia.planning.api.util.AssistedPlanningDebugViewData;
import com.sellenia.planning.ess.system.impl.PlanningRequirementMapper;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.positioning.model.filter.FloorBasedModelService;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.sitesurvey.heatmap.updater.impl.CoverageRequirementBuilder;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.filtering.ResetDataSourcePredicates;
import com.sellenia.sitesurvey.model.granularity.AdjustableGranularityPolicy;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.normalization.IdentityConversionFunctionProvider;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.project.modelservice.DomainToModelServiceMapper;
import com.sellenia.sitesurvey.project.modelservice.RadioTechnologyUUIDDataProviderUtil;
import com.sellenia.sitesurvey.project.modelservice.RequirementMapper;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.BuildingSelection;
import com.sellenia.support.CapacityRequirementFactory;
import com.sellenia.visualization.CoverageRequirementsCollection;
import com.sellenia.visualization.Requirements;
import com.sellenia.visualization.TechnologyAtBand;
import com.sellenia.visualization.VisualizationViewAsType;
import com.sellenia.visualization.options.ExtrapolationModeEnumType;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultAssistedPlanningController implements AssistedPlanningController {

    /**
     * Static, so all controllers share one debug data object. It is reset at the start of each run
     * and handed to the adjustment service by the task.
     */
    public static AssistedPlanningDebugViewData assistedPlanningDebugViewControls = new AssistedPlanningDebugViewData();

    static final Logger logger = LoggerFactory.getLogger("com.sellenia.planning.assisted");

    final BuildingSelection buildingSelection;
    final ActiveMapSelection mapSelection;
    final ActiveProject activeProject;
    final SiteSurveyDomain domain;

    /**
     * True from the moment a run is accepted, through the two-second delay and the run itself,
     * until the task's finally block.
     */
    final AtomicBoolean bOperationIsActive = new AtomicBoolean(false);
    /**
     * Changed only by setEnabled; requests are ignored while it is false.
     */
    private final AtomicBoolean bEnabled = new AtomicBoolean(false);

    private final ThreadFactory threadFactory = new AssistedPlanningThreadFactory(this);
    /**
     * One worker thread, so scheduled tasks never overlap. Threads come from
     * AssistedPlanningThreadFactory and carry its fixed name.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, threadFactory);

    final HeatmapSystem heatmapSystem;
    /**
     * Stays null until connectToView is called.
     */
    AssistedPlanningView view;
    VisualizationState visualizationState;
    AccessPointEditor accessPointService;
    private final RequirementsService requirementsService;

    public DefaultAssistedPlanningController(AccessPointEditor accessPointService,
                                             BuildingSelection buildingSelection,
                                             ActiveMapSelection mapSelection,
                                             ActiveProject activeProject,
                                             SiteSurveyDomain domain,
                                             HeatmapSystem heatmapSystem,
                                             RequirementsService requirementsService) {

        this.accessPointService = accessPointService;

        this.buildingSelection = buildingSelection;
        this.mapSelection = mapSelection;
        this.activeProject = activeProject;
        this.domain = domain;

        this.heatmapSystem = heatmapSystem;
        this.requirementsService = requirementsService;
        // Cached from the heatmap system so that pausing here and resuming in the task act on the
        // same visualization state.
        visualizationState = heatmapSystem.getVisualizationState();
        var environmentListener = new AssistedPlanningEnvironmentListener(
                this,
                accessPointService.getAccessPointRepository(),
                domain.getWallPointRepository(),
                domain.getWallTypeRepository(),
                domain.getAttenuationAreaRepository(),
                domain.getHoleInFloorRepository(),
                domain.getCoverageAreaRepository(),
                requirementsService
        );
    }

    @Override
    public void connectToView(AssistedPlanningView view) {
        this.view =  view;
    }

    /**
     * Lock-free pre-check. doAssistedPlanning repeats the active check under synchronization, so
     * two callers that both pass here still start only one run.
     */
    void requestAssistedPlanning() {
        if (!bEnabled.get() || bOperationIsActive.get()) {
            return;
        }

        doAssistedPlanning();
    }

    private synchronized void doAssistedPlanning() {
        if (bOperationIsActive.get()) {
            return;
        }

        // Clears debug data left from the previous run before the new run can add to it.
        assistedPlanningDebugViewControls.reset();

        // Previous operation is not active, so we can go ahead.
        bOperationIsActive.set(true);

        // Pause heatmap generation
        heatmapSystem.setAutomaticRefreshEnabled(false);
        // Pausing happens on the caller's thread. The task resumes both settings through
        // invokeLater when it ends.
        visualizationState.setShouldBlockVisualizationUpdates(true);

        // Called after the flag is set and the heatmaps are paused; a null view throws here, and
        // the flag then stays set.
        view.operationStarted();

        // The flag is already set, so requests that arrive during the two-second delay are
        // dropped, not queued.
        scheduler.schedule(new AssistedPlanningTask(this), 2, TimeUnit.SECONDS);
    }

    /**
     * Builds the requirements the planner works toward. The base is the active requirement, mapped
     * for every band because the band filter accepts all. One area requirement is added for each
     * capacity-area id and band that CapacityRequirementFactory reports. Each entry is then
     * converted into a two-level coverage requirement.
     */
    CoverageRequirementsCollection<PlanningRequirement> initRequirements() {
        CoverageRequirementBuilder<Requirements> builder = new CoverageRequirementBuilder<>();
        builder.setBaseRequirement(new RequirementMapper().mapAll(requirementsService.getActiveRequirement(), band -> true));
        // The lambda is a raw TriConsumer, so each argument is cast to its expected type; any
        // other type would throw ClassCastException at runtime.
        new CapacityRequirementFactory(domain.getCapacityRelatedAreaRepository()).forEachRequirementAndBand((TriConsumer) (id, band, reqs) -> {
            builder.addAreaRequirement((UUID) id, (TechnologyAtBand) band, (Requirements) reqs);
        });
        CoverageRequirementsCollection<Requirements> reqs = builder.build();
        return reqs.convert((requirements) -> {
            return new PlanningRequirementMapper().createTwoLevelCoverageRequirement(requirements);
        });
    }

    /**
     * Maps the whole domain to a model service with identity conversion, the normal view type,
     * Wi-Fi and BLE data, all data sources, raw extrapolation and no prediction normalization,
     * then wraps the result in a FloorBasedModelService. It throws InitializationException, which
     * the task catches and logs.
     */
    static ModelService createModelService(SiteSurveyDomain domain, ActiveProject activeProject) throws InitializationException {
        boolean assumeAllBadClientsWillBeImproved = false;
        ModelService signal1mModelService = DomainToModelServiceMapper.createFullModelServiceMapper(
                new IdentityConversionFunctionProvider(), VisualizationViewAsType.NORMAL,
                RadioTechnologyUUIDDataProviderUtil.createWifi(domain),
                RadioTechnologyUUIDDataProviderUtil.createBle(domain),
                ResetDataSourcePredicates.matchAll(),
                new AdjustableGranularityPolicy(),
                Collections.emptyMap(), assumeAllBadClientsWillBeImproved,
                1.0, PropagationService.NO_PREDICTION_NORMALIZATION, ExtrapolationModeEnumType.RAW
        ).map(domain, true, activeProject.getBinaryStore());
        return new FloorBasedModelService(signal1mModelService, false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Reading the old value before writing the new one makes it possible to detect an
        // off-to-on change.
        var alreadyEnabled = this.bEnabled.get();
        this.bEnabled.set(enabled);

        // Only a false-to-true change requests a run. Enabling twice does not schedule a second
        // run, and disabling does not cancel a run that is already scheduled.
        if(!alreadyEnabled && enabled) {
            requestAssistedPlanning();
        }
    }

    @Override
    public boolean isEnabled() {
        return bEnabled.get();
    }
}
