package com.sellenia.visualization.detailed;

import com.sellenia.sitesurvey.model.accesspoint.Radio;

import java.util.Set;

public interface SignalOverlapDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {
    boolean hasOverlap();
    int getSlotID();
    /**
     * Hands the radios heard at the point to the adder, strongest first.
     */
    void forEachAccessPointRadioSortedByRssi(AccessPointRadioAdder<Radio> adder);
    /**
     * Changes this value in place, limiting its radios to the given ids.
     */
    void filterRadioSet(Set<Long> visibleRadioSet);
}
