/*
 * A draggable handle on one corner point of a capacity-related area. moveTo writes the new point
 * straight into the area point. Dragging sets and clears the area's dragged flag, and batch-change
 * calls go to the area's context. hasValidPosition checks the area against the other areas of the
 * same kind on the same map through the service. Equality uses the area and the point, so
 * separately created handles for the same corner are equal.
 */
package com.sellenia.sitesurvey.ui.capacityrelatedarea.handles;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.capacityrelatedareas.CapacityRelatedArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.ExclusionArea;
import com.sellenia.sitesurvey.model.capacityrelatedareas.UserDefinedArea;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.support.CapacityRelatedAreaService;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

import java.util.List;
import java.util.stream.Collectors;

public class CapacityRelatedAreaPointHandle extends AbstractHandle {
    
    /**
     * Package-private so that other classes in this package can read the area and point directly.
     */
    final CapacityRelatedArea area;
    final AreaPoint areaPoint;
    private final CapacityRelatedAreaService capacityRelatedAreaService;
    

    public CapacityRelatedAreaPointHandle(CapacityRelatedArea area, AreaPoint areaPoint, CapacityRelatedAreaService capacityRelatedAreaService) {
        this.area = area;
        this.areaPoint = areaPoint;
        this.capacityRelatedAreaService = capacityRelatedAreaService;
    }

    @Override
    public Command delete() {
        // When executed, the returned command removes this point from the area; its undo and redo
        // leave the area unchanged.
        return new AbstractCommand() {
            @Override
            public void execute() throws CommandException {
                area.getArea().delete(areaPoint);
            }
            
            @Override
            public void undo() {
                // do nothing
            }
            
            @Override
            public void redo() {
                // do nothing
            }
        };           
    }
    

    @Override
    public boolean hasValidPosition() {
        // An area is compared only with areas of its own kind: a user-defined area with
        // user-defined areas, any other area with exclusion areas.
        List<CapacityRelatedArea> areasToCompare;
        if (area instanceof UserDefinedArea) {
            areasToCompare = capacityRelatedAreaService.getCapacityRelatedAreaRepository().listAll().stream()
                    .filter(area -> area instanceof UserDefinedArea)
                    .collect(Collectors.toList());
        } else {
            areasToCompare = capacityRelatedAreaService.getCapacityRelatedAreaRepository().listAll().stream()
                    .filter(area -> area instanceof ExclusionArea)
                    .collect(Collectors.toList());
        }
        // Drops areas on other maps, and the area itself by id, so an area is never compared with
        // its own stored entry.
        List<CapacityRelatedArea> filtered = areasToCompare.stream()
                .filter(otherArea -> otherArea.getMap().equals(area.getMap()) && !otherArea.getId().equals(area.getId()))
                .collect(Collectors.toList());
        return !capacityRelatedAreaService.isPlacementValid(area, filtered, true);
    }

    @Override
    public void startDragging() {
        // Paired with completeDragging, which clears the flag again.
        area.setDragged(true);        
    }

    @Override
    public void completeDragging() {
        area.setDragged(false);        
    }
    

    @Override
    public void moveTo(Point<Double> position) {
        // The point is changed in place, so the area's shape changes at once, without a command.
        areaPoint.setPoint(position);
    }
    
    @Override
    public Position getPosition() {
        // Built from the area's map on each call, so it shows the point after any move.
        return area.getArea().getMap().createPosition(areaPoint.getPoint());
    }
    
    public CapacityRelatedArea getCapacityRelatedArea() {
        return area;
    }
    
    @Override
    public AreaPoint getAreaPoint() {
        return areaPoint;
    }
    
    @Override
    public int hashCode() {
        // Combines point then area with factor 31, the same fields equals compares; for example,
        // point hash 5 and area hash 7 give (31*1+5)*31+7 = 1123.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((areaPoint == null) ? 0 : areaPoint.hashCode());
        result = prime * result + ((area == null) ? 0 : area.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        // Requires the exact class, so a subclass instance never equals this one.
        if (getClass() != obj.getClass()) {
            return false;
        }

        CapacityRelatedAreaPointHandle other = (CapacityRelatedAreaPointHandle) obj;
        if (areaPoint == null) {
            if (other.areaPoint != null) {
                return false;
            }
        } else if (!areaPoint.equals(other.areaPoint)) {
            return false;
        }
        if (area == null) {
            if (other.area != null) {
                return false;
            }
        } else if (!area.equals(other.area)) {
            return false;
        }
        return true;
    }

    @Override
    public void incrementBatchChange() {
        // Forwarded to the area's context; decrementBatchChange below is its counterpart.
        area.getContext().incrementBatchChange();
        
    }

    @Override
    public void decrementBatchChange() {
        area.getContext().decrementBatchChange();
        
    }
}
