/*
 * Duplicates the selected map as one recorded command on the AWT thread, bracketed by an analytics
 * usage task for the duplicate action type. Copying the map's content is delegated to a
 * MapDuplicationService that the constructor builds from the injected controller and area, wall,
 * axis and hole services.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.accesspoint.AttenuationAreaManager;
import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.MapController;
import com.sellenia.accesspoint.WallService;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.model.coverage.CoverageAreaRepository;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.survey.application.map.MapDuplicationService;
import com.sellenia.survey.model.map.Map;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class MapDuplicateAction extends DisableableAction {

  private final CommandHistory commandExecutor;
  private final ActiveMapSelection activeMapSelection;

  final MapDuplicationService service;
  private final MapController mapService;
  private final String action = ActionType.DUPLICATE.getTypeAsString();

  public MapDuplicateAction(
      MapController mapService,
      WallService wallService,
      AttenuationAreaManager attenuationAreaManager,
      ActiveMapSelection activeMapSelection, 
      CommandHistory commandExecutor, 
      CoverageAreaRepository coverageAreaRepository, 
      AlignmentAxisRepository alignmentAxisRepository,
      HoleInFloorRepository holeInFloorRepository,
      DisableableActionHelper actionHelper, 
      CapacityRelatedAreaService capacityRelatedAreaService)
  {
    super(Messages.getString("MapDuplicateAction.Name"), //$NON-NLS-1$
        actionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());  
    // The duplication service is created here, not injected, from the controller and the wall,
    // attenuation, alignment-axis, hole-in-floor and capacity collaborators.
    this.service = new MapDuplicationService(
        mapService,
        wallService,
        attenuationAreaManager, 
        alignmentAxisRepository, 
        holeInFloorRepository,
        capacityRelatedAreaService);
    this.mapService = mapService;
    this.activeMapSelection = activeMapSelection;
    this.commandExecutor = commandExecutor;
  }

  private void doAction() {

    // With no map selected it returns before the analytics start, so no usage task is opened.
    if (!activeMapSelection.hasMapSelected()) return;
    mapService.startAnalyticsUsageTask(action);
    // The map is captured in a local variable, so the command duplicates the map that was selected
    // when the action ran.
    Map selectedObject = activeMapSelection.getSelectedObject();
    // The duplication is wrapped in one atomic command and executed through
    // executeAndRecordQuietly, so it enters the command history as a single step.
    this.commandExecutor.executeAndRecordQuietly(new AtomicOperationCommand(() -> service.duplicate(selectedObject)));
    mapService.endAnalyticsUsageTask(action);
    
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    // Running through runInAwtThread keeps the command history and the service on the AWT thread,
    // whichever thread fires the event.
    return event -> SwingUtilitiesSellenia.runInAwtThread(() -> doAction());
  }

}
