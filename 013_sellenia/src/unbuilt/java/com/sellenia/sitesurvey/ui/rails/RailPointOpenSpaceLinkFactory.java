/*
 * Creates a new rail point at a fixed position and links it to a given open space, either at once
 * through create or later through the Runnable that createCommand returns. The snap indication is
 * shown at that same position. Each command run adds the point to the model before the link that
 * refers to it, and then hands the point to the collector.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.RailPointOpenSpaceLink;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.point.RailPointCollector;
import com.sellenia.survey.model.map.Position;

public class RailPointOpenSpaceLinkFactory implements RailPointFactory {
    
    final Position position;
    final OpenSpace openSpace;
    final RailModel railModel;
    
    public RailPointOpenSpaceLinkFactory(RailModel railModel, OpenSpace openSpace, Position position) {
        this.position = position;
        this.openSpace = openSpace;
        this.railModel = railModel;
    }
    
    @Override
    public Position getPosition() {
        return position;
    }

    @Override
    public RailPoint create() {
        // The point is made inside the Runnable, so a collector is how create gets it back.
        RailPointCollector collector = new RailPointCollector();
        createCommand(collector).run();
        return collector.lastRailPoint();
    }

    @Override
    public void presentWith(ActiveRailSegmentPlotter trackingElement) {
        trackingElement.updateSnapToRailIndication(getPosition());
    }

    /**
     * Every run adds a fresh point and link, so running one command twice adds two points, and the
     * fields keep only the latest pair.
     */
    @Override
    public Runnable createCommand(final RailPointCollector collector) {
        return new Runnable() {
            
            private RailPoint railPoint;
            private RailPointOpenSpaceLink link;

            @Override
            public void run() {
                railPoint = new RailPoint(position);
                railModel.addRailPoint(railPoint);
                link = new RailPointOpenSpaceLink(railPoint, openSpace);
                railModel.addLink(link);
                collector.add(railPoint);
            }
        };
    }
}
