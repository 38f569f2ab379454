/*
 * Defines the toolbar action that opens the template report dialog. The constructor hands the
 * localized name and a disabling condition to the superclass, keeps the services and window
 * context, and sets the icon and long text. Each time the action fires, eventHandler builds a new
 * TemplateReportView from those stored references and shows it. No dialog state therefore carries
 * over from one use to the next.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

public class TemplateReportAction extends DisableableAction {
    private static final String NAME = Messages.getString("TemplateReportAction.Name");
    private static final String TOOLTIP = Messages.getString("TemplateReportAction.Tooltip");
 
    private final WindowContext parent;
    private final ProjectService projectService;
    private final RecentlyUsedFilesManager recentlyUsedFilesManager;
    private final ProgressListener progressListener;
    private final TemplateReportService templateReportService;

    public TemplateReportAction(WindowContext parent,
            TemplateReportService templateReportService,
            ProjectService projectService,
            DisableableActionHelper disableableActionHelper,
            RecentlyUsedFilesManager recentlyUsedFilesManager,
            ProgressListener progressListener) {

        // The condition object returned by the helper goes straight to the superclass together
        // with the name, so this action carries no enable or disable logic of its own.
        super(NAME, disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());

        this.templateReportService = templateReportService;
        this.projectService = projectService;
        this.recentlyUsedFilesManager = recentlyUsedFilesManager;
        this.progressListener = progressListener;
        this.parent = parent;
        setGraphic(IconManager.getIconAsImageView("topbar-icon-report-2.png"));
        setLongText(TOOLTIP);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // A new view per event means every click loads a fresh dialog and controller. The default
        // paths are then recomputed from the recently used lists each time.
        return event -> new TemplateReportView(projectService, recentlyUsedFilesManager,
                templateReportService, progressListener, parent).show();
    }
}
