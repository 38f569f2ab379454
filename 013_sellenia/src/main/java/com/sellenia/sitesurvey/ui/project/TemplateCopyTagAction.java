/*
 * Menu action that builds a report template tag holding only the current heatmap settings and
 * copies it to the system clipboard as plain text. Each trigger submits two analytics events
 * before building. A third analytics event is submitted in a finally block, whether or not the
 * copy succeeded. Building and copying run on the calling thread, and failures are only logged.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.ui.selection.MeasurementSelectionModel;
import com.sellenia.sitesurvey.util.AnalyticsExecutor;
import com.sellenia.ui.dialog.WindowContext;
import com.sellenia.ui.util.DisableableAction;
import com.sellenia.ui.util.DisableableActionHelper;
import com.sellenia.accesspoint.AnalyticsHandler;
import com.sellenia.accesspoint.LengthUnitSetting;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Optional;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.image.ImageView;

import org.apache.log4j.Logger;

/**
 * Uses {@link TemplateBuilderHelper} to write a report tag with heatmap settings.
 */
public class TemplateCopyTagAction extends DisableableAction {

    private static final Logger LOGGER = Logger.getLogger(TemplateCopyTagAction.class);

    private static final String NAME = Messages.getString("TemplateCopyTagAction.Name");
    private static final String TOOLTIP = Messages.getString("TemplateCopyTagAction.Tooltip");
    /**
     * An instance field rather than a static one, but it holds the same tool identifier for every
     * instance and is used by all three analytics events.
     */
    private final String tool = AnalyticsToolUsage.COPY_TEMPLATE_REPORT_TAG.getTypeAsString();

    private final WindowContext parent;
    private final TemplateBuilderHelper tagBuilder;
    private final AnalyticsHandler analyticsService;

    public TemplateCopyTagAction(
        final WindowContext parent,
        final DisableableActionHelper disableCollection,
        final HeatmapSystem heatmapSystem,
        final MeasurementSelectionModel measurementSelectionModel,
        final LengthUnitSetting lengthUnitSetting,
        final AnalyticsHandler analyticsService) {
        // Disabled under the same condition as the full-tag action, including when no map is
        // selected.
        super(NAME, disableCollection.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        this.parent = parent;
        this.analyticsService = analyticsService;

        setGraphic(new ImageView(IconManager.getIconAsJfxImage("tag_16x16.png")));
        setLongText(TOOLTIP);

        // The builder is created once per action with the second argument null and no optional
        // value, and it is reused on every click.
        tagBuilder = new TemplateBuilderHelper(heatmapSystem, null, measurementSelectionModel, lengthUnitSetting, Optional.empty());
    }

    private void doAction() {
        try {
            // Submitted before building, so these two events are reported even if building the tag
            // fails.
            AnalyticsExecutor.getInstance().submit(() -> {
                this.analyticsService.onSelectionChanged(this.tool);
                this.analyticsService.onProjectSaved(this.tool, null, null, null, null, null, null);
            });
            // Unlike the full-tag action, this build needs no plugin manager and covers the
            // heatmap settings only.
            final String template = tagBuilder.buildHeatmapTagForCurrentSettings();
            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

            // A null owner means no notification is made when another application takes over the
            // clipboard.
            clipboard.setContents(new StringSelection(template), null);
        }
        catch(Exception e) {
            LOGGER.error("Failed to generate template tag", e);
        }
        finally {
            // Runs after both success and a logged failure, so every trigger tries to report the
            // label event as well.
            AnalyticsExecutor.getInstance().submit(() -> this.analyticsService.onLabelChanged(this.tool) );
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> doAction();
    }
}
