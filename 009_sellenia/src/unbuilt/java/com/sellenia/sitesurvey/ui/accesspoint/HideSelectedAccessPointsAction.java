/*
 * Menu action that marks every selected access point as hidden. The change runs as one atomic
 * command through the command history, and three usage events are then reported. The action is
 * disabled when every selected access point is already hidden.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.model.accesspoint.AccessPoint;
import com.sellenia.survey.command.CommandException;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.support.AccessPointEditor;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class HideSelectedAccessPointsAction extends AccessPointAction {

    private final AccessPointEditor service;
    private final ReportingHooks analyticsService;
    private final CommandHistory commandExecutor;

    public HideSelectedAccessPointsAction(AccessPointEditor service, ReportingHooks analyticsService,
                                          CommandHistory commandExecutor) {
        super(Messages.getString("HideSelectedAccessPointsAction.Hide"));
        this.service = service;
        this.analyticsService = analyticsService;
        this.commandExecutor = commandExecutor;
    }

    @Override
    public void updateState() {
        // allMatch is true for an empty stream, so an empty selection also disables the action.
        setDisabled(accessPoints.stream().allMatch(AccessPoint::isHiddenAccessPoint));
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> hideAccessPoints();
    }

    private void hideAccessPoints() {
        try {
            // All access points are hidden in one recorded command. If it throws CommandException,
            // the error goes to ErrorReporter and the analytics calls below are skipped.
            commandExecutor.executeAndRecord(new AtomicOperationCommand(() ->
                    service.setHiddenAccessPoints(accessPoints, true)));
            String typeAsString = AnalyticsToolUsage.ACCESS_POINTS_LIST_ACTIONS.getTypeAsString();
            // The same tool-usage type string is sent through three different reporting hooks in
            // this order.
            analyticsService.onWarning(typeAsString);
            analyticsService.onPair(typeAsString, "Hide Selected Access Points");
            analyticsService.onInfo(typeAsString);
        } catch (CommandException e) {
            ErrorReporter.INSTANCE.report(e);
        }
    }
}
