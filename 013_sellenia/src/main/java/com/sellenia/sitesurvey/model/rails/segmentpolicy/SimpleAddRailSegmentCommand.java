/*
 * Undoable command that adds one rail segment between two rail points of a rail model. Execute and
 * redo both perform the same add, and undo removes a segment built from the same two points.
 */
package com.sellenia.sitesurvey.model.rails.segmentpolicy;

import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.segment.RailSegment;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.CommandException;

public class SimpleAddRailSegmentCommand extends AbstractCommand {

    private final RailModel model;
    private final RailPoint p1;
    private final RailPoint p2;

    public SimpleAddRailSegmentCommand(RailModel model, RailPoint p1, RailPoint p2) {
        this.model = model;
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public void execute() throws CommandException {
        addSegment();
    }

    private void addSegment() {
        model.addRailSegment(p1, p2);
    }

    @Override
    public void redo() {
        addSegment();
    }

    @Override
    public void undo() {
        // A new RailSegment built from the stored points identifies what to remove, since no
        // segment object is kept from the add.
        model.removeOnlyRailSegment(new RailSegment(p1, p2));
    }
}
