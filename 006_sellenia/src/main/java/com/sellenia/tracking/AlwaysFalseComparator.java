/*
 * Comparison rule that rejects every pair of values, whatever they hold.
 */
package com.sellenia.tracking;

final class AlwaysFalseComparator implements ComparisonRule {
  @Override
  public boolean matches (Comparable a, Comparable b) { return false; }
}
