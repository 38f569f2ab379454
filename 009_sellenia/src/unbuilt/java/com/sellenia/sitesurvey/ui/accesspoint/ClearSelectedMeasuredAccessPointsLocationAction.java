/*
 * Removes from the map, as one atomic command, each selected access point that has any
 * non-simulated radio. The action is disabled when every selected access point either has only
 * simulated radios or has an unknown position.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public final class ClearSelectedMeasuredAccessPointsLocationAction extends AccessPointAction {

    private final CommandHistory commandExecutor;
    private final AccessPointEditor accessPointService;

    public ClearSelectedMeasuredAccessPointsLocationAction(CommandHistory commandExecutor,
                                                           AccessPointEditor accessPointService) {
        super(Messages.getString("HandleSelectionDeleteAction.ClearFromMap"));
        this.commandExecutor = commandExecutor;
        this.accessPointService = accessPointService;
    }

    @Override
    public void updateState() {
        // allMatch is true for an empty stream, so the action is disabled when nothing is
        // selected.
        setDisabled(accessPoints.stream().allMatch(ap -> ap.hasOnlySimulatedRadios() || ap.getPosition().isUnknown()));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> clearFromMap();
    }

    public void clearFromMap() {
        // Unlike updateState, this filter ignores position, so a selected point with an unknown
        // position and a measured radio is removed as well.
        AtomicOperationCommand command = new AtomicOperationCommand(() ->
            accessPointService.removeAccessPoints(accessPoints.stream().
                    filter(ap -> !ap.hasOnlySimulatedRadios()).
                    collect(Collectors.toSet())));
        commandExecutor.executeQuietly(command);
    }
}
