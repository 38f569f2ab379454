/*
 * Splits the selected measured access points through the editor, wrapped in an atomic command
 * recorded in the command history. The action is enabled only when at least one selected measured
 * AP exists and every AP in the inherited selection has only measured radios. A single AP with an
 * unmeasured radio therefore disables it for the whole selection.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.AccessPointEditor;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class SeparateRadioApmsAction extends AccessPointAction {

    private final AccessPointEditor accessPointService;
    private final CommandHistory commandExecutor;

    public SeparateRadioApmsAction(AccessPointEditor accessPointService, CommandHistory commandExecutor) {
        super(Messages.getString("SeparateRadioApmsAction.name"));
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void updateState() {
        setDisabled(!whenSelectionIsGoodForSeparating());
    }

    private boolean whenSelectionIsGoodForSeparating() {
        return !getSelectedMeasuredAccessPoints().isEmpty()
                && accessPoints.stream().allMatch(AccessPoint::hasOnlyMeasuredRadios);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> separateRadios();
    }

    public void separateRadios() {
        try {
            // The list is fetched when the operation runs, and failures are reported rather than
            // thrown to the caller.
            commandExecutor.executeAndRecord(new AtomicOperationCommand(
                    () -> accessPointService.separate(getSelectedMeasuredAccessPoints(), true)));
        }
        catch (Exception e) {
            ErrorReporter.INSTANCE.report(e);
        }
    }

}
