/*
 * Opens the template report dialog from a menu or toolbar entry. The action keeps the services the
 * dialog needs and passes them on when it fires. Each event builds a new TemplateReportView and
 * shows it, so each opening has its own dialog, controller and stopwatch, and no state carries
 * over from an earlier opening.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.commons.recent.RecentlyUsedFilesManager;
import com.sellenia.concurrency.ProgressListener;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.project.ProjectService;
import com.sellenia.sitesurvey.report.template.reporting.TemplateReportService;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.util.function.Consumer;

import javafx.event.ActionEvent;

/**
 * Action that starts template report generation by way of a fresh TemplateReportView.
 */
public class TemplateReportAction extends DisableableAction {
    private static final String NAME = Messages.getString("TemplateReportAction.Name");
    private static final String TOOLTIP = Messages.getString("TemplateReportAction.Tooltip");
    private final WindowContext parent;
    private final ProjectService projectService;
    private final RecentlyUsedFilesManager recentlyUsedFilesManager;
    /**
     * Progress listener passed through to report generation so progress can be shown while the
     * report is written.
     */
    private final ProgressListener progressListener;
    private final TemplateReportService templateReportService;

    public TemplateReportAction(WindowContext parent, TemplateReportService templateReportService, ProjectService projectService,
                                DisableableActionHelper disableableActionHelper, RecentlyUsedFilesManager recentlyUsedFilesManager,
                                ProgressListener progressListener) {
        // Shares the disable condition used by the other project actions: recorder active, crop
        // tool selected, application locked or no map selected.
        super(NAME, disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        this.templateReportService = templateReportService;
        this.projectService = projectService;
        this.recentlyUsedFilesManager = recentlyUsedFilesManager;
        this.progressListener = progressListener;
        this.parent = parent;
        setGraphic(ThemeIcon.TOPBAR_REPORT2.getImageView());
        setLongText(TOOLTIP);
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        // Builds a new view on every event; the view's constructor loads the dialog and show fills
        // it with defaults.
        return evt -> new TemplateReportView(projectService, recentlyUsedFilesManager, templateReportService, progressListener, parent).show();
    }
}
