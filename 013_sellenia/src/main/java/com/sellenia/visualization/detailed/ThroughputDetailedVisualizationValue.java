package com.sellenia.visualization.detailed;

import com.sellenia.modelservice.ping.SimulatedAssociation;
import com.sellenia.modelservice.throughput.ThroughputSessionSettings;

import java.util.List;
import java.util.Map;

/**
 * Throughput at a point: the measured throughputs grouped by session settings, or, where nothing was
 * measured, the simulated associations with their maximum throughput.
 */
public interface ThroughputDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean hasValue();

    boolean isMeasured();

    Map<ThroughputSessionSettings, List<ThroughputWithAssociation>> getMeasuredThroughputsBySettings();

    List<SimulatedAssociation> getSimulatedAssociations();

    /**
     * Maximum throughput of one flow over the association, Mbit/s.
     */
    double getMaxThroughputFor(SimulatedAssociation association);
}
