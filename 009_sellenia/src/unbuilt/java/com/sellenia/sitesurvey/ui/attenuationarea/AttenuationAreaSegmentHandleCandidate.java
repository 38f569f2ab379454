/*
 * Presents one edge of an attenuation area as a line segment the handle system can pick. For hit
 * testing it maps both endpoints through a scale transform. When picked, it yields point handles
 * for the two endpoints. Map checks go by the owning area's map, and equality combines the segment
 * and the area.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.commons.geometry.transform.ScaleTransform;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.LineSegmentHandleCandidate;
import com.sellenia.survey.model.map.AreaSegment;
import com.sellenia.survey.model.map.Map;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttenuationAreaSegmentHandleCandidate extends LineSegmentHandleCandidate {

    private final AreaSegment areaSegment;
    private final AttenuationArea attenuationArea;

    public AttenuationAreaSegmentHandleCandidate(AreaSegment areaSegment, AttenuationArea attenuationArea) {
        this.areaSegment = areaSegment;
        this.attenuationArea = attenuationArea;
    }

    @Override
    public LineSegment toLineSegment(ScaleTransform scaleTransform) {
        // Each endpoint's point is transformed separately, so the returned segment is in the
        // transform's coordinates rather than in the area's stored coordinates.
        return new LineSegment(scaleTransform.transform(areaSegment.getP1().getPoint()),
                scaleTransform.transform(areaSegment.getP2().getPoint()));
    }

    @Override
    public boolean hasBothEndsOnMap(Map map) {
        // Both ends belong to the one area, so the answer depends only on whether the area's map
        // equals the given map.
        return attenuationArea.getMap().equals(map);
    }

    @Override
    public boolean hasOneEndOnMap(Map map) {
        // Uses the same test as hasBothEndsOnMap, because both ends always share the area's map.
        return attenuationArea.getMap().equals(map);
    }

    @Override
    public Iterator<Handle> createHandles() {
        // Exactly two handles are produced, P1 first and then P2, each bound to the same area.
        List<Handle> handles = new ArrayList<>(2);
        handles.add(new AttenuationAreaPointHandle(attenuationArea, areaSegment.getP1()));
        handles.add(new AttenuationAreaPointHandle(attenuationArea, areaSegment.getP2()));
        return handles.iterator();
    }

    @Override
    public int hashCode() {
        return areaSegment.hashCode() ^ attenuationArea.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o.getClass() != getClass()) {
            return false;
        }
        AttenuationAreaSegmentHandleCandidate candidate = (AttenuationAreaSegmentHandleCandidate) o;
        return candidate.areaSegment.equals(areaSegment) && candidate.attenuationArea.equals(attenuationArea);
    }
}
