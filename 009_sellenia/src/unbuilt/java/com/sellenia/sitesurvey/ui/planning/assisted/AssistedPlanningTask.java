/*
 * Performs one assisted-planning run on the controller's scheduler thread, reading the
 * controller's package-visible fields directly. It builds coverage requirements and a model
 * service. It then configures a placement adjustment service with the simulated AP radio that
 * matches the service's target band, initializes it for the selected building and map, and lets it
 * plan while an updater applies AP locations. Whatever happens, the finally block tells the view
 * the run is over, clears the controller's active flag, and re-enables heatmap refresh on the UI
 * thread.
 */
package com.sellenia.sitesurvey.ui.planning.assisted;

import com.sellenia.planning.api.adjustment.ApPlacementAdjustmentService;
import com.sellenia.planning.api.adjustment.AssistedPlanningDebugViewDataProvider;
import com.sellenia.planning.api.util.AssistedPlanningTweakControls;
import com.sellenia.positioning.model.InitializationException;
import com.sellenia.sitesurvey.model.accesspoint.SimulatedWifiRadio;
import com.sellenia.survey.model.map.Map;
import com.sellenia.support.DefaultApPlacementAdjustmentService;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.Optional;

class AssistedPlanningTask implements Runnable {

    final DefaultAssistedPlanningController controller;

    AssistedPlanningTask(DefaultAssistedPlanningController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // The start time is taken before setup, so the logged duration includes building the
        // requirements and the model as well as planning.
        long startTime = System.currentTimeMillis();

        try {
            var apLocationUpdater = new ApLocationUpdater(controller.accessPointService);

            var coverageRequirements = controller.initRequirements();
            var model = DefaultAssistedPlanningController.createModelService(controller.domain, controller.activeProject);

            ApPlacementAdjustmentService apAdjustmentService = new DefaultApPlacementAdjustmentService();

            // The shared static debug controls are handed over only when the service also
            // implements the debug data provider interface.
            if(apAdjustmentService instanceof AssistedPlanningDebugViewDataProvider) {
                ((AssistedPlanningDebugViewDataProvider)apAdjustmentService).setControls(
                        DefaultAssistedPlanningController.assistedPlanningDebugViewControls);
            }
            // Set band for simulated AP placement
            Optional<SimulatedWifiRadio> preferredRadioOptional = controller.accessPointService.getSimulatedAccessPoint().getSimulatedWifiRadios().stream().filter(radio -> radio.getFrequencyBand().equals(apAdjustmentService.getTargetFrequencyBand().getFrequencyBand())).findAny();
            boolean assumeApsCanHirtAnywhere = AssistedPlanningTweakControls.keepExistingAps.get();

            // If no simulated radio is on the target band, null is passed as the preferred radio.
            apAdjustmentService.configure(assumeApsCanHirtAnywhere, preferredRadioOptional.orElse(null));

            // This requires a selected building, and a selected map object that is a Map;
            // otherwise the cast fails or a null is dereferenced.
            apAdjustmentService.initialize(model,
                    controller.domain.getMapRepository(),
                    controller.domain.getWallSegmentRepository(),
                    controller.buildingSelection.getSelectedBuilding().getId().toUuid(),
                    ((Map) controller.mapSelection.getSelectedObject()).getId().toUuid(),
                    controller.domain.getAccessPointRepository(),
                    coverageRequirements);

            apAdjustmentService.plan(Optional.of(apLocationUpdater));
            // waitUntilReady is called after plan returns, so the finally block only resumes
            // heatmaps once that wait ends.
            apLocationUpdater.waitUntilReady();
        } catch (InitializationException e) {
            // Only InitializationException is caught. Any other exception still runs the finally
            // block, then leaves run without logging the timing.
            DefaultAssistedPlanningController.logger.warn("Error initializing Model Service", e);
        } finally {
            controller.view.operationReady();
            // Clearing the flag is what lets requestAssistedPlanning accept a new run; if this
            // were skipped, every later request would be dropped.
            controller.bOperationIsActive.set(false);

            //  Resume Heatmap generation
            SwingUtilitiesSellenia.invokeLater(() -> {
                controller.heatmapSystem.setAutomaticRefreshEnabled(true);
                controller.visualizationState.setShouldBlockVisualizationUpdates(false);
            });
        }
        // This also runs after a caught initialization failure, so failed runs are timed too.
        long endTime = System.currentTimeMillis();
        if(DefaultAssistedPlanningController.logger.isDebugEnabled()) {
            DefaultAssistedPlanningController.logger.debug("Adjust aps total time: " + (endTime - startTime) + " ms");
        }
    }

}
