package com.sellenia.sitesurvey.model.capacityrelatedareas;

import com.sellenia.survey.model.map.AreaPoint;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.util.GeometryFixer;

import java.util.List;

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
        return isValid(area.getPoints(), completed);
    }

    public static boolean isValid(List<AreaPoint> points, boolean completed) {
        Geometry geometry = Geometries.getGeometry(points, completed);
        return !geometry.isEmpty() && geometry.isValid() && geometry.isSimple();
    }

    /** Whether closing the outline (last point back to the first) crosses none of its other edges. */
    public static boolean isClosingSegmentValid(List<AreaPoint> points) {
        return Geometries.getLineString(points, true).isSimple();
    }

    public Geometry getOuter() {
        return outer;
    }
}
