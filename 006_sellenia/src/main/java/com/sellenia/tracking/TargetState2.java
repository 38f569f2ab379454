/*
 * Per-target positioning state. It bundles the tracking filter, the motion, measurement and map
 * models, a state logger, counters and free-form attributes. The constructor only records the
 * target identity, creates fresh counters and clears the preserved-history mark. Every component
 * is set afterwards through setters, and logState needs all four of its components in place. Only
 * the statistics methods are synchronized, on this instance; the others are not.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.system.PositioningState;
import com.sellenia.positioning.system.PositioningStatistics;
import com.sellenia.positioning.target.TargetObjectID;
import com.sellenia.positioning.target.TargetObjectInfo;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class TargetState2 implements PositioningState {
    private TargetObjectInfo targetInfo;
    private TargetObjectID targetId;
    private TargetEstimate trackingFilter;
    private StateTimestampTracker motionModel;
    private SampleHistory measurementModel;
    private QualityConfig mapModel;
    private LoggerConfigurable stateLogger;
  
    private PositioningCounters statistics;
    /**
     * -1 means no history is preserved; any other value is a timestamp set by
     * preserveDynamicTrackingHistoryUntil.
     */
    private long dynamicTrackingStart = -1;
    /**
     * Never initialised, so it reads as 0 until setTrackingHistoryTimeWindow is called.
     */
    private long trackingWindow;

    private HashMap attributes = new HashMap();

    public TargetState2(TargetObjectInfo targetInfo) { 
        this.targetInfo = targetInfo;    
        this.targetId = targetInfo.getTargetObjectID();
        // Calling these here means statistics is never null, even before any reset by a caller.
        resetTargetObjectStatistics();
        resetDynamicTrackingHistory();
    }

    public void setTrackingFilter(TargetEstimate trackingFilter) {
        this.trackingFilter = trackingFilter;
    }

    public void setMeasurementModel(SampleHistory measurementModel) {
        this.measurementModel = measurementModel;
    }

    public TargetObjectID getTargetObjectID() {
        return targetId;
    }

    public TargetObjectInfo getTargetInfo() {
        return targetInfo;
    }

    public TargetEstimate getTrackingFilter() {
        return trackingFilter;
    }

    public void setMotionModel(StateTimestampTracker motionModel) {
        this.motionModel = motionModel;
    }

    public StateTimestampTracker getMotionModel() {
        return motionModel;
    }
    
    public SampleHistory getMeasurementModel() {
        return measurementModel;
    }

    public QualityConfig getMapModel() {
        return mapModel;
    }
    
    public void setMapModel(QualityConfig config) {
         this.mapModel = config;
    }
    
    /**
     * Logs, in order, the filter, the motion model, the map settings and then the state logger.
     * Each of them must have been set, or the first missing one stops the call.
     */
    public void logState(Logger log){
        trackingFilter.log(log);
        motionModel.logDiagnostics(log);
        mapModel.logSettings(log);
        stateLogger.logState(log);
    }

    public void setStateLogger(LoggerConfigurable stateLog) {
        this.stateLogger = stateLog;
    }

    public LoggerConfigurable getStateLogger() {
        return stateLogger;
    }

    // Statistics etc. ------------------------------------------------------

    public synchronized PositioningStatistics getTargetObjectStatistics() {
        // Callers get a snapshot taken under the lock, so later counting does not change it.
        return statistics.copy();
    }

    public synchronized PositioningCounters getStatisticsHolder() {
        // Returns the live counters for updating; a reset swaps in a new object, and holders of
        // the old one keep counting into it.
        return statistics;
    }
    
    public synchronized void resetTargetObjectStatistics() {
        statistics = new PositioningCounters();
    }

    public void preserveDynamicTrackingHistoryUntil(long timestamp) {
        this.dynamicTrackingStart = timestamp;
    }

    public void resetDynamicTrackingHistory() {
        this.dynamicTrackingStart = -1;
    }

    public long getDynamicTrackingHistoryStart() {
        return this.dynamicTrackingStart;
    }

    public void setTrackingHistoryTimeWindow(long window) {
        this.trackingWindow = window;
    }

    public long getTrackingHistoryTimeWindow() {
        return this.trackingWindow;
    }

    public Object getAttribute(String name) {
        // Returns null for any name never set; setting a name again replaces the earlier value.
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name,value);
    }

}
