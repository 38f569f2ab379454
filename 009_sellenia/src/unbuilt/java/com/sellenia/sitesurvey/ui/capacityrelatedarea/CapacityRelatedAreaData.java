/*
 * Takes a snapshot of one capacity-related area for drawing. The constructor fixes its IDs, kind,
 * colour, completion flag, point coordinates, optional closing segment and two invalid-boundary
 * flags. Getters expose these values to the layer's nodes. Equality and hashing depend on the area
 * ID alone.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.AreaPoint;

import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * Holds all necessary information of a CapacityRelatedArea
 */
public class CapacityRelatedAreaData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private List<AreaDataPoint> areaPointList = new ArrayList<>();
    private Optional<String> color = Optional.empty();
    /**
     * Stays true unless the area is a UserDefinedArea, and only that type also gets a colour.
     */
    private boolean isExclusionArea = true;
    private boolean closingLineSegment = false;
    private boolean invalidSingleBoundary = false;
    private boolean isInvalidBoundary = false;
    private boolean isCompleted = false;
    /**
     * Holds the closing segment's endpoints. They stay 0 when the area has no closing segment, so
     * read them only when closingLineSegment is true.
     */
    private double startX;
    private double startY;
    private double endX;
    private double endY;


    public CapacityRelatedAreaData(CapacityRelatedArea capacityRelatedArea, Optional<CapacityRelatedAreaService> capacityRelatedAreaService, Optional<CapacityRelatedAreaFinder> capacityAreaFinder, Optional<HeatmapSystem> heatmapSystem, boolean paintFillColor) {
        this.id = capacityRelatedArea.getId();
        this.mapId = capacityRelatedArea.getMap().getId();

        // set color if user defined area
        if (capacityRelatedArea instanceof UserDefinedArea) {
            isExclusionArea = false;
            color = Optional.of(((UserDefinedArea) capacityRelatedArea).getColor());
        }
        if (capacityRelatedArea.isCompleted()) {
            isCompleted = true;
        }

        // Copies each point's coordinates into a new AreaDataPoint, so later moves of the area's
        // points appear only in a data built afterwards.
        Iterator<AreaPoint> areaPointIterator = capacityRelatedArea.getArea().areaPointIterator();
        while (areaPointIterator.hasNext()) {
            AreaPoint areaPoint = areaPointIterator.next();
            areaPointList.add(new AreaDataPoint(areaPoint.getX(), areaPoint.getY()));
        }

        LineSegment closingLineSegment = capacityRelatedArea.getArea().getClosingLineSegment();
        if (closingLineSegment != null) {
            this.closingLineSegment = true;
            this.startX = closingLineSegment.getP1().getX();
            this.startY = closingLineSegment.getP1().getY();
            this.endX = closingLineSegment.getP2().getX();
            this.endY = closingLineSegment.getP2().getY();
        }
        
        // The invalid-boundary check runs only when a service is present and the area is being
        // dragged or is not yet completed. Otherwise both flags stay false.
        if (capacityRelatedAreaService.isPresent() && (capacityRelatedArea.isDragged() || !isCompleted)) {
            Path2D.Double path = capacityRelatedAreaService.get().getInvalidBoundary2(capacityRelatedArea);
            
            // A path that ends after at most two segments counts as a single boundary
            PathIterator pathIterator = path.getPathIterator(null);
            // Counts as a single boundary when the path ends after at most two segments. For
            // example, a moveTo plus one lineTo makes two segments, so after two next() calls
            // isDone is true; a third segment leaves the flag false.
            pathIterator.next();
            pathIterator.next();
            if (pathIterator.isDone()) {
                invalidSingleBoundary = true;
            }
            // Path2D has a current point once any segment has been added, so any non-empty invalid
            // path marks the boundary as invalid.
            if (path.getCurrentPoint() != null) {
                isInvalidBoundary = true;
            }
        }
    }

    @Override
    public ID getId() {
        return id;
    }

    @Override
    public ID getMapId() {
        return mapId;
    }

    public boolean isExclusionArea() {
        return isExclusionArea;
    }

    public Optional<String> getColor() {
        return color;
    }

    public boolean isInvalidSingleBoundary() {
        return invalidSingleBoundary;
    }

    public boolean isInvalidBoundary() {
        return isInvalidBoundary;
    }
 
    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isClosingLineSegment() {
        return closingLineSegment;
    }

    public double getStartX() {
        return startX;
    }

    public double getStartY() {
        return startY;
    }

    public double getEndX() {
        return endX;
    }

    public double getEndY() {
        return endY;
    }

    public List<AreaDataPoint> getAreaPoints() {
        // Returns the live list, not a copy.
        return areaPointList;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only the ID is hashed and compared, so a data rebuilt for the same area equals the
        // earlier one and counts as the same element in hash-based sets.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CapacityRelatedAreaData other = (CapacityRelatedAreaData) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

}
