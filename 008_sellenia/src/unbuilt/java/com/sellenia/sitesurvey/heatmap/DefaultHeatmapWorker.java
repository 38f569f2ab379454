/*
 * Computes heatmap area lists on a progress-reporting worker and publishes them to a result
 * handler. initVisualization must have registered a visualization for a type name before a task
 * for that name runs. Each task refreshes the visualization updater, asks that visualization for
 * detailed, smoothed or zone areas of the map, and publishes them wrapped in a LevelAreaList. An
 * interruption publishes an empty result, while runtime exceptions and errors are logged, reported
 * and rethrown to the worker.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.concurrency.ProgressReportingWorker;
import com.sellenia.concurrency.WorkerTask;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.mode.VisualizationModeEnum;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.visualization.MapArea;
import com.sellenia.visualization.NextGenerationVisualization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

public class DefaultHeatmapWorker implements HeatmapWorker {
    private final ProgressReportingWorker worker;
    private final VisualizationUpdater visualizationUpdater;
    /**
     * Keyed by visualization type name; written by initVisualization and read by tasks running on
     * the worker.
     */
    private final Map<String, NextGenerationVisualization> visualizations = new HashMap<String, NextGenerationVisualization>();

    public DefaultHeatmapWorker(ProgressReportingWorker worker, 
            VisualizationUpdater visualizationUpdater) {
        
        this.worker = worker;
        this.visualizationUpdater = visualizationUpdater;
    }

    /**
     * Interruption is handled inside, so only RuntimeException and Error reach the outer handlers,
     * which report the failure and rethrow it so that the worker also sees it.
     */
    private void createAndPublishHeatmap(com.sellenia.survey.model.map.Map map, 
            final String visualizationTypeName, final VisualizationModeEnum modeEnum, double smoothEdge, 
            VisualizationResultHandler resultHandler) {
        try {
            List<MapArea>[] areas;
            try {
                areas = createAreas(map, visualizationTypeName, smoothEdge, modeEnum);
                resultHandler.publish(LevelAreaList.create(areas, map));
            }
            catch (InterruptedException ex) {
                VisualizationLogger.getLogger().warn(
                        "Area calculation interrupted, returning empty heatmap for "
                                + visualizationTypeName);
                resultHandler.publishEmpty();
            }
        }
        catch (RuntimeException exception) {
            VisualizationLogger.getLogger().warn(
                    "Exception while creating or publishing heatmap " + visualizationTypeName, exception);
            ErrorReporter.INSTANCE.report(exception);
            throw exception;
        }
        catch (Error error) {
            VisualizationLogger.getLogger().warn(
                    "Error while creating or publishing heatmap " + visualizationTypeName, error);
            ErrorReporter.INSTANCE.report(error);
            throw error;
        }
    }

    private List<MapArea>[] createAreas(com.sellenia.survey.model.map.Map map, String visualizationTypeName,
            double smoothEdge, VisualizationModeEnum modeEnum) throws InterruptedException {
        try {
            // Runs before every area computation, so each task works on freshly updated model
            // data.
            visualizationUpdater.update();
        }
        catch (OutOfMemoryError e) {
            // Replace the service with an empty model service to free most of the memory used.
            VisualizationLogger.getLogger().info(
                    "Caught OOM while initializing mode, trying to free memory with empty ModelService.", e);
            // Setting the interrupt flag makes later interruptible calls on this thread stop
            // early, while clear() releases the memory held by the model.
            Thread.currentThread().interrupt();
            visualizationUpdater.clear();
            
            throw e;
        }
        
        // A name never passed to initVisualization yields null here, and the area call then
        // throws; that exception goes through the report-and-rethrow path.
        final NextGenerationVisualization visualization = visualizationForTypeName(visualizationTypeName);
        final long mapId = map.getId().toLong();
        
        // Only SMOOTH uses smoothEdge; any other mode value gets an empty array instead of
        // failing.
        switch (modeEnum) {
        case DETAILED:
            return visualization.getAreas(mapId);
        case SMOOTH:
            return visualization.getSmoothedAreas(mapId, smoothEdge);
        case ZONE:
            return visualization.getZoneAreas(mapId);
        default:
            return emptyAreas();
        }
    }

    private NextGenerationVisualization visualizationForTypeName(String visualizationTypeName) {
        return visualizations.get(visualizationTypeName);
    }
    
    /**
     * Java cannot create a generic array, so a zero-length raw array is returned under an
     * unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private List<MapArea>[] emptyAreas() {
        return new List[0];
    }

    @Override
    public void startVisualizationTask(final VisualizationResultHandler handler, 
            final com.sellenia.survey.model.map.Map map, final double smoothEdge, 
            final VisualizationModeEnum modeEnum, final String visualizationTypeName) {
        
        // The task captures every argument, so later changes by the caller do not affect a task
        // that has already been submitted.
        WorkerTask runnableTask = new WorkerTask() {
            @Override
            public void perform(Executor executor) {
                Logger logger = VisualizationLogger.getLogger();
                if (logger.isDebugEnabled()) {
                    logger.debug("Working on: " + visualizationTypeName);
                }
                createAndPublishHeatmap(map, visualizationTypeName, modeEnum, smoothEdge, handler);
            }
        };
        
        Logger logger = VisualizationLogger.getLogger();
        if (logger.isDebugEnabled()) {
            logger.debug("Starting visualization task: " + visualizationTypeName + ", " + modeEnum);
        }
        // The worker shows progress under this title and text while it runs the task.
        worker.run(runnableTask, DefaultHeatmapSystem.VISUALIZING_PROGRESS_DIALOG_TITLE, Messages
                .getString("DefaultHeatmapWorker.ProgressBarText"));
    }

    @Override
    public void awaitUntilDone() {
        worker.awaitUntilDone();
    }
    
    @Override
    public void initVisualization(String visualizationTypeName) {
        // Calling it again for the same name replaces the earlier visualization.
        visualizations.put(visualizationTypeName, visualizationUpdater.createVisualization(visualizationTypeName));
    }
}
