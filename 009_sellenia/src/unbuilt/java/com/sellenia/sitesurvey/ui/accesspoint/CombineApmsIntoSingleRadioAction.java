/*
 * Merges the selected measured access points into a single radio by calling
 * combineAccessPointsInto with true. The call is wrapped in an atomic command and executed and
 * recorded in the command history, and any CommandException is reported through ErrorReporter. The
 * action is enabled only when the selection holds more than one measured WiFi radio in total, all
 * of those access points share one frozen status, and every selected access point has only
 * measured radios.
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

public class CombineApmsIntoSingleRadioAction extends AccessPointAction {

    private final AccessPointEditor accessPointService;
    private final CommandHistory commandExecutor;

    public CombineApmsIntoSingleRadioAction(AccessPointEditor accessPointService,
                                            CommandHistory commandExecutor) {
        super(Messages.getString("CombineApmsIntoSingleRadioAction.name"));
        this.accessPointService = accessPointService;
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void updateState() {
        setDisabled(!selectionIsGoodForCombining());
    }

    private boolean selectionIsGoodForCombining() {
        List<AccessPoint> aps = getSelectedMeasuredAccessPoints();

        // Radios are counted, not access points. For example, one access point with two measured
        // radios gives 2 and passes this test, while two access points with no measured radios
        // give 0.
        long radioCount = aps
                .stream()
                .mapToLong(ap -> ap.getMeasuredWifiRadios().size())
                .sum();

        // The final check covers the whole selection, not just the measured subset, so any
        // selected point with a non-measured radio disables the action.
        return radioCount > 1 && allAPsWithSameFrozenStatus(aps) &&
                accessPoints.stream().allMatch(AccessPoint::hasOnlyMeasuredRadios);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> combineRadios();
    }

    public void combineRadios() {
        try {
            AtomicOperationCommand combineApsIntoRadio = new AtomicOperationCommand(() -> {
                // The measured selection is fetched again when the command executes, rather than
                // reused from updateState.
                accessPointService.combineAccessPointsInto(getSelectedMeasuredAccessPoints(), true);
            });
            commandExecutor.executeAndRecord(combineApsIntoRadio);
        } catch (CommandException e) {
            // The failure is reported and not rethrown, so the event handler returns normally.
            ErrorReporter.INSTANCE.report(e);
        }
    }

}
