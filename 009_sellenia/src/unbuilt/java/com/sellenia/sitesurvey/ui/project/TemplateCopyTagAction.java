/*
 * Puts a heatmap template tag on the system clipboard when the action fires, and records tool
 * usage for analytics. The constructor creates one TemplateBuilderHelper from the heatmap,
 * selection and unit settings, and every click asks it for a fresh tag string. Analytics calls go
 * to AnalyticsExecutor, so they run apart from the clipboard work. The final analytics call is
 * queued in a finally block, so it is submitted whether or not the tag was built.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.support.LengthUnitSetting;
import com.sellenia.support.PowerUnitSetting;
import com.sellenia.support.ReportingHooks;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Menu or toolbar action whose enabled state follows the shared disable condition from
 * DisableableActionHelper.
 */
public class TemplateCopyTagAction extends DisableableAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateCopyTagAction.class);
    private static final String NAME = Messages.getString("TemplateCopyTagAction.Name");
    private static final String TOOLTIP = Messages.getString("TemplateCopyTagAction.Tooltip");
    private final WindowContext parent;
    private final TemplateBuilderHelper tagBuilder;
    private final ReportingHooks analyticsService;
    /**
     * Usage key passed to every analytics call this action makes.
     */
    private final String tool = AnalyticsToolUsage.COPY_TEMPLATE_REPORT_TAG.getTypeAsString();

    public TemplateCopyTagAction(WindowContext parent, DisableableActionHelper disableableActionHelper,
                                 HeatmapSystem heatmapSystem, MeasurementSelectionModel measurementSelectionModel,
                                 LengthUnitSetting lengthUnitSetting, PowerUnitSetting powerUnitSetting, ReportingHooks analyticsService) {
        // The action is disabled while the survey recorder is active, the crop tool is selected,
        // the application is locked or no map is selected.
        super(NAME, disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        this.parent = parent;
        this.analyticsService = analyticsService;
        setGraphic(ThemeIcon.TAG.getImageView());
        setLongText(TOOLTIP);
        // The helper is built once and reused for every click, so the tag reflects whatever the
        // injected models hold at click time.
        tagBuilder = new TemplateBuilderHelper(heatmapSystem, null, measurementSelectionModel,
                lengthUnitSetting, powerUnitSetting, Optional.empty());
    }

    /**
     * Queues the opening analytics events, then builds the tag and copies it, then queues the
     * closing event.
     */
    private void doAction() {
        try {
            // Submitted before the tag is built, so these events are queued even when tag building
            // then fails.
            AnalyticsExecutor.getInstance().submit(() -> {
                analyticsService.onWarning(tool);
                analyticsService.onPair(tool, null);
            });
            // The clipboard owner is null, so nothing is notified when another program replaces
            // the contents.
            Toolkit.getDefaultToolkit().getSystemClipboard()
                    .setContents(new StringSelection(tagBuilder.buildHeatmapTagForCurrentSettings()), null);
        } catch (Exception throwable) {
            LOGGER.error("Failed to generate template tag", throwable);
        } finally {
            // Runs after both success and failure, so each click queues exactly one closing event.
            AnalyticsExecutor.getInstance().submit(() -> analyticsService.onInfo(tool));
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return evt -> doAction();
    }

}
