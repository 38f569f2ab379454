package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.geometry2d.MultiPolygon2D;
import com.sellenia.survey.repository.DefaultActionRepositoryListener;
import org.locationtech.jts.geom.Geometry;

import java.awt.geom.Area;
import java.util.HashMap;
import java.util.Map;

/**
 * The valid geometries of the capacity related areas, built when first asked for and dropped
 * when the area changes or goes.
 */
public class GeometryCache {

    /** The geometry of one area. */
    public static class Entry {

        /**
         * How far the inner geometry lies inside the outline: only a rounding margin, so that an
         * area that merely touches the edge is disjoint from the inner geometry.
         */
        private static final double INNER_MARGIN = 1e-6;

        private final CapacityRelatedArea area;
        private final ValidGeometry polygon;
        private final boolean valid;
        private Geometry inner;

        Entry(CapacityRelatedArea area, ValidGeometry polygon) {
            this.area = area;
            this.polygon = polygon;
            this.valid = ValidGeometry.isValid(area, true);
        }

        public CapacityRelatedArea getArea() {
            return area;
        }

        /** Whether the area's own outline is a proper polygon (not crossing itself). */
        public boolean isValid() {
            return valid;
        }

        /** The inside of the area without its edge. */
        public synchronized Geometry getInner() {
            if (inner == null) {
                inner = polygon.getOuter().buffer(-INNER_MARGIN);
            }
            return inner;
        }

        public ValidGeometry getPolygon() {
            return polygon;
        }

        public Geometry getOuter() {
            return polygon.getOuter();
        }
    }

    private final Map<CapacityRelatedArea, Entry> entries = new HashMap<>();

    public GeometryCache(CapacityRelatedAreaRepository repository) {
        repository.addListener(DefaultActionRepositoryListener.create(this::invalidate));
    }

    public synchronized Entry get(CapacityRelatedArea area) {
        return entries.computeIfAbsent(area, GeometryCache::createEntry);
    }

    private synchronized void invalidate(CapacityRelatedArea area) {
        entries.remove(area);
    }

    private static Entry createEntry(CapacityRelatedArea area) {
        Area awtArea = new Area(area.getArea().asAwtShape(null));
        return new Entry(area, Geometries.getGeometry(MultiPolygon2D.createFromAwtArea(awtArea).toSimplePolygon2D()));
    }
}
