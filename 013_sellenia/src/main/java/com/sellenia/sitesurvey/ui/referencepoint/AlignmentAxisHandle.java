/*
 * Presents one alignment axis as a handle on one map. Moving converts a map point into a position
 * through the map and sets it on the axis, and getPosition reads the axis position for that same
 * map. Deleting returns a command that removes the axis from its context when executed.
 * Batch-change calls are passed on to that context. Equality and hashing use the map and the axis
 * together, so one axis shown on two maps gives two distinct handles.
 */
package com.sellenia.sitesurvey.ui.referencepoint;

import com.sellenia.accesspoint.AlignmentAxisModel;
import com.sellenia.commons.geometry.Point;
import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.sitesurvey.ui.handle.AbstractHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Map;
import com.sellenia.survey.model.map.Position;

public class AlignmentAxisHandle extends AbstractHandle {

    final Map map;
    final AlignmentAxis alignmentAxis;
    final AlignmentAxisModel alignmentAxisModel;
    
    public AlignmentAxisHandle(Map map, AlignmentAxis alignmentAxis, AlignmentAxisModel alignmentAxisModel) {
        this.map = map;
        this.alignmentAxis = alignmentAxis;
        this.alignmentAxisModel = alignmentAxisModel;
    }
    
    @Override
    public Command delete() {
        return new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
                // Removal happens only when the command executes, so building it leaves the axis
                // in place.
                alignmentAxis.getContext().remove(alignmentAxis);
            }

            @Override
            public void redo() {}

            @Override
            public void undo() {}};
    }

    @Override
    public void moveTo(Point<Double> p) {
        alignmentAxis.setPosition(map.createPosition(p));        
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
        // XOR of both field hashes, which agrees with equals because equals compares the same two
        // fields.
        return map.hashCode() ^ alignmentAxis.hashCode(); 
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals an instance of this
        // class.
        if (obj.getClass() != getClass()) {
            return false;
        }
        AlignmentAxisHandle candidate = (AlignmentAxisHandle) obj;
        return candidate.map.equals(this.map) && candidate.alignmentAxis.equals(this.alignmentAxis);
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
