package com.sellenia.sitesurvey.heatmap;

import com.sellenia.sitesurvey.heatmap.levelarealist.LevelAreaList;
import com.sellenia.survey.model.map.Map;

/**
 * Receives the visualization output for a map, either a level area list or an empty result.
 */
public interface VisualizationResultHandler {

    /** 013's handlers take the map from the level area list they get; they leave this out. */
    default void setMap(Map map) {
    }

    void publish(LevelAreaList levelAreaList);

    void publishEmpty();

}
