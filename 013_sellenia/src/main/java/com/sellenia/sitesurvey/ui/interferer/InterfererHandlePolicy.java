/*
 * Supplies the interferer handle candidates to the handle framework. On each query it lists the
 * interferers from the selection manager and skips those whose position is unknown. The rest are
 * wrapped in fresh InterfererHandleCandidate objects, and only those the given specification
 * accepts are kept.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.accesspoint.InterfererSelectionManager;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InterfererHandlePolicy extends BaseHandlePolicy {

    private final InterfererSelectionManager interfererService;
    private final SurveyInspector surveyInspector;
    private final ScaleTransform transform;

    public InterfererHandlePolicy(InterfererSelectionManager interfererService, SurveyInspector surveyInspector, ScaleTransform transform) {
        // The manager is used on every candidate query, so a null one is rejected here. The
        // inspector and transform are passed on to every candidate without a check.
        if (interfererService == null) {
            throw new IllegalArgumentException("interfererService: null");
        }
        this.interfererService = interfererService;
        this.surveyInspector = surveyInspector;
        this.transform = transform;
    }


    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        final List<PointHandleCandidate> result = new LinkedList<>();
        for (Interferer interferer : interfererService.listInterferers()) {
            // An interferer with an unknown position has no map point to hit-test, so no candidate
            // is made for it.
            if (interferer.getPosition().isUnknown()) {
                continue;
            }
            InterfererHandleCandidate interfererHandleCandidate = new InterfererHandleCandidate(interfererService, interferer, surveyInspector, transform);
            if (specification.matches(interfererHandleCandidate)) {
                result.add(interfererHandleCandidate);
            }
        }
        // The iterator runs over a list built during this call, so later changes to the interferer
        // list do not affect it.
        return result.iterator();
    }
}
