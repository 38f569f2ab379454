package com.sellenia.visualization.administration;

import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.Range;

/**
 * Holds the value ranges (levels) of each visualization type and tells its listeners when they change.
 */
public interface RangeManager {

    void setRange(String typeId, Range[] ranges);

    void addListener(GeneralRangeListener listener);

    void removeListener(GeneralRangeListener listener);
}
