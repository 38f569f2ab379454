package com.sellenia.sitesurvey.project.modelservice;

import com.sellenia.modelservice.DomainToModelIdMapper;
import com.sellenia.modelservice.Point;
import com.sellenia.modelservice.Zone;
import com.sellenia.sitesurvey.model.rails.openspace.OpenSpace;

import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Makes the zones positioning works on: one per open space, or one per client area on maps without open spaces.
 * A zone's part area is the size of the part in square map pixels.
 */
public class ModelServiceTopologyFactory {

    private final DomainToModelIdMapper domainToModelIdMapper;

    public ModelServiceTopologyFactory(DomainToModelIdMapper domainToModelIdMapper) {
        this.domainToModelIdMapper = domainToModelIdMapper;
    }

    public Zone createZone(OpenSpace openSpace) {
        Point[] polygon = openSpace.getArea().points().map(Point::new).toArray(Point[]::new);
        return new Zone(domainToModelIdMapper.getOrCreateModelId(openSpace.getId().toUuid()),
                domainToModelIdMapper.getOrCreateModelId(openSpace.getMap().getId().toUuid()),
                polygon, Math.abs(signedSize(polygon)));
    }

    /**
     * A zone of a client area: the outline of the whole area, the size of what the exclusion areas leave of it.
     *
     * @throws IllegalArgumentException if the area is empty or not one polygon
     */
    public Zone createZone(long zoneId, UUID areaId, UUID mapId, Area totalArea, Area areaWithExclusions) {
        if (totalArea.isEmpty() || !totalArea.isSingular()) {
            throw new IllegalArgumentException("Area " + areaId + " is not one polygon");
        }
        Point[] polygon = paths(totalArea).get(0);
        double size = 0;
        for (Point[] path : paths(areaWithExclusions)) {
            // holes run the other way round, so their signed sizes take away
            size += signedSize(path);
        }
        return new Zone(zoneId, domainToModelIdMapper.getOrCreateModelId(mapId), polygon, Math.abs(size));
    }

    private static List<Point[]> paths(Area area) {
        List<Point[]> paths = new ArrayList<>();
        List<Point> path = new ArrayList<>();
        double[] coords = new double[6];
        for (PathIterator it = area.getPathIterator(null, 0.5); !it.isDone(); it.next()) {
            int type = it.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO && !path.isEmpty()) {
                paths.add(path.toArray(new Point[0]));
                path.clear();
            }
            if (type != PathIterator.SEG_CLOSE) {
                path.add(new Point(coords[0], coords[1]));
            }
        }
        if (!path.isEmpty()) {
            paths.add(path.toArray(new Point[0]));
        }
        return paths;
    }

    private static double signedSize(Point[] polygon) {
        double sum = 0;
        for (int i = 0; i < polygon.length; i++) {
            Point a = polygon[i];
            Point b = polygon[(i + 1) % polygon.length];
            sum += a.getX() * b.getY() - b.getX() * a.getY();
        }
        return sum / 2;
    }
}
