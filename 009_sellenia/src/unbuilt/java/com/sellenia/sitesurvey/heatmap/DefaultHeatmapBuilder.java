/*
 * Produces the area list for one level of a heatmap type, and keeps the visualizations that are
 * registered by type name. createLevelAreaList disables a menu on the JavaFX thread, starts a
 * performance monitor, and runs createAreas. createAreas prepares options, updates the
 * visualization model, then asks the registered visualization for areas in the chosen mode. A type
 * with no registered visualization, a mode without a matching case, or a missing-map lookup yields
 * an empty result. Interruption or initialization failure yields null. Other runtime exceptions
 * and errors are reported and rethrown. initVisualization must run for a type name before its
 * areas can be non-empty.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.performance.PerformanceMonitor;
import com.sellenia.performance.PerformanceMonitorFactory;
import com.sellenia.performance.metric.ComponentMetrics;
import com.sellenia.performance.metric.LoggingComponentMetrics;
import com.sellenia.positioning.model.InitializationException;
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
import java.util.NoSuchElementException;
import java.util.Optional;

import javafx.beans.property.ReadOnlyBooleanWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHeatmapBuilder {
    private static final Logger LOGGER = LoggerFactory.getLogger("com.sellenia.sitesurvey.heatmap.builder");
    private static final Logger PERFORMANCE_LOGGER = LoggerFactory.getLogger("visualization-performance");

    private final VisualizationUpdater visualizationUpdater;
    /**
     * Maps each visualization type name to its visualization. Entries are added only by
     * initVisualization, and a repeated name replaces the earlier entry.
     */
    private final Map<String, NextGenerationVisualization> visualizations = new HashMap<>();
    private final ReadOnlyBooleanWrapper shouldDisableMenuJfx;

    public DefaultHeatmapBuilder(VisualizationUpdater visualizationUpdater, ReadOnlyBooleanWrapper shouldDisableMenuJfx) {
        this.visualizationUpdater = visualizationUpdater;
        this.shouldDisableMenuJfx = shouldDisableMenuJfx;
    }

    public LevelAreaList createLevelAreaList(com.sellenia.survey.model.map.Map levelSnapshot, HeatmapType type, VisualizationModeEnum selectedVisualizationMode, VisualizationOptionsProcessor visualizationOptionsProcessor) {
        PerformanceMonitor performanceMonitor = PerformanceMonitorFactory.create(PERFORMANCE_LOGGER, type.getName());
        // Metrics are collected only when the performance logger has debug enabled; otherwise the
        // Optional stays empty and every metrics step is skipped.
        Optional<ComponentMetrics> metrics = PERFORMANCE_LOGGER.isDebugEnabled() ? Optional.of(new LoggingComponentMetrics(PERFORMANCE_LOGGER))
                : Optional.empty();
        // The menu is disabled before any work starts and re-enabled in the outer finally, so
        // every exit path, including a rethrown error, re-enables it.
        JavaFXUtil.runLaterInJfxThread(() -> shouldDisableMenuJfx.set(true));
        try {
            // The inner finally cleans up the type's options before the outer catch clauses or the
            // outer finally run.
            try {
                performanceMonitor.start();
                VisualizationResult visualizationResult = createAreas(levelSnapshot, type, selectedVisualizationMode, visualizationOptionsProcessor, metrics);
                return new LevelAreaList(visualizationResult, levelSnapshot);
            } catch (InterruptedException e) {
                VisualizationLogger.getLogger().warn("Area calculation interrupted, returning empty heatmap for " + type.getVisualizationTypeName());
            } catch (InitializationException e) {
                VisualizationLogger.getLogger().warn("(FloorBased)ModelService initialization failed, returning empty heatmap for " + type.getVisualizationTypeName(), e);
            } finally {
                visualizationOptionsProcessor.cleanupOptions(type);
            }
            // Reached only after an InterruptedException or InitializationException was caught
            // above, so callers receive null instead of an area list.
            return null;
        } catch (RuntimeException e) {
            VisualizationLogger.getLogger().warn("Exception while creating or publishing heatmap " + type.getVisualizationTypeName(), e);
            ErrorReporter.INSTANCE.report(e);
            throw e;
        } catch (Error e) {
            VisualizationLogger.getLogger().warn("Error while creating or publishing heatmap " + type.getVisualizationTypeName(), e);
            ErrorReporter.INSTANCE.report(e);
            throw e;
        }
        finally {
            // Totals are counted before the metrics are logged, so the logged text includes them.
            metrics.ifPresent(metrics1 -> {
                metrics1.countTotals();
                if (PERFORMANCE_LOGGER.isDebugEnabled()) {
                    PERFORMANCE_LOGGER.debug(metrics1.toString());
                }
            });
            JavaFXUtil.runLaterInJfxThread(() -> shouldDisableMenuJfx.set(false));
            performanceMonitor.stop();
        }
    }

    private VisualizationResult createAreas(com.sellenia.survey.model.map.Map levelSnapshot, HeatmapType type, VisualizationModeEnum visualizationMode, VisualizationOptionsProcessor visualizationOptionsProcessor, Optional<ComponentMetrics> metrics) throws InterruptedException, InitializationException {
        // Options are processed before the model update and processed again for the type
        // afterwards; this order brackets the model initialization.
        visualizationOptionsProcessor.processSelectedOptionsBeforeModelInitialization(type);

        try {
            visualizationUpdater.update(type.getViewAsType(), metrics);
        } catch (OutOfMemoryError ex) {
            VisualizationLogger.getLogger().info("Caught OOM while initializing mode, trying to free memory with empty ModelService.", ex);
            Thread.currentThread().interrupt();
            visualizationUpdater.clear();
            throw ex;
        }

        visualizationOptionsProcessor.processOptionsFor(type);
        final NextGenerationVisualization visualization = this.visualizationForTypeName(type.getVisualizationTypeName());
        // A null lookup means initVisualization was never called for this type name.
        if (visualization == null) {
            return VisualizationResult.EMPTY;
        }
        metrics.ifPresent(visualization::setMetrics);
        // The level's id is converted to a UUID and then to the visualization's numeric model id,
        // which is created if it does not yet exist.
        long mapId = visualization.getDomainToModelIdMapper().getOrCreateModelId(levelSnapshot.getId().toUuid());
        VisualizationResult result;
        try {
            result = getVisualizationResult(visualization, visualizationMode, mapId);
        } catch (NoSuchElementException noSuchElement) {
            // Only a message containing both "map with id" and "not found" turns into an empty
            // result; any other NoSuchElementException propagates.
            if (noSuchElement.getMessage().contains("map with id") && noSuchElement.getMessage().contains("not found")) {
                LOGGER.warn("Map not found in coordinate system resulting in an empty visualization", noSuchElement);
                result = VisualizationResult.EMPTY;
            } else {
                throw noSuchElement;
            }
        }
        return result;
    }

    private VisualizationResult getVisualizationResult(NextGenerationVisualization visualization, VisualizationModeEnum visualizationMode, long mapId) throws InterruptedException {
        // DETAILED, SMOOTH and POINT each select their own area query; any other mode returns an
        // empty result.
        switch (visualizationMode) {
            case DETAILED:
                return visualization.getDetailedAreas(mapId);
            case SMOOTH:
                return visualization.getSmoothedAreas(mapId);
            case POINT:
                return visualization.getScatterPlot(mapId);
            default:
                return VisualizationResult.EMPTY;
        }
    }

    public NextGenerationVisualization visualizationForTypeName(String visualizationTypeName) {
        return this.visualizations.get(visualizationTypeName);
    }

    /**
     * The visualization is created by the updater and registered under the name, replacing any
     * earlier one with that name.
     */
    public NextGenerationVisualization initVisualization(String visualizationTypeName) {
        final NextGenerationVisualization value = visualizationUpdater.createVisualization(visualizationTypeName);
        visualizations.put(visualizationTypeName, value);
        return value;
    }
}
