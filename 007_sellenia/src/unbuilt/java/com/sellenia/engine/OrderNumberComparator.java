/*
 * Orders error vectors by ascending order number and returns only -1, 0 or 1 from the sign of the
 * difference; for example, 7 against 3 gives 1.
 */
package com.sellenia.engine;

import com.sellenia.positioning.analysis.ErrorVector;
import com.sellenia.positioning.analysis.PositioningAccuracyStatisticsImp;

import java.util.Comparator;

public class OrderNumberComparator implements Comparator {
  final PositioningAccuracyStatisticsImp statistics;
  public OrderNumberComparator(PositioningAccuracyStatisticsImp statistics) {
    this.statistics = statistics;
  }

  public int compare(Object o1, Object o2) {
    ErrorVector a = (ErrorVector) o1;
    ErrorVector b = (ErrorVector) o2;

    double order = a.getOrderNumber() - b.getOrderNumber();
    return (order < 0) ? -1 : ((order > 0) ? 1 : 0);
  }
}
