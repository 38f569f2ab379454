/*
 * Snapshot of one capacity-related area, taken in the constructor for the map layer. It holds the
 * ids, vertex coordinates, optional closing segment, colour, completion state and
 * boundary-validity flags. When a service is given, the constructor also asks it for the invalid
 * boundary path. Equality and hashing use only the area id, so snapshots of the same area taken
 * before and after an edit are equal.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.geometry.LineSegment;
import com.sellenia.sitesurvey.heatmap.HeatmapSystem;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.map.jfx.layers.LayerObjectData;
import com.sellenia.survey.model.entity.ID;
import com.sellenia.survey.model.map.AreaPoint;

import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

public class CapacityRelatedAreaData implements LayerObjectData {

    private final ID id;
    private final ID mapId;
    private List<AreaDataPoint> areaPointList = new ArrayList<>();
    private Optional<String> color;
    private boolean isExclusionArea;
    private boolean closingLineSegment;
    private boolean invalidSingleBoundary;
    private boolean isInvalidBoundary;
    private boolean isCompleted;
    private double startX;
    private double startY;
    private double endX;
    private double endY;

    {
        isExclusionArea = true;
        color = Optional.empty();
        closingLineSegment = false;
        isInvalidBoundary = false;
        invalidSingleBoundary = false;
        isCompleted = false;
    }

    public CapacityRelatedAreaData(
            CapacityRelatedArea pCapacityRelatedAread,
            Optional<CapacityRelatedAreaService> pCapacityRelatedAreaService,
            Optional<CapacityRelatedAreaFinder> capacityRelatedAreaFinder,
            Optional<HeatmapSystem> heatmapSystem,
            boolean isExclusionAreaLayer) {
        id = pCapacityRelatedAread.getId();
        mapId = pCapacityRelatedAread.getMap().getId();

        // Only UserDefinedArea instances carry a colour; every other area type counts as an
        // exclusion area.
        if (pCapacityRelatedAread instanceof UserDefinedArea) {
            isExclusionArea = false;
            color = Optional.of(((UserDefinedArea) pCapacityRelatedAread).getColor());
        }

        if (pCapacityRelatedAread.isCompleted()) {
            isCompleted = true;
        }

        // Copies the coordinates into new AreaDataPoint objects, so later vertex moves on the
        // model do not change this snapshot.
        Iterator<AreaPoint> iterator = pCapacityRelatedAread.getArea().areaPointIterator();
        while (iterator.hasNext()) {
            final AreaPoint areaPoint = iterator.next();
            areaPointList.add(new AreaDataPoint(areaPoint.getX(), areaPoint.getY()));
        }
        // Without a closing segment, the four coordinates stay 0 and isClosingLineSegment returns
        // false.
        LineSegment closingLineSegment = pCapacityRelatedAread.getArea().getClosingLineSegment();
        if (closingLineSegment != null) {
            this.closingLineSegment = true;
            startX = closingLineSegment.getP1().getX();
            startY = closingLineSegment.getP1().getY();
            endX = closingLineSegment.getP2().getX();
            endY = closingLineSegment.getP2().getY();
        }

        // The invalid boundary is computed only while an area is dragged or not yet completed, and
        // only when a service is given; otherwise both boundary flags stay false.
        if (pCapacityRelatedAreaService.isPresent()) {
            if (pCapacityRelatedAread.isDragged() || !isCompleted) {
                Path2D.Double path = pCapacityRelatedAreaService.get().getInvalidBoundary2(
                        pCapacityRelatedAread
                );
                // If the iterator is done after advancing past two segments, the path has at most
                // two segments, for example a moveTo plus one lineTo, and that counts as a single
                // invalid boundary. A non-null current point means the path holds at least one
                // segment. Example: a path with moveTo and lineTo sets both flags.
                PathIterator pathIterator = path.getPathIterator(null);
                pathIterator.next();
                pathIterator.next();
                if (pathIterator.isDone()) {
                    invalidSingleBoundary = true;
                }
                if (path.getCurrentPoint() != null) {
                    isInvalidBoundary = true;
                }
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
        return areaPointList;
    }

    /**
     * Depends only on id, which matches equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object pObj) {
        if (this == pObj) {
            return true;
        }
        if (pObj == null) {
            return false;
        }
        if (getClass() != pObj.getClass()) {
            return false;
        }

        CapacityRelatedAreaData other = (CapacityRelatedAreaData) pObj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
}
