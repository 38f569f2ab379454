/*
 * Switches the tool system to the crop tool for the selected map. Before switching, it stores the
 * name of the active tool through ToolSystemProxy, and it sends analytics events around the
 * switch, including the selected map's image format.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.ui.map.jfx.layers.crop.CropTool;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class MapCropAction extends DisableableAction {

  private final ActiveMapSelection activeMapSelection;
  private final ToolSystem toolSystem;
  private final AnalyticsHandler analyticsService;
  /**
   * The crop tool's name also serves as the analytics key for the selection and label events.
   */
  private final String action = CropTool.NAME;
  
  public MapCropAction(
      DisableableActionHelper actionHelper, 
      ActiveMapSelection activeMapSelection, 
      AnalyticsHandler analyticsService,
      ToolSystem toolSystem) {
    super(Messages.getString("MapCropAction.Name"), //$NON-NLS-1$
        actionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
    this.activeMapSelection = activeMapSelection;
    this.analyticsService = analyticsService;
    this.toolSystem = toolSystem;
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    
    return event -> {
      analyticsService.onSelectionChanged(action);
      // update store status of current active tool
      ToolSystemProxy.storeActiveToolName(toolSystem.getToolContext().getTool().getName());
      // activate crop tool
      toolSystem.selectToolByName(CropTool.NAME);

      // Reports a floor-plan crop-and-rotate usage with the selected map's image format suffix;
      // this reads the selected map directly, without a selection check.
      analyticsService.onProjectSaved(
          AnalyticsToolUsage.FLOORPLAN.getTypeAsString(), 
          ActionType.CROPANDROTATE.getTypeAsString(), 
          activeMapSelection.getSelectedObject().getImageResource().getImageFormatSuffix(),
              null, null, null, null);

      // track tool changes time
      analyticsService.onLabelChanged(action);
    };
  }

}
