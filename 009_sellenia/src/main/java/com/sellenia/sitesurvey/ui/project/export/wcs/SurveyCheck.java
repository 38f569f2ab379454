/*
 * Answers whether any stored survey recorded movement on a given map, by querying the survey
 * repository with a specification that walks each survey's route edges.
 */
package com.sellenia.sitesurvey.ui.project.export.wcs;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.survey.Survey;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.survey.model.map.Map;

import java.util.Iterator;

public class SurveyCheck {
    private SurveyRepository surveyRepository;

    public SurveyCheck(SurveyRepository surveyRepository) {
        this.surveyRepository = surveyRepository;
    }

    /**
     * Returns true when at least one survey has an edge whose begin and end positions both lie on
     * this map; an edge coming from another map does not count. Only whether the iterator has a
     * first element matters, so no matching survey is read.
     */
    public boolean isSurveyed(Map map) {
        final Iterator<Survey> surveys = surveyRepository
                .findAll(new Specification<Survey>() {

                    // Stops at the first edge that qualifies; a survey whose route has no edges
                    // never matches.
                    @Override
                    public boolean matches(Survey survey) {
                        final Iterator<RouteEdge> route = survey
                                .getRecording().getRoute().edgeIterator();
                        while (route.hasNext()) {
                            final RouteEdge edge = route.next();
                            if (edge.getBegin().getPosition().getMap()
                                    .equals(map)
                                    && edge.getEnd().getPosition().getMap()
                                    .equals(map)) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
        return surveys.hasNext();
    }
}
