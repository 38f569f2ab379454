/*
 * Offers a bulk action that switches off every radio on the access points held in the inherited
 * accessPoints selection. updateState greys the action out unless some simulated radio is still
 * on. Firing it calls disable, which sends the whole change to the command history as one command.
 */
package com.sellenia.sitesurvey.ui.accesspoint.action;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.model.accesspoint.Radio;
import com.sellenia.sitesurvey.ui.accesspoint.AccessPointAction;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;

import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class DisableSelectedRadiosAction extends AccessPointAction {

    private final CommandHistory commandExecutor;
    private final AccessPointEditor accessPointService;

    public DisableSelectedRadiosAction(AccessPointEditor accessPointService, CommandHistory commandExecutor) {
        super(Messages.getString("DisableSelectedRadiosAction.ActionLabel"));
        this.commandExecutor = commandExecutor;
        this.accessPointService = accessPointService;
    }

    @Override
    public void updateState() {
        // The action is disabled when no simulated, enabled radio exists, so an empty selection
        // also disables it.
        setDisabled(accessPoints.stream().flatMap(AccessPoint::radios).noneMatch((r) -> r.isSimulated() && r.isRadioEnabled()));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return (ActionEvent event) -> {
            disable();
        };
    }

    public void disable() {
        try {
            // The list gathers every radio of the selected access points, simulated or not, unlike
            // the filter in updateState.
            List<Radio> accessPointList = accessPoints.stream().flatMap(AccessPoint::radios).toList();
            // The whole batch runs as one AtomicOperationCommand, so the command history records
            // it as a single step.
            commandExecutor.executeAndRecord(new AtomicOperationCommand(() -> accessPointService.setRadiosEnabled(false, accessPointList)));
        } catch (Exception e) {
            // Any failure goes to the error reporter instead of propagating out of the event
            // handler.
            ErrorReporter.INSTANCE.report(e);
        }
    }

}
