/*
 * Range-based visualization that hands its name, statistics function and configuration to
 * AbstractHypothesisCalculator and exposes a PercentageRangeAdapter bound to this instance as its
 * range listener.
 */
package com.sellenia.engine;

import com.sellenia.math.series.StatisticsCalculator;
import com.sellenia.visualization.GeneralRangeListener;

public abstract class AbstractRangeVisualization extends AbstractHypothesisCalculator {
	
    private PlanningDataBase rangeListener = new PercentageRangeAdapter(this);
    
    public AbstractRangeVisualization(final String name, final StatisticsCalculator function, final ConfigurableBase config) {
        super(name, function,config);
    }

    public GeneralRangeListener getRangeListener() {
        return rangeListener;
    }
    
}
