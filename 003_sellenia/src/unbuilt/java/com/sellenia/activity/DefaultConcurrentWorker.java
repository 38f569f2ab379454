/*
 * Runs Runnable operations on a pool of worker threads. perform hands an operation straight to an
 * idle worker, or queues it with a start deadline. The WorkerCreator thread waits until the
 * earliest queued deadline and then adds a worker. A worker that finishes takes the next queued
 * operation before going idle, and a worker idle for maxWorkerIdleTime removes itself. The pool
 * lists and the queue are guarded by this object's monitor, while each Worker and the
 * WorkerCreator wait on their own monitors. start() is needed for deadline-driven growth, because
 * perform itself creates a worker only when the pool is empty.
 */
package com.sellenia.activity;

import com.sellenia.monitor.OperationsPerSecondWatch;
import com.sellenia.monitor.Spy;
import com.sellenia.monitor.WatchDog;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.log4j.Logger;

public class DefaultConcurrentWorker implements Startable, Configurable, ConcurrentWorker {

    /**
     * 0 means no cap: createWorker then always adds a thread, even with an empty queue.
     */
    private int maxWorkers = 0;

    /**
     * Milliseconds, as are the create delays below, since they feed Thread.sleep.
     */
    private int maxWorkerIdleTime = 30 * 1000;
    private int minWorkerCreateDelay = 100;
    private int incrementalCreateDelay = 10;
    private int minCreateInterval = 100;

    /**
     * Ordered by when each worker went idle. removeLast gives work to the most recently idled
     * worker, so those at the front age toward maxWorkerIdleTime and retire first.
     */
    private LinkedList idleWorkers = new LinkedList();
    private LinkedList allWorkers = new LinkedList();

    private TimedOperationList todo = new TimedOperationList();
    private WorkerCreator workerCreator = new WorkerCreator();

    /* WATCHES */
    private static WatchDog waitTimeWatch = new WatchDog("Worker:wait time", 0, 100, 100, 2000);
    private static WatchDog queueSizeWatch = new WatchDog("Worker:waiting operations", 0, 10, 10, 2000);
    private static WatchDog workerCountWatch = new WatchDog("Worker:total threads", 0, 2, 2, 2000);
    private static WatchDog idleWorkerCountWatch = new WatchDog("Worker:idle threads", 0, 2, 2, 2000);
    private static WatchDog busyWorkerCountWatch = new WatchDog("Worker:busy threads", 0, 2, 2, 2000);
    private static OperationsPerSecondWatch operationsPerSecond = new OperationsPerSecondWatch("Worker:operations/sec", 0, 1000, 1000, 2000);
    /**
     * Static, so it counts across every instance of this class.
     */
    private static long totalOperations = 0;
    private int nextWorkerID = 1;
    private int level = 0;

    private static Logger logger = Logger.getLogger("com.sellenia.activity.worker");

    // Timeout handler passed to Spy with each operation.
    // Prints out worker information on spy timeout.
    private Runnable timeoutHandler = new Runnable() {
        // 0 marks that nothing has been printed yet, so the first timeout always prints.
        long lastPrint = 0;

        public void run() {
            long now = System.currentTimeMillis();
            // no more than 1 print per minute
            if(lastPrint == 0 || (now - lastPrint) > 60 * 1000) {
                printWorkers();
                lastPrint = now;
            }
        }
    };


    // Constructors
    public DefaultConcurrentWorker() {
    }

    public DefaultConcurrentWorker(int maxWorkers) {
        this.maxWorkers = maxWorkers;
    }


    /**
     * Reads only three settings, all under a child named worker; an absent element keeps the
     * current value as its default. incrementalCreateDelay and minCreateInterval always keep their
     * built-in values.
     */
    public void configure(Configuration configuration) throws ConfigurationException {
        Configuration c = configuration.getChild("worker");
        maxWorkers = c.getChild("maxWorkerThreads").getValueAsInteger(maxWorkers);
        maxWorkerIdleTime = c.getChild("maxWorkerIdleTime").getValueAsInteger(maxWorkerIdleTime);
        minWorkerCreateDelay = c.getChild("minWorkerCreationDelay").getValueAsInteger(minWorkerCreateDelay);

        logger.debug("maxWorkers=" + maxWorkers + " maxIdle=" + maxWorkerIdleTime + " minDelay=" + minWorkerCreateDelay);
    }

    // public functions
    public void perform(Runnable operation) {
        perform(operation, minWorkerCreateDelay);
    }

