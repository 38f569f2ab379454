/*
 * Turns each scanning into a signal strength segment placed along the route. The start and end of
 * the scanning's time interval are each located on a route edge and turned into positions. The
 * segment carries the scanning's maximum signal strength.
 */
package com.sellenia.sitesurvey.ui.survey;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.survey.route.Route;
import com.sellenia.sitesurvey.model.survey.route.RouteEdge;
import com.sellenia.sitesurvey.model.survey.scanning.Scanning;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ScanningSignalStrengthSegmentFactory {

    public static List<SignalStrengthSegment> scanningsOnRoute(Route route,
            Iterator<Scanning> scanningIterator) {

        // With fewer than two route points there are no edges to look up, so no segments are
        // produced whatever the scannings are.
        if (route.getRoutePointCount() < 2) {
            return Collections.emptyList();
        }
        
        List<SignalStrengthSegment> segments = new ArrayList<SignalStrengthSegment>();

        for (Scanning scanning : Elements.of(scanningIterator)) {

            RouteEdge startEdge = route.findRouteEdgeByTime((scanning
                    .getTimeInterval().start()));
            RouteEdge endEdge = route.findRouteEdgeByTime((scanning
                    .getTimeInterval().end()));

            List<Position> positions = new ArrayList<Position>();
            positions.add(startEdge.positionAt(scanning.getTimeInterval()
                    .start()));
            // When the interval spans two different edges, the start edge's end position is
            // inserted as a corner, so every segment has either two or three positions.
            if (!startEdge.equals(endEdge)) {
                positions.add(startEdge.endPosition());
            }
            positions.add(endEdge.positionAt(scanning.getTimeInterval().end()));

            SignalStrengthSegment segment = new SignalStrengthSegment(
                    positions, scanning.getMaxSignalStrength());
            
            segments.add(segment);
        }

        return segments;
    }
}
