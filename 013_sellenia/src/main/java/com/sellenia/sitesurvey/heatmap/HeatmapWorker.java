/*
 * Declares the operations a heatmap worker offers: starting a visualization task for a map with a
 * mode, heatmap type, options processor and result handler, waiting for it, creating a
 * visualization for a map id, and exposing its builder.
 */
package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.options.VisualizationOptionsProcessor;
import com.sellenia.sitesurvey.heatmap.type.HeatmapType;
import com.sellenia.survey.model.map.Map;
import com.sellenia.visualization.NextGenerationVisualization;
import com.sellenia.visualization.VisualizationModeEnum;

public interface HeatmapWorker {

  void startVisualizationTask(VisualizationResultHandler changeHandler, Map map,
      VisualizationModeEnum visualizationMode, HeatmapType heatmapType,
      VisualizationOptionsProcessor optionsProcessor);

  void awaitUntilDone();

  NextGenerationVisualization initVisualization(String mapId);

  HeatmapBuilder getHeatmapBuilder();

}
