/*
 * Collects map-note handles while a handle selection is visited, then turns each one into a delete
 * command; handles of other types are skipped.
 */
package com.sellenia.sitesurvey.ui.mapnote;

import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MapNoteDeletion implements CommandPreparingHandleVisitor {

    /**
     * Filled by visit in visit order; nothing here clears it, and a handle visited twice is listed
     * twice.
     */
    private final List<MapNoteHandle> mapNoteHandles = new ArrayList<>();
    
    @Override
    public void appendCommands(Collection<Command> commands) {
        // one delete command per collected handle
        for(MapNoteHandle handle : mapNoteHandles) {
            commands.add(handle.delete());
        }
    }

    @Override
    public void visit(Handle handle) {
        if(handle instanceof MapNoteHandle) {
            this.mapNoteHandles.add((MapNoteHandle) handle);
        }
    }

}
