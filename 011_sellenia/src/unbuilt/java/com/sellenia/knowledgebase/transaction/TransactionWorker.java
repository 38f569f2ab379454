/*
 * Runs knowledge base transactions one at a time on a background thread, fed through the Queue
 * from getQueue. Each transaction is performed against kbDoc's knowledge base. kbDoc is then told
 * it ended, and its post actions run. start() launches the loop. stop() clears active and
 * interrupts the worker once the queue empties. Transactions added after that run on a temporary
 * thread that quits when next(500) times out.
 */
package com.sellenia.knowledgebase.transaction;

import com.sellenia.monitor.OperationsPerSecondWatch;
import com.sellenia.monitor.Spy;

import org.apache.log4j.Logger;

public class TransactionWorker {

    protected KnowledgeBaseDocumentImp kbDoc;
    protected KnowledgeBaseQueue transactionQueue;
    /**
     * Only stop() clears this, and nothing sets it again; while true, adds never start a drain
     * thread and interrupts in doWork are ignored.
     */
    protected boolean active = true;
    /**
     * Static, so every worker adds to the same transactions-per-second count.
     */
    private static OperationsPerSecondWatch watchDog = new OperationsPerSecondWatch(
            "Transactions/sec", 0, 1000, 1000, 2000);
    /**
     * The running worker or drain thread, null when none; start() and ensurePostMortemExecution()
     * both return early while it is set.
     */
    private Thread thread;
    private Queue foo;
    private static final Logger logger = Logger
            .getLogger("com.sellenia.kb.transaction");

    public TransactionWorker(KnowledgeBaseDocumentImp kbDoc) {
        this.kbDoc = kbDoc;
        transactionQueue = new KnowledgeBaseQueue();
        // An add goes to transactionQueue and then checks whether a stopped worker needs a drain
        // thread, so late transactions still run.
        foo = new Queue() {
            public void add(Object object) {
                transactionQueue.add(object);
                ensurePostMortemExecution();
            }
        };
    }

    // After stop(), drains newly added transactions on a temporary thread until the queue stays idle.
    private synchronized void ensurePostMortemExecution() {
        if (active || thread != null)
            return;
        thread = new Thread() {
            public void run() {
                boolean keepGoing = true;
                while (keepGoing) {
                    try {
                        // Every queued item must be a KnowledgeBaseTransaction; the cast throws
                        // ClassCastException otherwise, and neither catch below handles it.
                        performTransaction((KnowledgeBaseTransaction) transactionQueue
                                .next(500));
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
        logger.debug("KnowledgeBaseWorker.start()");
        thread = new Thread(new Runnable() {
            public void run() {
                doWork();
            }
        }, "TransactionWorker");
        thread.start();
    }

    public synchronized void stop() {
        if (active) {
            active = false;
            // Captured now, so the deferred interrupt reaches the worker that was running at
            // stop() time even if the field later changes.
            final Thread worker = thread;
            // The interrupt waits until the queue is empty, so transactions already queued still
            // run before doWork leaves its loop.
            transactionQueue.runWhenEmpty(new Runnable() {
                public void run() {
                    worker.interrupt();
                }
            });
        }
    }

    private void doWork() {
        // A timeout only retries. An interrupt ends the loop once stop() has cleared active.
        while (true) {
            try {
                performTransaction((KnowledgeBaseTransaction) transactionQueue
                        .next());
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

    /**
     * Any Exception is printed and swallowed; if perform throws, Spy.exit, the rate count,
     * transactionEnded and the post actions are all skipped for that transaction.
     */
    private void performTransaction(KnowledgeBaseTransaction transaction) {
        if (logger.isDebugEnabled()) {
            logger.debug("KB Worker: performing transaction");
        }

        try {
            // Each transaction must also be a KnowledgeBaseTransactionImp, since both perform and
            // executePostActions go through that cast.
            int spyID = Spy.enter("TransactionWorker.perform", transaction
                    .getClass().getName());
            ((KnowledgeBaseTransactionImp) transaction)
                    .perform(kbDoc.getKnowledgeBase());
            Spy.exit(spyID);

            watchDog.addOperation();
            // The document is told the transaction ended before its post actions run.
            kbDoc.transactionEnded(transaction);
            ((KnowledgeBaseTransactionImp) transaction).executePostActions();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("KB Worker: transaction performed");
        }
    }

    /**
     * Adds must go through this wrapper rather than transactionQueue directly, or transactions
     * added after stop() are not drained.
     */
    public Queue getQueue() {
        return foo;
    }
}
