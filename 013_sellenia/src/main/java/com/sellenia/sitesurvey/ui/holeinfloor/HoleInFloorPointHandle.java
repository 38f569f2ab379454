/*
 * A draggable handle on one vertex of a hole, used for moving or deleting that vertex. Starting a
 * drag clears the hole's completed flag and finishing it sets the flag again, so the hole counts
 * as incomplete while it is being edited. Moves write the new location straight into the
 * AreaPoint. The two batch-change methods pass through to the hole's context, so the edits of one
 * drag can be grouped. Two handles are equal when they refer to equal points of equal holes.
 */
package com.sellenia.sitesurvey.ui.holeinfloor;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.holeinfloor.HoleInFloor;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.sitesurvey.ui.handle.HandlePointeeVisitor;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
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
        // The point is removed when the command executes, not when this method is called. Whether
        // removal happens is left to the hole.
        return new AbstractCommand() {
            @Override
            public void execute() {
                holeInFloor.deletePointIfPossible(areaPoint);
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
        // Paired with completeDragging; the completed flag is what the layer uses to choose
        // between the two checkered fills.
        holeInFloor.setCompleted(false);
    }

    @Override
    public void completeDragging() {
        holeInFloor.setCompleted(true);
    }

    @Override
    public void moveTo(Point<Double> location) {
        areaPoint.setPoint(location);
    }

    @Override
    public Position getPosition() {
        // Turns the vertex's raw coordinates into a Position on the map that owns the hole's area.
        return holeInFloor.getArea().getMap().createPosition(areaPoint.getPoint());
    }

    public HoleInFloor getHoleInFloor() {
        return holeInFloor;
    }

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
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof, not a class check, so a subclass handle on the same point and hole also
        // counts as equal.
        if (!(obj instanceof HoleInFloorPointHandle)) {
            return false;
        }
        HoleInFloorPointHandle other = (HoleInFloorPointHandle)obj;
        if (areaPoint == null) {
            if (other.areaPoint != null) {
                return false;
            }
        } else if (!areaPoint.equals(other.areaPoint)) {
            return false;
        }
        if (holeInFloor == null) {
            if (other.holeInFloor != null) {
                return false;
            }
        } else if (!holeInFloor.equals(other.holeInFloor)) {
            return false;
        }
        return true;
    }

    @Override
    public void accept(HandlePointeeVisitor visitor) {
        // Only the vertex is passed to the visitor, not the hole.
        visitor.visit(areaPoint);
    }

    @Override
    public void incrementBatchChange() {
        // Delegates to the hole's context; each increment must be matched by a later
        // decrementBatchChange.
        holeInFloor.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        holeInFloor.getContext().decrementBatchChange();
    }
}
