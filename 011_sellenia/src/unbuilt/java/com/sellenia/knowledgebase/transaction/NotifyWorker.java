/*
 * Runs queued notify operations one at a time on a background thread. Callers add work through the
 * Queue returned by getQueue, which feeds notifyQueue. start() launches the worker loop. stop()
 * clears active and interrupts the worker once the queue reports empty. Items added after stop()
 * are run by a short-lived thread that quits when next(500) times out. Each operation is timed
 * with Spy and counted on a static rate watch shared by every instance.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.monitor.OperationsPerSecondWatch;
import com.sellenia.monitor.Spy;

public class NotifyWorker {

    private KnowledgeBaseQueue notifyQueue;
    /**
     * Only stop() clears this, and nothing sets it again; while it is true, adds never start a
     * drain thread and interrupts in doWork are ignored.
     */
    private boolean active = true;
    /**
     * The running worker or drain thread, null when none; start() and ensurePostMortemExecution()
     * both return early while it is set.
     */
    private Thread thread;
    private Queue foo;

    public NotifyWorker(KnowledgeBaseDocumentImp kbDoc) {
        notifyQueue = new KnowledgeBaseQueue();
        // An add goes straight to notifyQueue and then checks whether a stopped worker needs a
        // drain thread, so late notifications still run.
        foo = new Queue() {
            public void add(Object object) {
                notifyQueue.add(object);
                ensurePostMortemExecution();
            }
        };
    }

    // After stop(), drains newly added items on a temporary thread until the queue stays idle.
    private synchronized void ensurePostMortemExecution() {
        if (active || thread != null)
            return;
        thread = new Thread() {
            public void run() {
                boolean keepGoing = true;
                while (keepGoing) {
                    try {
                        // Every queued item must be a NotifyOperation; the cast throws
                        // ClassCastException otherwise, and neither catch below handles it.
                        perform((NotifyOperation) notifyQueue.next(500));
                    }
                    catch (InterruptedException e) {
                    }
                    catch (TimeoutException e) {
                        keepGoing = false;
                    }
                }
                synchronized (this) {
                    thread = null;
                }
            }
        };
        thread.start();
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(createRunnable(), "NotifyWorker");
        thread.start();
    }

    private Runnable createRunnable() {
        return new Runnable() {
            public void run() {
                doWork();
            }
        };
    }

    public synchronized void stop() {
        if (active) {
            active = false;
            // The interrupt waits until the queue is empty, so operations already queued still run
            // before doWork leaves its loop.
            notifyQueue.runWhenEmpty(new Runnable() {
                public void run() {
                    thread.interrupt();
                }
            });
        }
    }

    private void doWork() {
        // A timeout only retries. An interrupt ends the loop once stop() has cleared active.
        while (true) {
            try {
                perform((NotifyOperation) notifyQueue.next());
            }
            catch (InterruptedException e) {
                if (!active)
                    break;
            }
            catch (TimeoutException e) {
            }
        }
        synchronized (this) {
            thread = null;
        }
    }

    private static OperationsPerSecondWatch watchDog = new OperationsPerSecondWatch(
            "Notifications/sec", 0, 1000, 1000, 2000);

    private void perform(NotifyOperation operation) {

        int spyID = Spy.enter("NotifyWorker.perform", operation.getClass()
                .getName());

        // Any Exception from the operation is printed and swallowed, so the loop keeps going and
        // the rate count and Spy.exit still run.
        try {
            operation.perform();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        watchDog.addOperation();

        Spy.exit(spyID);
    }

    /**
     * Adds must go through this wrapper rather than notifyQueue directly, or items added after
     * stop() are not drained.
     */
    public Queue getQueue() {
        return foo;
    }
}
