/*
 * Collects survey bookmark handles during a handle visit and turns each into a delete command.
 * Callers visit handles first and then call appendCommands. Handles of any other type are ignored.
 * The list is never cleared, so appending twice adds the same deletions again.
 */
package com.sellenia.sitesurvey.ui.surveybookmark;

import com.sellenia.sitesurvey.ui.handle.CommandPreparingHandleVisitor;
import com.sellenia.sitesurvey.ui.handle.Handle;
import com.sellenia.survey.command.Command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SurveyBookmarkDeletion implements CommandPreparingHandleVisitor {

    private final List<SurveyBookmarkHandle> surveyBookmarkHandles = new ArrayList<>();

    @Override
    public void appendCommands(final Collection<Command> commands) {
        for (final SurveyBookmarkHandle surveyBookmarkHandle : surveyBookmarkHandles) {
            commands.add(surveyBookmarkHandle.delete());
        }
    }

    @Override
    public void visit(final Handle handle) {
        if (handle instanceof SurveyBookmarkHandle) {
            surveyBookmarkHandles.add((SurveyBookmarkHandle) handle);
        }
    }
}
