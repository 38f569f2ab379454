/*
 * Deletes the active map after the user confirms in a warning dialog. doAction builds the title
 * and message from the selected map's name and shows an OK/Cancel alert on the JavaFX thread. On
 * OK it moves to the AWT thread, clears the command history and removes the active map as an
 * unrecorded command. The analytics start and end tasks are handed to AnalyticsExecutor around
 * this.
 */
package com.sellenia.sitesurvey.ui.map;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.ActionType;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.MapService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.javafx.AlertUtil;
import com.sellenia.ui.javafx.ContextAlert;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;

public class MapRemoveAction extends DisableableAction {

    private final WindowContext parent;
    private final MapService mapService;
    private final ActiveMapSelection activeMapSelection;
    private final CommandHistory commandExecutor;
    private final String action = ActionType.REMOVE.getTypeAsString();

    public MapRemoveAction(
            WindowContext parent,
            MapService mapService,
            ActiveMapSelection activeMapSelection,
            CommandHistory commandExecutor,
            DisableableActionHelper disableableActionHelper) {
        super(Messages.getString("MapRemoveAction.Name"),
                disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        this.parent = parent;
        this.commandExecutor = commandExecutor;
        this.mapService = mapService;
        this.activeMapSelection = activeMapSelection;
        setLongText(Messages.getString("MapRemoveAction.LongDescription"));
    }

    private void doAction() {
        AnalyticsExecutor.getInstance().submit(() -> mapService.startAnalyticsUsageTask(action));
        // Reads the selected map's name up front; the action is disabled while no map is selected.
        String mapName = activeMapSelection.getSelectedObject().getName();
        // The map-specific line and the shared confirmation line are joined with a newline, and
        // the map name fills the placeholder in both the message and the title.
        String message = MessageFormat.format(Messages.getString("MapRemoveAction.Message"), mapName) + "\n" + Messages.getString("SurveyUIFactory.confirmDeleteMessage");
        String title = MessageFormat.format(Messages.getString("MapRemoveAction.Title"), mapName);
        JavaFXUtil.runLaterInJfxThread(() -> {
            ContextAlert alert = AlertUtil.createAlert(AlertType.WARNING, Optional.of(title), message, ButtonType.OK, ButtonType.CANCEL);
            Optional<ButtonType> choice = parent.showAlert(alert);
            // Only an explicit OK proceeds; Cancel, or closing the dialog without a choice, leaves
            // the map in place.
            if (choice.isPresent() && ButtonType.OK.equals(choice.get())) {
                    // Don't allow undoing map removal
                SwingUtilitiesSellenia.runInAwtThread(() -> {
                    // Clearing the history first and then running the removal unrecorded leaves no
                    // history entry that could undo it.
                    commandExecutor.clearHistory();
                    commandExecutor.executeUnrecorded(
                            new AtomicOperationCommand(() -> mapService.removeActiveMap()));
                });
                }
            });
        // Submitted right after the dialog is queued, so it does not wait for the user's answer.
        AnalyticsExecutor.getInstance().submit(() -> mapService.endAnalyticsUsageTask(action));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return t -> doAction();
    }

}
