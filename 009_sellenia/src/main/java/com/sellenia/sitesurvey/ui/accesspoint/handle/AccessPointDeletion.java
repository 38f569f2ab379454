/*
 * Collects access-point handles while a set of handles is visited, then turns each collected
 * handle into a delete command. visit must run over the handles before appendCommands is called.
 * Handles of other types are ignored, and a handle visited twice yields two delete commands.
 */
package com.sellenia.sitesurvey.ui.accesspoint.handle;

import com.sellenia.sitesurvey.ui.accesspoint.AccessPointHandle;
import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccessPointDeletion implements CommandPreparingHandleVisitor {

    private final List<AccessPointHandle> apHandles;

    public AccessPointDeletion() {
        this.apHandles = new ArrayList<>();
    }

    @Override
    public void appendCommands(Collection<Command> commands) {
        for (AccessPointHandle apHandle : apHandles) {
            commands.add(apHandle.delete());
        }
    }

    @Override
    public void visit(Handle handle) {
        if (handle instanceof AccessPointHandle) {
            apHandles.add((AccessPointHandle) handle);
        }
    }

}
