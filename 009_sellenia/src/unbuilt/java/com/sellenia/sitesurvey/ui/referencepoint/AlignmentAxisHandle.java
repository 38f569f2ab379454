/*
 * Map handle bound to one alignment axis on one map. Moving the handle asks the map to turn the
 * point into a position and stores that position on the axis. Reading the position asks the axis
 * for its position on this map. delete returns a command that, when executed, removes the axis
 * position on this map through the manager. Batch-change calls are forwarded to the axis's
 * context.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.support.AlignmentAxisManager;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

/**
 * Handle for an alignment axis position on a map.
 */
public class AlignmentAxisHandle extends AbstractHandle {

    final Map map;
    final AlignmentAxis alignmentAxis;
    final AlignmentAxisManager alignmentAxisModel;

    public AlignmentAxisHandle(Map map, AlignmentAxis alignmentAxis, AlignmentAxisManager alignmentAxisModel) {
        this.map = map;
        this.alignmentAxis = alignmentAxis;
        this.alignmentAxisModel = alignmentAxisModel;
    }

    @Override
    public Command delete() {
        return new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
                alignmentAxisModel.removeAxisPositionOnMap(alignmentAxis, map);
            }

            @Override
            public void redo() {
            }

            @Override
            public void undo() {
            }

        };
    }

    @Override
    public void moveTo(Point<Double> snappedToPoint) {
        alignmentAxis.setPosition(map.createPosition(snappedToPoint));
    }

    @Override
    public Position getPosition() {
        return alignmentAxis.getPositionForMap(map);
    }

    public AlignmentAxis getAlignmentAxis() {
        return alignmentAxis;
    }

    @Override
    public int hashCode() {
        // XOR of the same two fields that equals compares, so equal handles always hash alike.
        return map.hashCode() ^ alignmentAxis.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match: an instance of a subclass is never equal to an instance of this
        // class.
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        AlignmentAxisHandle other = (AlignmentAxisHandle) obj;
        // Two handles for the same axis on the same map are equal even when they are separate
        // objects.
        return other.map.equals(this.map) && other.alignmentAxis.equals(this.alignmentAxis);
    }

    @Override
    public void incrementBatchChange() {
        alignmentAxis.getContext().incrementBatchChange();
    }

    @Override
    public void decrementBatchChange() {
        alignmentAxis.getContext().decrementBatchChange();
    }
}
