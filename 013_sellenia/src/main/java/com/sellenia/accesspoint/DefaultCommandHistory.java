/*
 * Runs commands and keeps undo and redo stacks of them, holding at most 50 undoable entries.
 * Except for undoAndRemove, every method that runs a command blocks visualization updates while it
 * works and lifts the block in a finally. A command whose class carries AtomicOperationMarker runs
 * inside a new AtomicOperation, unless one is already active; in that case it joins the outer one.
 * Recording a command clears the redo stack. Undo moves a command to the redo stack only if the
 * command is redoable. Listeners are notified after each record, undo, redo or clear.
 */
package com.sellenia.accesspoint;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.tool.NullVisualizationControl;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

public class DefaultCommandHistory implements CommandHistory {

    private static final Logger log = Logger.getLogger(DefaultCommandHistory.class);

    /**
     * When a recorded command pushes the size to 51, the oldest entry is dropped from the front,
     * so only the latest 50 can be undone.
     */
    private final int undoStackMaxSize = 50;

    final private LinkedList<Command> undoStack = new LinkedList<>();
    final private LinkedList<Command> redoStack = new LinkedList<>();
    final private List<UpdateListener> updateListeners = new ArrayList<>();

    /**
     * Goes up on each execute or redo, down on each undo, and back to 0 on clearHistory. It is
     * used only in debug log lines.
     */
    private int executionCount = 0;
    
    /**
     * Starts as the null control, so the block and unblock calls need no null check before
     * setVisualizationControl is called.
     */
    private VisualizationControl visualizationControl = NullVisualizationControl.INSTANCE;

    @Override
    public void execute(Command command) throws CommandException {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            log.debug(++executionCount + " EXEC: " + command);
            executeCommand(command);
        }
        finally {
        	visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    @Override
    public void executeAndRecord(Command command) throws CommandException {
    	visualizationControl.setShouldBlockVisualizationUpdates(true);
    	try {
    		
	        log.debug(++executionCount + " EXEC: " + command);
	        executeCommand(command);
	
	        // An empty AtomicOperationCommand still executes but is not recorded. The redo stack
	        // is then kept and no listener is notified.
	        if (!isEmptyAtomicOperation(command)) {
	            undoStack.add(command);
                if (undoStack.size() > undoStackMaxSize){
                    undoStack.removeFirst();
                }
	            // A newly recorded command makes the previously undone commands unavailable for
	            // redo.
	            redoStack.clear();
	            notifyListeners();
	        }
    	}
    	finally {
        	visualizationControl.setShouldBlockVisualizationUpdates(false);
    	}
    }

    @Override
    public void executeQuietlyAndClearHistory(Command command) {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            log.debug(++executionCount + " EXEC: " + command);
            executeCommand(command);
            // Runs only if the command did not throw. On a CommandException the history is kept
            // and a warning is logged.
            clearHistory();
        } catch (CommandException e) {
            log.warn("executeIgnoringExceptionAndClearUndoStack", e);
        }
        finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    private void executeCommand(Command command) throws CommandException {
        // If the command throws, operation.complete still runs in the finally, and the exception
        // then propagates to the caller.
        if (shouldWrapAtomic(command)) {
            AtomicOperation operation = AtomicOperation.start();
            try {
                command.execute();
            }
            finally {
                operation.complete();
            }
        }
        else {
            command.execute();
        }
    }

    private boolean shouldWrapAtomic(Command command) {
        // A command run inside an active outer operation becomes part of that operation instead of
        // starting its own.
        if (AtomicOperation.current().isActive()) {
            return false;
        }
        return isMarkedAtomic(command);
    }

    private boolean isMarkedAtomic(Command command) {
        return command.getClass().isAnnotationPresent(AtomicOperationMarker.class);
    }

    private boolean isEmptyAtomicOperation(Command command) {
        if (command instanceof AtomicOperationCommand) {
            return ((AtomicOperationCommand) command).isEmpty();
        }
        return false;
    }

    @Override
    public void redo() {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
	        if (canRedo()) {
	            // The tail of each list is the top of its stack, so the most recently undone
	            // command is redone first.
	            Command command = redoStack.removeLast();
	
	            log.debug(++executionCount + " REDO: " + command);
	            redoCommand(command);
	
	            // Unlike executeAndRecord, this does not check the size cap or clear the redo
	            // stack.
	            undoStack.add(command);
	
	            notifyListeners();
	        }
        }
    	finally {
        	visualizationControl.setShouldBlockVisualizationUpdates(false);
    	}
    }

