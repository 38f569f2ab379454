/*
 * Runs commands and keeps two stacks, undo and redo, whose newest entry is at the end. Execute,
 * redo and undo each block visualization updates for the whole call and unblock them in a finally
 * block. Each runs its command inside a new AtomicOperation only when the command class has the
 * AtomicCommand annotation and no operation is already active. Each call that changes history
 * tells the registered listeners. A new recorded command clears the redo stack, so redo is only
 * possible straight after undos.
 */
package com.sellenia.sitesurvey.command.executor;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.AtomicCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.survey.command.Command;
import com.sellenia.survey.command.CommandException;
import com.sellenia.survey.model.entity.atomicOperation.AtomicOperation;
import com.sellenia.ui.tool.NullVisualizationControl;
import com.sellenia.ui.tool.VisualizationControl;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.Logger;

/**
 * Executes undoable commands and keeps their undo and redo history.
 */
public class DefaultCommandExecutor implements CommandExecutor {

    /**
     * Once execute pushes a command past this limit, the oldest undo entry is dropped. With 50
     * entries, a 51st command evicts the first one.
     */
    private static final int MAX_NUMBER_OF_UNDOS = 50;

    private static final Logger LOGGER
            = Logger.getLogger(DefaultCommandExecutor.class);
    private LinkedList<Command> undoStack = new LinkedList<>();
    private LinkedList<Command> redoStack = new LinkedList<>();
    private List<UpdateListener> listenerList = new ArrayList<>();

    /**
     * Used only to number the debug log lines. It rises on execute and redo, falls on undo, and is
     * reset by clearUndoHistory.
     */
    private int execCount = 0;
    /**
     * Defaults to a control with no visible effect, so the block and unblock calls work even if
     * setVisualizationControl is never called.
     */
    private VisualizationControl visualizationControl = NullVisualizationControl.INSTANCE;

    @Override
    public void execute(Command command) throws CommandException {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            LOGGER.debug(++execCount + " EXEC: " + command);
            // If the command throws, nothing below runs: the command is not recorded, redo history
            // is kept and listeners are not told, but the finally block still unblocks updates.
            runExecute(command);
            // An AtomicOperationCommand that reports itself empty is not recorded. It also leaves
            // the redo stack and the listeners untouched.
            if (!isEmpty(command)) {
                undoStack.add(command);
                if (undoStack.size() > MAX_NUMBER_OF_UNDOS) {
                    undoStack.removeFirst();
                }
                redoStack.clear();
                notifyListeners();
            }
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    private void runExecute(Command command) throws CommandException {
        if (shouldStartNewAtomicOperation(command)) {
            AtomicOperation atomicOperation = AtomicOperation.start();
            try {
                command.execute();
            } finally {
                atomicOperation.complete();
            }
        } else {
            command.execute();
        }
    }

    /**
     * Returns false while an operation is already active, so a command run from inside another one
     * joins the outer operation and does not nest a new one.
     */
    private boolean shouldStartNewAtomicOperation(Command command) {
        if (AtomicOperation.current().isActive()) {
            return false;
        }
        return shouldRunInAtomicOperation(command);
    }

    private boolean shouldRunInAtomicOperation(Command command) {
        return command.getClass().isAnnotationPresent(AtomicCommand.class);
    }

    /**
     * Only AtomicOperationCommand can be empty. Any other command counts as non-empty and is
     * always recorded.
     */
    private boolean isEmpty(Command command) {
        if (command instanceof AtomicOperationCommand) {
            AtomicOperationCommand atomicOperationCommand = (AtomicOperationCommand) command;
            return atomicOperationCommand.isEmpty();
        }
        return false;
    }

    @Override
    public void redo() {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            if (canRedo()) {
                // Takes the most recently undone command. The redo stack mirrors the undo order,
                // so repeated redos replay the undos in reverse.
                Command command = redoStack.removeLast();
                LOGGER.debug(++execCount + " REDO: " + command);
                runRedo(command);
                undoStack.add(command);
                notifyListeners();
            }
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    private void runRedo(Command command) {
        if (shouldStartNewAtomicOperation(command)) {
            AtomicOperation atomicOperation = AtomicOperation.start();
            try {
                command.redo();
            } finally {
                atomicOperation.complete();
            }
        } else {
            command.redo();
        }
    }

    @Override
    public void undo() {
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            if (canUndo()) {
                Command command = undoStack.removeLast();
                // The command moves to the redo stack before its undo runs. The log uses
                // post-decrement, so after three executes it prints "3 UNDO" and leaves the count
                // at 2.
                redoStack.add(command);
                LOGGER.debug(execCount-- + " UNDO: " + command);
                runUndo(command);
                notifyListeners();
            }
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }

    private void runUndo(Command command) {
        if (shouldStartNewAtomicOperation(command)) {
            AtomicOperation atomicOperation = AtomicOperation.start();
            try {
                command.undo();
            } finally {
                atomicOperation.complete();
            }
        } else {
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
    public void clearUndoHistory() {
        LOGGER.debug("clearUndoHistory()");
        execCount = 0;
        undoStack.clear();
        redoStack.clear();
        notifyListeners();
    }

    /**
     * Lists the newest commands, oldest first, joined by commas. With 5 entries and commands = 2,
     * startIndex is 3 and the last two are printed. A count of zero or less than the stack gives
     * fewer or none, and a count larger than the stack gives all of them. A negative count gives
     * an index past the end, which listIterator rejects.
     */
    public String describeUndoStack(int commands) {
        int startIndex = Math.max(0, undoStack.size() - commands);
        ListIterator<Command> iter = undoStack.listIterator(startIndex);

        StringBuilder sb = new StringBuilder();

        while (iter.hasNext()) {
            sb.append(iter.next().toString());
            if (iter.hasNext()) {
                sb.append(", ");
            }
        }

        return sb.toString();

    }

    @Override
    public void forgetCommands(List<Command> forgotten) {
        // Removes every equal entry from both stacks without running undo and without telling
        // listeners.
        undoStack.removeAll(forgotten);
        redoStack.removeAll(forgotten);
    }

    @Override
    public void undoAndForget(List<Command> commands) {
        // Walks the list from its last element back to its first. Only commands still on the undo
        // stack are undone, by calling undo directly, with no AtomicOperation, no visualization
        // blocking and no listener notification.
        ListIterator<Command> iter = commands.listIterator(commands.size());
        while (iter.hasPrevious()) {
            Command previousCommand = iter.previous();
            if (undoStack.contains(previousCommand)) {
                previousCommand.undo();
            }
        }
        forgetCommands(commands);
    }

    @Override
    public void addListener(UpdateListener listener) {
        listenerList.add(listener);
    }

    /**
     * Notify update listeners about state change.
     */
    private void notifyListeners() {
        // Listeners are called in the order they were added, on the thread that changed the
        // history.
        for (UpdateListener listener : listenerList) {
            listener.stateUpdated();
        }
    }

    @Override
    public void executeIgnoringException(Command command) {
        try {
            execute(command);
        } catch (CommandException ignored) {
            // A failed command is logged at warn level and left unrecorded, as execute does for
            // any exception.
            LOGGER.warn("executeIngoringException", ignored);
        }
    }

    public void setVisualizationControl(VisualizationControl visualizationControl) {
        this.visualizationControl = visualizationControl;
    }

}
