/*
 * Base for handle visitors that build commands from segment handles; subclasses implement visit
 * and appendCommands and can use the shared helper below.
 */
package com.sellenia.sitesurvey.ui.segmenttool;

import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.Command;

import java.util.Collection;
import java.util.stream.Collectors;

public abstract class SegmentDeletion implements CommandPreparingHandleVisitor {

    @Override
    public abstract void appendCommands(Collection<Command> commands);

    @Override
    public abstract void visit(Handle handle);

    /**
     * Yields one command per handle, taken from each handle's delete, in the collection's
     * iteration order; an empty collection gives an empty list.
     */
    public Collection<Command> deleteSegmentCommand(Collection<SegmentHandle> handles) {
        return handles
                .stream()
                .map(SegmentHandle::delete)
                .collect(Collectors.toList());
    }

}
