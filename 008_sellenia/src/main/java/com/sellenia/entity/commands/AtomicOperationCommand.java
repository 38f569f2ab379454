/*
 * Wraps an arbitrary action as an undoable command. execute runs the action inside an
 * AtomicOperation and keeps the undoable recorded by that operation. undo and redo replay that
 * undoable, each inside a fresh atomic operation. execute must complete first: if the action
 * throws, the operation is still completed but undoable is never set.
 */
package com.sellenia.entity.commands;

import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.survey.model.entity.undo.CompositeUndoable;
import com.sellenia.survey.model.entity.undo.Undoable;

public class AtomicOperationCommand implements Command {
	private final Runnable runnable;
	private Undoable undoable;

	public AtomicOperationCommand(Runnable runnable) {
		this.runnable = runnable;
	}
	
	@Override
	public void execute() throws CommandException {
		AtomicOperation operation = AtomicOperation.start();
		try {
			runnable.run();
		} finally {
			operation.complete();
		}
		undoable = operation.asUndoable();
	}

	@Override
	public void redo() {
		AtomicOperation operation = AtomicOperation.start();
		try {
			undoable.redo();
		} finally {
			operation.complete();
		}
	}

	@Override
	public void undo() {
		AtomicOperation operation = AtomicOperation.start();
		try {
			undoable.undo();
		} finally {
			operation.complete();
		}
	}

	/**
	 * Only a composite undoable can report itself empty, so any other undoable, or none at all
	 * before execute, counts as not empty.
	 */
	public boolean isEmpty() {
		if (undoable instanceof CompositeUndoable) {
			CompositeUndoable compositeUndoable = (CompositeUndoable) undoable;
			return compositeUndoable.isEmpty();
		}
		return false;
	}

}
