/*
 * Stand-in for the CAD wall detection engine (com.sellenia.model.wall.detection.cad, which no part holds; 013's
 * CADImportController and WallDetectorController call it). Its interface, with the members those callers use; the
 * stand-in implementation is com.sellenia.support.DefaultEdgeWallDetector, which finds no walls.
 */
package com.sellenia.model.wall.detection.cad;

import com.sellenia.model.wall.detection.cad.config.CadWallDetectionConfig;
import com.sellenia.model.wall.detection.cad.layer.MapEdgeLayers;
import com.sellenia.performance.PerformanceAnalyzer;
import com.sellenia.performance.metric.ComponentMetrics;
import com.sellenia.progress.CancelableTask;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.util.text.MultiDirPrintStreamPool;

/**
 * Finds the walls in the edges of the layers of a CAD drawing.
 */
public interface EdgeWallDetector extends CancelableTask {

    void setDebug(MultiDirPrintStreamPool debugPool, boolean fullDebug);

    void configure(CadWallDetectionConfig config);

    void setComponentAnalyzers(PerformanceAnalyzer performanceAnalyzer, ComponentMetrics componentMetrics);

    void setAutomaticTestEnabled();

    void addProgressListener(DoubleProgressReporter listener);

    EdgeWallDetectorWorkspace createWorkspace();

    MapEdgeLayers createMapEdgeLayers();

    /**
     * Finds the walls of the layers' edges on a map of the given size (pixels) and scale, into the workspace.
     */
    void processEdges(MapEdgeLayers layers, int widthPixels, int heightPixels, double pixelsPerMeter,
            EdgeWallDetectorWorkspace workspace);

    void cleanup();
}
