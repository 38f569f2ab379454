package com.sellenia.survey.command;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * A command made of the commands that addCommands adds when it is executed. They run in that
 * order; undo runs them backwards.
 */
public abstract class ComplexCommand extends AbstractCommand {

    private final List<Command> commands = new ArrayList<>();

    /**
     * Adds the parts with {@link #add(Command)}.
     */
    protected abstract void addCommands();

    protected void add(Command command) {
        commands.add(command);
    }

    public String getDescription() {
        return toString();
    }

    @Override
    public void execute() throws CommandException {
        commands.clear();
        addCommands();
        for (Command each : commands) {
            each.execute();
        }
    }

    @Override
    public void undo() {
        ListIterator<Command> it = commands.listIterator(commands.size());
        while (it.hasPrevious()) {
            it.previous().undo();
        }
    }

    @Override
    public void redo() {
        for (Command each : commands) {
            each.redo();
        }
    }
}
