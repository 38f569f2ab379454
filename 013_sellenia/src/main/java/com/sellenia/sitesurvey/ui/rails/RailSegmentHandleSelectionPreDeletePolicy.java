/*
 * Decides whether a selection should be deleted as a single rail segment and builds the command
 * for it. A selection matches only when it holds exactly two rail point handles that share exactly
 * one segment. apply casts both handles without checking, so it relies on matches having returned
 * true for the same set.
 */
package com.sellenia.sitesurvey.ui.rails;

import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.sitesurvey.ui.handle.HandleSelectionPreDeletePolicy;
import com.sellenia.survey.command.Command;

import java.util.Iterator;
import java.util.Set;

public class RailSegmentHandleSelectionPreDeletePolicy
    implements HandleSelectionPreDeletePolicy
{

    @Override
    public boolean matches(Set<Handle> selected) {
        if (selected.size() != 2){
            return false;
        }
        Iterator<Handle> iterator = selected.iterator();
        Handle handle1 = iterator.next();
        if (!(handle1 instanceof RailPointHandle)){
            return false;
        }
        Handle handle2 = iterator.next();
        if (!(handle2 instanceof RailPointHandle)){
            return false;
        }
        // Zero common segments, or more than one, makes the selection not match.
        return ((RailPointHandle)handle1).findCommonSegmentsWith(
                (RailPointHandle)handle2).size() == 1;
    }

    @Override
    public Command apply(Set<Handle> selected) {
        Iterator<Handle> iterator = selected.iterator();
        RailPointHandle rail1Handle = (RailPointHandle)iterator.next();
        RailPointHandle rail2Handle = (RailPointHandle)iterator.next();
        return rail1Handle.deleteCommonEdgeWith(rail2Handle);
    }

}
