/*
 * Collects picture-note handles during a handle visit and turns each one into a deletion command.
 * Callers call visit for each handle first and appendCommands afterwards. Handles of other types
 * are ignored, and a handle visited twice yields two commands.
 */
package com.sellenia.sitesurvey.ui.picturenote;

import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PictureNoteDeletion implements CommandPreparingHandleVisitor {
    private final List<PictureNoteHandle> pictureNoteHandles = new ArrayList<PictureNoteHandle>();

    @Override
    public void appendCommands(Collection<Command> commands) {
        for (PictureNoteHandle handle : pictureNoteHandles) {
            commands.add(handle.delete());
        }
    }

    @Override
    public void visit(Handle handle) {
        if (handle instanceof PictureNoteHandle) {
            pictureNoteHandles.add((PictureNoteHandle) handle);
        }
    }
}
