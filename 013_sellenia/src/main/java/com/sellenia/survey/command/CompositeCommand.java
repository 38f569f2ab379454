/*
 * Groups commands so they act as one. execute and redo run the children in list order, and undo
 * runs them from last to first so later changes are reverted before the ones they built on.
 * Redoability is a flag stored on the composite, true by default, and is not derived from the
 * children.
 */
package com.sellenia.survey.command;

import com.sellenia.commons.string.StringUtils;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CompositeCommand extends AbstractCommand
{

	private LinkedList<Command> commands;

	private boolean redoable = true;

	public static CompositeCommand create(Command... commands) {
		return new CompositeCommand(Arrays.asList(commands));
	}

	public CompositeCommand(List<? extends Command> commands) {
		// Copying matters because create passes a fixed-size Arrays.asList view, which addCommands
		// could not grow.
		this.commands = new LinkedList<Command>(commands);
	}

	public void addCommands(List<Command> commands) {
		this.commands.addAll(commands);
	}

	public void setRedoable(boolean redoable) {
		this.redoable = redoable;
	}

	@Override
	public boolean isRedoable() {
		return redoable;
	}
	
	@Override
	public void execute() throws CommandException {
		ListIterator<Command> iter = commands.listIterator();
		while (iter.hasNext()) {
			Command command = iter.next();
			// An exception from a child stops the loop, and children that already ran are not
			// undone here.
			command.execute();
		}
	}

	@Override
	public void redo() {
		ListIterator<Command> iter = commands.listIterator();
		while (iter.hasNext()) {
			Command command = iter.next();
			command.redo();
		}
	}

	@Override
	public void undo() {
		// Starting the iterator at size() lets hasPrevious walk back from the last command.
		ListIterator<Command> iter = commands.listIterator(commands.size());
		while (iter.hasPrevious()) {
			Command opConnect = iter.previous();
			opConnect.undo();
		}
	}

	/**
	 * Returns the live list, so changes through it alter what execute, redo and undo will run.
	 */
	public LinkedList<Command> getCommands() {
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