    /**
     * The floor grows with pool size. With minWorkerCreateDelay 100, incrementalCreateDelay 10 and
     * 5 workers, a requested 50 becomes 150, so larger pools wait longer before another thread is
     * added.
     */
    public void perform(Runnable operation, int maxDelayBeforeStart) {
        // make sure that delay is large enough depending on the size of the thread pool
        maxDelayBeforeStart = Math.max(maxDelayBeforeStart, minWorkerCreateDelay + allWorkers.size() * incrementalCreateDelay);
        // The Spy id travels with the entry, and timeoutHandler is what Spy is given to run for
        // this operation.
        int spyID = Spy.enter("Worker.perform", operation.getClass().getName(), timeoutHandler);
        OperationEntry entry = new OperationEntry(operation, maxDelayBeforeStart, spyID);
        addOperationEntry(entry);
        totalOperations++;
    }

    public int getThreadCount() {
        return (allWorkers.size());
    }

    synchronized void createWorker() {
        // With a cap set, a worker is added only while the pool is below the cap and work is
        // queued. The new worker goes through addIdleWorker, so it picks up the earliest queued
        // operation at once.
        if (maxWorkers == 0 || (allWorkers.size() < maxWorkers && todo.size() > 0)) {
            logger.debug("new worker thread created");
            Worker worker = new Worker(nextWorkerID++);
            allWorkers.add(worker);

            workerCountWatch.setValue(allWorkers.size());
            new Thread(worker,  "Worker " + worker.id).start();
            addIdleWorker(worker);
        }
    }

    /**
     * Called from the worker's own thread after its loop ends; die runs again so that active is
     * false on the isUseless path as well.
     */
    synchronized void removeWorker(Worker worker) {
        worker.die();
        allWorkers.remove(worker);
        idleWorkers.remove(worker);
        workerCountWatch.setValue(allWorkers.size());
        idleWorkerCountWatch.setValue(idleWorkers.size());

        logger.debug("worker thread deleted");

    }

    /**
     * Writes one line per worker to standard error: its id, busy flag, idle-list membership,
     * milliseconds since its last activity and the class of its current operation.
     */
    private synchronized void printWorkers() {
        // print active workers and related info to see what operations may be hanging
        synchronized (this) {
            System.err.println("--- WORKERS ---");
            Iterator iter = allWorkers.iterator();
            while (iter.hasNext()) {
                Worker w = (Worker) iter.next();
                OperationEntry oper = (OperationEntry) w.operation;
                System.err.println("WorkerID: " + w.id + " busy:" + w.busy + " idle:" + idleWorkers.contains(w) + " active:" + (System.currentTimeMillis() - w.lastActivity) + " oper:" + (oper != null ? oper.realOper.getClass().getName() : "NULL"));
            }
        }
    }

    // public functions
    public void start() {
        new Thread(workerCreator, "WorkerCreator").start();
        logger.debug("worker up and running");
    }

    /**
     * Signals the creator and every worker; each worker leaves its loop the next time it checks
     * active, then removes itself.
     */
    public synchronized void stop() {
        workerCreator.die();
        Iterator iter = allWorkers.iterator();
        while (iter.hasNext()) {
            Worker worker = (Worker) iter.next();
            worker.die();
        }
        logger.debug("worker stopped");
    }

    synchronized void addOperationEntry(OperationEntry entry) {
        if (idleWorkers.size() > 0) {
            Worker worker = (Worker) idleWorkers.removeLast();
            if (logger.isDebugEnabled()) {
                logger.debug("Giving a job to worker " + worker.id);
            }
            waitTimeWatch.setValue(0);
            worker.perform(entry);
        } else {
            logger.debug("Putting a job int todo queue");
            // Only a true result from schedule leads to action: an empty pool gets its first
            // worker directly, and otherwise the creator's deadline is recomputed.
            if (todo.schedule(entry)) {
                if (allWorkers.isEmpty()) {
                    createWorker();
                } else {
                    updateTimeout();
                }
            }
            queueSizeWatch.setValue(todo.size());

        }
        idleWorkerCountWatch.setValue(idleWorkers.size());
    }

    /**
     * A worker that frees up takes the earliest queued operation instead of going idle, and the
     * creator's deadline is recomputed because the head of the queue changed. The wait-time watch
     * records how long that operation sat queued.
     */
    synchronized void addIdleWorker(Worker worker) {
        if (todo.size() > 0) {
            final Operation oper = todo.deleteMin();
            queueSizeWatch.setValue(todo.size());
            waitTimeWatch.setValue((int) (System.currentTimeMillis() - ((OperationEntry) oper).arrivalTime));
            worker.perform(oper);
            updateTimeout();
        } else {
            idleWorkers.addLast(worker);
        }
        idleWorkerCountWatch.setValue(idleWorkers.size());
    }

    synchronized void removeIdleWorker(Worker worker) {
        idleWorkers.remove(worker);
        idleWorkerCountWatch.setValue(idleWorkers.size());
    }

    /**
     * A worker qualifies only if no operation has been handed to it and at least maxWorkerIdleTime
     * ms have passed since lastActivity. It leaves the idle list under this lock, so
     * addOperationEntry cannot hand it work afterward.
     */
    synchronized boolean isUseless(Worker worker) {
        if (worker.nextOperation == null && (System.currentTimeMillis() - worker.lastActivity) >= maxWorkerIdleTime) {
            removeIdleWorker(worker);
            return (true);
        } else {
            return (false);
        }
    }

