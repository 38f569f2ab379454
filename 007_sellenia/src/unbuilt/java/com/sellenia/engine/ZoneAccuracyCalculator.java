/*
 * Scores a position hypothesis against a point: 1.0 when the hypothesis context matches one of the
 * point's context ids, otherwise 0.0. The result is NaN while the train vector source holds no
 * areas. A negative hypothesis context means none; it matches a point whose ids are null or empty
 * or whose first id is negative. The source comes from the "trainVectorCache" module entry, so
 * applyModules must run before computeValue.
 */
package com.sellenia.engine;

import com.sellenia.math.series.Average;
import com.sellenia.positioning.estimate.PositionHypothesis;

import java.util.Map;

/**
 * Zone accuracy: 1 if the hypothesis context matches the point's zone, 0 otherwise.
 */
public class ZoneAccuracyCalculator extends AbstractRangeVisualization {

    @Override
    protected double computeValue(MapObjectRef r, PositionHypothesis hypothesis) {

        if(trainVectors.areaCount()==0) {
            return Double.NaN;
        }

        final long[] contextIds = r.getContextIds();
        final long context = hypothesis.getContext();

        // Match location?
        boolean value = false;
        // Context -1 with ids {-1, 4} gives 1.0, and with ids {4} gives 0.0.
        if(context<0L) {
            if(contextIds != null) {
                if(contextIds.length != 0) {
                    if( contextIds[0] < 0) {
                        value = true;
                    } else {
                        value = false;
                    }
                } else
                    value = true;
            } else
                value = true;
        } else {
            // Matches when any id equals the context; context 5 with ids {3, 5} gives 1.0.
            // A null contextIds gives no match.
            for(int i=0; contextIds != null && i<contextIds.length && !value; i++) {
                if(context == contextIds[i]) {
                    if(contextIds[i]>=0L) {
                        value = true;
                    }
                }
            }
        }

        if(value) {
            return 1.0d;
        } else
            return 0.0d;
    }

    private ConfigurableSubclassB zoneContext;

    public ZoneAccuracyCalculator(ConfigurableSubclassB zx) {
        super("ZoneAccuracy", new Average(), zx);
        zoneContext = zx;
    }

    @Override
    public void applyModules(Map mgr) {
        super.applyModules(mgr);
        trainVectors = (AreaSource) mgr.get("trainVectorCache");
    }

    /**
     * Train vector cache.
     */
    private AreaSource trainVectors;

}
