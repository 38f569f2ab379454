package com.sellenia.visualization.detailed;

import java.util.Set;

public interface SignalOverlapDetailedVisualizationValue extends DetailedVisualizationResultInfoModel.DetailedVisualizationValue {
    boolean hasOverlap();
    int getSlotID();
    void forEachAccessPointRadioSortedByRssi(WifiAccessPointRadioOperation operator);
    /**
     * Changes this value in place, limiting its radios to the given ids.
     */
    void filterRadioSet(Set<Long> visibleRadioSet);
}
