/*
 * Collects interferer handles while a handle visitor walks over them, then turns each collected
 * handle into its delete command. Handles of other types are ignored, so visit must be called
 * before appendCommands for any command to be produced.
 */
package com.sellenia.sitesurvey.ui.interferer;

import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class InterfererDeletion implements CommandPreparingHandleVisitor {

    private final List<InterfererHandle> interfererHandles = new ArrayList<>();

    @Override
    public void visit(Handle h) {
        if (h instanceof InterfererHandle) {
            interfererHandles.add((InterfererHandle) h);
        }
    }

    @Override
    public void appendCommands(Collection<Command> commands) {
        for (InterfererHandle handle : interfererHandles) {
            commands.add(handle.delete());
        }
    }
}
