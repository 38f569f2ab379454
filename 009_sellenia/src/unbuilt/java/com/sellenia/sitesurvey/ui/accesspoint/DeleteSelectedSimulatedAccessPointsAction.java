/*
 * Deletes, from the access points currently held by the action, those that have simulated radios,
 * and leaves the others alone. updateState enables the action only when at least one such access
 * point is present. delete applies the same hasSimulatedRadios filter, so the two methods agree on
 * what can be removed. The removal runs as a single AtomicOperationCommand through the command
 * history.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;

import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;

public class DeleteSelectedSimulatedAccessPointsAction extends AccessPointAction {
    private final CommandHistory commandExecutor;
    private final AccessPointEditor accessPointService;

    public DeleteSelectedSimulatedAccessPointsAction(CommandHistory commandExecutor,
                                                     AccessPointEditor accessPointService) {
        super(Messages.getString("CoverageRequirementView.DeleteButtonLabel"));
        this.commandExecutor = commandExecutor;
        this.accessPointService = accessPointService;
    }

    @Override
    public void updateState() {
        // An empty selection also disables the action, because noneMatch on an empty stream
        // returns true.
        boolean hasNoneSelectedSimulatedAccessPoints = accessPoints
            .stream()
            .noneMatch(AccessPoint::hasSimulatedRadios);
        setDisabled(hasNoneSelectedSimulatedAccessPoints);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> delete();
    }

    public void delete() {
        // The filtered set is built when the command runs, not when delete is called, and
        // collecting to a Set drops duplicates. All matching access points are removed within one
        // command.
        commandExecutor.executeQuietly(new AtomicOperationCommand(() ->
            accessPointService.removeAccessPoints(accessPoints.stream()
                .filter(AccessPoint::hasSimulatedRadios)
                .collect(Collectors.toSet()))));
    }
}
