package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.survey.model.map.Map;

/**
 * Receives the visualization output for a map, either a level area list or an empty result.
 */
public interface VisualizationResultHandler {

    void setMap(Map map);

    void publish(LevelAreaList levelAreaList);

    void publishEmpty();

}
