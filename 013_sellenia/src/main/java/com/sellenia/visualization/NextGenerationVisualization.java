/*
 * Defines a visualization that is also a listener for interest regions and progress, a range
 * control and an info source. It gives per-map results for the detailed, smoothed, zone and
 * scatter views, and each of these may throw InterruptedException. nullify ends its use.
 */
package com.sellenia.visualization;

import com.sellenia.modelservice.DomainToModelIdMapper;

public interface NextGenerationVisualization
      extends InterestRegionListener, VisualizationProgressListener, VisualizationRangeControl, VisualizationInfo {

   String getName();

   VisualizationResult getDetailedAreas(long mapId) throws InterruptedException;

   VisualizationResult getSmoothedAreas(long mapId) throws InterruptedException;

   VisualizationResult getZoneAreas(long mapId) throws InterruptedException;

   VisualizationResult getScatterPlot(long mapId) throws InterruptedException;

   GeneralRangeListener getRangeListener();

   VisualizationProgressListener getVisualizationProgressListener();

   /**
    * Call this method when this visualization will no more be usen and can release resources.
    */
   void nullify();

   DomainToModelIdMapper getDomainToModelIdMapper();
}
