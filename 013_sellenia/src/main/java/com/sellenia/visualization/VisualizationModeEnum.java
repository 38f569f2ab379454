/*
 * Display modes for a visualization; only POINT counts as point mode.
 */
package com.sellenia.visualization;

public enum VisualizationModeEnum {
   
   SMOOTH, 
   DETAILED,
   ZONE,
   POINT ,
   UNKNOWN;
   
   public boolean isPointMode() {
      return POINT.equals(this);
   }

}
