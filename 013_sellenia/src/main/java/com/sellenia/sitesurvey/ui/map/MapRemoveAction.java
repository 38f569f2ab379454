/*
 * Removes the active map after the user confirms in a warning dialog. The map name is read first
 * and used in both the title and the message. The dialog runs on the JavaFX thread, and an OK
 * answer moves the removal back to the AWT thread, where the command history is cleared and the
 * removal runs as an atomic command. Analytics start and end tasks are submitted to the shared
 * AnalyticsExecutor.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.accesspoint.MapController;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.UIUtil;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

public class MapRemoveAction extends DisableableAction {

  private final WindowContext parent;
  private final MapController mapService;
  private final ActiveMapSelection activeMapSelection;
  private final CommandHistory commandExecutor;
  private final String action = ActionType.REMOVE.getTypeAsString();
  
  public MapRemoveAction(
      WindowContext parent,
      MapController mapService,
      ActiveMapSelection activeMapSelection, 
      CommandHistory commandExecutor, 
      DisableableActionHelper actionHelper) {
    super(Messages.getString("MapRemoveAction.Name"), //$NON-NLS-1$
        actionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
    this.parent = parent;
    this.commandExecutor = commandExecutor;
    this.mapService = mapService;
    this.activeMapSelection = activeMapSelection;
    setLongText(Messages.getString("MapRemoveAction.LongDescription")); //$NON-NLS-1$
  }

  private void doAction() {
    // Analytics calls go through AnalyticsExecutor, so they do not run on the thread that handles
    // the event.
    AnalyticsExecutor.getInstance().submit(() -> mapService.startAnalyticsUsageTask(action));

    // The name is read on the calling thread before the dialog is scheduled; the selected map is
    // used without a hasMapSelected check.
    String mapName = activeMapSelection.getSelectedObject().getName();
    
    // The message is the formatted removal text, a newline, and then the generic confirm-delete
    // text.
    String message = MessageFormat.format(Messages.getString("MapRemoveAction.Message"), mapName) 
      + "\n" + Messages.getString("SurveyUIFactory.confirmDeleteMessage");
    String title = MessageFormat.format(Messages.getString("MapRemoveAction.Title"), mapName);
    
    // doAction does not wait for the dialog, so the end task below is submitted right after the
    // dialog is scheduled, not after the user answers.
    JavaFXUtil.runLaterInJfxThread(() -> {
      
        Alert alert = UIUtil.createAlert(
            AlertType.WARNING, Optional.of(title), message, ButtonType.OK, ButtonType.CANCEL);
        
        Optional<ButtonType> result = parent.showAlert(alert);
        // Closing the dialog without a button, or choosing Cancel, leaves the map in place.
        if (result.isPresent()) {
          if (ButtonType.OK.equals(result.get())) {
            SwingUtilitiesSellenia.runInAwtThread(() -> {
              // The history is cleared first, and the removal runs through executeQuietly rather
              // than the record variant used by the duplicate action, so the undo history is empty
              // afterwards.
              commandExecutor.clearHistory();
              commandExecutor.executeQuietly(new AtomicOperationCommand(() -> mapService.removeActiveMap()));
            });
          }
        }
    });
    AnalyticsExecutor.getInstance().submit(() -> mapService.endAnalyticsUsageTask(action));
  }

  @Override
  public Consumer<ActionEvent> eventHandler() {
    return event -> doAction();
  }


}
