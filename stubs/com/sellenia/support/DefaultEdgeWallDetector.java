/*
 * Stand-in for the CAD wall detection engine (the EdgeWallDetector created under that name from the planning system's
 * object factory, and named DefaultEdgeWallDetector by 009's WallDetectorController; no part holds it). It takes the
 * configuration and the layers and finds no walls, so a CAD import brings in the floor map without walls.
 */
package com.sellenia.support;

import com.sellenia.factory.ObjectFactory;
import com.sellenia.factory.ObjectFactoryService;
import com.sellenia.model.wall.detection.cad.EdgeWallDetector;
import com.sellenia.model.wall.detection.cad.EdgeWallDetectorWorkspace;
import com.sellenia.model.wall.detection.cad.WallDetectorLogger;
import com.sellenia.model.wall.detection.cad.config.CadWallDetectionConfig;
import com.sellenia.model.wall.detection.cad.layer.MapEdgeLayers;
import com.sellenia.performance.PerformanceAnalyzer;
import com.sellenia.performance.metric.ComponentMetrics;
import com.sellenia.progress.DoubleProgressReporter;
import com.sellenia.util.text.MultiDirPrintStreamPool;

public class DefaultEdgeWallDetector implements EdgeWallDetector {

    /**
     * Registers the stand-in as "EdgeWallDetector" with the planning system's object factory.
     */
    public static class Factory implements ObjectFactory {

        public Factory(ObjectFactoryService factoryService) {
            factoryService.register("EdgeWallDetector", "default", this);
        }

        @Override
        public Object createObject(String objectType) {
            return new DefaultEdgeWallDetector();
        }
    }

    private volatile boolean canceled;

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public void setDebug(MultiDirPrintStreamPool debugPool, boolean fullDebug) {
    }

    @Override
    public void configure(CadWallDetectionConfig config) {
    }

    @Override
    public void setComponentAnalyzers(PerformanceAnalyzer performanceAnalyzer, ComponentMetrics componentMetrics) {
    }

    @Override
    public void setAutomaticTestEnabled() {
    }

    @Override
    public void addProgressListener(DoubleProgressReporter listener) {
    }

    @Override
    public EdgeWallDetectorWorkspace createWorkspace() {
        return new EdgeWallDetectorWorkspace();
    }

    @Override
    public MapEdgeLayers createMapEdgeLayers() {
        return new MapEdgeLayers();
    }

    @Override
    public void processEdges(MapEdgeLayers layers, int widthPixels, int heightPixels, double pixelsPerMeter,
            EdgeWallDetectorWorkspace workspace) {
        if (canceled) {
            workspace.setCanceled();
            return;
        }
        WallDetectorLogger.getComponentLogger().info("Wall detection stand-in: no walls detected in "
                + layers.getLayerNames().size() + " layers");
    }

    @Override
    public void cleanup() {
    }
}
