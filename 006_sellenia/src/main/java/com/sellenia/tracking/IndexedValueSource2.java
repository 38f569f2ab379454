/*
 * Supplies a GridSetup and one double value per point index.
 */
package com.sellenia.tracking;

public interface IndexedValueSource2 {

  public GridSetup getValues();

  public double getValue(int pointIndex);

}
