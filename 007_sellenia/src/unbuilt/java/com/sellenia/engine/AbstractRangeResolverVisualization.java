/*
 * Abstract visualization that gives out a StrongestApRangeListener bound to itself as its range
 * listener. When modules are applied, it takes its range resolver from the map entry
 * "pssidRangeResolver".
 */
package com.sellenia.engine;

import com.sellenia.visualization.GeneralRangeListener;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractRangeResolverVisualization extends AbstractDataVisualization {

    protected HashMap rangeCache = new HashMap();

    public AbstractRangeResolverVisualization(String name,
                                              ConfigurableBase config) {
        super(name, config, true);
    }

    private PlanningDataBase rangeListener = new StrongestApRangeListener(this);

    @Override
    public GeneralRangeListener getRangeListener() {
        return rangeListener;
    }

    @Override
    public void applyModules(Map mgr) {
        super.applyModules(mgr);
        // Runs after the parent's module setup; the entry must be a RangeClassifier or the cast
        // throws.
        rangeResolver = (RangeClassifier) mgr.get("pssidRangeResolver");
    }

}
