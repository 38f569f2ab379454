/*
 * Runs heatmap builds through a progress-reporting worker. `startVisualizationTask` wraps a call
 * to the builder's `createAndPublishHeatmap` in a `WorkerTask`. It hands that task to the worker
 * together with a progress dialog title and localized bar text, and the builder delivers the
 * result through the supplied handler. The builder is created once in the constructor from the
 * updater and enabled property. The remaining methods delegate to that builder or to the worker.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.concurrency.ProgressReportingWorker;
import com.sellenia.concurrency.WorkerTask;
import com.sellenia.locale.Messages;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.survey.model.map.Map;
import com.sellenia.util.Counter;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.VisualizationModeEnum;

import javafx.beans.property.ReadOnlyBooleanWrapper;

import org.slf4j.Logger;

public class DefaultHeatmapWorker implements HeatmapWorker {

    private final ProgressReportingWorker worker;
    /**
     * Package-private and not wrapped, so `getHeatmapBuilder` returns this exact instance and
     * every caller shares the same builder state.
     */
    final DefaultHeatmapBuilder heatmapBuilder;
    /**
     * Counts calls to `startVisualizationTask`; its value is only read for the debug log line.
     */
    private final Counter startVisualizationCounter = new Counter();

    public DefaultHeatmapWorker(ProgressReportingWorker worker,
        VisualizationUpdater updater,
        ReadOnlyBooleanWrapper visualizationEnabledProperty) {
        this.worker = worker;
        this.heatmapBuilder = new DefaultHeatmapBuilder(updater, visualizationEnabledProperty);
    }

    public NextGenerationVisualization visualizationForTypeName(
        String visualizationName) {
        return heatmapBuilder.visualizationForTypeName(visualizationName);
    }

    @Override
    public void startVisualizationTask(final VisualizationResultHandler handler,
                                       final Map map,
                                       final VisualizationModeEnum modeEnum,
                                       final HeatmapType type,
                                       final VisualizationOptionsProcessor optionsContainer) {

        // Updated before the log statement so the logged counter value already includes the
        // current call.
        startVisualizationCounter.update(1);
        VisualizationLogger.getLogger().debug("startVisualizationTask heatmapType:" + type + " map:"+ map + " counter:" + startVisualizationCounter.getValue());
        // The anonymous task captures the final parameters; `map`, `type`, `modeEnum`,
        // `optionsContainer` and `handler` are used only when the worker calls `perform`.
        WorkerTask task = new WorkerTask() {
            @Override
            public void perform() {
                Logger logger = VisualizationLogger.getLogger();
                if (logger.isDebugEnabled()) {
                    logger.debug("Working on: " + type.getVisualizationTypeName());
                }
                // The builder both creates and publishes the heatmap, so the handler, not this
                // method, is where the result arrives.
                heatmapBuilder.createAndPublishHeatmap(map, type, modeEnum, optionsContainer, handler);
            }
        };

        Logger logger = VisualizationLogger.getLogger();
        if (logger.isDebugEnabled()) {
            logger.debug("Starting visualization task: "
                + type.getVisualizationTypeName() + ", " + modeEnum);
        }

        // Submission is the last step, after the task and log message are built; callers needing
        // completion can block with `awaitUntilDone`.
        worker.run(task, DefaultHeatmapSystem.VISUALIZING_PROGRESS_DIALOG_TITLE,
                Messages.getString("DefaultHeatmapWorker.ProgressBarText"), null);
    }

    @Override
    public void awaitUntilDone() {
        worker.awaitUntilDone();
    }

    @Override
    public NextGenerationVisualization initVisualization(String visualizationName) {
        return heatmapBuilder.initVisualization(visualizationName);
    }

    @Override
    public HeatmapBuilder getHeatmapBuilder() {
        return heatmapBuilder;
    }
}
