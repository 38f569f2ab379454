/*
 * Collects the wall segment handles met while visiting handles and turns each one into a delete
 * command; handles of other types are ignored.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentDeletion;
import com.sellenia.survey.command.Command;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class WallSegmentDeletion extends SegmentDeletion {

    /**
     * Because this is a set, a handle visited twice yields one command; the set is never cleared,
     * so later appendCommands calls add the same deletions again.
     */
    private Set<WallSegmentHandle> wallSegmentHandlesToBeDeleted = new HashSet<>();

    @Override
    public void appendCommands(Collection<Command> commands) {
        for (WallSegmentHandle wallSegmentHandle : wallSegmentHandlesToBeDeleted) {
            commands.add(wallSegmentHandle.delete());
        }
    }

    @Override
    public void visit(Handle handle) {
        if (handle instanceof WallSegmentHandle) {
            WallSegmentHandle wallSegmentHandle = (WallSegmentHandle) handle;

            wallSegmentHandlesToBeDeleted.add(wallSegmentHandle);
        }
    }

}
