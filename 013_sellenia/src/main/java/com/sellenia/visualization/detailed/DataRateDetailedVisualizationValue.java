package com.sellenia.visualization.detailed;

import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.modelservice.ping.SimulatedAssociation;

import java.util.List;

/**
 * Data rate at a point: the measured association intervals there, or the simulated associations.
 */
public interface DataRateDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean isMeasured();

    List<AssociationInterval> getAssociations();

    List<SimulatedAssociation> getSimulatedAssociations();
}
