/*
 * Holds an ordered list of operations that requestCommit puts on the transaction queue, or
 * finishes at once if the list is empty. The worker calls perform, which checks the optional
 * precondition, removes and runs each operation in order, gives every recorded event to every
 * listener and then sets committed, waking the threads in waitUntilReady. Operations can leave a
 * result with setData and record events and undo operations. undo replays the collected undo
 * operations as a new transaction and waits for it.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.knowledgebase.KnowledgeBase;
import com.sellenia.knowledgebase.KnowledgeBasePredicate;
import com.sellenia.monitor.Spy;
import com.sellenia.undo.Undoable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.Closure;
import org.apache.log4j.Logger;

public class KnowledgeBaseTransactionImp
    implements KnowledgeBaseTransaction {

    /**
     * The queue that requestCommit adds this transaction to, and that undo reuses for its replay
     * transaction.
     */
    protected Queue transactionQueue;
    /**
     * perform consumes this list, so after a run it is empty and a second perform runs no
     * operations.
     */
    protected LinkedList operations = new LinkedList();
    protected boolean scheduled = false;
    protected boolean committed = false;
    /**
     * Set on the first undo call, even when nothing was undone, so every later undo call throws.
     */
    protected boolean undoed = false;

    protected Object data;
    protected LinkedList events;
    protected LinkedList eventListeners;
    protected LinkedList undoOperations;
    protected KnowledgeBasePredicate precondition;
    protected LinkedList postActions;

    private static final Logger logger =
        Logger.getLogger("com.sellenia.kb.transaction");

    // -------------------------------------------------------------------------

    public KnowledgeBaseTransactionImp(Queue transactionQueue) {
        this.transactionQueue = transactionQueue;
    }

    // -------------------------------------------------------------------------

    public void setData(Object data) {
        this.data = data;
    }

    public boolean hasThisEventOccured(Class eventClass) {
        if (events == null)
            return false;
        Iterator i = events.iterator();
        while (i.hasNext()) {
            if (eventClass.isInstance(i.next()))
                return true;
        }
        return false;
    }

    public boolean hasSomethingToUndo() {
        return undoOperations != null && undoOperations.size() > 0;
    }

    public List getOccuredEvents() {
        return events;
    }

    public void addEventListener(TransactionEventListener listener) {
        getEventListeners().add(listener);
    }

    // -------------------------------------------------------------------------

    public Object getData() {
        return data;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void addOperation(KnowledgeBaseOperation operation) {
        operations.add(operation);
    }

    public void addOperations(List addedOperations) {
        operations.addAll(addedOperations);
    }

    public void removeOperation(KnowledgeBaseOperation operation) {
        operations.remove(operation);
    }

    public void requestCommit() {
        // The empty case still calls finish, so waitUntilReady returns immediately instead of
        // waiting on a transaction that never reaches the queue.
        this.scheduled = true;
        if (!operations.isEmpty())
            // the transaction will not be finished here
            // but after perform()
            transactionQueue.add(this);
        else
            // no operations in this transaction, safe to finish
            finish();
    }

    /**
     * Loops on committed to get past spurious wake-ups; an interrupt ends the wait with a printed
     * trace, and committed may then still be false.
     */
    public void waitUntilReady() {
        synchronized (this) {
            try {
                while (!isCommitted()) {
                    this.wait(); // TODO: add timeout here!
                }
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isCommitted() {
        return committed;
    }

    protected void perform(KnowledgeBase knowledgeBase) {
        if (logger.isDebugEnabled())
            logger.debug("KB transaction perform() starts");

        // When the precondition fails, no operation runs and no listener is informed, but the
        // transaction is still marked committed.
        if (precondition != null &&
            !precondition.evaluate(knowledgeBase)) {
            logger.debug("KB transaction ignored because precondition: " +
                             precondition.getClass().getName() +
                             "  is not met");
            finish();
            return;
        }

        while (!operations.isEmpty()) {
            KnowledgeBaseOperation operation =
                (KnowledgeBaseOperation)operations.removeFirst();
            if (logger.isDebugEnabled())
                logger.debug("KB transaction performing operation:" +
                                 operation.getClass().getName());
            int spyID = Spy.enter("KBTransaction/perform",
                operation.getClass().getName());
            // A failing operation is logged and skipped, and the following operations still run,
            // so a transaction can end with only part of its work applied.
            try {
                operation.perform(knowledgeBase, this);
            }
            catch (Exception e) {
                logger.error("Transaction failed", e);
            }
            Spy.exit(spyID);

            if (logger.isDebugEnabled())
                logger.debug("KB transaction performing operation finished");
        }
        if (logger.isDebugEnabled())
            logger.debug(
                "KB transaction perform() finishing, informing listeners and notifying...");

        // finish runs even if a listener throws, so waiters are released in every case.
        try {
            informListeners();
        }
        finally {
            finish();
        }

        if (logger.isDebugEnabled())
            logger.debug("KB transaction perform() ends");
    }

    /**
     * Transaction should be finished after perform()
     * release all listeners waiting
     */
    private void finish() {
        synchronized (this) {
            committed = true;
            this.notifyAll();
        }
    }

    /**
     * Each closure is executed with this transaction as its argument, in the order added; perform
     * does not call this.
     */
    public void executePostActions() {
        // TODO: we could repeate requests here
        if (postActions != null) {
            Iterator iter = postActions.iterator();
            while (iter.hasNext()) {
                Closure closure = (Closure)iter.next();
                closure.execute(this);
            }
        }
    }

    public void addEvent(TransactionEvent event) {
        getEvents().addLast(event);
    }

    public void addUndoOperation(KnowledgeBaseOperation undoOper) {
        if (undoOperations == null)
            undoOperations = new LinkedList();
        undoOperations.add(undoOper);
    }

    /**
     * Returns the replay transaction, which can itself be undone, or null when there was nothing
     * to undo. Clearing the list makes hasSomethingToUndo false afterwards.
     */
    public Undoable undo() {
        if (undoed)
            throw new IllegalStateException("Transaction already undoed");

        undoed = true;
        if (undoOperations != null && !undoOperations.isEmpty()) {
            KnowledgeBaseTransaction undoTransaction =
                new KnowledgeBaseTransactionImp(this.transactionQueue);
            undoTransaction.addOperations(undoOperations);
            undoTransaction.requestCommit();
            undoTransaction.waitUntilReady();
            undoOperations.clear();
            return undoTransaction;
        }
        return null;
    }

    // -------------------------------------------------------------------------

    private void informListeners() {
        // The loop is ordered by listener: listener L1 receives events E1 then E2, and only then
        // does L2 receive E1 then E2.
        if (eventListeners != null && events != null) {
            Iterator i = eventListeners.iterator();
            while (i.hasNext()) {
                TransactionEventListener listener =
                    (TransactionEventListener)i.next();
                Iterator j = events.iterator();
                while (j.hasNext()) {
                    TransactionEvent event = (TransactionEvent)j.next();
                    listener.eventOccured(event);
                }
            }
        }
    }

    public void setPreCondition(KnowledgeBasePredicate precondition) {
        this.precondition = precondition;
    }

    public void addPostAction(Closure closure) {
        if (postActions == null) {
            postActions = new LinkedList();
        }
        postActions.add(closure);
    }

    // -------------------------------------------------------------------------

    private LinkedList getEvents() {
        if (events == null) {
            events = new LinkedList();
        }
        return events;
    }

    private LinkedList getEventListeners() {
        if (eventListeners == null)
            eventListeners = new LinkedList();
        return eventListeners;
    }

    // -------------------------------------------------------------------------

    @Override
    public String toString() {
        // Lists the operations still pending, so after perform this prints only "COMMIT".
        StringBuffer buf = new StringBuffer();
        buf.append("COMMIT");
        Iterator iter = operations.iterator();
        while (iter.hasNext())
            buf.append(" " + iter.next());
        return buf.toString();
    }
}
