/*
 * Represents one vertex of an attenuation area as a point the handle system can pick. It reports
 * that vertex's position on the area's map, and when picked it builds an
 * AttenuationAreaPointHandle for the same area and point. Equality and hashing both use the area
 * and the point, so two candidates for the same vertex compare equal.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PointHandleCandidate;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public class AttenuationAreaPointHandleCandidate extends PointHandleCandidate {

    private final AttenuationArea attenuationArea;
    private final AreaPoint areaPoint;

    public AttenuationAreaPointHandleCandidate(AttenuationArea attenuationArea, AreaPoint areaPoint) {
        this.attenuationArea = attenuationArea;
        this.areaPoint = areaPoint;
    }

    @Override
    public Position getPosition() {
        // The AreaPoint holds only a bare point, so the position is created through the area's own
        // map and is tied to the map the area lies on.
        return attenuationArea.getArea().getMap().createPosition(areaPoint.getPoint());
    }

    @Override
    public Handle createHandle() {
        return new AttenuationAreaPointHandle(attenuationArea, areaPoint);
    }

    @Override
    public int hashCode() {
        return attenuationArea.hashCode() ^ areaPoint.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        // An exact class match is required, so an instance of a subclass never equals an instance
        // of this class.
        if (o.getClass() != getClass()) {
            return false;
        }
        AttenuationAreaPointHandleCandidate candidate = (AttenuationAreaPointHandleCandidate) o;
        return candidate.areaPoint.equals(areaPoint) && candidate.attenuationArea.equals(attenuationArea);
    }
}
