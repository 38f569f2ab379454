/*
 * Polygon-level candidate for a whole zone. It answers whether a position lies inside the zone's
 * area on the zone's map, and expands into one point handle per zone point. Two candidates are
 * equal only if both the zone and the repository match.
 */
package com.sellenia.sitesurvey.ui.zone.handle;

import com.sellenia.sitesurvey.model.zone.Zone;
import com.sellenia.sitesurvey.model.zone.ZonePoint;
import com.sellenia.sitesurvey.model.zone.ZoneRepository;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.PolygonHandleCandidate;
import com.sellenia.survey.model.map.Position;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ZonePolygonHandleCandidate extends PolygonHandleCandidate {

    private final Zone zone;

    private final ZoneRepository zoneRepository;

    public ZonePolygonHandleCandidate(Zone zone, ZoneRepository zoneRepository) {
        super();
        if (zone == null) {
            throw new IllegalArgumentException("zone == null");
        }
        if (zoneRepository == null) {
            throw new IllegalArgumentException("zoneRepository == null");
        }
        this.zone = zone;
        this.zoneRepository = zoneRepository;
    }

    @Override
    public Iterator<Handle> createHandles() {
        // One handle per zone point, in the zone's point order; a zone without points gives an
        // empty iterator.
        List<Handle> result = new ArrayList<>();
        Iterator<ZonePoint> points = zone.zonePointIterator();
        while (points.hasNext()) {
            ZonePoint point = points.next();
            result.add(new ZonePointHandle(zoneRepository, point));
        }
        return result.iterator();
    }

    @Override
    public boolean includes(Position position) {
        // The map comparison comes first, and `&&` skips the polygon test for positions on another
        // map.
        return position.getMap().equals(zone.getMap()) &&
               zone.getArea().asPolygon().includes(position.getPoint());
    }

    @Override
    public int hashCode() {
        // Hashing by zone alone stays consistent with `equals`, which also requires the same zone.
        return zone.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!obj.getClass().equals(getClass())) {
            return false;
        }
        ZonePolygonHandleCandidate that = (ZonePolygonHandleCandidate) obj;
        return that.zone.equals(zone) && that.zoneRepository.equals(zoneRepository);
    }
}