    /**
     * A timeout of 0 tells the creator there is no deadline, so it waits until notified.
     */
    synchronized void updateTimeout() {
        if (todo.isEmpty()) {
            workerCreator.setTimeout(0);
        } else {
            TimedOperation next = todo.findMin();
            workerCreator.setTimeout(next.getScheduledTime());
        }
    }


    /* inner classes */
    class Worker implements Runnable {
        private int id;
        /**
         * Handoff slot written by perform under this worker's monitor and taken by run. operation
         * is the one currently running, which printWorkers reads.
         */
        private Operation nextOperation;
        private Operation operation;
        private boolean busy = false;
        private boolean active = true;
        long lastActivity = System.currentTimeMillis();

        public Worker(int id) {
            this.id = id;
        }

        public void perform(Operation oper) {
            synchronized (this) {
                nextOperation = oper;
                notify();
            }
        }

        public void die() {
            synchronized (this) {
                active = false;
                notify();
            }
        }

        public void run() {
            try {
                if (logger.isDebugEnabled()) logger.debug("Worker thread " + id + " activated");
                while (active) {
                    operation = null;
                    if (isUseless(this)) {
                        // worker is useless, get rid of it
                        break;
                    } else {
                        synchronized (this) {
                            if (nextOperation == null) {
                                // Remaining idle allowance: 30000 ms allowed with 12000 ms since
                                // lastActivity gives an 18000 ms wait. A negative value skips the
                                // wait, so the next isUseless call retires the worker.
                                long sleep = maxWorkerIdleTime - (System.currentTimeMillis() - lastActivity);
                                try {
                                    if (sleep >= 0) {
                                        wait(sleep);
                                    }
                                } catch (InterruptedException e) {
                                }
                                // Woken by perform, by die or by the timeout; the loop checks
                                // active and isUseless again before taking work.
                                continue;
                            }
                            operation = nextOperation;
                            nextOperation = null;
                        }
                        busy = true;
                        busyWorkerCountWatch.updateValue(1);
                        // An exception from the operation is printed and the worker carries on, so
                        // one failing task does not end the thread.
                        try {
                            operation.perform();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        busy = false;
                        busyWorkerCountWatch.updateValue( -1);
                        lastActivity = System.currentTimeMillis();
                        operationsPerSecond.addOperation();
                        // Returns through the pool, which may hand this worker the next queued
                        // operation at once.
                        addIdleWorker(this);
                    }
                }
                removeWorker(this);
                if (logger.isDebugEnabled()) logger.debug("Worker thread " + id + " idle");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class WorkerCreator implements Runnable {
        /**
         * currentTimeout is the deadline last set through setTimeout, and scheduledTimeout is the
         * one the run loop is acting on; 0 in either means none.
         */
        long currentTimeout = 0;
        long scheduledTimeout = 0;
        boolean active = true;

        public void die() {
            synchronized (this) {
                active = false;
                notify();
            }
        }

        public void setTimeout(long timeout) {
            synchronized (this) {
                currentTimeout = timeout;
                // Wakes the run loop only for a new deadline earlier than the one it waits on, or
                // when it waits with none. A later or zero deadline is picked up when the current
                // wait ends.
                if (currentTimeout > 0 && (scheduledTimeout == 0 || (scheduledTimeout > 0 && currentTimeout < scheduledTimeout))) {
                    notify();
                }
            }
        }

        public void run() {
            long now;
            while (active) {
                synchronized (this) {
                    scheduledTimeout = currentTimeout;
                }
                now = System.currentTimeMillis();
                if (scheduledTimeout > 0 && now > scheduledTimeout) {
                    // Cleared before createWorker, because creating a worker can call
                    // updateTimeout with the next deadline, and that value must not be overwritten
                    // afterward.
                    currentTimeout = 0;
                    createWorker();
                    try {
                        // The spacing grows with pool size: with three workers it is 100 + 3 × 10
                        // = 130 ms.
                        Thread.sleep(minCreateInterval + allWorkers.size() * incrementalCreateDelay);
                    } catch(Exception e) {}
                } else {
                    try {
                        synchronized (this) {
                            // Catches a deadline set between the snapshot and this lock; waiting
                            // here could otherwise miss its notify.
                            if (currentTimeout != scheduledTimeout) {
                                // Changed since the snapshot; loop to take the new time.
                            } else if (scheduledTimeout == 0) {
                                wait();
                            } else if (scheduledTimeout > now) {
                                wait(scheduledTimeout - now);
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }
            }
        }

    }

    public int getMaxWorkerIdleTime() {
        return maxWorkerIdleTime;
    }

}
