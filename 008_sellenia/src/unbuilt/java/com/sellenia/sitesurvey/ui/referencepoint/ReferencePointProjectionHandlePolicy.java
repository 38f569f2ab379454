/*
 * Offers handle candidates for projecting alignment axes onto maps. Each map position of each
 * stored axis yields one candidate for that map, and only candidates that satisfy the given
 * specification are returned.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.commons.specification.Specification;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxisRepository;
import com.sellenia.sitesurvey.service.map.AlignmentAxisModel;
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

	public ReferencePointProjectionHandlePolicy(AlignmentAxisRepository referencePointRepository, AlignmentAxisModel alignmentAxisModel) {
		this.referencePointRepository = referencePointRepository;
		this.alignmentAxisModel = alignmentAxisModel;
	}

	@Override
	public Iterator<PointHandleCandidate> pointHandleCandidates(Specification<PointHandleCandidate> spec) {
		List<PointHandleCandidate> candidates = new ArrayList<PointHandleCandidate>();
		// Every axis in the repository is visited, so the cost grows with the number of axes times
		// their map positions.
		Iterator<AlignmentAxis> allReferencePointIter = referencePointRepository.findAll();
		while (allReferencePointIter.hasNext()) {
			AlignmentAxis alignmentAxis = allReferencePointIter.next();
			// One candidate is made per position, so an axis with two positions on the same map
			// yields two candidates for that map.
			Iterator<Position> positionIter = alignmentAxis.allMapPositions();
			while (positionIter.hasNext()) {
				Map map = positionIter.next().getMap();
				ReferencePointProjectionHandleCandidate candidate = new ReferencePointProjectionHandleCandidate(map,
						alignmentAxis, alignmentAxisModel);
				// Filtering happens eagerly; the returned iterator walks a finished list and is
				// not affected by later repository changes.
				if (spec.matches(candidate)) {
					candidates.add(candidate);
				}
			}
		}
		// An empty repository, or a spec that matches nothing, gives an empty iterator rather than
		// null.
		return candidates.iterator();
	}
}
