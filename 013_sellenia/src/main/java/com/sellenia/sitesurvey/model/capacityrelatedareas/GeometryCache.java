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

        private final ValidGeometry polygon;

        Entry(ValidGeometry polygon) {
            this.polygon = polygon;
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
        return new Entry(Geometries.getGeometry(MultiPolygon2D.createFromAwtArea(awtArea).toSimplePolygon2D()));
    }
}
