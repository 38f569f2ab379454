/*
 * Base for handle visitors that act on a pair of selected segment points, with helpers that test
 * and build a command only for exactly two handles.
 */
package com.sellenia.sitesurvey.ui.segmenttool;

import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.Command;

import java.util.Collection;
import java.util.List;

public abstract class SegmentPointDeletion implements CommandPreparingHandleVisitor {

    @Override
    public abstract void appendCommands(Collection<Command> commands);

    @Override
    public abstract void visit(Handle handle);

    /**
     * Any size other than two gives false; for a pair, the first handle asks its store whether a
     * segment at its point also holds the second point.
     */
    public boolean oneSegmentEndPointsSelected(List<SegmentPointHandle> handles) {
        if (handles.size() != 2) {
            return false;
        }
        return handles.get(0).isConnectedTo(handles.get(1));
    }

    public Command deleteSegmentCommand(List<SegmentPointHandle> handles) {
        // Any other count returns null, so callers must check the result before using it.
        if (handles.size() != 2) {
            return null;
        }
        return handles.get(0).deleteSegmentLeadingTo(handles.get(1));
    }

}
