/*
 * Handle visitor that also appends Command objects to a collection the caller supplies.
 */
package com.sellenia.sitesurvey.ui.handle;

import com.sellenia.survey.command.Command;

import java.util.Collection;

public interface CommandPreparingHandleVisitor extends HandleVisitor {

    void appendCommands(final Collection<Command> commands);
}
