/*
 * Fills a SignalValues array for the slot of a given time. For each point the network calculator
 * picks the strongest access point, and the point gets that access point's signal strength, or NaN
 * when no access point is found or the strength is negative. Changing the "selectedAccessPoints"
 * switch notifies the listener and invalidates the cache.
 */
package com.sellenia.engine;

import com.sellenia.visualization.VisualizationContentChangedListener;

import java.util.Map;

/**
 * This class calculates the strongest access point for given timestamp.
 */
public class StrongestAccessPointVisualisation extends SignalValueVisualization {

    public StrongestAccessPointVisualisation(SmoothedCoverageConfigurator config) {
        super("StrongestAccessPoint", config);
        this.config = config;
    }

    protected void computeAreas(long time, SignalValues list) {
        // invoke progress listeners
        taskMonitor.taskStarted(taskLock, "Calculating signal strength values", 100.0D);
        // Settings are built once per call and reused for every point of the slot.
        EstimationSettings settings = createParameters();
        short slotIndex = slotResolver.getSlot(time).getIndex();
        int pointCount = topology.getPointCount(slotIndex);
        for (int i = 0; i < pointCount; i++) {
            MapObjectRef point = topology.getPoint(slotIndex, i);
            int bestAP = networkCalculator.getStrongestAP(point.getId(), settings);
            if (bestAP < 0) {
                list.setValue(point.getId(), Double.NaN);
            } else {
                // The access point index maps through the quantity service to a quantity id and
                // then to its signal strength.
                long value = quantityService.getSignalStrengthQuantitySupport().getSignalStrength(quantityService.getQuantityID(bestAP));
                if (value < 0) {
                    list.setValue(point.getId(), Double.NaN);
                } else {
                    list.setValue(point.getId(), value);
                    // Progress is reported only after a point gets a valid value; skipped points
                    // report nothing, while later points report their own index.
                    progressHelper.reportProgress(pointCount, i);
                }
            }
        }
    }

    public void switchValueUpdated(String key, VisualizationContentChangedListener listener) {
        super.switchValueUpdated(key, listener);
        // Content listeners hear of the change before the cache is invalidated.
        if (key.equals("selectedAccessPoints")) {
            if (listener != null) {
                listener.visualizationContentChanged(this);
            }
            invalidateCache();
        }
    }

    public void applyModules(Map engineModules) {
        super.applyModules(engineModules);
    }

    public void applyPositioningSystemIndependentModules(Map modules) {
        super.applyPositioningSystemIndependentModules(modules);
    }

    protected EstimationSettings createParameters() {
        // Adds this visualization's data rate settings to the parent's estimation settings before
        // points are evaluated.
        EstimationSettings settings = super.createParameters();
        settings.setDataRateSettings(this.dataRateSettings);
        return settings;
    }
}
