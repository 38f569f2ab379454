package com.sellenia.visualization.detailed;

import com.sellenia.modelservice.ping.AssociationInterval;
import com.sellenia.modelservice.ping.SimulatedAssociation;

import java.util.List;

/**
 * Data rate at a point: from the associations recorded there (measured) or from the associations
 * the visualization simulated.
 */
public interface DataRateDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {

    boolean isMeasured();

    /**
     * The recorded association intervals; used when the value is measured.
     */
    List<AssociationInterval> getAssociations();

    /**
     * The simulated associations; used when the value is not measured.
     */
    List<SimulatedAssociation> getSimulatedAssociations();
}
