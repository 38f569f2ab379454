/*
 * Gathers wall point handles while the selection is visited, then turns them into delete commands.
 * visit must run over the handles before appendCommands, which reads only what was collected.
 */
package com.sellenia.sitesurvey.ui.wall;

import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.segmenttool.SegmentPointDeletion;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WallPointDeletion extends SegmentPointDeletion {

    /**
     * A list keeps the visit order and any duplicates.
     */
    private List<WallPointHandle> wallPointHandlesToBeDeleted = new ArrayList<>();

    @Override
    public void appendCommands(Collection<Command> commands) {
        List<WallPointHandle> elements = new ArrayList<>(this.wallPointHandlesToBeDeleted);
        // If the collected points match the check inherited from the superclass, a single
        // segment-delete command is added. Otherwise each point adds its own command, in visit
        // order.
        if (oneSegmentEndPointsSelected(elements)) {
            commands.add(deleteSegmentCommand(elements));
        } else {
            for (WallPointHandle wallPointHandle : this.wallPointHandlesToBeDeleted) {
                commands.add(wallPointHandle.delete());
            }
        }
    }

    @Override
    public void visit(Handle handle) {
        // Handles of any other type are ignored, so this visitor can run over a mixed selection.
        if (handle instanceof WallPointHandle) {
            WallPointHandle wallPointHandle = (WallPointHandle) handle;
            wallPointHandlesToBeDeleted.add(wallPointHandle);
        }
    }

}
