/*
 * Gathers alignment axis handles while handles are visited and later turns each one into a delete
 * command. Handles of any other type are ignored.
 */
package com.sellenia.sitesurvey.ui.map.handles;

import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.referencepoint.AlignmentAxisHandle;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AlignmentAxisPositionDeletion implements CommandPreparingHandleVisitor {

    /**
     * The list is filled only by visit and never cleared. A second appendCommands call therefore
     * adds the same delete commands again, and a handle visited twice gets two commands.
     */
    List<Handle> handles = new ArrayList<>();

    @Override
    public void appendCommands(Collection<Command> commands) {
        for (Handle handle : handles) {
            commands.add(handle.delete());
        }
    }

    @Override
    public void visit(Handle handle) {
        if (handle instanceof AlignmentAxisHandle) {
            handles.add(handle);
        }
    }

}
