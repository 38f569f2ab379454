/*
 * Groups model changes into one unit of work. A single static current operation collects Undoable
 * records added by model code and holds listeners that complete() notifies afterwards. start()
 * installs a new operation; complete() or cancel() ends it and puts an inactive
 * NullAtomicOperation back in its place. That placeholder's mutators do nothing, so changes made
 * while no operation runs record nothing. Operations do not nest, and execute() wraps start, run
 * and complete in one call. Other threads can wait for the running operation to end through
 * runWhenCurrentOperationIsDone, which checks the operation on the Swing event thread.
 */
package com.sellenia.survey.model.entity.atomicOperation;

import com.sellenia.commons.debug.StackTrace;
import com.sellenia.survey.model.entity.undo.CompositeUndoable;
import com.sellenia.survey.model.entity.undo.Undoable;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class AtomicOperation {
    private static final Logger LOGGER = Logger.getLogger(AtomicOperation.class);

    /**
     * Never null: it starts as, and is reset to, a placeholder, so callers can always call
     * current().addUndoable without checking.
     */
    private static AtomicOperation current = new NullAtomicOperation();
    private final List<Undoable> undoables;
    private final Set<AtomicOperationListener> listenerSet;
    private boolean active = true;
    private boolean completing;
    /**
     * Captured where the operation was constructed, and formatted into the error messages of
     * start() and registerListener() to show where the running operation began.
     */
    private final StackTrace stackTrace;
    /**
     * Latches of threads waiting in runWhenCurrentOperationIsDone. cancel() counts them down,
     * while complete() releases them through the listener each waiter registered.
     */
    private final List<CountDownLatch> cancelLatches = new LinkedList<>();

    public static AtomicOperation start() {
        // A placeholder reports inactive, so only a real operation that has not yet completed or
        // been cancelled blocks a new start.
        if (current.isActive()) {
            throw new IllegalStateException(
                    "AtomicOperations do not nest, one is already started. "
                            + "First invocation: "
                            + current.stackTrace.format());
        }
        current = new AtomicOperation();
        return current;
    }

    /**
     * Returns the running operation, or an inactive placeholder if none is running.
     */
    public static AtomicOperation current() {
        return current;
    }

    public static void runWhenCurrentOperationIsDone(Runnable aR) {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicOperation currentOperation = current();
        // Runs on the event thread, so the active check and the registration happen there. If the
        // captured operation is a placeholder or has already ended, the latch is released at once.
        Runnable aRunner = () -> {
            if (currentOperation instanceof NullAtomicOperation == false &&
                    currentOperation.isActive()) {
                currentOperation.registerListener(() -> {
                    latch.countDown();
                });
                currentOperation.cancelLatches.add(latch);
            } else {
                latch.countDown();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            aRunner.run();
        } else {
            SwingUtilities.invokeLater(aRunner);
        }

        try {
            // Waits up to 60 seconds for two things: the check to run on the event thread and, if
            // an operation was active, that operation to complete or be cancelled. aR then runs on
            // the calling thread.
            boolean success = latch.await(60, TimeUnit.SECONDS);
            if (!success) {
                throw new RuntimeException("AWT thead is blocked");
            }
            aR.run();
        } catch (InterruptedException anE) {
            throw new RuntimeException("Unexpectedly interrupted", anE);
        }
    }

    public AtomicOperation() {
        this.undoables = new LinkedList<>();
        this.listenerSet = new LinkedHashSet<>();
        this.stackTrace = new StackTrace();
    }

    public void complete() {
        // Set first so that registerListener rejects listeners added while the notification loop
        // below is running.
        completing = true;
        try {
            // Listeners run in registration order. If one throws, later ones are skipped and the
            // error is logged and rethrown, yet the finally block still ends the operation and
            // resets current.
            for (AtomicOperationListener listener : listenerSet) {
                listener.completed();
            }
        } catch (RuntimeException ex) {
            LOGGER.error("AtomicOperation.complete", ex);
            throw ex;
        } finally {
            active = false;
            setCurrentNull();
        }
    }

    /**
     * Ends this operation without notifying its listeners. Threads waiting in
     * runWhenCurrentOperationIsDone are released.
     */
    public void cancel() {
        active = false;
        setCurrentNull();
        for (CountDownLatch latch : cancelLatches) {
            latch.countDown();
        }
    }

    private static void setCurrentNull() {
        current = new NullAtomicOperation();
    }

    public Undoable asUndoable() {
        return new CompositeUndoable(this.undoables);
    }

    /**
     * Execute a Runnable, notification happens after the runnable is executed.
     */
    public static AtomicOperation execute(Runnable aR) {
        AtomicOperation operation = AtomicOperation.start();
        try {
            aR.run();
            operation.complete();
            return operation;
        } catch (RuntimeException anE) {
            // Also reached when complete() rethrows a listener error; cancel then resets current
            // again and releases any waiting threads.
            operation.cancel();
            throw anE;
        }
    }

    public void addUndoable(Undoable aU) {
        this.undoables.add(aU);
    }

    public boolean containsUndoable(Undoable anU) {
        return this.undoables.contains(anU);
    }

    /**
     * This observer model is useful if this must do work after completion
     */
    public void registerListener(AtomicOperationListener aListener) {
        if (completing) {
            throw new IllegalStateException(
                    "AtomicOperation completing: " + stackTrace.format());
        }
        // Held in a LinkedHashSet, so an equal listener is kept only once and notification order
        // follows registration order.
        this.listenerSet.add(aListener);
    }

    private static class NullAtomicOperation extends AtomicOperation {
        @Override
        public void complete() {
            // nothing
        }

        @Override
        public void cancel() {
            // nothing
        }

        @Override
        public void addUndoable(Undoable aU) {
            // nothing
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public boolean isCompleting() {
            return false;
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isCompleting() {
        return completing;
    }

}
