/*
 * Abstract hypothesis-based visualization that builds two helpers for each instance, both bound to
 * itself: a forwarder for active-quantity changes and a distance range listener. getRangeListener
 * hands out the distance range listener.
 */
package com.sellenia.engine;

import com.sellenia.math.series.StatisticsCalculator;
import com.sellenia.visualization.GeneralRangeListener;
import com.sellenia.visualization.administration.AbstractActiveQuantitiesListener;

public abstract class AbstractStatisticsVisualization extends AbstractHypothesisCalculator {

    private AbstractActiveQuantitiesListener activeQuantitiesListener = new ActiveQuantitiesForwarder(this);

    private PlanningDataBase rangeListener = new DistanceRangeListener(this);

    @Override
    public GeneralRangeListener getRangeListener() {
        return rangeListener;
    }


    public AbstractStatisticsVisualization(String name, StatisticsCalculator s, ConfigurableBase config) {
        super(name, s, config);
    }

}
