/*
 * Wraps an alignment axis as a list item that shows the axis name as its string, and writes each
 * position it receives back onto the axis.
 */
package com.sellenia.accesspoint;

import com.sellenia.sitesurvey.model.map.projection.AlignmentAxis;
import com.sellenia.survey.model.map.Position;

public class AlignmentAxisItem implements PositionCallback {
    private final AlignmentAxis axis;

    public AlignmentAxisItem(AlignmentAxis axis) {
        this.axis = axis;
    }

    public String getName() {
        return axis.getName();
    }

    public String toString() {
        return getName();
    }

    public void accept(Position position) {
        axis.setPosition(position);
    }
}
