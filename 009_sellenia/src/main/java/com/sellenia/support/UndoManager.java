/*
 * Runs commands and keeps undo and redo stacks of them, notifying registered listeners when the
 * recorded history changes. Apart from undoAndForget, the methods that run a command block
 * visualization updates first and lift the block in a finally clause, so a failing command still
 * releases it. A command whose class carries NonAtomicCommand is run inside a fresh
 * AtomicOperation, but only when AtomicOperation.current() is not active. Recording pushes onto
 * the undo stack and clears redo; undo moves the newest command onto the redo stack if it is
 * redoable, and redo moves it back.
 */
package com.sellenia.support;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of {@link CommandHistory}, wrapping commands in AtomicOperations
 */
public class UndoManager implements CommandHistory {
        private static final Logger LOG = LoggerFactory.getLogger(UndoManager.class);

        /**
         * The oldest command is at the head and the newest at the tail; undo takes from the tail,
         * and executeAndRecord drops the head once more than 50 commands are held.
         */
        private final LinkedList<com.sellenia.survey.command.Command> undoStack;
        /**
         * The tail holds the most recently undone command, so redo replays commands in the reverse
         * of their undo order.
         */
        private final LinkedList<com.sellenia.survey.command.Command> redoStack;

        /**
         * Called in registration order after recording, undo, redo and clearHistory.
         */
        private final List<UpdateListener> updateListeners;
        /**
         * Raised on each execute or redo log entry, lowered on undo and reset by clearHistory; for
         * example, after three executes an undo logs 3 and leaves the counter at 2.
         */
        private int executionCount; // for debugging
    
        /**
         * Starts as NullVisualizationControl, so the block calls work before
         * setVisualizationControl supplies another control.
         */
        private VisualizationControl visualizationControl;

        public UndoManager() {
            undoStack = new LinkedList<com.sellenia.survey.command.Command>();
            redoStack = new LinkedList<com.sellenia.survey.command.Command>();
            updateListeners = new ArrayList<UpdateListener>();
            executionCount = 0;
            visualizationControl = NullVisualizationControl.INSTANCE;
        }

        /**
         * Touches neither stack and notifies no listener; a CommandException propagates once the
         * visualization block has been lifted.
         */
        @Override
        public void execute(Command cmd) throws CommandException {
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            try {
                LOG.debug(++executionCount + " EXEC: " + cmd);
                executeCommand(cmd);
            } finally {
                visualizationControl.setShouldBlockVisualizationUpdates(false);
            }
        }

        @Override
        public void executeAndRecord(Command cmd) throws CommandException {
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            try {
                LOG.debug(++executionCount + " EXEC: " + cmd);
                // If execute throws, the method leaves here and the command is not recorded.
                executeCommand(cmd);

                // An AtomicOperationCommand that holds nothing is not pushed; in that case the
                // redo stack is kept and listeners are not notified.
                if (!isEmptyAtomicOperation(cmd)) {
                    undoStack.add(cmd);
                    // This caps the history at 50: pushing the 51st command drops the oldest one,
                    // which can then no longer be undone.
                    if (undoStack.size() > 50) {
                        undoStack.removeFirst();
                    }
                    // Recording a new command discards the redo stack, so commands that were
                    // undone earlier can no longer be replayed.
                    redoStack.clear();
                    notifyListeners();
                }
            } finally {
                visualizationControl.setShouldBlockVisualizationUpdates(false);
            }
        }
        
        @Override
        public void executeAndClearHistory(Command cmd) {
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            try {
                LOG.debug(++executionCount + " EXEC: " + cmd);
                executeCommand(cmd);
                // This is reached only after a successful execute; on a CommandException the
                // history is kept as it was and the exception is logged.
                clearHistory();
            } catch (CommandException e) {
                LOG.warn("executeIgnoringExceptionAndClearUndoStack", e);
            } finally {
                visualizationControl.setShouldBlockVisualizationUpdates(false);
            }
        }

        private void executeCommand(Command cmd) throws CommandException {
            if (shouldWrapInAtomicOperation(cmd)) {
                AtomicOperation operation = AtomicOperation.start();
                try {
                    cmd.execute();
                } finally {
                    operation.complete();
                }
            } else {
                cmd.execute();
            }
        }

        /**
         * Returns true only for annotated commands when no operation is active; while one is
         * active, no new operation is started.
         */
        private boolean shouldWrapInAtomicOperation(Command cmd) {
            if (AtomicOperation.current().isActive()) {
                return false;
            } else {
                return isNonAtomic(cmd);
            }
        }

        private boolean isNonAtomic(Command cmd) {
            return cmd.getClass().isAnnotationPresent(NonAtomicCommand.class);
        }

