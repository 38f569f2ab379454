/*
 * Builds a Path2D for the part of a capacity-related area's boundary that is drawn as invalid,
 * judged against the other areas the service lists for the same map. The constructor reads the
 * area's points once and drops a repeated final point for the validity checks. It then builds the
 * path, so it is complete once construction ends. An area that is not completed gets a traced
 * point path. A completed area that is being dragged gets its outline from Geometries, and then
 * only when the service finds it placeable. Any other area leaves the path empty.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.mapgraphics;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.Geometries;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ValidGeometry;
import com.sellenia.survey.model.map.AreaPoint;

import java.awt.geom.Path2D;
import java.util.List;

import org.locationtech.jts.geom.LineString;

public class InvalidBoudaryFinder {
    
    private final CapacityRelatedArea area;
    private final CapacityRelatedAreaService service;
    private final List<CapacityRelatedArea> otherAreas;
    /**
     * Filled only by findBoundary during construction; getInvalidBoundary hands out this same
     * instance.
     */
    private final Path2D.Double path;
    private final int pointCount;
    /**
     * With this set, distinctPoints stops one point short: for example, 5 points whose last two
     * are equal give 4 distinct points.
     */
    private final boolean duplicateLastPoint;
    private final List<AreaPoint> distinctPoints;
    private final int distinctPointCount;

    public InvalidBoudaryFinder(CapacityRelatedArea area, 
            CapacityRelatedAreaService capacityRelatedAreaService) {

        this.area = area;
        this.service = capacityRelatedAreaService;
        this.otherAreas = capacityRelatedAreaService.listOtherAreasOnSameMap(area);

        this.path = new Path2D.Double();
        this.pointCount = area.getPointCount();
        // These assignments must stay in this order, because isDuplicateLastPoint reads pointCount
        // and getDistinctPoints reads duplicateLastPoint.
        this.duplicateLastPoint = isDuplicateLastPoint();
        this.distinctPoints = getDistinctPoints();
        this.distinctPointCount = distinctPoints.size();
        
        // Runs last because it reads every field set above.
        findBoundary();
    }
    
    private boolean isDuplicateLastPoint() {
        // With zero or one point there is no pair to compare.
        if (pointCount < 2) {
            return false;
        }
        Point<Double> secondLastPoint = area.getGeometryPoint(pointCount - 2);
        Point<Double> lastPoint = area.getGeometryPoint(pointCount - 1);
        return secondLastPoint.equals(lastPoint);
    }

    private List<AreaPoint> getDistinctPoints() {
        int endIndex = duplicateLastPoint ? (pointCount - 1) : pointCount;
        // Under the List contract, subList returns a view backed by the list from getPoints rather
        // than a copy.
        return area.getPoints().subList(0, endIndex);
    }

    private void findBoundary() {
        // A completed area that is not being dragged falls through both branches and leaves the
        // path empty.
        if (!area.isCompleted()) {
            findBoundaryForIncomplete();
        } else if (area.isDragged()) {
            findBoundaryForDragged();
        }
    }

    private void findBoundaryForDragged() {
        // When isAreaPlaceable reports false the path stays empty; only a placeable area has its
        // outline appended.
        if (!service.isAreaPlaceable(area, otherAreas)) {
            return;
        }

        Geometries.appendPath(path, area);
    }

    private void findBoundaryForIncomplete() {
        boolean valid = isCurrentValid();
        boolean closingValid = isClosingValid();
        
        appendBoundaryForIncomplete(valid, closingValid);
    }
    
    private boolean isCurrentValid() {
        // Returns early for points that ValidGeometry rejects, before any LineString is built. The
        // result is true only when the points pass that check and isGeometryClear returns false
        // for them against the other areas.
        if (!ValidGeometry.isValid(distinctPoints, false)) {
            return false;
        }
        LineString geometry = Geometries.getLineString(distinctPoints, false);
        return !service.isGeometryClear(geometry, otherAreas);
    }
    
    private boolean isClosingValid() {
        if (distinctPointCount < 3) {
            // Fewer than three points form no closing segment.
            return true;
        }

        // Follows the same pattern for the closing segment: the result is true only when
        // ValidGeometry accepts it and isGeometryClear returns false for the segment from
        // getClosingLineSegment.
        if (!ValidGeometry.isClosingSegmentValid(distinctPoints)) {
            return false;
        }
        
        LineString closingGeometry = Geometries.getLineString(area.getClosingLineSegment());
        return !service.isGeometryClear(closingGeometry, otherAreas);
    }
    
    private void appendBoundaryForIncomplete(boolean valid, boolean closingValid) {
        // When valid is false, closingValid only decides whether the traced path is closed. When
        // both flags are true, nothing is added.
        boolean currentInvalid = !valid;
        if (currentInvalid) {
            boundaryForCurrentInvalid(closingValid);
            return;
        }
        
        boolean closingInvalid = !closingValid;
        if (closingInvalid) {
            boundaryForClosingInvalid();
            return;
        }
    }
    
    /**
     * Traces all pointCount points, including a repeated last one, so the area needs at least one
     * point or get(0) throws. closePath adds the segment back to the first point only when the
     * closing check failed.
     */
    private void boundaryForCurrentInvalid(boolean closingValid) {
        List<AreaPoint> points = area.getPoints();
        AreaPoint firstPoint = points.get(0);
        path.moveTo(firstPoint.getX(), firstPoint.getY());
        for (int i = 1; i < pointCount; i++) {
            AreaPoint point = points.get(i);
            path.lineTo(point.getX(), point.getY());
        }
        
        if (!closingValid) {
            path.closePath();
        }
    }

    /**
     * Reached only when isClosingValid returned false, which needs at least three distinct points,
     * so first and last are different indices. The path is the single segment from the first point
     * to the last.
     */
    private void boundaryForClosingInvalid() {
        List<AreaPoint> points = area.getPoints();
        AreaPoint firstPoint = points.get(0);
        AreaPoint lastPoint = points.get(pointCount - 1);
        path.moveTo(firstPoint.getX(), firstPoint.getY());
        path.lineTo(lastPoint.getX(), lastPoint.getY());
    }

    /**
     * Returns the field itself, so changes a caller makes to the path are seen by every later
     * call.
     */
    public Path2D.Double getInvalidBoundary() {
        return path;
    }
}
