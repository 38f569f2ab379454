/*
 * Menu action that builds a report template tag from all current visualization settings and puts
 * it on the system clipboard as plain text. The constructor wires a TemplateBuilderHelper from the
 * heatmap system, the measurement selection and the length unit. Each trigger submits two
 * analytics events to a background executor. It then builds the tag with the plugin manager and
 * copies it on the calling thread. Failures are logged, not shown to the user.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.IconManager;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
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
 * Report template tag with all the current visualization settings
 *
 * Uses {@link TemplateBuilderHelper} to write the tag to the system clipboard.
 */
public class TemplateCopyFullTagAction extends DisableableAction {

    private static final Logger LOGGER = Logger.getLogger(TemplateCopyFullTagAction.class);
    /**
     * Tool identifier sent with both analytics events on every trigger.
     */
    private static final String TOOL = AnalyticsToolUsage.COPY_FULL_TEMPLATE_REPORT_TAG.getTypeAsString();

    private static final String NAME = Messages.getString("TemplateCopyFullTagAction.Name");
    private static final String TOOLTIP = Messages.getString("TemplateCopyFullTagAction.Tooltip");

    private final WindowContext parent;
    private final TemplateBuilderHelper tagBuilder;
    private final AnalyticsHandler analyticsService;
    private final PluginManager pluginManager;

    public TemplateCopyFullTagAction(
        final WindowContext parent,
        final DisableableActionHelper disableCollection,
        final HeatmapSystem heatmapSystem,
        final MeasurementSelectionModel measurementSelectionModel,
        final LengthUnitSetting lengthUnitSetting,
        final AnalyticsHandler analyticsService,
        final PluginManager pluginManager) {
        // Uses the helper's condition that also includes the no-map-selected case, since the tag
        // describes the current map's settings.
        super(NAME, disableCollection.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        this.parent = parent;
        this.analyticsService = analyticsService;
        this.pluginManager = pluginManager;

        setGraphic(new ImageView(IconManager.getIconAsJfxImage("tag_16x16.png")));
        setLongText(TOOLTIP);

        // The second argument and the last are fixed to null and Optional.empty(), so the builder
        // only gets the heatmap system, the selection and the length unit.
        tagBuilder = new TemplateBuilderHelper(heatmapSystem, null, measurementSelectionModel, lengthUnitSetting, Optional.empty());
    }

    private void doAction() {
        try {
            // The analytics events run asynchronously, so a slow handler does not delay the copy.
            // They are submitted before the tag is built, so they are reported even if building
            // fails. An exception from submit itself skips both building and copying.
            AnalyticsExecutor.getInstance().submit(() -> {
                this.analyticsService.onSelectionChanged(TOOL);
                this.analyticsService.onProjectSaved(TOOL, null, null, null, null, null, null);
            });

            // The plugin manager is passed on each build, so the tag reflects plugin state at the
            // moment of the click.
            final String template = tagBuilder.buildFullVisualizationTagForCurrentSettings(this.pluginManager);
            final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

            // A null owner means no callback is made when another application later replaces the
            // clipboard contents.
            clipboard.setContents(new StringSelection(template), null);
        }
        catch(Exception e) {
            // Any failure, from the analytics submit, the build or clipboard access, ends here;
            // the clipboard keeps its previous contents.
            LOGGER.error("Failed to generate template tag", e);
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return event -> doAction();
    }
}
