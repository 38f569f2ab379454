/*
 * Supplies handle candidates for interferers: on each call it reads every interferer from the
 * service, skips those whose position is unknown, and keeps only the candidates the specification
 * accepts.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.interferer.Interferer;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.sitesurvey.ui.survey.inspection.SurveyInspector;
import com.sellenia.support.InterfererService;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class InterfererHandlePolicy extends BaseHandlePolicy {

    private final InterfererService interfererService;
    private final SurveyInspector surveyInspector;
    private final ScaleTransform transform;

    /**
     * Only the service is required; inspector and transform are passed through unchanged to each
     * candidate.
     */
    public InterfererHandlePolicy(InterfererService interfererService, SurveyInspector surveyInspector, ScaleTransform transform) {
        if (interfererService == null) {
            throw new IllegalArgumentException("interfererService: null");
        }
        this.interfererService = interfererService;
        this.surveyInspector = surveyInspector;
        this.transform = transform;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(
            Specification<PointHandleCandidate> specification) {

        Collection<Interferer> interferers = interfererService.getInterferers();
        // A fresh list is built per call, so the returned iterator is a snapshot that later
        // changes in the service don't reach; with no interferers it is empty.
        List<PointHandleCandidate> candidates = new LinkedList<>();

        for (Interferer interferer : interferers) {

            // Checked before building a candidate because the candidate's position and threshold
            // come from the interferer's position.
            if (!interferer.getPosition().isUnknown()) {
                InterfererHandleCandidate candidate = new InterfererHandleCandidate(interfererService, interferer, surveyInspector, transform);
                if (specification.matches(candidate)) {
                    candidates.add(candidate);
                }
            }
        }

        return candidates.iterator();
    }

}
