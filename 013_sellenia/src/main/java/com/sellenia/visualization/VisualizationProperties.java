/*
 * Capability flags of a visualization; NULL is a shared instance that reports no support for
 * statistics.
 */
package com.sellenia.visualization;

public interface VisualizationProperties {

   boolean supportsStatisticsCalculation();

   VisualizationProperties NULL = new VisualizationProperties() {

      @Override
      public boolean supportsStatisticsCalculation() {
         return false;
      }
   };
}
