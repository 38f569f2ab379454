/*
 * Treats a whole open space as one selectable polygon. includes decides whether a map position
 * falls inside the open space's area, and createHandles turns each corner into an
 * OpenSpacePointHandle that shares the same rail model. getAreaOfEntity returns the same area that
 * includes tests against.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpacePoint;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.survey.model.map.Area;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OpenSpacePolygonHandleCandidate extends PolygonHandleCandidate {

    private final OpenSpace openSpace;
    private final RailModel railModel;

    public OpenSpacePolygonHandleCandidate(OpenSpace openSpace, RailModel railModel) {
        if (openSpace == null) {
            throw new IllegalArgumentException("openSpace == null");
        }
        if (railModel == null) {
            throw new IllegalArgumentException("railModel == null");
        }
        this.openSpace = openSpace;
        this.railModel = railModel;
    }

    @Override
    public Iterator<Handle> createHandles() {
        List<Handle> handles = new ArrayList<Handle>();
        Iterator<OpenSpacePoint> points = openSpace.openSpacePointIterator();
        while (points.hasNext()) {
            OpenSpacePoint point = points.next();
            handles.add(new OpenSpacePointHandle(railModel, point));
        }
        return handles.iterator();
    }

    public OpenSpace getOpenSpace() {
        return openSpace;
    }

    @Override
    public boolean includes(Position position) {
        // The map check comes first and short-circuits, so the polygon test runs only for
        // positions on the open space's own map.
        return position.getMap().equals(openSpace.getMap()) &&
                openSpace.getArea().asPolygon().includes(position.getPoint());
    }

    @Override
    public int hashCode() {
        // Only the open space is hashed. This stays consistent with equals, which also requires
        // equal open spaces.
        return openSpace.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        OpenSpacePolygonHandleCandidate other = (OpenSpacePolygonHandleCandidate) obj;
        return other.openSpace.equals(openSpace) &&
                other.railModel.equals(railModel);
    }

    @Override
    public Area getAreaOfEntity() {
        return openSpace.getArea();
    }

}
