/*
 * Runs commands and keeps bounded undo and redo histories, notifying listeners after each change.
 * Execute, undo and redo block visualization updates until they finish. Each wraps the command in
 * a new AtomicOperation only when none is active and the command class carries AtomicCommand.
 * Executing clears the redo history, undo moves the newest command to the redo list and redo moves
 * it back. The UndoRedoController flag gates both undo and redo through canUndo and canRedo.
 */
package com.sellenia.sitesurvey.command.executor;

import com.sellenia.commons.event.UpdateListener;
import com.sellenia.entity.commands.AtomicOperationCommand;
import com.sellenia.sitesurvey.command.AtomicCommand;
import com.sellenia.sitesurvey.command.CommandExecutor;
import com.sellenia.sitesurvey.command.UndoRedoController;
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

public class DefaultCommandExecutor implements CommandExecutor
{
    /**
     * When a 51st command is recorded the oldest entry is dropped, so at most 50 commands can be
     * undone.
     */
    private static final int MAX_NUMBER_OF_UNDOS = 50;
    private LinkedList<Command> undoStack;
    private LinkedList<Command> redoStack;
    private List<UpdateListener> listenerList;
    private UndoRedoController controller;
    /**
     * Running count used only in debug log lines; clearUndoHistory resets it to zero.
     */
    private int execCount = 0;
    private Logger logger = Logger.getLogger(getClass());
    /**
     * Starts as a no-op control, so the blocking calls need no null check until a real control is
     * set.
     */
    private VisualizationControl visualizationControl = NullVisualizationControl.INSTANCE;

    
    public DefaultCommandExecutor() {
        this(new UndoRedoController());
    }
    
    
    protected DefaultCommandExecutor(UndoRedoController controller) {
        this.undoStack = new LinkedList<Command>();
        this.redoStack = new LinkedList<Command>();
        this.listenerList = new ArrayList<UpdateListener>();
        this.controller = controller;
    }

    
    public void execute(Command command) throws CommandException {
        
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            logger.debug(++execCount + " EXEC: " + command);

            runExecute(command);
            
            // Empty atomic operation commands are run but not recorded, so they leave the redo
            // list intact and fire no notification.
            if (!isEmpty(command)) {
                undoStack.add(command);
                if (undoStack.size() > MAX_NUMBER_OF_UNDOS) {
                    undoStack.removeFirst();
                }
                // A newly recorded command makes the previously undone commands unreachable for
                // redo.
                redoStack.clear();
                notifyListeners();
            }
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }
    
    
    private void runExecute(Command command) throws CommandException
    {
        if (shouldStartNewAtomicOperation(command)) {
            AtomicOperation atomicOperation = AtomicOperation.start();
            try {
                command.execute();
            } finally {
                // Completing in finally closes the operation even when the command throws.
                atomicOperation.complete();
            }
        } else {
            command.execute();
        }
    }
    
    
    private boolean shouldStartNewAtomicOperation(Command command)
    {
        // If an atomic operation is already active, the command joins it instead of opening a
        // nested one.
        if (AtomicOperation.current().isActive()) {
            return false;
        }
        return shouldRunInAtomicOperation(command);
    }
    
    
    private boolean shouldRunInAtomicOperation(Command command)
    {
        return command.getClass().isAnnotationPresent(AtomicCommand.class);
    }
    
    
    @SuppressWarnings("deprecation")
    private boolean isEmpty(Command command)
    {
        // Only AtomicOperationCommand instances can report themselves empty; every other command
        // counts as non-empty.
        if (command instanceof AtomicOperationCommand) {
            AtomicOperationCommand atomicOperationCommand = 
                (AtomicOperationCommand)command;
            return atomicOperationCommand.isEmpty();
        }
        return false;
    }

    
    public void redo() {
        
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            // Does nothing when the redo list is empty or undo and redo are switched off.
            if (canRedo()) {
                Command command = redoStack.removeLast();
                logger.debug(++execCount + " REDO: " + command);
                runRedo(command);
                undoStack.add(command);
                notifyListeners();
            }
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }
    
    
    private void runRedo(Command command)
    {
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
    
    
    public void undo() {
        
        visualizationControl.setShouldBlockVisualizationUpdates(true);
        try {
            if (canUndo()) {
                // The command is moved to the redo list before its undo runs.
                Command command = undoStack.removeLast();
                redoStack.add(command);
                // Post-decrement logs the same number that the matching execute or redo printed.
                logger.debug(execCount-- + " UNDO: " + command);
                runUndo(command);
                notifyListeners();
            }
        } finally {
            visualizationControl.setShouldBlockVisualizationUpdates(false);
        }
    }
    
    
    private void runUndo(Command command)
    {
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

    
    public boolean canUndo() {
        // A disabled controller hides both histories without clearing them, so enabling it again
        // restores undo and redo.
        if (controller.isEnabled() == false) return false;
        return undoStack.size() > 0;
    }

    
    public boolean canRedo() {
        if (controller.isEnabled() == false) return false;
        return redoStack.size() > 0;
    }

    
    public void clearUndoHistory() {
        logger.debug("clearUndoHistory()");
        execCount = 0;
        undoStack.clear();
        redoStack.clear();
        notifyListeners();
    }

    
    public String describeUndoStack(int commands)
    {
        // Example: with five commands stored and commands = 3, iteration starts at index 2 and
        // lists the three newest, oldest first, separated by commas. A count above the size lists
        // everything, and a negative count makes listIterator throw IndexOutOfBoundsException.
        int startIndex = Math.max(0, undoStack.size() - commands);  
        ListIterator<Command> iter = undoStack.listIterator(startIndex);
        StringBuilder sb = new StringBuilder();
        while (iter.hasNext())
        {
            sb.append(iter.next().toString());
            if (iter.hasNext()) {
                sb.append(", "); 
            }
        }
        return sb.toString();
    }
    
    
    public void forgetCommands(List<Command> forgotten)
    {
        // Removes every occurrence of each given command from both histories, without undoing
        // anything or notifying listeners.
        undoStack.removeAll(forgotten);
        redoStack.removeAll(forgotten);
    }
    
    
    public void undoAndForget(List<Command> commands)
    {
        // Walks from the last element back to the first, so later commands are undone before
        // earlier ones. Only commands still in the undo history are undone, and they are called
        // directly, without atomic wrapping or visualization blocking.
        ListIterator<Command> iter = commands.listIterator(commands.size());
        while (iter.hasPrevious()) {
            Command previousCommand = iter.previous();
            if (undoStack.contains(previousCommand)) {
                previousCommand.undo();
            }
        }
        forgetCommands(commands);
        
    }
    
    
    public void addListener(UpdateListener listener) {
        listenerList.add(listener);
    }
    
    
    private void notifyListeners() {
        
        for (UpdateListener listener : listenerList) {
            listener.stateUpdated();
        }
    }

    
    public void executeIgnoringException(Command command)
    {
        try {
            execute(command);
        } catch (CommandException ignored) {
            // Only CommandException is caught and logged; runtime exceptions from the command
            // still propagate.
            logger.warn("executeIngoringException", ignored); 
        }
    }
    

    public void setVisualizationControl(VisualizationControl visualizationControl)
    {
        this.visualizationControl = visualizationControl;
    }
}
