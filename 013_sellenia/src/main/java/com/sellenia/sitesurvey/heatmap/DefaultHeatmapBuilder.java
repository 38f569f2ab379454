/*
 * Runs a heatmap calculation end to end and passes its result to a handler, keeping the menu
 * disabled while it works. createAndPublishHeatmap sets the menu flag on the JavaFX thread, times
 * the work with a performance monitor and calls createAreas. createAreas prepares the
 * visualization options and updates the model through the VisualizationUpdater. It then asks the
 * NextGenerationVisualization registered for the type name for areas in the requested mode.
 * Interruption and model initialization failures publish an empty heatmap; other runtime
 * exceptions and errors are reported and rethrown.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.performance.PerformanceMonitor;
import com.sellenia.performance.PerformanceMonitorFactory;
import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.sitesurvey.heatmap.updater.VisualizationUpdater;
import com.sellenia.ui.javafx.JavaFXUtil;
import com.sellenia.ui.util.ErrorReporter;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.VisualizationModeEnum;
import com.sellenia.visualization.VisualizationResult;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ReadOnlyBooleanWrapper;

import org.apache.log4j.Logger;

public class DefaultHeatmapBuilder implements HeatmapBuilder {
    private final VisualizationUpdater visualizationUpdater;
    /**
     * Keyed by visualization type name and filled only by initVisualization; a later call with the
     * same name replaces the earlier entry.
     */
    private final Map<String, NextGenerationVisualization> visualizations = new HashMap<>();

    private static final Logger PERFORMANCE_LOGGER = Logger.getLogger("visualization-performance");
    /**
     * Drives the menu's disabled state and is only written through runLaterInJfxThread, so each
     * change happens on the JavaFX thread.
     */
    private final ReadOnlyBooleanWrapper shouldDisableMenuJfx;

    public DefaultHeatmapBuilder(VisualizationUpdater visualizationUpdater,ReadOnlyBooleanWrapper shouldDisableMenuJfx) {
        this.visualizationUpdater = visualizationUpdater;
        this.shouldDisableMenuJfx = shouldDisableMenuJfx;
    }


    @Override
    public void createAndPublishHeatmap(com.sellenia.survey.model.map.Map map,
                                        HeatmapType heatmapType,
                                        VisualizationModeEnum visualizationMode,
                                        VisualizationOptionsProcessor visualizationOptionsProcessor,
                                        VisualizationResultHandler visualizationResultHandler) {
        final PerformanceMonitor areaCalculationMonitor = PerformanceMonitorFactory.create(PERFORMANCE_LOGGER, heatmapType.getName());
        // Scheduled on the JavaFX thread; the matching reset in the outer finally is scheduled
        // after it, so the menu ends up enabled again even when the calculation fails.
        JavaFXUtil.runLaterInJfxThread(() -> shouldDisableMenuJfx.set(true));
        try {
            try {
                areaCalculationMonitor.start();
                // Any result, including VisualizationResult.EMPTY, is published as a LevelAreaList
                // tied to this map.
                final VisualizationResult visualizationResult = createAreas(map, heatmapType,
                        visualizationMode, visualizationOptionsProcessor);
                visualizationResultHandler.publish(new LevelAreaList(visualizationResult, map));
            } catch (java.lang.InterruptedException e) {
                VisualizationLogger.getLogger().warn("Area calculation interrupted, returning empty heatmap for " +
                        heatmapType.getVisualizationTypeName());
                visualizationResultHandler.publishEmpty();
            } catch (com.sellenia.positioning.model.InitializationException e) {
                VisualizationLogger.getLogger().warn("(FloorBased)ModelService initialization failed, returning empty heatmap for " +
                        heatmapType.getVisualizationTypeName(), e);
                visualizationResultHandler.publishEmpty();
            } finally {
                // Runs before the outer catch blocks, so options are cleaned up even when a
                // runtime exception or error is about to be reported and rethrown.
                visualizationOptionsProcessor.cleanupOptions(heatmapType);
            }
        } catch (RuntimeException ex) {
            VisualizationLogger.getLogger().warn("Exception while creating or publishing heatmap " +
                                                         heatmapType.getVisualizationTypeName(), ex);
            ErrorReporter.INSTANCE.report(ex);
            throw ex;
        } catch (Error e) {
            VisualizationLogger.getLogger().warn("Error while creating or publishing heatmap " + heatmapType.getVisualizationTypeName(), e);
            ErrorReporter.INSTANCE.report(e);
            throw e;
        } finally {
            // Re-enables the menu and stops the monitor on every path, normal or failing.
            JavaFXUtil.runLaterInJfxThread(() -> shouldDisableMenuJfx.set(false));
            areaCalculationMonitor.stop();
        }
    }

    private VisualizationResult createAreas(com.sellenia.survey.model.map.Map map,
                                            HeatmapType heatmapType,
                                            VisualizationModeEnum visualizationMode,
                                            VisualizationOptionsProcessor visualizationOptionsProcessor) throws
            java.lang.InterruptedException,
            com.sellenia.positioning.model.InitializationException {
        // Options are processed once before the model update and again after it, and the
        // visualization is looked up only once the update has finished.
        visualizationOptionsProcessor.processSelectedOptionsBeforeModelInitialization(heatmapType);
        try {
            visualizationUpdater.update(heatmapType.getViewAsType());
        } catch (OutOfMemoryError oom) {
            VisualizationLogger.getLogger().info("Caught OOM while initializing mode, trying to free memory with empty ModelService.", oom);
            // On out-of-memory the thread's interrupt flag is set and the updater is cleared
            // before the error is rethrown; the caller's Error handler then reports it.
            Thread.currentThread().interrupt();
            visualizationUpdater.clear();
            throw oom;
        }
        visualizationOptionsProcessor.processOptionsFor(heatmapType);
        NextGenerationVisualization nextGenerationVisualization =
                visualizationForTypeName(heatmapType.getVisualizationTypeName());
        // A type name never registered through initVisualization yields an empty result rather
        // than an exception.
        if (nextGenerationVisualization == null) {
            return VisualizationResult.EMPTY;
        }
        // Translates the map's domain UUID through the visualization's own id mapper, creating a
        // model id if the map has none yet.
        final long mapModelId = nextGenerationVisualization.getDomainToModelIdMapper().
                getOrCreateModelId(map.getId().toUuid());
        switch (visualizationMode) {
            case DETAILED:
                return nextGenerationVisualization.getDetailedAreas(mapModelId);
            case SMOOTH:
                return nextGenerationVisualization.getSmoothedAreas(mapModelId);
            case POINT:
                return nextGenerationVisualization.getScatterPlot(mapModelId);
            case ZONE:
                return nextGenerationVisualization.getZoneAreas(mapModelId);
            // Any mode not listed above produces an empty result.
            default:
                return VisualizationResult.EMPTY;
        }
    }

    public NextGenerationVisualization visualizationForTypeName(String visualizationTypeName) {
        return visualizations.get(visualizationTypeName);
    }

    /**
     * Asks the updater to create the visualization, then registers it under its name so
     * createAreas can find it.
     */
    public NextGenerationVisualization initVisualization(String visualizationTypeName) {
        NextGenerationVisualization visualization = visualizationUpdater.createVisualization(visualizationTypeName);
        visualizations.put(visualizationTypeName, visualization);
        return visualization;
    }
}
