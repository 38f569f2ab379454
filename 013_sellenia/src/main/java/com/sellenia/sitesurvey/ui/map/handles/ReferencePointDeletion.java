/*
 * Collects reference point handles during a visit pass, then emits one delete command per
 * collected handle; every other handle type is ignored.
 */
package com.sellenia.sitesurvey.ui.map.handles;

import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.survey.ReferencePointHandle;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ReferencePointDeletion implements CommandPreparingHandleVisitor {

    private final List<ReferencePointHandle> handles = new ArrayList<>();

    @Override
    public void appendCommands( Collection<Command> resultingCommands ) {
        // Commands come in visit order, and the collected list is kept after this call.
        for( Handle handle : handles ) {
            resultingCommands.add( handle.delete() );
        }
    }

    @Override
    public void visit( Handle handle ) {
        if( handle instanceof ReferencePointHandle ) {
            handles.add( (ReferencePointHandle) handle );
        }
    }
}
