/*
 * Collects per-state scores and mutual signal strengths, then builds a timestamped set of quantity
 * measurements from the top-scoring states. Callers set the workspace and time, add states through
 * addMutualSignalStrength, and then call build. reset clears scores, strengths, workspace and time
 * for the next round. The workspace must be a PositioningContext2. Its analyzer chooses how many
 * candidates are used and receives values for each candidate while the target state is locked.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.quantity.MutualMeasurementBuilder;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.QuantityMeasurement;
import com.sellenia.positioning.quantity.QuantityMeasurements;
import com.sellenia.positioning.system.PositioningState;
import com.sellenia.positioning.system.PositioningWorkspace;
import com.sellenia.positioning.system.QualityIndicatorSnapshot;
import com.sellenia.util.collections.TopScores;

import java.util.HashMap;
import java.util.Random;

public class MutualSignalMeasurementBuilder implements MutualMeasurementBuilder {

    private PositioningEngine2 estimator;

    private ModelFactoryInfo config;

    private PositioningWorkspace workspace;

    private TopScores topScores;

    private long time;

    private double halfLifeMillis = 15000;

    private HashMap strengthByState;
    
    private static int instances = 0;
    
    private Random random = new Random();

    public MutualSignalMeasurementBuilder(ModelFactoryInfo info, PositioningEngine2 builder) {
        this.config = info;
        this.estimator = builder;
        // TopScores capacity comes from info.size().
        this.topScores = new TopScores(info.size());
        this.strengthByState = new HashMap();
    }

    public void setWorkspace(PositioningWorkspace workspace) {
        this.workspace = workspace;
    }

    /**
     * Casts the workspace, so setWorkspace must already have been called with a
     * PositioningContext2.
     */
    public void setHistoryBelief(double belief) {
        ((PositioningContext2)workspace).getAnalyzer().setThreshold(belief);
    }

    public void setQualityIndicatorSnapshot(QualityIndicatorSnapshot value) {
        ((PositioningContext2)workspace).getAnalyzer().update(value);
    }

    public void addMutualSignalStrength(double score,
            PositioningState targetState, double strength) {
        // The map keeps one strength per state; a repeated call for the same state overwrites its
        // earlier strength.
        topScores.add(targetState, score);
        strengthByState.put(targetState, strength);
    }

    public QuantityMeasurements build() {
        final RadioMapAccess analyzer = ((PositioningContext2)workspace).getAnalyzer();
        // The analyzer picks the candidate count from the number of scored states and the current
        // time. Entries are filled in TopScores order, from index 0 to candidateCount - 1.
        final int candidateCount = analyzer.findSlot(topScores.size(), time);
        final QuantityMeasurement[] entries = new QuantityMeasurement[candidateCount];
        for (int i=0; i < candidateCount; i++) {
            final double score = topScores.getScore(i);
            final TargetState2 targetState = (TargetState2)topScores.getItem(i);
            final Double strengthObj = (Double) strengthByState.get(targetState);
            final StateTimestampTracker tracker = targetState.getMotionModel();
            final double timeDelta = Math.abs(tracker.getTime() - time);
            // States without a recorded strength use 0.
            double mutualSignalStrength = 
                (strengthObj != null) ? strengthObj.doubleValue() : 0;
            // The strength halves for every halfLifeMillis between the state's last update and
            // this builder's time, in either direction. With the 15000 ms default, a 30000 ms gap
            // multiplies it by 0.25.
            mutualSignalStrength *= Math.pow(0.5, timeDelta / halfLifeMillis);
            final QuantityID id = config.quantityAt(i);
            entries[i] = new QuantityValue(id, score);
            // Holds the target state's monitor while the samples are read and both values are
            // written, so code synchronizing on the same state object waits meanwhile.
            synchronized (targetState) {
                final TypedMapPoint[] samples = analyzer.getSamples(i);
                analyzer.setValue(i, estimator.countMatches(tracker, samples));
                analyzer.setValue(i, mutualSignalStrength);
            }
        }
        return new QuantityMeasurementsImpl(time, entries);
    }

    public void reset() {
        topScores.reset();
        strengthByState.clear();
        // Nulls the workspace, so setWorkspace must be called again before the next build or
        // before either history setter.
        workspace = null;
        time = 0;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    /**
     * Uses 0 as the unset marker, so a time of 0 or below counts as not set.
     */
    public boolean timeHasBeenSet() {
        return time > 0;
    }

}
