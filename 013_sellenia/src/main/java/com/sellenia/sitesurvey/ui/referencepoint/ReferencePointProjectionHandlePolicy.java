/*
 * Builds handle candidates for every map position of every alignment axis in the repository. For
 * each axis it walks all of the axis's map positions and creates one candidate for the map of each
 * position. It keeps only the candidates the given specification accepts. Results are collected
 * into a list before its iterator is returned, so the repository is read in full on each call.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.ui.handle.BaseHandlePolicy;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReferencePointProjectionHandlePolicy extends BaseHandlePolicy {

    private final AlignmentAxisRepository referencePointRepository;
    private final AlignmentAxisModel alignmentAxisModel;
    
    public ReferencePointProjectionHandlePolicy(AlignmentAxisRepository referencePointRepository, AlignmentAxisModel model) {
        this.referencePointRepository = referencePointRepository;
        this.alignmentAxisModel = model;
    }

    @Override
    public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> specification) {
        List<PointHandleCandidate> candidates = new ArrayList<>();
        // Two axes that each have positions on three maps give six candidates before filtering.
        Iterator<AlignmentAxis> alignmentAxes = this.referencePointRepository.findAll();
        while (alignmentAxes.hasNext()) {
            AlignmentAxis alignmentAxis = alignmentAxes.next();
            Iterator<Position> positions = alignmentAxis.allMapPositions();
            while (positions.hasNext()) {
                Position position = positions.next();
                Map map = position.getMap();
                // The candidate keeps the position's map and the axis, so its own position is
                // recomputed from the axis for that map.
                ReferencePointProjectionHandleCandidate candidate = new ReferencePointProjectionHandleCandidate(map, alignmentAxis, this.alignmentAxisModel);
                if (specification.matches(candidate)) {
                    candidates.add(candidate);
                }
            }
        }
        return candidates.iterator();
    }
}
