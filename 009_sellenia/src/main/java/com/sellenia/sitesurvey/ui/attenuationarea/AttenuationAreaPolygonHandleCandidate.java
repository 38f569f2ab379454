/*
 * Offers a whole attenuation area as one pickable polygon. includes tests whether a position lies
 * inside the area's shape. createHandles turns every vertex of that shape into an
 * AttenuationAreaPointHandle, so the polygon is edited through its points. Two candidates are
 * equal when they wrap equal areas, so the hash uses only the area.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.iterator.Elements;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttenuationAreaPolygonHandleCandidate extends PolygonHandleCandidate {

    private final AttenuationArea attenuationArea;

    public AttenuationAreaPolygonHandleCandidate(AttenuationArea attenuationArea) {
        this.attenuationArea = attenuationArea;
    }

    @Override
    public Iterator<Handle> createHandles() {
        // Handles are collected into a new list in the order the area yields its points, and then
        // the list's iterator is returned. An area with no points gives an empty iterator.
        List<Handle> handles = new ArrayList<>();
        for (AreaPoint point : Elements.of(attenuationArea.getArea().areaPointIterator())) {
            handles.add(new AttenuationAreaPointHandle(attenuationArea, point));
        }
        return handles.iterator();
    }

    public AttenuationArea getAttenuationArea() {
        return attenuationArea;
    }

    @Override
    public boolean includes(Position position) {
        return attenuationArea.getArea().contains(position);
    }

    @Override
    public int hashCode() {
        return attenuationArea.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o.getClass() != getClass()) {
            return false;
        }
        // Only the wrapped area is compared, which matches hashCode using the area's hash alone.
        return ((AttenuationAreaPolygonHandleCandidate) o).attenuationArea.equals(attenuationArea);
    }

    @Override
    public Area getAreaOfEntity() {
        return attenuationArea.getArea();
    }
}