        /**
         * Only an AtomicOperationCommand can count as empty; any other command is treated as
         * non-empty and is recorded.
         */
        private boolean isEmptyAtomicOperation(Command cmd) {
            if (cmd instanceof AtomicOperationCommand) {
                AtomicOperationCommand operationCommand = (AtomicOperationCommand) cmd;
                return operationCommand.isEmpty();
            }
            return false;
        }

        @Override
        public void redo() {
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            try {
                if (canRedo()) {
                    com.sellenia.survey.command.Command cmd = redoStack.removeLast();
                    LOG.debug(++executionCount + " REDO: " + cmd);
                    redoCommand(cmd);
                    // No trim is needed here: each redo entry came off the undo stack, and
                    // recording clears the redo stack, so the two stacks together never hold more
                    // than 50 commands.
                    undoStack.add(cmd);
                    notifyListeners();
                }
            } finally {
                visualizationControl.setShouldBlockVisualizationUpdates(false);
            }
        }

        /**
         * Applies the same wrapping rule as executeCommand, but to redo.
         */
        private void redoCommand(Command cmd) {
            if (shouldWrapInAtomicOperation(cmd)) {
                AtomicOperation operation = AtomicOperation.start();
                try {
                    cmd.redo();
                } finally {
                    operation.complete();
                }
            } else {
                cmd.redo();
            }
        }

        @Override
        public void undo() {
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            try {
                if (canUndo()) {
                    com.sellenia.survey.command.Command cmd = undoStack.removeLast();
                    // A command that is not redoable is dropped after its undo and cannot be
                    // replayed.
                    if (cmd.isRedoable()) {
                        redoStack.add(cmd);
                    }
                    // The post-decrement logs the current count before lowering it, so this entry
                    // carries the same number as the execute it reverses.
                    LOG.debug(executionCount-- + " UNDO: " + cmd);
                    undoCommand(cmd);
                    notifyListeners();
                }
            } finally {
                visualizationControl.setShouldBlockVisualizationUpdates(false);
            }
        }

        private void undoCommand(Command cmd) {
            if (shouldWrapInAtomicOperation(cmd)) {
                AtomicOperation operation = AtomicOperation.start();
                try {
                    cmd.undo();
                } finally {
                    operation.complete();
                }
            } else {
                cmd.undo();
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

        /**
         * Also resets the debug counter and notifies listeners, even when both stacks were already
         * empty.
         */
        @Override
        public void clearHistory() {
            LOG.debug("clearUndoHistory()");
            executionCount = 0;
            undoStack.clear();
            redoStack.clear();
            notifyListeners();
        }

        @Override
        public void forget(List<Command> removeCommands) {
            // removeAll drops every element equal to one in the list, and commands absent from a
            // stack are skipped.
            undoStack.removeAll(removeCommands);
            redoStack.removeAll(removeCommands);
        }

        @Override
        public void undoAndForget(List<Command> removeCommands) {
            // Walks the list backwards so later commands are undone first; for [A, B, C] with only
            // A and C on the undo stack, C.undo() runs, then A.undo().
            ListIterator<Command> iterator = removeCommands.listIterator(removeCommands.size());
            while(iterator.hasPrevious()) {
                Command cmd = iterator.previous();
                if (undoStack.contains(cmd)) {
                    // Calls undo on the command directly, without the atomic wrapping or the
                    // visualization blocking that undo() applies.
                    cmd.undo();
                }
            }
            // The commands are forgotten only after the loop, so undoStack.contains still sees
            // every one of them while undoing.
            forget(removeCommands);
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

        /**
         * Delegates to executeAndRecord, so a failed command is logged and left unrecorded.
         */
        @Override
        public void executeQuietly(Command cmd) {
            try {
                executeAndRecord(cmd);
            } catch (CommandException e) {
                LOG.warn("executeIngoringException", e);
            }
        }

        /**
         * The new control is used from the next command run onwards.
         */
        public void setVisualizationControl(VisualizationControl visualizationControl) {
            this.visualizationControl = visualizationControl;
        }

        @Override
        public void executeUnrecorded(Command cmd) {
            visualizationControl.setShouldBlockVisualizationUpdates(true);
            try {
                LOG.debug(++executionCount + " EXEC: " + cmd);
                executeCommand(cmd);
            } catch (CommandException e) {
                LOG.warn("executeIngoringException", e);
            } finally {
                visualizationControl.setShouldBlockVisualizationUpdates(false);
            }
        }
 
        /**
         * The view follows later changes to the stack, oldest command first.
         */
        @Override
        public List<Command> getUndoStack() {
            return Collections.unmodifiableList(undoStack);
        }

        @Override
        public List<Command> getRedoStack() {
            return Collections.unmodifiableList(redoStack);
        }
}
