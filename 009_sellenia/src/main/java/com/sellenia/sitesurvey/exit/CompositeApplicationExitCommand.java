/*
 * Runs exit commands one after another, starting each only when the previous one runs its done
 * callback, then runs the outer done. For [A, B], A runs, its callback starts B, and B's callback
 * runs done. An empty list runs done at once. If a command never calls back, later commands and
 * done never run.
 */
package com.sellenia.sitesurvey.exit;

import java.util.Iterator;
import java.util.List;

public class CompositeApplicationExitCommand implements ApplicationExitCommand {

    private final List<ApplicationExitCommand> commands;

    public CompositeApplicationExitCommand(List<ApplicationExitCommand> commands) {
        this.commands = commands;
    }

    @Override
    public void exit(Runnable done) {
        runNext(commands.iterator(), done);
    }

    private void runNext(Iterator<ApplicationExitCommand> iterator, Runnable done) {
        if (iterator.hasNext()) {
            iterator.next().exit(() -> runNext(iterator, done));
        } else {
            done.run();
        }
    }
}
