/*
 * Produces a rail point placed on an existing segment at a given position, so that adding it
 * splits that segment. create asks the model to split the segment directly. createCommand instead
 * returns a Runnable that builds the point, reports it to the collector and replaces the segment
 * with two segments meeting at the new point. presentWith shows the snap-to-rail indication at the
 * same position.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.point.RailPointCollector;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.model.map.Position;

public class RailSplittingRailPointFactory implements RailPointFactory {

    final Position position;

    final RailSegment segment;

    final RailModel model;

    public RailSplittingRailPointFactory(
            Position position,
            RailSegment segment,
            RailModel model ) {
        this.position = position;
        this.segment = segment;
        this.model = model;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public RailPoint create() {
        return model.split(segment, position);
    }

    @Override
    public void presentWith(ActiveRailSegmentPlotter plotter) {
        plotter.updateSnapToRailIndication(getPosition());
    }

    @Override
    public Runnable createCommand(final RailPointCollector collector) {
        return new Runnable() {
            @Override
            public void run() {
                RailPoint point = new RailPoint(position);
                collector.add(point);
                // The old segment is replaced by two: one from its first end to the new point, and
                // one from the new point to its second end. This keeps the original end order.
                model.removeOnlyRailSegment(segment);
                model.addRailSegment(segment.getP1(), point);
                model.addRailSegment(point, segment.getP2());
            }

        };
    }
}
