/*
 * Gathers wall segment handles while the selection is visited. appendCommands then adds one delete
 * command per collected handle.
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
     * A HashSet drops handles equal to one already collected. Commands follow hash iteration
     * order, not visit order.
     */
    private Set<WallSegmentHandle> wallSegmentHandlesToBeDeleted = new HashSet<>();

    @Override
    public void appendCommands(Collection<Command> commands) {
        for (WallSegmentHandle wallSegmentHandle : this.wallSegmentHandlesToBeDeleted) {
            commands.add(wallSegmentHandle.delete());
        }
    }

    @Override
    public void visit(Handle handle) {
        // Handles that are not wall segment handles are skipped.
        if (handle instanceof WallSegmentHandle) {
            WallSegmentHandle wallSegmentHandle = (WallSegmentHandle) handle;
            wallSegmentHandlesToBeDeleted.add(wallSegmentHandle);
        }
    }

}
