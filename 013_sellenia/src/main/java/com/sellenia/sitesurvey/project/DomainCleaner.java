/*
 * Removes stale data from a loaded SiteSurveyDomain in two passes. The first pass finds surveys
 * whose route has no point with a known position on a non-null map. The second drops tag keys that
 * no access point, building or map still uses. Flagged surveys are passed to
 * SurveyRepositorySync.refreshSurveys on the AWT thread, while unused tag keys are removed from
 * their repository directly.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.accesspoint.SurveyRepositorySync;
import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.sitesurvey.model.tag.EntityTag;
import com.sellenia.sitesurvey.model.tag.TagKey;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class DomainCleaner {

    private static final Logger LOGGER = Logger.getLogger(DomainCleaner.class);
    private final SiteSurveyDomain domain;
    private final SurveyRepositorySync surveyService;

    public DomainCleaner(SiteSurveyDomain domain, SurveyRepositorySync surveyService)
    {
        this.domain = domain;
        this.surveyService = surveyService;
    }

    public void cleanup() {
        cleanupSurveysWithoutValidRoutePoints();
        cleanupUnusedTagKeys();
    }

    private void cleanupSurveysWithoutValidRoutePoints() {
        List<Survey> surveys = domain.getSurveyRepository().listAll();
        List<Survey> surveysWithMissingGpsPositions = new ArrayList<Survey>();
        for (Survey survey: surveys) {
            Route route = survey.getRecording().getRoute();
            boolean hasValidPosition = false;
            // A route with zero points, or whose points all have an unknown position or a null
            // map, leaves hasValidPosition false; the first valid point ends the scan.
            for (int ii=0; ii < route.getRoutePointCount(); ii++) {
                RoutePoint point = route.getRoutePointAt(ii);
                if (!point.getPosition().isUnknown() && !point.getPosition().getMap().isNull()) {
                    hasValidPosition = true;
                    break;
                }
            }
            if (!hasValidPosition)
            {
                LOGGER.warn("Survey " + survey.getSurveyNote().getName() + " has no valid route points. It will be discarded.");
                surveysWithMissingGpsPositions.add(survey);
            }
        }

        // Only a non-empty list is passed on, through
        // SwingUtilitiesSellenia.runInAwtThreadAndWait, so a domain with no flagged surveys never
        // touches the AWT thread.
        if (!surveysWithMissingGpsPositions.isEmpty()) {
            SwingUtilitiesSellenia.runInAwtThreadAndWait(() -> {
                surveyService.refreshSurveys(surveysWithMissingGpsPositions);
            });
        }
    }

    private void cleanupUnusedTagKeys() {
        // Starts from every known key, subtracts each key used by a tag on an access point,
        // building or map, and removes what is left. Example: with keys A, B and C, where A is on
        // an access point and C is on a map, only B is removed.
        Set<TagKey> unusedKeys = domain.getTagKeyRepository().stream().collect(Collectors.toSet());

        Set<TagKey> accesspointsKeys = domain.getAccessPointRepository().stream().flatMap(a -> a.getTags().stream()).map(EntityTag::getKey).collect(Collectors.toSet());
        Set<TagKey> buildingKeys = domain.getBuildingRepository().stream().flatMap(a -> a.getTags().stream()).map(EntityTag::getKey).collect(Collectors.toSet());
        Set<TagKey> mapKeys = domain.getMapRepository().stream().flatMap(a -> a.getTags().stream()).map(EntityTag::getKey).collect(Collectors.toSet());

        unusedKeys.removeAll(accesspointsKeys);
        unusedKeys.removeAll(buildingKeys);
        unusedKeys.removeAll(mapKeys);

        domain.getTagKeyRepository().removeAll(unusedKeys.stream().collect(Collectors.toList()));
    }

}
