package com.sellenia.entity.commands;

/**
 * An edit that an AtomicOperationCommand runs inside one atomic operation, so its changes undo and
 * redo as one step.
 */
public interface AtomicOperation extends Runnable {

    void execute();

    @Override
    default void run() {
        execute();
    }
}
