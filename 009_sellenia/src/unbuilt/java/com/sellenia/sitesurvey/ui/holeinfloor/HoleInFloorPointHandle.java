/*
 * A handle for one corner point of a hole. Moving it writes the new point straight into the
 * AreaPoint, and dragging clears the hole's completed flag until the drag ends, which the layer
 * uses to choose its fill pattern. Equality uses both the point and the hole, and the layer reads
 * getHoleInFloor to mark the hole as selected. Batch-change calls are forwarded to the hole's
 * context.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public class HoleInFloorPointHandle extends AbstractHandle {

    final HoleInFloor holeInFloor;
    final AreaPoint areaPoint;

    public HoleInFloorPointHandle(HoleInFloor holeInFloor, AreaPoint areaPoint) {
        this.holeInFloor = holeInFloor;
        this.areaPoint = areaPoint;
    }

    @Override
    public Command delete() {
        return new AbstractCommand() {
            @Override
            public void execute() throws CommandException {
                holeInFloor.getArea().delete(areaPoint);
            }

            @Override
            public void undo() {
            }

            @Override
            public void redo() {
            }
        };
    }

    @Override
    public void startDragging() {
        // Cleared for the duration of the drag and set again in completeDragging.
        holeInFloor.setCompleted(false);
    }

    @Override
    public void completeDragging() {
        holeInFloor.setCompleted(true);
    }

    @Override
    public void moveTo(Point<Double> point) {
        // Changes the AreaPoint directly rather than through a command.
        areaPoint.setPoint(point);
    }

    @Override
    public Position getPosition() {
        // Converts the raw point into a Position through the map that owns the hole's area.
        return holeInFloor.getArea().getMap().createPosition(areaPoint.getPoint());
    }

    public HoleInFloor getHoleInFloor() {
        return holeInFloor;
    }

    @Override
    public AreaPoint getAreaPoint() {
        return areaPoint;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((areaPoint == null) ? 0 : areaPoint.hashCode());
        result = prime * result + ((holeInFloor == null) ? 0 : holeInFloor.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof accepts subclasses, unlike the exact class check in HoleInFloorNode.
        if (!(obj instanceof HoleInFloorPointHandle))
            return false;
        HoleInFloorPointHandle other = (HoleInFloorPointHandle)obj;
        if (areaPoint == null) {
            if (other.areaPoint != null)
                return false;
        } else if (!areaPoint.equals(other.areaPoint))
            return false;
        if (holeInFloor == null) {
            if (other.holeInFloor != null)
                return false;
        } else if (!holeInFloor.equals(other.holeInFloor))
            return false;
        return true;
    }

    @Override
    public void incrementBatchChange() {
        // Both batch calls go to the hole's context, not to the point.
        holeInFloor.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        holeInFloor.getContext().decrementBatchChange();
    }
}
