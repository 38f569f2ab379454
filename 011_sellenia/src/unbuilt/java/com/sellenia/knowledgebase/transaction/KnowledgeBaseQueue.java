/*
 * A first-in, first-out queue of arbitrary objects shared between the threads that add work and a
 * worker that takes it, with every method synchronized on the queue itself. add appends an item
 * and wakes any waiters. next blocks until an item is present. When next empties the queue it
 * wakes the threads waiting in runWhenEmpty. Null items are refused with a stack dump instead of
 * being queued.
 */
package com.sellenia.knowledgebase.transaction;

import java.util.LinkedList;

public class KnowledgeBaseQueue implements Queue {

    /*
     * TODO: could be used a vector instead of linked list
     */
    private LinkedList queue = new LinkedList();

    public synchronized void add(Object object) {
        // Null is refused so that a null returned by next can never mean a queued item.
        if (object == null) {
            System.err.println("somebody tried to add null to queue");
            Thread.dumpStack();
            return;
        }
        queue.addLast(object);
        notifyAll();
    }

    public synchronized Object next()
        throws InterruptedException, TimeoutException {
        return next(0);
    }

    /**
     * After the single wait, an empty queue is reported as a TimeoutException rather than waited
     * on again; with timeout 0 the wait has no time limit, but a wake-up that finds the queue
     * empty still throws.
     */
    public synchronized Object next(long timeout)
        throws InterruptedException, TimeoutException {

        while (queue.isEmpty()) {
            wait(timeout);
            if (queue.isEmpty())
                throw new TimeoutException();
        }
        Object object = queue.removeFirst();
        // Wakes the runWhenEmpty callers once the last item has been taken, even though it may
        // still be in process.
        if (queue.isEmpty())
            notifyAll();
        return object;
    }

    public synchronized boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * The runnable runs while this queue's lock is held, so no add or next can happen until it
     * returns.
     */
    public synchronized void runWhenEmpty(Runnable runnable) {
        while (!queue.isEmpty()) {
            try {
                wait();
            }
            catch (InterruptedException e) {
            }
        }
        runnable.run();
    }
}
