package com.sellenia.survey.command;

/**
 * Encapsulates the command object pattern.
 * <p>
 * Command should be enclosed in a command stack in order that its life-cycle methods (i.e. undo & execute)
 * are invoked properly.
 * <p>
 * NOTE: Operations performed by Command objects are strongly assumed to succeed. If they can fail, then this
 * interface cannot make the assertions it is declared to make concerning correctness of command stacks.
 * <p>
 * In classes implementing this interface, try to combine both foward and backward composition methods, so that
 * commands can be composited and nested without yielding a confused command stack.
 * <p>
 * For example: if you're going to define method for forward composition method=m, then make sure you have
 * method for backward composition method=m^-1, where (m^-1)^-1=m. Of course, this is not a requirement, it's
 * just a suggestion. For simple command this might be useless.
 */
public interface Command {

    /**
     * Reverts the actions performed by the command.
     */
    void undo();

    /**
     * Performs the actions of the command again after an undo.
     */
    void redo();

    /**
     * Invoked to perform actual action on whatever context the command object is handling.
     */
    void execute() throws CommandException;

    /**
     * Whether the command goes to the redo history when it is undone.
     */
    default boolean isRedoable() {
        return true;
    }

}
