/*
 * Produces a stand-alone rail point at a fixed position, leaving existing segments untouched.
 * create runs the same Runnable that createCommand returns, using a fresh collector, and returns
 * the point that run recorded. Both paths therefore add the point to the model in the same way.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.point.RailPointCollector;
import com.sellenia.survey.model.map.Position;

public class SimpleRailPointFactory implements RailPointFactory {

    final Position position;

    final RailModel railModel;

    public SimpleRailPointFactory(RailModel railModel, Position position) {
        this.railModel = railModel;
        this.position = position;
    }

    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public RailPoint create() {
        RailPointCollector collector = new RailPointCollector();
        // Running the command right away adds the point to the model before create returns it.
        createCommand(collector).run();
        return collector.lastRailPoint();
    }

    /**
     * A free point has no indication to show while it is placed.
     */
    @Override
    public void presentWith(ActiveRailSegmentPlotter plotter) {
        // nothing to do
    }

    @Override
    public Runnable createCommand(final RailPointCollector collector) {
        return new Runnable() {
            @Override
            public void run() {
                RailPoint candidate = new RailPoint(position);
                railModel.addRailPoint(candidate);
                collector.add(candidate);
            }
        };
    }

}
