/*
 * Builds point-handle candidates for the reference points of the map held by the active map
 * selection, with one candidate per real reference point in that map's projection. Placeholder
 * entries equal to NullReferencePoint.INSTANCE get no candidate but still advance the index, so
 * each candidate carries its slot position in the projection's list. A map without a projection
 * yields an empty iterator.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.collections.CollectionUtils;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.map.selection.ActiveMapSelection;
import com.sellenia.sitesurvey.model.survey.SurveyRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.MapRepository;
import com.sellenia.survey.model.map.NullReferencePoint;
import com.sellenia.survey.model.map.Projection;
import com.sellenia.survey.model.map.ReferencePoint;

import java.util.ArrayList;
import java.util.Iterator;

public class ReferencePointshandlePolicy extends BaseHandlePolicy {

    private final ActiveMapSelection activeMapSelection;
    private final MapRepository mapRepository;
    private final SurveyRepository surveyRepository;

    public ReferencePointshandlePolicy(ActiveMapSelection activeMapSelection, MapRepository mapRepository, SurveyRepository surveyRepository) {
        this.activeMapSelection = activeMapSelection;
        this.mapRepository = mapRepository;
        this.surveyRepository = surveyRepository;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> spec) {
        // The selected object must be a Map; any other type throws ClassCastException, and a null
        // selection throws NullPointerException on getProjection.
        Projection projection = ((Map) this.activeMapSelection.getSelectedObject()).getProjection();
        if (projection == null)
            return CollectionUtils.emptyIterator();
        ArrayList<PointHandleCandidate> candidates = new ArrayList<PointHandleCandidate>();
        // The index counts every reference point, including placeholders, so it matches the projection's slot
        int index = 0;
        for (ReferencePoint each : projection.getReferencePoints()) {
            if (!each.equals(NullReferencePoint.INSTANCE)) {
                // Example: for reference points [A, placeholder, B], candidates are created with
                // indexes 0 and 2, and no candidate has index 1.
                candidates.add(new ReferencePointHandleCandidate(index, (Map) this.activeMapSelection.getSelectedObject(), mapRepository, surveyRepository));
            }
            index++;
        }
        // The candidate list is built in full before the iterator is returned.
        return candidates.iterator();
    }

}
