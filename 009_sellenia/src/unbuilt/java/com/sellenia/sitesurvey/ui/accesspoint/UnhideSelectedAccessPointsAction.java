/*
 * Action that unhides the selected access points, enabled only when at least one of them is
 * hidden. The change runs as one AtomicOperationCommand through the command history, and a
 * CommandException goes to the ErrorReporter instead of propagating.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class UnhideSelectedAccessPointsAction extends AccessPointAction {

    private final AccessPointEditor service;
    private final CommandHistory commandExecutor;

    public UnhideSelectedAccessPointsAction(AccessPointEditor service, CommandHistory commandExecutor) {
        super(Messages.getString("UnhideSelectedAccessPointsAction.Unhide"));
        this.service = service;
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void updateState() {
        // An empty list, or one with no hidden point, disables the action.
        this.setDisabled(accessPoints.stream().noneMatch((AccessPoint::isHiddenAccessPoint)));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return actionEvent -> unHideAccessPoints();
    }

    private void unHideAccessPoints() {
        try {
            // The whole list is passed with false, so points already visible are included in the
            // call.
            commandExecutor.executeAndRecord(new AtomicOperationCommand(() -> service.setHiddenAccessPoints(accessPoints, false)));
        } catch (CommandException e) {
            ErrorReporter.INSTANCE.report(e);
        }
    }

}
