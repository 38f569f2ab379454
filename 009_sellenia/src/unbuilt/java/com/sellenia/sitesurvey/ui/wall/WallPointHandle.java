/*
 * Represents one wall point as an editable handle. It keeps the service and the point in
 * package-visible fields. delete returns a command that removes the point through the service when
 * executed. Equality and hashing add the point to the superclass comparison.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.model.segments.SegmentPoint;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointHandle;
import com.sellenia.survey.command.AbstractCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.support.WallService;

public class WallPointHandle extends SegmentPointHandle {

    final WallService wallService;
    final SegmentPoint wallPoint;

    public WallPointHandle(WallService wallService, SegmentPoint wallPoint) {
        super(wallService, wallPoint);
        this.wallService = wallService;
        this.wallPoint = wallPoint;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public Command delete() {
        // Nothing is removed when delete is called. The point is removed only when the returned
        // command's execute runs.
        return new AbstractCommand() {

            @Override
            public void execute() throws CommandException {
                wallService.removeWallPoint(wallPoint);
            }

            @Override
            public void undo() {}

            @Override
            public void redo() {}

        };
    }

    @Override
    public int hashCode() {
        // The hash multiplies the superclass hash by 31 and adds the point's hash. A null point
        // contributes 0.
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((wallPoint == null) ? 0 : wallPoint.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The superclass must agree first. The exact-class check then keeps a subclass instance
        // from ever equalling a WallPointHandle.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        WallPointHandle other = (WallPointHandle) obj;
        // Two handles with null points count as equal here.
        if (wallPoint == null) {
            if (other.wallPoint != null)
                return false;
        } else if (!wallPoint.equals(other.wallPoint))
            return false;
        return true;
    }

    public WallService getWallService() {
        return wallService;
    }

    public SegmentPoint getWallPoint() {
        return wallPoint;
    }

}
