/*
 * Rail-segment operation for a rail point that already lies on the new line: the model is left
 * unchanged and the point is passed on. execute returns the point directly, and its command adds
 * it to the collector so that the caller's chain of points includes it.
 */
package com.sellenia.sitesurvey.model.rails.segmentpolicy;

import com.sellenia.sitesurvey.model.rails.RailModel;
import com.sellenia.sitesurvey.model.rails.point.RailPoint;
import com.sellenia.sitesurvey.model.rails.point.RailPointCollector;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.map.Position;

@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "HE", justification = "proper hashCode is inherited")
public class UseExistingRailPointOperation extends AbstractRailSegmentOperation {

    private final RailPoint railPoint;

    public UseExistingRailPointOperation(RailPoint railPoint) {
        this.railPoint = railPoint;
    }

    @Override
    public double distanceTo(Position aPosition) {
        // Distance from the existing point's position, so it sorts alongside split operations.
        return railPoint.getPosition().getPoint().distance(aPosition.getPoint());
    }

    @Override
    public RailPoint execute(RailModel railModel) {
        return railPoint;
    }

    @Override
    public Command createCommand(RailModel railModel, final RailPointCollector sink) {
        return new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
                // Only the collector changes; the model is untouched.
                sink.add(railPoint);
            }

            // Redo and undo do nothing, since execute changed no model state.
            @Override
            public void redo() {
            }

            @Override
            public void undo() {
            }
        };
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        UseExistingRailPointOperation that = (UseExistingRailPointOperation) obj;
        // Equal when both wrap equal rail points, once the superclass check has passed.
        return that.railPoint.equals(railPoint);
    }

    @Override
    public String toString() {
        return "UseExistingRailPointOperation<" + railPoint + ">";
    }
}
