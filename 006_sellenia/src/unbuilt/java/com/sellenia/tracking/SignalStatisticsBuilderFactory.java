/*
 * ValueFactory that creates a MaxSignalStatisticsBuilder for each Long key, using the source's
 * statistics id and max window. createValueForKey casts the key, so a key that is not a Long
 * throws ClassCastException.
 */
package com.sellenia.tracking;

import com.sellenia.modelservice.util.SignalStatisticsBuilder;
import com.sellenia.util.collections.ExpandingMap.ValueFactory;

class SignalStatisticsBuilderFactory implements ValueFactory {
    final StatisticsSource source;

    SignalStatisticsBuilderFactory(StatisticsSource source) {
        this.source=source;
    }

    public SignalStatisticsBuilder createBuilder(Long id) {
        return new MaxSignalStatisticsBuilder(id, source.settings.statisticsId, source.maxWindow);
    }

    public Object createValueForKey(Object id) {
        return createBuilder((Long)id);
    }
}
