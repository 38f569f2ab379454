/*
 * Answers two questions about the alignment axes in the repository and makes one bulk edit. The
 * colinearity check takes the axes that have a position on both maps and reads their points on
 * each map in turn. It then tests those points against the first distinct pair with a
 * cross-product rule. Copying gives each axis found on the source map a new position on the target
 * map, and setPosition fires one propertyChanged per axis.
 */
package com.sellenia.sitesurvey.model.map.projection;

import com.sellenia.commons.geometry.Point;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class DefaultAlignmentAxisRepository extends UndoableBaseEntityRepository<AlignmentAxis> implements AlignmentAxisRepository {

    /** Largest sine of the angle between two directions that still counts as one line. */
    private static final double COLINEARITY_TOLERANCE = 1e-9;

    @Override
    public Set<Map> findMapsWithColinearAlignmentAxes(Map map1, Map map2) {
        // Only axes placed on both maps count, and a map is reported only with three or more of
        // them, so two shared axes always give an empty set.
        List<AlignmentAxis> shared = stream()
                .filter(axis -> axis.hasPositionOnMap(map1) && axis.hasPositionOnMap(map2))
                .collect(Collectors.toList());
        Set<Map> result = new HashSet<>();
        for (Map map : new Map[] { map1, map2 }) {
            List<Point<Double>> points = shared.stream()
                    .map(axis -> axis.getPositionForMap(map).getPoint())
                    .collect(Collectors.toList());
            if (points.size() >= 3 && areColinear(points)) {
                result.add(map);
            }
        }
        return result;
    }

    private static boolean areColinear(List<Point<Double>> points) {
        Point<Double> a = points.get(0);
        Point<Double> b = null;
        for (Point<Double> p : points) {
            if (!p.equals(a)) {
                b = p;
                break;
            }
        }
        // Every point equals the first one, so they trivially lie on one line.
        if (b == null) {
            return true;
        }
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        for (Point<Double> p : points) {
            double px = p.getX() - a.getX();
            double py = p.getY() - a.getY();
            // The cross product divided by both lengths is the sine of the angle between AB and
            // AP.
            double cross = dx * py - dy * px;
            // Example: A (0,0), B (2,0), P (5,0.001) give cross 0.002 against 1e-9·2·5 = 1e-8, so
            // the points are not colinear. A point equal to A gives zero on both sides and passes.
            if (Math.abs(cross) > COLINEARITY_TOLERANCE * Math.hypot(dx, dy) * Math.hypot(px, py)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void copyAlignmentAxesPositionsFromMapTo(Map from, Map to) {
        for (AlignmentAxis axis : listAll()) {
            if (axis.hasPositionOnMap(from)) {
                // setPosition keys by map ID, so an axis already on the target map loses its
                // earlier position there.
                axis.setPosition(to.createPosition(axis.getPositionForMap(from).getPoint()));
            }
        }
    }

    @Override
    public Optional<AlignmentAxis> findAlignmentAxisByName(String name) {
        return stream().filter(axis -> axis.getName().equals(name)).findFirst();
    }
}
