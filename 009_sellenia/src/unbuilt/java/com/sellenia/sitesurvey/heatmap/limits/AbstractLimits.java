/*
 * Base Limits implementation that derives its ranges and level lookup from the subclass's
 * listLimits(). toRanges builds a RangeImp for each pair that CollectionUtils.forEachPairIn yields
 * and keeps its first non-empty result in a transient field.
 */
package com.sellenia.sitesurvey.heatmap.limits;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.PairClosure;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLimits implements Limits {

    /**
     * This field is not serialized, so after deserialization it is null and is rebuilt on the next
     * toRanges call.
     */
    private transient Range[] cachedRanges = null;

    @Override
    public Range[] toRanges() {
        // Once set, the cached array is returned on every later call without rereading listLimits,
        // and all callers share that one array instance.
        if (cachedRanges != null) {
            return cachedRanges;
        }
        List<Double> limits = listLimits();
        // Fewer than two limits give a new empty array that is not cached, so the next call checks
        // again.
        if (limits.size() < 2) {
            return new Range[0];
        }
        final List<Range> ranges = new ArrayList<>(limits.size() - 1);
        CollectionUtils.forEachPairIn(limits, new PairClosure<Double>() {
            @Override
            public void execute(Double lower, Double upper) {
                ranges.add(new RangeImp(lower.doubleValue(), upper.doubleValue()));
            }
        });

        cachedRanges = ranges.toArray(new Range[ranges.size()]);
        return cachedRanges;
    }

    @Override
    public int indexOfLevelContaining(double value) {
        List<Double> limits = listLimits();
        int index = -1;

        // Ranges are half-open, with the lower limit included and the upper excluded. With limits
        // 0, 10, 20, the value 10 gives 1, while 20, -5 or NaN give -1.
        for (int i = 0; i < limits.size() - 1; i++) {
            if (limits.get(i) <= value && value < limits.get(i + 1)) {
                index = i;
                break;
            }
        }

        return index;
    }
}
