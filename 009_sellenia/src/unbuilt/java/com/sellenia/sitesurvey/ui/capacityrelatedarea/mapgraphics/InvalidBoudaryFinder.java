/*
 * Works out which part of a capacity related area's outline should be drawn as invalid, and
 * returns it as a Path2D. The constructor does all the work: it reads the other areas on the same
 * map, counts the points, drops a repeated last point, then fills the path. An incomplete area is
 * checked on its open polyline and on the segment that would close it. A completed, dragged area
 * is checked for placement among the other areas. A completed area that is not dragged leaves the
 * path empty.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.mapgraphics;

import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.Geometries;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ValidGeometry;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.support.CapacityRelatedAreaService;

import java.awt.geom.Path2D;
import java.util.List;

import org.locationtech.jts.geom.LineString;

public class InvalidBoudaryFinder {
    private final CapacityRelatedArea area;
    private final CapacityRelatedAreaService service;
    private final List<CapacityRelatedArea> otherAreas;
    private final Path2D.Double path;
    private final int pointCount;
    private final boolean duplicateLastPoint;
    private final List<AreaPoint> distinctPoints;
    private final int distinctPointCount;

    public InvalidBoudaryFinder(CapacityRelatedArea area, CapacityRelatedAreaService service) {
        this.area = area;
        this.service = service;
        otherAreas = service.listOtherAreasOnSameMap(area);
        path = new Path2D.Double();
        // These assignments must keep this order, because isDuplicateLastPoint reads pointCount,
        // getDistinctPoints reads both, and findBoundary reads distinctPoints.
        pointCount = area.getPointCount();
        duplicateLastPoint = isDuplicateLastPoint();
        distinctPoints = getDistinctPoints();
        distinctPointCount = distinctPoints.size();
        findBoundary();
    }

    private boolean isDuplicateLastPoint() {
        if (pointCount < 2)
            return false;
        return area.getGeometryPoint(pointCount - 2).equals(area.getGeometryPoint(pointCount - 1));
    }

    private List<AreaPoint> getDistinctPoints() {
        // Only a trailing repeat is dropped; five points whose last two are equal give the first
        // four.
        int distinctPointCount = duplicateLastPoint ? pointCount - 1 : pointCount;
        return area.getPoints().subList(0, distinctPointCount);
    }

    private void findBoundary() {
        if (!area.isCompleted())
            findBoundaryForIncomplete();
        else if (area.isDragged())
            findBoundaryForDragged();
    }

    private void findBoundaryForDragged() {
        // When placement is not allowed the path stays empty; otherwise the area's full outline is
        // appended.
        if (!service.isPlacementAllowed(area, otherAreas))
            return;
        Geometries.appendPath(path, area);
    }

    private void findBoundaryForIncomplete() {
        boolean currentValid = isCurrentValid();
        boolean closingValid = isClosingValid();
        appendBoundaryForIncomplete(currentValid, closingValid);
    }

    private boolean isCurrentValid() {
        if (!ValidGeometry.isValid(distinctPoints, false))
            return false;
        LineString geometry = Geometries.getLineString(distinctPoints, false);
        return !service.isGeometryPlaceable(geometry, otherAreas);
    }

    private boolean isClosingValid() {
        // Fewer than three distinct points give no closing segment to test, so the closing counts
        // as valid.
        if (distinctPointCount < 3)
            return true;
        if (!ValidGeometry.isClosingSegmentValid(distinctPoints))
            return false;
        LineString geometry = Geometries.getLineString(area.getClosingLineSegment());
        return !service.isGeometryPlaceable(geometry, otherAreas);
    }

    private void appendBoundaryForIncomplete(boolean currentValid, boolean closingValid) {
        if (!currentValid)
            boundaryForCurrentInvalid(closingValid);
        else if (!closingValid)
            boundaryForClosingInvalid();
    }

    private void boundaryForCurrentInvalid(boolean closingValid) {
        List<AreaPoint> points = area.getPoints();

        AreaPoint firstPoint = points.get(0);
        path.moveTo(firstPoint.getX(), firstPoint.getY());

        // Walks all pointCount points, including a repeated last point. At least one point is
        // needed, because get(0) throws on an empty list.
        for (int i = 1; i < pointCount; i++) {
            AreaPoint point = points.get(i);
            path.lineTo(point.getX(), point.getY());
        }

        // When the closing segment is also invalid, the path is closed so that the whole shape is
        // outlined.
        if (!closingValid)
            path.closePath();
    }

    private void boundaryForClosingInvalid() {
        List<AreaPoint> points = area.getPoints();

        AreaPoint firstPoint = points.get(0);
        AreaPoint lastPoint = points.get(pointCount - 1);
        path.moveTo(firstPoint.getX(), firstPoint.getY());
        // Only the closing segment, from the first point to the last, is drawn.
        path.lineTo(lastPoint.getX(), lastPoint.getY());
    }

    public Path2D.Double getInvalidBoundary() {
        return path;
    }
}
