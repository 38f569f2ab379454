package com.sellenia.accesspoint;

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

/**
 * Reset coverage visualization model, when changes are made to the site survey domain.
 */
public class CoverageUpdateController {
  
  final NeighborCoverageController controller;
  private final SiteSurveyDomain domain;
  private final QuickFrequencyBandFilterModel frequencyBandFilter;
  final UpdateListener recalculateListener; 
  private final UpdateListener clearListener;
  private final UpdateListener refreshListener;
  
  public CoverageUpdateController(
      final NeighborCoverageController controller,
      final SiteSurveyDomain domain,
      final RequirementsService requirementsService,
      final HeatmapSystem heatmapSystem,
      final WlanAdapterSelection wlanAdapterSelection,
      final ActiveMapSelection activeMapSelection,
      final ObjectSelection<AccessPointType> accessPointTypeSelection, // Update, when access point type selection is changed 
      final MapPresentationModel presentationModel)
  {
    
    this.controller = controller;
    
    // Recomputes coverage in place. It is skipped while dragging is disabled or while the coverage
    // state holds workspaces, so a coverage model on display is not recalculated underneath it.
    this.recalculateListener = () -> {
      if(this.controller.isDraggingEnabled() && !this.controller.getCoverageState().hasWorkspaces()) {
        this.controller.refresh();
        this.controller.fireVisualUpdate(false);
      }
    };
    
    // Same guards as recalculateListener, but it discards all computed coverage through resetAll
    // instead of refreshing it.
    this.clearListener = () -> {
      if(this.controller.isDraggingEnabled() && !this.controller.getCoverageState().hasWorkspaces()) {
        this.controller.resetAll();
        this.controller.fireVisualUpdate(false);
      }
    };
    
    // Unlike the other two listeners, this one runs even when workspaces exist. It also fires a
    // state update so that observers see the reset.
    this.refreshListener = () -> {
      if(this.controller.isDraggingEnabled()) {
        this.controller.resetAll();
        this.controller.fireStateUpdate();
        this.controller.fireVisualUpdate(false);
      }
    };
    
    // The register methods below read domain and the three listener fields, so these must be
    // assigned before they are called.
    this.domain = domain;
    
    // Update when quick frequency band changes
    frequencyBandFilter = heatmapSystem.getVisualizationOptionsModel().getFrequencyBandSelection();
    frequencyBandFilter.addUpdateListener(recalculateListener);
    
    // Reset when map changes
    activeMapSelection.addSelectionUpdateListener(clearListener);
    
    // Update when the heatmap type selection changes
    heatmapSystem.getTypeSelection().addUpdateListener(() -> {
      // The tool is re-enabled only when it is disabled and coverage planning is grayed out. Any
      // other heatmap type change disables it.
      if(!this.controller.getCoverageState().getEnabled() && this.controller.isCoveragePlanningGrayedOut()) {
        // turn this util back on if coverage planning is grayed out
          this.controller.getCoverageState().setEnabled(true);
        } else {
          this.controller.getCoverageState().setEnabled(false);
        }
      
      // This resets whether or not dragging is enabled, and it is the only handler here that
      // passes true to fireVisualUpdate.
      this.controller.resetAll();
      this.controller.fireStateUpdate();
      this.controller.fireVisualUpdate(true);
        
    });
    
    // Update when access point type selection changes
    accessPointTypeSelection.addSelectionUpdateListener(recalculateListener);
    
    // Reset when the receiver height option is updated
    heatmapSystem.getVisualizationOptionsModel().getReceiverHeightOption().addScheduledUpdateListener(clearListener);
    
    // Update, when the heatmap opacity is changed; do not reset
    heatmapSystem.getVisualizationOpacityModel().addUpdateListener(() -> {
      // Opacity changes keep the computed coverage and only redraw it.
      if(this.controller.isDraggingEnabled()) {
        this.controller.updateOrRefresh();
        this.controller.fireVisualUpdate(false);
      }
    });
    
    // These calls come after the listener fields are assigned, because createListener captures
    // those fields. Calling them earlier would register null notifiers.
    registerRequirementsListener();
    registerWallSegmentListener();
    registerCapacityAreaListener();
    registerAttenuationListener();
    registerAccessPointListener();
    registerMapListener();
      
    // This handler runs without the dragging check that the other handlers use.
    wlanAdapterSelection.addSelectionUpdateListener(() -> {
      this.controller.updateOrRefresh();
      this.controller.refresh();
    });

  }
  
  /**
   * Create repository listener that refreshes when a map is updated.
   */
  private void registerMapListener()
  {
    // Map and capacity area changes use refreshListener, which resets even while workspaces are
    // shown.
    RepositoryListener listener = createListener(refreshListener);
    domain.getMapRepository().addListener(listener);
  }
  
  /**
   * Create repository listener that clears on any wall segment change.
   */
  private void registerWallSegmentListener()
  {
    // Wall, requirements and attenuation changes use clearListener, which does nothing while
    // workspaces are shown.
    RepositoryListener listener = createListener(clearListener);
    domain.getWallSegmentRepository().addListener(listener);
  }
  
  /**
   * Create repository listener when capacity area is updated. 
   */
  private void registerCapacityAreaListener()
  {
    RepositoryListener listener = createListener(refreshListener);
    domain.getCapacityRelatedAreaRepository().addListener(listener);
  }
  
  /**
   * Create repository listener when requirements are updated.
   */
  private void registerRequirementsListener()
  {
    RepositoryListener listener = createListener(clearListener);
    domain.getRequirementsRepository().addListener(listener);
  }
  
  private void registerAttenuationListener()
  {
    RepositoryListener listener = createListener(clearListener);
    domain.getAttenuationAreaRepository().addListener(listener);
  }
  
  private void registerAccessPointListener()
  {
    // Access points get a dedicated listener so that single changes can update only the affected
    // point.
    domain.getAccessPointRepository().addListener(new AccessPointRepositoryListener(this));
  }
  
  /**
   * Create a repository listener that forwards every repository event to {@code listener}.
   */
  private <T extends Entity> RepositoryListener<T> createListener(final UpdateListener listener) {
    return new NotifyingRepositoryListener(this, listener);
  }
  
}
