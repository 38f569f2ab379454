/*
 * Builds range objects and level lookups from the ordered limit list that a subclass returns from
 * listLimits. toRanges turns the limits into ranges once and keeps the array in a field that both
 * Java and XStream serialization skip, so it is rebuilt after loading. indexOfLevelContaining
 * scans the list again on every call.
 */
package com.sellenia.sitesurvey.heatmap.limits;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.functors.PairClosure;
import com.sellenia.visualization.Range;
import com.sellenia.visualization.RangeImp;
import com.thoughtworks.xstream.annotations.XStreamOmitField;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLimits implements Limits {

  @Override
  public Range[] toRanges() {
    // The same cached array is returned to every caller, so all callers share it; later changes to
    // listLimits are not seen once it is set.
    if (cachedRanges != null) {
      return cachedRanges;
    }

    final List<Double> limits = listLimits();
    // An empty result is not cached, so each call with fewer than two limits builds a new empty
    // array.
    if (limits.size() < 2) {
      return new Range[0];
    }
    final List<Range> ranges = new ArrayList<>(limits.size() - 1);

    CollectionUtils.forEachPairIn(limits, new PairClosure<Double>() {
      @Override
      public void execute(Double first, Double second) {
        ranges.add(new RangeImp(first, second));
      }
    });
    cachedRanges = ranges.toArray(new Range[ranges.size()]);
    return cachedRanges;
  }

  @Override
  public int indexOfLevelContaining(double value) {
    final List<Double> limits = listLimits();
    for (int i = 0; i < limits.size() - 1; i++) {
      final Double from = limits.get(i);
      final Double to = limits.get(i + 1);
      // Levels are half-open: with limits [0, 10, 20], a value of 10 gives 1, while 20 and NaN
      // give -1.
      if (from <= value && value < to) {
        return i;
      }
    }
    return -1;
  }

  @XStreamOmitField
  private transient Range[] cachedRanges = null;
}
