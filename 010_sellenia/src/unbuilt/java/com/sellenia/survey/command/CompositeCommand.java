/*
 * Bundles several commands into one: execute and redo run the children in list order, while undo
 * runs them in reverse so later changes are reverted first.
 */
package com.sellenia.survey.command;

import com.sellenia.commons.string.StringUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CompositeCommand implements Command {

    public static CompositeCommand create(Command... commands) {
        return new CompositeCommand(Arrays.asList(commands));
    }

    private LinkedList<Command> commands;

    public CompositeCommand(List<Command> commands) {
        // Copying into a new list keeps later changes to the caller's list, or to the array behind
        // create, out of this command.
        this.commands = new LinkedList<Command>(commands);
    }

    @Override
    public void execute() throws CommandException {
        // Commands are invoked in the order specified in the constructor.
        ListIterator<Command> iter = commands.listIterator();

        while (iter.hasNext()) {
            // An exception from a child stops the loop; children already executed are not undone
            // here.
            iter.next().execute();
        }
    }

    @Override
    public void redo() {
        ListIterator<Command> iter = commands.listIterator();

        while (iter.hasNext()) {
            iter.next().redo();
        }
    }

    @Override
    public void undo() {
        // During undo, the commands are executed in reverse order.
        ListIterator<Command> iter = commands.listIterator(commands.size());

        // The iterator starts past the last element, so for children A, B, C undo calls C, B, then
        // A.
        while (iter.hasPrevious()) {
            iter.previous().undo();
        }
    }

    public LinkedList<Command> getCommands() {
        // Returns the internal list itself; editing it changes what execute, redo and undo run.
        return commands;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();

        buf.append("CompositeCommand :[");
        StringUtils.join(commands.toArray(), " ", buf);
        buf.append("]");

        return buf.toString();
    }
}
