package com.sellenia.sitesurvey.model.map.commands;

import com.sellenia.survey.model.map.Map;

/**
 * Deletes a map of the project together with what stands on it.
 */
public interface MapDeletionService {

    void deleteMap(Map map);
}
