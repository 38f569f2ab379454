/*
 * Merges the selected measured access points into one access point through combineAccessPoints.
 * The call is wrapped in an atomic command, executed and recorded in the command history, and any
 * CommandException is reported. The action is enabled when at least two measured access points are
 * selected and all of them share one frozen status.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.util.ErrorReporter;

import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class CombineMeasuredRadiosIntoSingleAccessPointAction extends AccessPointAction {

    private final AccessPointEditor accessPointService;
    private final CommandHistory commandExecutor;

    public CombineMeasuredRadiosIntoSingleAccessPointAction(AccessPointEditor accessPointService,
                                                            CommandHistory commandExecutor) {
        super(Messages.getString("CombineIntoDualRadioAccessPointActionOnMap.name"));
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void updateState() {
        setDisabled(!selectionIsGoodForCombiningRadios());
    }

    private boolean selectionIsGoodForCombiningRadios() {
        List<AccessPoint> aps = getSelectedMeasuredAccessPoints();
        // Access points are counted, not radios. Two selected points with one radio each enable
        // the action, while a single point with two radios does not.
        return aps.size() > 1 &&
                allAPsWithSameFrozenStatus(aps);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> combineRadios();
    }

    public void combineRadios() {
        try {
            AtomicOperationCommand combine = new AtomicOperationCommand(() ->
                accessPointService.combineAccessPoints(getSelectedMeasuredAccessPoints()));
            commandExecutor.executeAndRecord(combine);
        } catch (CommandException e) {
            // The error is reported and swallowed, so the handler returns normally.
            ErrorReporter.INSTANCE.report(e);
        }
    }
}
