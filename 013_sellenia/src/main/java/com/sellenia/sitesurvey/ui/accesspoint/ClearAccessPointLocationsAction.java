/*
 * A menu action that calls resetPositions on the access point service as one atomic command,
 * recorded quietly in the command history. Its enabled state follows the helper's
 * application-locked property. Each event runs the command on the AWT thread through the helper,
 * not on the JavaFX thread that delivers it.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.accesspoint.AccessPointService;
import com.sellenia.accesspoint.CommandHistory;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public final class ClearAccessPointLocationsAction extends DisableableAction {
    private final CommandHistory commandExecutor;

    final AccessPointService accessPointService;

    public ClearAccessPointLocationsAction(
            AccessPointService accessPointService,
            CommandHistory commandExecutor,
            DisableableActionHelper helper) {
        super(Messages.getString("ClearAccessPointLocationsAction.name"),
                helper.applicationLockedProperty());
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
    }

    private void doAction() {
        AtomicOperationCommand command = new AtomicOperationCommand(() -> {
            accessPointService.resetPositions();
        });
        commandExecutor.executeAndRecordQuietly(command);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (event) -> {
            // The JavaFX event is passed to the AWT thread, so the command history and service are
            // changed from that thread.
            SwingUtilitiesSellenia.runInAwtThread(() -> {
                doAction();
            });
        };
    }

}
