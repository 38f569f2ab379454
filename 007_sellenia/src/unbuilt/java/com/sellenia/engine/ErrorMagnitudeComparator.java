/*
 * Orders error vectors by ascending error. Two vectors that both lack a defined vector compare
 * equal, and a defined vector sorts after an undefined one.
 */
package com.sellenia.engine;

import com.sellenia.positioning.analysis.ErrorVector;
import com.sellenia.positioning.analysis.PositioningAccuracyStatisticsImp;

import java.util.Comparator;

public class ErrorMagnitudeComparator implements Comparator {
  final PositioningAccuracyStatisticsImp statistics;
  public ErrorMagnitudeComparator(PositioningAccuracyStatisticsImp statistics) {
    this.statistics = statistics;
  }

  public int compare(Object o1, Object o2) {
    ErrorVector a = (ErrorVector) o1;
    ErrorVector b = (ErrorVector) o2;

    // undefined is always less
    boolean ad = a.vectorDefined();
    boolean bd = b.vectorDefined();

    if (ad && bd) {
      double order = a.getError() - b.getError();
      // Only the sign of the difference is returned, so errors 0.3 and 0.1 give 1 instead of a
      // fraction that a cast to int would truncate to 0.
      return (order < 0) ? -1 : ((order > 0) ? 1 : 0);
    }

    if (!ad && !bd)
      return 0;

    if (bd)
      return -1;

    return 1;
  }
}
