package com.sellenia.sitesurvey.model.capacityrelatedareas;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.util.GeometryFixer;

/**
 * The geometry of an area outline made valid (a self-crossing outline becomes the polygons it
 * encloses), so that areas can be united and subtracted.
 */
public class ValidGeometry {

    private final Geometry outer;

    public ValidGeometry(Geometry geometry) {
        this.outer = geometry.isValid() ? geometry : GeometryFixer.fix(geometry);
    }

    /**
     * Whether the outline of the area can be used as it is: it has enough points and does not cross
     * itself.
     */
    public static boolean isValid(CapacityRelatedArea area, boolean completed) {
        Geometry geometry = Geometries.getGeometry(area, completed);
        return !geometry.isEmpty() && geometry.isValid() && geometry.isSimple();
    }

    public Geometry getOuter() {
        return outer;
    }
}
