/*
 * Menu action that opens the dialog for adding one note to several access points at once. The
 * constructor only stores the command history, reporting hooks and project service. Each time the
 * handler fires, it builds a fresh view from these plus the access point set and parent window
 * inherited from the superclass, so those inherited fields are read at click time, not at
 * construction.
 */
package com.sellenia.sitesurvey.ui.accesspoint;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.support.CommandHistory;
import com.sellenia.support.ReportingHooks;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class MultiAccessPointAddNoteAction extends AccessPointAction {

    private final CommandHistory commandExecutor;
    private final ReportingHooks analyticsService;
    private final ProjectService projectService;

    public MultiAccessPointAddNoteAction(CommandHistory commandExecutor, ReportingHooks analyticsService, ProjectService projectService) {
        super(Messages.getString("MultiAccessPointAddNoteAction.Title"));
        this.commandExecutor = commandExecutor;
        this.analyticsService = analyticsService;
        this.projectService = projectService;
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> showView();
    }

    private void showView() {
        new MultiAccessPointAddNoteView(accessPoints, commandExecutor, analyticsService, projectService, parent).show();
    }
}
