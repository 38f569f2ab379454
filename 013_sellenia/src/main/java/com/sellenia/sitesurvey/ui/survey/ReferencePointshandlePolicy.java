/*
 * Lists a handle candidate for each reference point in the active map's projection. Points equal
 * to the null reference point are skipped. The list is built eagerly on each call, so the iterator
 * reflects the projection as it stood when it was requested.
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
import java.util.List;

public class ReferencePointshandlePolicy extends BaseHandlePolicy {

    private final ActiveMapSelection activeMapSelection;
    private final MapRepository mapRepository;
    private final SurveyRepository surveyRepository;

    public ReferencePointshandlePolicy(ActiveMapSelection activeMapSelection,
            MapRepository mapRepository, SurveyRepository surveyRepository) {

        this.activeMapSelection = activeMapSelection;
        this.mapRepository = mapRepository;
        this.surveyRepository = surveyRepository;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(
            Specification<PointHandleCandidate> specification) {

        Map map = activeMapSelection.getSelectedObject();
        Projection projection = map.getProjection();
        // A map without a projection yields no candidates.
        if (projection == null) {
            return CollectionUtils.emptyIterator();
        }
        List<PointHandleCandidate> list = new ArrayList<PointHandleCandidate>();
        int i = 0;
        for (ReferencePoint referencePoint : projection.getReferencePoints()) {
            // Null reference points are filtered out, so there can be fewer candidates than
            // reference points.
            if (!referencePoint.equals(NullReferencePoint.INSTANCE)) {
                // Each candidate keeps only the identifier, so its position is looked up again
                // when it is asked for.
                list.add(new ReferencePointHandleCandidate(
                        referencePoint.getIdentifier(),
                        activeMapSelection.getSelectedObject(), mapRepository,
                        surveyRepository));
            }
            i++;
        }
        return list.iterator();
    }
}
