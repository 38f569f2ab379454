/*
 * Offers an edge of a hole in the floor as something the handle system can pick. The edge is drawn
 * from its two area points, scaled into view space, and choosing it yields a point handle for each
 * end. Map checks look only at the one map the hole sits on. Equality rests on the segment and
 * hole pair, so two candidates for the same edge of the same hole compare equal.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HoleInFloorSegmentHandleCandidate extends LineSegmentHandleCandidate {

    private final AreaSegment areaSegment;
    private final HoleInFloor holeInFloor;

    public HoleInFloorSegmentHandleCandidate(AreaSegment areaSegment, HoleInFloor holeInFloor) {
        this.areaSegment = areaSegment;
        this.holeInFloor = holeInFloor;
    }

    @Override
    public LineSegment toLineSegment(ScaleTransform transform) {
        // Each end point is scaled separately with the given transform; the returned segment is in
        // view coordinates while the area segment keeps its model points.
        return new LineSegment(
                transform.transform(areaSegment.getP1().getPoint()),
                transform.transform(areaSegment.getP2().getPoint())
        );
    }

    @Override
    public boolean hasBothEndsOnMap(Map map) {
        return holeInFloor.getMap().equals(map);
    }

    @Override
    public boolean hasOneEndOnMap(Map map) {
        // Both ends belong to the hole's one map, so this gives the same answer as the both-ends
        // check for any map.
        return holeInFloor.getMap().equals(map);
    }

    @Override
    public Iterator<Handle> createHandles() {
        List<Handle> handles = new ArrayList<>(2);
        handles.add(new HoleInFloorPointHandle(holeInFloor, areaSegment.getP1()));
        handles.add(new HoleInFloorPointHandle(holeInFloor, areaSegment.getP2()));
        return handles.iterator();
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal candidates always share a
        // hash.
        return areaSegment.hashCode() ^ holeInFloor.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object.getClass() != this.getClass()) {
            return false;
        }
        final HoleInFloorSegmentHandleCandidate other = (HoleInFloorSegmentHandleCandidate) object;
        return (other.areaSegment.equals(areaSegment) && other.holeInFloor.equals(holeInFloor));
    }

}
