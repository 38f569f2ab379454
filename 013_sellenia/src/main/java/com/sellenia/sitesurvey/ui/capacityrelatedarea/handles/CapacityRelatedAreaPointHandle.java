/*
 * Handle on a single point of a capacity related area, used to drag, delete and validate that
 * point. Dragging is bracketed by startDragging and completeDragging, which flag the whole area,
 * while moveTo edits the point in place. Validity is checked through the service against the other
 * areas of the same kind on the same map. Batch change counting is forwarded to the area's
 * context.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.accesspoint.CapacityRelatedAreaService;
import com.sellenia.commons.geometry.Point;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.sitesurvey.ui.handle.HandlePointeeVisitor;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.ComplexCommand;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.List;
import java.util.stream.Collectors;

public class CapacityRelatedAreaPointHandle extends AbstractHandle {

    final CapacityRelatedArea area;
    final AreaPoint areaPoint;
    /**
     * Set by the creator: point candidates pass true, while polygon and segment candidates pass
     * false.
     */
    private final boolean isMovable;
    private final CapacityRelatedAreaService capacityRelatedAreaService;

    public CapacityRelatedAreaPointHandle(
            CapacityRelatedArea area,
            AreaPoint areaPoint,
            boolean isMovable,
            CapacityRelatedAreaService capacityRelatedAreaService) {
        this.area = area;
        this.areaPoint = areaPoint;
        this.isMovable = isMovable;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    /**
     * Builds the command when the ComplexCommand calls addCommands. An area with three or fewer
     * points is removed whole rather than shrunk. For example, deleting a point of a triangle
     * removes the whole area, while deleting a point of a square leaves a triangle.
     */
    @Override
    public Command delete() {
        return new ComplexCommand() {
            @Override
            protected void addCommands() {
                if (area.getArea().getPointCount() <= 3) {
                    add(new RemoveCapacityRelatedAreaCommand(area));
                } else {
                    // Only this exact AreaPoint instance is removed.
                    add(new AtomicOperationCommand(() -> area.getArea().delete(areaPoint)));
                }
            }

            @Override
            public String getDescription() {
                return "Removed a point of the area";
            }
        };
    }

    /**
     * Keeps areas of the same class as this one (user-defined, or otherwise exclusion), then
     * narrows them to those on the same map with a different id, so the area is never compared
     * with itself. The result is the negation of the service's isAreaPlaceableInList answer for
     * that list.
     */
    @Override
    public boolean hasValidPosition() {
        List<CapacityRelatedArea> capacityRelatedAreas;
        if (area instanceof UserDefinedArea) {
            capacityRelatedAreas =
                    capacityRelatedAreaService.getCapacityRelatedAreaRepository().listAll().stream()
                            .filter(capacityRelatedArea -> capacityRelatedArea instanceof UserDefinedArea)
                            .collect(Collectors.toList());
        } else {
            capacityRelatedAreas =
                    capacityRelatedAreaService.getCapacityRelatedAreaRepository().listAll().stream()
                            .filter(capacityRelatedArea -> capacityRelatedArea instanceof ExclusionArea)
                            .collect(Collectors.toList());
        }
        List<CapacityRelatedArea> capacityRelatedAreaOnSameMap = capacityRelatedAreas.stream()
                .filter(capacityRelatedArea -> capacityRelatedArea.getMap().equals(area.getMap()) &&
                        !capacityRelatedArea.getId().equals(area.getId()))
                .collect(Collectors.toList());
        return !capacityRelatedAreaService.isAreaPlaceableInList(area, capacityRelatedAreaOnSameMap, true);
    }

    @Override
    public void startDragging() {
        area.setDragged(true);
    }

    @Override
    public void completeDragging() {
        area.setDragged(false);
    }

    /**
     * Writes directly into the shared AreaPoint, so the owning area takes the new coordinates at
     * once, without a command.
     */
    @Override
    public void moveTo(Point<Double> point) {
        areaPoint.setPoint(point);
    }

    /**
     * Converts the point through the area's map, so the position belongs to that map.
     */
    @Override
    public Position getPosition() {
        return area.getArea().getMap().createPosition(areaPoint.getPoint());
    }

    public CapacityRelatedArea getCapacityRelatedArea() {
        return area;
    }

    public AreaPoint getAreaPoint() {
        return areaPoint;
    }

    @Override
    public boolean isMovable() {
        return this.isMovable;
    }

    /**
     * Uses the same two fields as equals, so equal handles hash alike. isMovable and the service
     * are left out of both, so two handles on the same point are equal even if their movability
     * differs.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((areaPoint == null) ? 0 : areaPoint.hashCode());
        result = prime * result + ((area == null) ? 0 : area.hashCode());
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
        CapacityRelatedAreaPointHandle other = (CapacityRelatedAreaPointHandle) obj;
        if (areaPoint == null) {
            if (other.areaPoint != null)
                return false;
        } else if (!areaPoint.equals(other.areaPoint))
            return false;
        if (area == null) {
            if (other.area != null)
                return false;
        } else if (!area.equals(other.area))
            return false;
        return true;
    }

    /**
     * The visitor receives the AreaPoint itself, not this handle.
     */
    @Override
    public void accept(HandlePointeeVisitor visitor) {
        visitor.visit(areaPoint);
    }

    /**
     * Delegates to the area's context. Callers should pair each increment with a
     * decrementBatchChange.
     */
    @Override
    public void incrementBatchChange() {
        area.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        area.getContext().decrementBatchChange();
    }
}