    private void redoCommand(Command command) {
        if (shouldWrapAtomic(command)) {
            AtomicOperation operation = AtomicOperation.start();
            try {
                command.redo();
            }
            finally {
                operation.complete();
            }
        }
        else {
            command.redo();
        }
    }

    @Override
    public void undo() {
    	visualizationControl.setShouldBlockVisualizationUpdates(true);
    	try {
    		
	        if (canUndo()) {
	            Command command = undoStack.removeLast();
	
	            // A command that is not redoable is dropped from history entirely once undone.
	            if (command.isRedoable()) {
	                redoStack.add(command);
	            }
	
	            // The postfix decrement logs the current count and only then lowers it.
	            log.debug(executionCount-- + " UNDO: " + command);
	            undoCommand(command);
	
	            notifyListeners();
	        }
    	}
    	finally {
        	visualizationControl.setShouldBlockVisualizationUpdates(false);
    	}
    }

    private void undoCommand(Command command) {
        if (shouldWrapAtomic(command)) {
            AtomicOperation operation = AtomicOperation.start();
            try {
                command.undo();
            }
            finally {
                operation.complete();
            }
        }
        else {
            command.undo();
        }
    }

    @Override
    public boolean canUndo() {
        return undoStack.size() > 0;
    }

    @Override
    public boolean canRedo() {
        return redoStack.size() > 0;
    }

    @Override
    public void clearHistory() {
        log.debug("clearUndoHistory()");
        executionCount = 0; 
        undoStack.clear();
        redoStack.clear();
        notifyListeners();
    }

    @Override
    public void removeFromHistory(List<Command> commands) {
        // Removes every entry equal to any of the given commands from both stacks, and notifies no
        // listener.
        undoStack.removeAll(commands);
        redoStack.removeAll(commands);
    }

    @Override
    public void undoAndRemove(List<Command> commands) {
        // Starts at the end of the list, so commands are undone in reverse order. Only commands
        // still on the undo stack are undone, and undo() is called on them directly, without the
        // atomic wrapping or visualization blocking that undo() uses.
        ListIterator<Command> it = commands.listIterator(commands.size());
        while (it.hasPrevious()) {
            Command command = it.previous();
            if (undoStack.contains(command)) {
                command.undo();
            }
        }
        removeFromHistory(commands);
    }

    @Override
    public void addUpdateListener(UpdateListener updateListener) {
        updateListeners.add(updateListener);
    }


    private void notifyListeners() {
        for (UpdateListener updateListener : updateListeners) {
            updateListener.stateUpdated();
        }
    }

    @Override
    public void executeAndRecordQuietly(Command command) {
        try {
            executeAndRecord(command);
        } catch (CommandException e) {
            log.warn("executeIngoringException", e);
        }
    }

    public void setVisualizationControl(VisualizationControl visualizationControl) {
    	this.visualizationControl = visualizationControl;
    }

	@Override
	public void executeQuietly(Command command) {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            log.debug(++executionCount + " EXEC: " + command);
            executeCommand(command);
        } catch (CommandException e) {
            log.warn("executeIngoringException", e);
        }
        finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
	}
    @Override
    public List<Command> getUndoHistory() {
        // Read-only views backed by the live stacks, so later changes to the history show through
        // them.
        return Collections.unmodifiableList(undoStack);
    }

    @Override
    public List<Command> getRedoHistory() {
        return Collections.unmodifiableList(redoStack);
    }
}
