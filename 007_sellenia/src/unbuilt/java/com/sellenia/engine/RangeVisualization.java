/*
 * Base for range-driven visualizations: each instance wraps itself in an InterferenceRangeListener
 * and exposes it as its GeneralRangeListener, passing false to the parent constructor.
 */
package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;

public abstract class RangeVisualization extends AbstractDataVisualization {

    private PlanningDataBase rangeListener;

    public RangeVisualization(String key, ConfigurableBase configuration) {
        super(key, configuration, false);
        rangeListener = new InterferenceRangeListener(this);
    }

    public GeneralRangeListener getRangeListener() {
        return rangeListener;
    }

}
