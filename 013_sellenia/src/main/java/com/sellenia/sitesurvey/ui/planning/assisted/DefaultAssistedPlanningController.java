/*
 * Reruns an automatic access-point placement adjustment whenever access points, wall points,
 * attenuation areas, holes in floor or coverage areas change, but only while enabled. Every change
 * goes through requestAssistedPlanning, which drops the request if planning is disabled or a run
 * is already active. doAssistedPlanning marks the run active, suspends heatmap refresh and
 * visualization updates, notifies the view, and schedules the adjustment on one background thread
 * after 500 ms. The completion closure notifies the view, clears the active flag and restores the
 * heatmap on the Swing event thread. connectToView must be called before any run, because
 * doAssistedPlanning calls the view directly.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

import com.sellenia.accesspoint.BuildingSelection;
import com.sellenia.commons.functors.Closure;
import com.sellenia.planning.ess.system.ApPlacementAdjustmentService;
import com.sellenia.planning.facade.PlanningSystemFactory;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.VisualizationState;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointRepository;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationAreaRepository;
import com.sellenia.sitesurvey.model.coverage.CoverageArea;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.model.walls.WallPointRepository;
import com.sellenia.sitesurvey.project.ActiveProject;
import com.sellenia.sitesurvey.ui.planning.AccessPointLocationAdjustment;
import com.sellenia.survey.repository.RepositoryListener;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class DefaultAssistedPlanningController implements AssistedPlanningController {
    
    /**
     * Created by name through the planning object factory and passed unchanged to every adjustment
     * run.
     */
    final ApPlacementAdjustmentService adjustmentService;
    final BuildingSelection buildingSelection;
    final ActiveMapSelection mapSelection;
    final ActiveProject activeProject;
    final SiteSurveyDomain domain;
    /**
     * True from the start of a run until its completion closure; requests arriving in that time
     * are dropped, not queued, so a change made during a run does not cause another run.
     */
    final AtomicBoolean bOperationIsActive = new AtomicBoolean(false);
    /**
     * Starts false, so no change triggers a run until setEnabled(true) is called.
     */
    private final AtomicBoolean bEnabled = new AtomicBoolean(false);
    private final ThreadFactory threadFactory = new ThreadFactory() {
        public Thread newThread(Runnable run) {
            return new Thread(run, "Assisted planning controller");
        }
    };
    /**
     * A single thread, so scheduled adjustment runs cannot overlap each other.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, threadFactory);
    /**
     * Null until connectToView is called.
     */
    AssistedPlanningView view;
    final HeatmapSystem heatmapSystem;
    /**
     * Read once from the heatmap system and used to block visualization updates while a run is
     * active.
     */
    VisualizationState visualizationState;

    public DefaultAssistedPlanningController(AccessPointRepository accessPointRepository, WallPointRepository wallPointRepository, AttenuationAreaRepository attenuationAreaRepository, HoleInFloorRepository holeInFloorRepository, CoverageAreaRepository coverageAreaRepository, BuildingSelection buildingSelection, ActiveMapSelection mapSelection, ActiveProject activeProject, SiteSurveyDomain domain, HeatmapSystem heatmapSystem) {
        this.buildingSelection = buildingSelection;
        this.mapSelection = mapSelection;
        this.activeProject = activeProject;
        this.domain = domain;
        this.heatmapSystem = heatmapSystem;
        this.visualizationState = heatmapSystem.getVisualizationState();
        this.adjustmentService = (ApPlacementAdjustmentService)PlanningSystemFactory.getObjectFactoryService().createObject("ApPlacementAdjustmentService");
        // For access points, single adds, removals and updates and bulk updates trigger a run;
        // bulk adds and bulk removals do nothing.
        accessPointRepository.addListener(new RepositoryListener<AccessPoint>() {
            @Override
            public void elementAdded(AccessPoint element) {
                requestAssistedPlanning();
            }

            @Override
            public void elementRemoved(AccessPoint element) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsAdded(List<AccessPoint> elements) {

            }

            @Override
            public void elementsRemoved(List<AccessPoint> elements) {

            }

            @Override
            public void elementUpdated(AccessPoint accessPoint, String property) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(List<AccessPoint> elements, String property) {
                requestAssistedPlanning();
            }
        });
        // For wall points, a single add is ignored; removals and updates, single or bulk, trigger
        // a run.
        wallPointRepository.addListener(new RepositoryListener<SegmentPoint>() {
            @Override
            public void elementAdded(SegmentPoint element) {

            }

            @Override
            public void elementRemoved(SegmentPoint element) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsAdded(List<SegmentPoint> elements) {

            }

            @Override
            public void elementsRemoved(List<SegmentPoint> elements) {
                requestAssistedPlanning();
            }

            @Override
            public void elementUpdated(SegmentPoint poi, String type) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(List<SegmentPoint> elements, String property) {
                requestAssistedPlanning();
            }
        });
        // Same trigger pattern as access points: bulk adds and removals are ignored.
        attenuationAreaRepository.addListener(new RepositoryListener<AttenuationArea>() {
            @Override
            public void elementAdded(AttenuationArea element) {
                requestAssistedPlanning();
            }

            @Override
            public void elementRemoved(AttenuationArea element) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsAdded(List<AttenuationArea> elements) {

            }

            @Override
            public void elementsRemoved(List<AttenuationArea> elements) {

            }

            @Override
            public void elementUpdated(AttenuationArea element, String property) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(List<AttenuationArea> elements, String property) {
                requestAssistedPlanning();
            }
        });
        // Same trigger pattern as access points.
        holeInFloorRepository.addListener(new RepositoryListener<HoleInFloor>() {
            @Override
            public void elementAdded(HoleInFloor element) {
                requestAssistedPlanning();
            }

            @Override
            public void elementRemoved(HoleInFloor element) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsAdded(List<HoleInFloor> elements) {

            }

            @Override
            public void elementsRemoved(List<HoleInFloor> elements) {

            }

            @Override
            public void elementUpdated(HoleInFloor element, String property) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(List<HoleInFloor> elements, String property) {
                requestAssistedPlanning();
            }
        });
        // Same trigger pattern as access points.
        coverageAreaRepository.addListener(new RepositoryListener<CoverageArea>() {
            @Override
            public void elementAdded(CoverageArea element) {
                requestAssistedPlanning();
            }

            @Override
            public void elementRemoved(CoverageArea element) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsAdded(List<CoverageArea> elements) {

            }

            @Override
            public void elementsRemoved(List<CoverageArea> elements) {

            }

            @Override
            public void elementUpdated(CoverageArea element, String property) {
                requestAssistedPlanning();
            }

            @Override
            public void elementsUpdated(List<CoverageArea> elements, String property) {
                requestAssistedPlanning();
            }
        });
    }

    @Override
    public void connectToView(AssistedPlanningView view) {
        this.view = view;
    }
    
    /**
     * Cheap unsynchronized checks; the active flag is checked again under the lock in
     * doAssistedPlanning.
     */
    void requestAssistedPlanning() {
        if (!bEnabled.get()) {
            return;
        }
        if (bOperationIsActive.get()) {
            return;
        }
        doAssistedPlanning();
    }
    
    private synchronized void doAssistedPlanning() {
        // Checked again under the lock so concurrent requests start only one run.
        if (bOperationIsActive.get()) {
            return;
        }
        // Set before scheduling, so every request made during the delay and the run is dropped.
        bOperationIsActive.set(true);
        // Heatmap refresh and visualization updates stay off until the completion closure turns
        // them back on.
        heatmapSystem.setAutomaticRefreshEnabled(false);
        visualizationState.setShouldBlockVisualizationUpdates(true);
        // Throws if connectToView has not been called, because the view is still null.
        this.view.operationStarted();
        // The 500 ms delay applies to the first request; later changes in that window are dropped
        // rather than postponing the run.
        scheduler.schedule(new Runnable() {

            @Override
            public void run() {
                // The map and building selections are read when the task runs, not when the change
                // was reported; the closure's Boolean argument is not used here.
                AccessPointLocationAdjustment.runAdjustment(domain, mapSelection.getSelectedObject(), buildingSelection.getSelectedBuilding(), activeProject, false, adjustmentService, new Closure<Boolean>() {

                    @Override
                    public void execute(Boolean sync) {
                        view.operationReady();
                        bOperationIsActive.set(false);
                        // Re-enable heatmap refreshing on the event dispatch thread
                        SwingUtilities.invokeLater(() -> {
                            heatmapSystem.setAutomaticRefreshEnabled(true);
                            visualizationState.setShouldBlockVisualizationUpdates(false);
                        });
                    }
                });
            }
            
        }, 500L, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Only a false-to-true change starts a run; enabling again while already enabled does nothing,
     * and disabling does not cancel a run that is already scheduled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        boolean bWasEnabled = this.bEnabled.get();
        this.bEnabled.set(enabled);
        if (bWasEnabled == false && enabled == true) {
            this.requestAssistedPlanning();
        }
    }

    @Override
    public boolean isEnabled() {
        return this.bEnabled.get();
    }
}
