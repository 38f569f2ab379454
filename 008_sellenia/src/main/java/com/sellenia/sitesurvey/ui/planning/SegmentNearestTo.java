package com.sellenia.sitesurvey.ui.planning;

import com.sellenia.commons.functors.GatherOperation;
import com.sellenia.survey.model.map.Position;

/**
 * Gather operation implementation to get the {@link CoverageAreaSegment} that
 * is nearest to a given {@link Position}.
 */
public class SegmentNearestTo implements GatherOperation<CoverageAreaSegment, CoverageAreaSegment> {

    // INSTANCE VARIABLES

    private final Position modelPosition;

    // CONSTRUCTORS

    /**
     * @param position
     *            not <code>null</code>
     */
    public SegmentNearestTo(Position position) {
        modelPosition = position;
    }

    // PUBLIC INSTANCE METHODS

    public CoverageAreaSegment perform(CoverageAreaSegment memo, CoverageAreaSegment value) {
        // A memo on a different map from the position loses outright. Only memo's map is checked,
        // not value's.
        if (!memo.getIt().getArea().getMap().equals(modelPosition.getMap())) return value;
        double memoDistance = memo.asLineSegment().distanceFrom(modelPosition.getPoint());
        double valueDistance = value.asLineSegment().distanceFrom(modelPosition.getPoint());
        // On equal distances value wins.
        if (memoDistance < valueDistance)
            return memo;
        else
            return value;
    }
}
