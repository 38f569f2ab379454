/*
 * Wraps a rail point that already exists so the rail-drawing code can use it as a point source.
 * create() hands back that same instance, presenting it asks the plotter for a snap-to-point
 * indication at its position, and its command adds it to a collector.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.point.RailPointCollector;
import com.sellenia.survey.model.map.Position;

public class ExistingRailPointFactory implements RailPointFactory {

    final RailPoint existingRailPoint;

    public ExistingRailPointFactory(RailPoint existingRailPoint) {
        this.existingRailPoint = existingRailPoint;
    }

    public RailPoint getExistingRailPoint() {
        return existingRailPoint;
    }

    public Position getPosition() {
        return existingRailPoint.getPosition();
    }


    public RailPoint create() {
        return this.existingRailPoint;
    }


    public void presentWith(ActiveRailSegmentPlotter railPlotter) {
        railPlotter.updateSnapToPointIndication(getPosition());
    }

    /**
     * The command only captures the collector. Nothing is added until run() is called, and each
     * run adds the same point instance again.
     */
    public Runnable createCommand(final RailPointCollector collector) {
        return new Runnable() {
            public void run() {
                collector.add(existingRailPoint);
            }
        };
    }

}
