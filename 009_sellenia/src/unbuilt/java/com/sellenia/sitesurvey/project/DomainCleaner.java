/*
 * cleanup runs two passes over a SiteSurveyDomain. First, surveys whose route has no point with a
 * known position on a non-null map are collected, then removed in one batch through SurveyManager
 * on the AWT thread. Second, tag keys that no access point, building, map or the current project
 * information still carries are removed from the tag key repository.
 */
package com.sellenia.sitesurvey.project;

import com.sellenia.sitesurvey.model.SiteSurveyDomain;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RoutePoint;
import com.sellenia.ui.swing.SwingUtilitiesSellenia;
import com.sellenia.support.SurveyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Removes all surveys without valid route points and all unused tag keys. Valid means, that the position is known and the map exists.
 * 
 */
public class DomainCleaner {

    private static final Logger LOGGER = LoggerFactory.getLogger(DomainCleaner.class);

    private final SiteSurveyDomain domain;
    private final SurveyManager surveyService;

    public DomainCleaner(final SiteSurveyDomain domain, SurveyManager surveyService) {
        this.domain = domain;
        this.surveyService = surveyService;
    }

    public void cleanup() {
        // Surveys are removed before tag keys are counted.
        cleanupSurveysWithoutValidRoutePoints();
        cleanupUnusedTagKeys();
    }

    /**
     * Surveys without valid route points will be deleted.
     */
    private void cleanupSurveysWithoutValidRoutePoints() {
        List<Survey> surveys = domain.getSurveyRepository().listAll();
        List<Survey> discard = new ArrayList<>();
        for (Survey survey : surveys) {
            Route route = survey.getRecording().getRoute();
            boolean hasValidRoutePoints = false;
            // The scan stops at the first valid point, and a route with zero points counts as
            // invalid, so such a survey is discarded.
            for (int i = 0; i < route.getRoutePointCount(); i++) {
                RoutePoint routePoint = route.getRoutePointAt(i);
                if (!routePoint.getPosition().isUnknown()) {
                    if (!routePoint.getPosition().getMap().isNull()) {
                        hasValidRoutePoints = true;
                        break;
                    }
                }
            }
            if (!hasValidRoutePoints) {
                LOGGER.warn("Survey " + survey.getSurveyNote().getName() + " has no valid route points. It will be discarded.");
                discard.add(survey);
            }
        }
        // Nothing is passed to the AWT thread when no survey qualifies, and otherwise all
        // discarded surveys go in a single removeSurveys call.
        if (!discard.isEmpty()) {
            // Surveys are removed on the AWT thread
            SwingUtilitiesSellenia.runInAwtThreadAndWait(() -> surveyService.removeSurveys(discard));
        }
    }

    /**
     * Remove tag keys from tag key library which are not in any Access point, Building,
     * Floor Plan nor Project information
     */
    private void cleanupUnusedTagKeys() {
        // This is a set difference: e.g. all {a, b, c} minus access point keys {a} and map keys
        // {c} leaves {b}, which is removed.
        Set<String> allKeys = domain.getTagKeyRepository().stream().collect(Collectors.toSet());
        Set<String> apKeys = domain.getAccessPointRepository().stream().flatMap(accessPoint -> accessPoint.getTags().stream()).map(tagKey -> tagKey.getKey()).collect(Collectors.toSet());
        Set<String> buildingKeys = domain.getBuildingRepository().stream().flatMap(building -> building.getTags().stream()).map(tagKey -> tagKey.getKey()).collect(Collectors.toSet());
        Set<String> mapKeys = domain.getMapRepository().stream().flatMap(map -> map.getTags().stream()).map(tagKey -> tagKey.getKey()).collect(Collectors.toSet());
        // Only the current project information's tags protect a key.
        Set<String> projectInformationKeys = domain.getProjectInformationController().getCurrentProjectInformation().getTags().stream().map(tagKey -> tagKey.getKey()).collect(Collectors.toSet());
        allKeys.removeAll(apKeys);
        allKeys.removeAll(buildingKeys);
        allKeys.removeAll(mapKeys);
        allKeys.removeAll(projectInformationKeys);
        // The remaining keys are copied into a list for the repository's removeAll; an empty list
        // is passed as is.
        domain.getTagKeyRepository().removeAll(allKeys.stream().collect(Collectors.toList()));
    }

}
