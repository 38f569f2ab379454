/*
 * Menu action that copies a full visualization template tag for the current settings to the system
 * clipboard. The tag comes from a TemplateBuilderHelper set up once in the constructor from the
 * heatmap system, the measurement selection and the unit settings. The plugin manager is passed to
 * it at click time. Each click also submits two analytics hook calls to the shared analytics
 * executor. The action is disabled while recording, while the crop tool is selected, while the
 * application is locked or when no map is selected.
 */
package com.sellenia.sitesurvey.ui.project;

import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.brand.ThemeIcon;
import com.sellenia.sitesurvey.cloud.event.AnalyticsToolUsage;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.report.oneclick.TemplateBuilderHelper;
import com.sellenia.sitesurvey.ui.plugin.PluginManager;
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

public class TemplateCopyFullTagAction extends DisableableAction {
    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateCopyFullTagAction.class);
    /**
     * Usage-type string passed to both analytics hook calls.
     */
    private static final String TOOL = AnalyticsToolUsage.COPY_FULL_TEMPLATE_REPORT_TAG.getTypeAsString();

    private static final String NAME = Messages.getString("TemplateCopyFullTagAction.Name");
    private static final String TOOLTIP = Messages.getString("TemplateCopyFullTagAction.Tooltip");

    private final WindowContext parent;
    private final TemplateBuilderHelper tagBuilder;
    private final ReportingHooks analyticsService;
    private final PluginManager pluginManager;

    public TemplateCopyFullTagAction(WindowContext parent, DisableableActionHelper disableableActionHelper, HeatmapSystem heatmapSystem,
                                     MeasurementSelectionModel measurementSelectionModel, LengthUnitSetting lengthUnitSetting, PowerUnitSetting powerUnitSetting,
                                     ReportingHooks analyticsService, PluginManager pluginManager) {
        super(NAME, disableableActionHelper.surveyRecorderActiveOrCropToolSelectedOrApplicationLockedOrNoMapSelected());
        this.parent = parent;
        this.analyticsService = analyticsService;
        this.pluginManager = pluginManager;
        setGraphic(ThemeIcon.TAG.getImageView());
        setLongText(TOOLTIP);

        // Built once per action, with a null second argument and an empty Optional. The tag text
        // itself is generated anew on each click.
        this.tagBuilder = new TemplateBuilderHelper(heatmapSystem, null, measurementSelectionModel, lengthUnitSetting, powerUnitSetting, Optional.empty());
    }

    private void doAction() {
        try {
            // The analytics calls are submitted to the analytics executor rather than run inline
            // before the copy.
            AnalyticsExecutor.getInstance().submit(() -> {
                analyticsService.onWarning(TOOL);
                analyticsService.onPair(TOOL, null);
            });
            StringSelection tagStringSelection = new StringSelection(tagBuilder.buildFullVisualizationTagForCurrentSettings(pluginManager));
            // The clipboard is replaced only after the tag is built. If building throws, the catch
            // logs the error and the clipboard keeps its old contents. A null owner means no
            // lost-ownership callback is registered.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(tagStringSelection, null);
        } catch (Exception ex) {
            LOGGER.error("Failed to generate template tag", ex);
        }
    }

    @Override
    public Consumer<ActionEvent> eventHandler() {
        return e -> doAction();
    }
}
