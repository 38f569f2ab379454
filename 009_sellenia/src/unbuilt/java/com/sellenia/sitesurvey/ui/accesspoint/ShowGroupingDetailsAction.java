/*
 * Builds a text report of the selected measured access points and shows it in the shared grouping
 * details dialog. The work runs through the command history as an atomic command. The action is
 * disabled while no selected measured AP exists.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.sitesurvey.ui.accesspoint.grouping.GroupingDetailsDialog;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.support.CommandHistory;

import java.util.Collection;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class ShowGroupingDetailsAction extends AccessPointAction {

    private final CommandHistory commandExecutor;

    public ShowGroupingDetailsAction(CommandHistory commandExecutor) {
        super(Messages.getString("ShowGroupingDetailsAction.name"));
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void updateState() {
        setDisabled(getSelectedMeasuredAccessPoints().isEmpty());
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> showGroupingDetails();
    }

    public void showGroupingDetails() {
        try {
            commandExecutor.executeAndRecord(new AtomicOperationCommand(
                    () -> doShowGroupingDetails(getSelectedMeasuredAccessPoints())));
        }
        catch (Exception e) {
            ErrorReporter.INSTANCE.report(e);
        }
    }

    private void doShowGroupingDetails(Collection<AccessPoint> accessPoints) {
        StringBuilder sb = new StringBuilder();
        // The Kotlin debug text is used only when this is not a special action and the flag is on,
        // and those entries are joined with no separator. The other branch ends each entry with a
        // dashed line and asks for verbose output when either the debug flag or the special-action
        // flag is set.
        if (!isSpecialAction && GroupingDetailsDialog.GROUPING_DETAILS_KOTLIN) {
            for (AccessPoint ap : accessPoints) {
                sb.append(ap.describeKotlinDebug());
            }
        }
        else {
            for (AccessPoint ap : accessPoints) {
                sb.append(ap.describeApRadioMeasurements(GroupingDetailsDialog.GROUPING_DETAILS_DEBUG || isSpecialAction));
                sb.append("\t---------------------------\n");
            }
        }
        GroupingDetailsDialog.INSTANCE.showDialog(sb.toString());
    }

}
