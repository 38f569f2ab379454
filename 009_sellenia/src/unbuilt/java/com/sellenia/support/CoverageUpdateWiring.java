/*
 * Subscribes the coverage controller to the model and UI changes that affect it, using three
 * shared listeners of increasing strength. frequencyListener only resets the drag state,
 * selectionListener resets the controller, and rebuildListener also notifies a selection change.
 * The first two do nothing while the controller is inactive or while its drag state has selected
 * radios. All subscriptions are made in the constructor.
 */
package com.sellenia.support;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.heatmap.options.QuickFrequencyBandFilterModel;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.accesspoint.AccessPointType;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.requirements.RequirementsService;
import com.sellenia.sitesurvey.selection.ObjectSelection;
import com.sellenia.sitesurvey.ui.map.presentationmodel.MapPresentationModel;
import com.sellenia.survey.model.entity.Entity;
import com.sellenia.survey.repository.RepositoryListener;

public class CoverageUpdateWiring {

    /**
     * Package-private so AccessPointRepositoryListener can reach the controller and
     * frequencyListener.
     */
    final ApCoverageController                 controller;
    private final SiteSurveyDomain             domain;
    private final QuickFrequencyBandFilterModel frequencyBandFilter;
    final UpdateListener                       frequencyListener;
    private final UpdateListener               selectionListener;
    private final UpdateListener               rebuildListener;

    public CoverageUpdateWiring(
        ApCoverageController controller,
        SiteSurveyDomain domain,
        RequirementsService requirementsService,
        HeatmapSystem heatmapSystem,
        WlanAdapterSelection wlanAdapterSelection,
        ActiveMapSelection mapSelection,
        ObjectSelection<AccessPointType> typeSelection,
        MapPresentationModel presentationModel
    ) {
        this.controller = controller;
        // Fires on band filter changes, on access point type selection changes and on bulk access
        // point events.
        this.frequencyListener = () -> {
            if (this.controller.isActive() &&
                !this.controller.getDragState().hasSelectedRadios()) {
                this.controller.resetDragState();
                this.controller.notifyStateChanged(false);
            }
        };
        // Shared by map selection, receiver height, wall segment, requirements and attenuation
        // area changes.
        this.selectionListener = () -> {
            if (this.controller.isActive() &&
                !this.controller.getDragState().hasSelectedRadios()) {
                this.controller.reset();
                this.controller.notifyStateChanged(false);
            }
        };
        // Has no selected-radios guard, so changes in the map and capacity area repositories reset
        // the controller even during a drag, and also notify a selection change.
        this.rebuildListener = () -> {
            if (this.controller.isActive()) {
                this.controller.reset();
                this.controller.notifySelectionChanged();
                this.controller.notifyStateChanged(false);
            }
        };
        // Must be set before the register calls below, which read this.domain.
        this.domain = domain;

        this.frequencyBandFilter = heatmapSystem.getVisualizationOptionsModel().getFrequencyBandSelection();
        this.frequencyBandFilter.addUpdateListener(frequencyListener);

        mapSelection.addSelectionUpdateListener(selectionListener);
        // Toggles drag state visibility: it turns on only when the drag state is hidden and
        // coverage planning is active, and turns off otherwise. Unlike the other hooks, this one
        // always resets and passes true to notifyStateChanged, even when the controller is
        // inactive.
        heatmapSystem.getTypeSelection().addUpdateListener(() -> {
            if (!this.controller.getDragState().isShown() && this.controller.isCoveragePlanningActive()) {
                this.controller.getDragState().setVisible(true);
            } else {
                this.controller.getDragState().setVisible(false);
            }
            this.controller.reset();
            this.controller.notifySelectionChanged();
            this.controller.notifyStateChanged(true);
        });
        typeSelection.addSelectionUpdateListener(frequencyListener);

        // Receiver height change from the VisualizationOptionsModel
        heatmapSystem
            .getVisualizationOptionsModel()
            .getReceiverHeightOption()
            .addScheduledUpdateListener(selectionListener);

        // Change of opacity
        heatmapSystem.getVisualizationOpacityModel().addUpdateListener(
            () -> {
                // Opacity changes refresh coverage without resetting the controller.
                if (this.controller.isActive()) {
                    this.controller.refreshCoverage();
                    this.controller.notifyStateChanged(false);
                }
            });

        // Changes in parameters that would necessitate recalculating the coverage
        this.registerRequirementsListener();
        this.registerWallSegmentListener();
        this.registerCapacityAreaListener();
        this.registerAttenuationListener();

        this.registerAccessPointListener();

        this.registerMapListener();

        // Adapter changes refresh coverage and reset the drag state even when the controller is
        // inactive.
        wlanAdapterSelection.addSelectionUpdateListener(() -> {
            this.controller.refreshCoverage();
            this.controller.resetDragState();
        });

    }

    private void registerMapListener() {
        RepositoryListener listener = createRepositoryListener(
            this.rebuildListener);
        this.domain.getMapRepository().addListener(listener);
    }

    private void registerWallSegmentListener() {
        RepositoryListener listener = createRepositoryListener(
            this.selectionListener);
        this.domain.getWallSegmentRepository().addListener(listener);
    }

    private void registerCapacityAreaListener() {
        RepositoryListener listener = createRepositoryListener(
            this.rebuildListener);
        this.domain.getCapacityRelatedAreaRepository().addListener(listener);
    }

    private void registerRequirementsListener() {
        RepositoryListener listener =
            createRepositoryListener(this.selectionListener);
        this.domain.getRequirementsRepository().addListener(listener);
    }

    private void registerAttenuationListener() {
        RepositoryListener listener =
            createRepositoryListener(this.selectionListener);
        this.domain.getAttenuationAreaRepository().addListener(listener);
    }

    private void registerAccessPointListener() {
		this.domain.getAccessPointRepository().addListener(new AccessPointRepositoryListener(this));
    }

	/**
	 * Each call builds a new forwarding adapter, so every repository gets its own instance
	 * wrapping the chosen listener.
	 */
	private <T extends Entity> RepositoryListener<T> createRepositoryListener(UpdateListener listener) {
		return new ForwardingRepositoryListener(this, listener);
	}

}
