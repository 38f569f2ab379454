/*
 * Looks up the rail point nearest to a position and hands out a factory that reuses it.
 * updateCandidate must have returned true before snapPosition or createFactory is called, since
 * both read the stored candidate.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.survey.model.map.Position;

public class ExistingRailPointFactoryFactory implements RailPointFactoryFactory {

    private final RailModel railModel;

    private RailPoint candidateRailPoint;

    public ExistingRailPointFactoryFactory(final RailModel railModel) {
        this.railModel = railModel;
    }

    /**
     * A null answer from the model stores null and returns false. The previous candidate is
     * overwritten either way.
     */
    public boolean updateCandidate(Position position) {
        this.candidateRailPoint = this.railModel.findNearestRailPoint(position);
        return this.candidateRailPoint != null;
    }

    public Position snapPosition() {
        return this.candidateRailPoint.getPosition();
    }

    public RailPointFactory createFactory() {
        return new ExistingRailPointFactory(this.candidateRailPoint);
    }

}
