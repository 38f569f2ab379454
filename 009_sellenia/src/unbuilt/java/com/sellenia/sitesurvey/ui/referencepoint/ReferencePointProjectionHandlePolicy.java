/*
 * Lists point handle candidates for every alignment axis in the repository. For each axis it walks
 * all the axis's map positions and builds one candidate per position, using the map of that
 * position. Only candidates that pass the given specification are kept.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;
import com.sellenia.support.AlignmentAxisManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReferencePointProjectionHandlePolicy extends BaseHandlePolicy {

    private final AlignmentAxisRepository referencePointRepository;

    private final AlignmentAxisManager alignmentAxisModel;

    public ReferencePointProjectionHandlePolicy(AlignmentAxisRepository referencePointRepository, AlignmentAxisManager alignmentAxisModel) {
        this.referencePointRepository = referencePointRepository;
        this.alignmentAxisModel = alignmentAxisModel;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> spec) {
        // The results are collected into a new list before the iterator is returned, so callers
        // iterate a snapshot rather than the live repository.
        List<PointHandleCandidate> pointCandidates = new ArrayList<>();
        for (Iterator<AlignmentAxis> i = this.referencePointRepository.findAll(); i.hasNext();) {
            AlignmentAxis alignmentAxis = i.next();
            for (Iterator<Position> j = alignmentAxis.allMapPositions(); j.hasNext();) {
                Position position = j.next();
                // The map comes from the position itself, so an axis placed on three maps yields
                // three candidates, one per map.
                Map map = position.getMap();
                ReferencePointProjectionHandleCandidate candidate = new ReferencePointProjectionHandleCandidate(map, alignmentAxis, this.alignmentAxisModel);
                // The specification decides which candidates survive. If nothing matches, the
                // caller gets an empty iterator rather than null.
                if (spec.matches(candidate)) {
                    pointCandidates.add(candidate);
                }
            }
        }
        return pointCandidates.iterator();
    }
}
