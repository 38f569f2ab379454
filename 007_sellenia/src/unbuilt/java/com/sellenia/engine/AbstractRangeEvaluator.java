package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;

public abstract class AbstractRangeEvaluator extends AbstractDataVisualization {
    /**
     * Only dBm range updates reach this evaluator. Every other range kind is ignored.
     */
    private PlanningDataBase rangeListener = new DbmRangeListener(this);

    public AbstractRangeEvaluator(String name, ConfigurableBase configurable) {
        super(name, configurable, false);
    }
    @Override
    public GeneralRangeListener getRangeListener() {
        return rangeListener;
    }
}
