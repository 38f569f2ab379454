/*
 * Stores a project's coverage areas with undo and turns the completed ones on a map into AWT
 * shapes. getClientAreaPolygonsForMap converts each usable area with toAwtArea and, when asked,
 * cuts out the holes in floor read from the repository given at construction.
 */
package com.sellenia.sitesurvey.model.coverage;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloorRepository;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.repository.UndoableBaseEntityRepository;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The coverage (client) areas of a project: where on each map the clients are.
 */
public class CoverageAreaRepository extends UndoableBaseEntityRepository<CoverageArea> {

    private final HoleInFloorRepository holeInFloorRepository;

    public CoverageAreaRepository(HoleInFloorRepository holeInFloorRepository) {
        this.holeInFloorRepository = holeInFloorRepository;
    }

    public void removeCoverageAreasOn(Map map) {
        // Each coverage area whose outline lies on the given map is removed with its own remove
        // call.
        for (CoverageArea each : listAll()) {
            if (each.getArea().getMap().equals(map)) {
                remove(each);
            }
        }
    }

    /**
     * The completed coverage areas of the map, one shape each; unless includeHolesInFloor, the
     * completed holes in floor of the map are cut out of them (no client stands in a hole).
     */
    public List<Area> getClientAreaPolygonsForMap(Map map, boolean includeHolesInFloor) {
        List<Area> areas = new ArrayList<>();
        for (CoverageArea each : listAll()) {
            // Incomplete areas and outlines without a valid polygon are skipped, so they never
            // reach the shape conversion.
            if (each.isCompleted() && each.getArea().getMap().equals(map) && each.getArea().hasValidPolygon()) {
                areas.add(toAwtArea(each.getArea()));
            }
        }
        if (!includeHolesInFloor) {
            holeInFloorRepository.getAreasForMap(map.getId())
                    .filter(HoleInFloor::isCompleted)
                    .filter(hole -> hole.getArea().hasValidPolygon())
                    .forEach(hole -> {
                        Area holeArea = toAwtArea(hole.getArea());
                        // Area.subtract changes each shape in place, so every area loses each hole
                        // that overlaps it.
                        areas.forEach(area -> area.subtract(holeArea));
                    });
            // An area lying wholly inside holes ends up empty and is dropped, for example a 10 by
            // 10 square under a hole covering that same square.
            areas.removeIf(Area::isEmpty);
        }
        return areas;
    }

    private static Area toAwtArea(com.sellenia.survey.model.map.Area area) {
        // Points (0,0), (4,0), (4,3) give one moveTo, two lineTo and a closing edge back to (0,0):
        // a triangle.
        Path2D.Double path = new Path2D.Double();
        boolean first = true;
        for (Point<Double> point : area.listPoints()) {
            if (first) {
                path.moveTo(point.getX(), point.getY());
                first = false;
            } else {
                path.lineTo(point.getX(), point.getY());
            }
        }
        path.closePath();
        return new Area(path);
    }
}
