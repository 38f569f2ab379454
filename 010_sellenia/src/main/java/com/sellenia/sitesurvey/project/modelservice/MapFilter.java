package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.LinkPoint;
import com.sellenia.modelservice.Zone;
import com.sellenia.survey.model.map.Map;

import java.util.Set;

/**
 * Decides which maps, open-space zones and rail points a MapFilteredModelService keeps.
 */
public interface MapFilter {

    Set<Map> acceptedMaps();

    /** The maps whose surveys are taken in; by default the accepted maps. */
    default Set<Map> acceptedMapsWithSurveys() {
        return acceptedMaps();
    }

    boolean acceptsOpenSpace(Zone zone);

    boolean acceptsRailPoint(LinkPoint point);

}
