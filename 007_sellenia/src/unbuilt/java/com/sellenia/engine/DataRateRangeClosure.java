package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.administration.DefaultRangeManager;

import org.apache.commons.collections.Closure;

/**
 * Each object passed to execute must be a GeneralRangeListener, otherwise the cast throws
 * ClassCastException.
 */
public class DataRateRangeClosure implements Closure {
    final DefaultRangeManager manager;
    public DataRateRangeClosure(DefaultRangeManager manager) {
        this.manager = manager;
    }
    /**
     * Ranges are fetched from the manager on every call, so each listener sees current values.
     */
    public void execute(Object object) {
        ((GeneralRangeListener)object).dataRateRangeUpdated(DefaultRangeManager.getDataRateRanges(manager));
    }
}
