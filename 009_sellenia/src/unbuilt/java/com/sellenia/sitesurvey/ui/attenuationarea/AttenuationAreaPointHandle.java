/*
 * Acts as a handle for one vertex of an attenuation area. Moving the handle writes the new
 * location straight into the AreaPoint. Dragging clears the area's completed flag at the start and
 * sets it again at the end. delete yields a command that removes the point from the area's
 * polygon. Equality and hashing use the (areaPoint, attenuationArea) pair, so two handle objects
 * for the same vertex are equal. Batch-change calls are forwarded to the area's context.
 */
package com.sellenia.sitesurvey.ui.attenuationarea;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.attenuationareas.AttenuationArea;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.AreaPoint;
import com.sellenia.survey.model.map.Position;

public class AttenuationAreaPointHandle
    extends AbstractHandle
{
    final AttenuationArea attenuationArea;
    final AreaPoint areaPoint;

    public AttenuationAreaPointHandle(
            AttenuationArea attenuationArea,
            AreaPoint areaPoint)
    {
        this.attenuationArea = attenuationArea;
        this.areaPoint = areaPoint;
    }

    @Override
    public Command delete() {
        // The point is removed only when the returned command is executed.
        return new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
                attenuationArea.getArea().delete(areaPoint);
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
        // completeDragging sets the flag back, so the two calls are expected in pairs around a
        // drag.
        attenuationArea.setCompleted(false);
    }

    @Override
    public void completeDragging() {
        attenuationArea.setCompleted(true);
    }

    @Override
    public void moveTo(Point<Double> point) {
        areaPoint.setPoint(point);
    }

    @Override
    public Position getPosition() {
        // Built through the area's map from the point's current coordinates, so it follows any
        // moveTo.
        return attenuationArea.getArea().getMap().createPosition(areaPoint.getPoint());
    }

    public AttenuationArea getAttenuationArea() {
        return attenuationArea;
    }

    @Override
    public AreaPoint getAreaPoint() {
        return areaPoint;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-multiplier combination in which a null field contributes 0: result = 31 *
        // (31 * 1 + hash(point)) + hash(area).
        result = prime * result + ((areaPoint == null) ? 0 : areaPoint.hashCode());
        result = prime * result + ((attenuationArea == null) ? 0 : attenuationArea.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An instanceof test, so a subclass instance with the same two fields also compares equal.
        if (!(obj instanceof AttenuationAreaPointHandle))
            return false;
        AttenuationAreaPointHandle other = (AttenuationAreaPointHandle) obj;
        if (areaPoint == null) {
            if (other.areaPoint != null)
                return false;
        }
        else if (!areaPoint.equals(other.areaPoint))
            return false;
        if (attenuationArea == null) {
            if (other.attenuationArea != null)
                return false;
        }
        else if (!attenuationArea.equals(other.attenuationArea))
            return false;
        return true;
    }

    @Override
    public void incrementBatchChange() {
        // Forwarded to the owning area's context; this handle keeps no count of its own.
        attenuationArea.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        // Same forwarding as incrementBatchChange, in the opposite direction.
        attenuationArea.getContext().decrementBatchChange();
    }

}
