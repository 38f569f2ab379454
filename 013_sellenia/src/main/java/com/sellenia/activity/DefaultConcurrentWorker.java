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

/**
 * You can perform operations in a different thread, you can decide when they should start
 * and how many concurrent threads you want.
 *
 * It also provides operations/second monitor.
 */
public class DefaultConcurrentWorker implements Startable, Configurable, ConcurrentWorker {

    /**
     * Zero disables the cap in createWorker; any positive value limits allWorkers.size().
     */
    private int maxWorkers = 0; // unlimited

    private int maxWorkerIdleTime = 30 * 1000; // 30 seconds

    private int minWorkerCreateDelay = 100; // 1/10 seconds

    /**
     * Per-worker increment added to both the start deadline and the creator's pause, so a bigger
     * pool waits longer before growing.
     */
    private int incrementalCreateDelay = 10; // *number of workers

    /**
     * Neither this nor incrementalCreateDelay is read by configure, so only their defaults apply.
     */
    private int minCreateInterval = 100; // 1/10 seconds

    /**
     * Idle workers are taken from the tail, so the most recently freed worker is reused first and
     * older ones can age out.
     */
    private final LinkedList<Worker> idleWorkers = new LinkedList<Worker>();
    private final LinkedList<Worker> allWorkers = new LinkedList<Worker>();
    private final TimedOperationList todo = new TimedOperationList();
    private final WorkerCreator workerCreator = new WorkerCreator();



    // Static monitoring Watches
    private static WatchDog waitTimeWatch = new WatchDog("Worker:wait time", 0, 100, 100, 2000);
    /**
     * These watches are static, so every instance of this class reports into the same counters.
     */
    private static WatchDog queueSizeWatch = new WatchDog("Worker:waiting operations", 0, 10, 10, 2000);
    private static WatchDog workerCountWatch = new WatchDog("Worker:total threads", 0, 2, 2, 2000);
    private static WatchDog idleWorkerCountWatch = new WatchDog("Worker:idle threads", 0, 2, 2, 2000);
    private static WatchDog busyWorkerCountWatch = new WatchDog("Worker:busy threads", 0, 2, 2, 2000);
    private static OperationsPerSecondWatch operationsPerSecond =
	new OperationsPerSecondWatch("Worker:operations/sec", 0, 1000, 1000, 2000);
    private static long totalOperations = 0;

    private int nextWorkerID = 1;

    private static final Logger logger = Logger.getLogger("com.sellenia.activity.worker");

    public DefaultConcurrentWorker() {
    }

    public DefaultConcurrentWorker(int maxWorkers) {
	this.maxWorkers = maxWorkers;
    }

    public void configure(Configuration configuration) throws ConfigurationException {
	Configuration c = configuration.getChild("worker");
	maxWorkers = c.getChild("maxWorkerThreads").getValueAsInteger(maxWorkers);
	maxWorkerIdleTime = c.getChild("maxWorkerIdleTime").getValueAsInteger(maxWorkerIdleTime);
	minWorkerCreateDelay = c.getChild("minWorkerCreationDelay").getValueAsInteger(minWorkerCreateDelay);
	logger.debug("maxWorkers=" + maxWorkers + " maxIdle=" + maxWorkerIdleTime + " minDelay=" + minWorkerCreateDelay);
    }

    /**
     * Perform given operation by an idle thread. If no more threads are available,
     * operation will queued until an idle thread exists */
    public void perform(Runnable operation) {
	perform(operation, minWorkerCreateDelay);
    }

    /**
     * Perform given operation by an idle thread before specified number of milliseconds have
     * elapsed. If no more threads are available, operation will be queued until
     * an idle thread exists
     */
    public void perform(Runnable operation, int maxDelayBeforeStart) {
	// Raises the deadline to at least the creation delay for the current pool size; with 5 workers
	// that is 100 + 5 * 10 = 150 ms, even if a caller asks for 0.
	maxDelayBeforeStart = Math.max(maxDelayBeforeStart,
				       minWorkerCreateDelay + allWorkers.size() * incrementalCreateDelay);
	int spyID = Spy.enter("Worker.perform", operation.getClass().getName(),
			      timeoutHandler);
	OperationEntry entry = new OperationEntry(operation, maxDelayBeforeStart, spyID);

	addOperationEntry(entry);
	totalOperations++;
    }

    /**
     * returns number of threads in pool
     */
    public int getThreadCount() {
	return allWorkers.size();
    }

    /**
     * create thread
     */
    synchronized void createWorker() {
	if (maxWorkers == 0 || allWorkers.size() < maxWorkers && todo.size() > 0) {
	    logger.debug("new worker thread created");
	    Worker worker = new Worker(nextWorkerID++);
	    allWorkers.add(worker);
	    workerCountWatch.setValue(allWorkers.size());
	    new Thread(worker, "Worker " + worker.id).start();
	    // The new worker is offered to addIdleWorker straight away, so it picks up the earliest
	    // queued entry if there is one.
	    addIdleWorker(worker);
	}
    }

    /**
     * remove thread
     */
    synchronized void removeWorker(Worker worker) {
	worker.die();
	allWorkers.remove(worker);
	idleWorkers.remove(worker);
	workerCountWatch.setValue(allWorkers.size());
	idleWorkerCountWatch.setValue(idleWorkers.size());
	logger.debug("worker thread deleted");
    }

    private synchronized void printWorkers() {
	// The nested block locks the same monitor already held by this synchronized method.
	synchronized(this) {
	    System.err.println("--- WORKERS ---");
	    Iterator<Worker> iter = allWorkers.iterator();
	    while (iter.hasNext()) {
		Worker w = iter.next();
		// The cast holds because the entries handed to workers come from addOperationEntry, which
		// always passes an OperationEntry.
		OperationEntry oper = (OperationEntry) w.operation;
		System.err.println("WorkerID: " + w.id + " busy:" + w.busy +
				   " idle:" + idleWorkers.contains(w) +
				   " active:" + (System.currentTimeMillis() - w.lastActivity) +
				   " oper:" + (oper != null ? oper.realOper.getClass().getName() : "NULL"));
	    }
	}
    }

    /**
     * Passed to Spy.enter for each job. It dumps the worker table at most once a minute, and on
     * its very first call because lastPrint starts at zero.
     */
    private final Runnable timeoutHandler = new Runnable() {
	    long lastPrint = 0;
	    public void run() {
		long now = System.currentTimeMillis();
		if(lastPrint == 0 || now - lastPrint > 1 * 60 * 1000) {
		    printWorkers();
		    lastPrint = now;
		}
	    }
	};

    public void start() {
	new Thread(workerCreator, "WorkerCreator").start();
	logger.debug("worker up and running");
    }

    public synchronized void stop() {
	// Workers are only flagged. One busy with an operation finishes it, then leaves its loop and
	// removes itself.
	workerCreator.die();

	Iterator<Worker> iter = allWorkers.iterator();
	while (iter.hasNext()) {
	    Worker worker = iter.next();
	    worker.die();
	}
	logger.debug("worker stopped");
    }

    synchronized void addOperationEntry(OperationEntry entry) {
	if (idleWorkers.size() > 0) {
	    Worker worker = idleWorkers.removeLast();
	    if (logger.isDebugEnabled()) {
		logger.debug("Giving a job to worker " + worker.id);
	    }
	    waitTimeWatch.setValue(0);
	    worker.perform(entry);
	}
	else {
	    if (logger.isDebugEnabled()) {
		logger.debug("Putting a job int todo queue");
	    }
	    if (todo.schedule(entry)) {
		// An empty pool gets a worker at once. Otherwise the creator's wake-up time is moved to
		// the earliest scheduled entry, and a worker is added only if that deadline passes with no
		// worker freed.
		if (allWorkers.isEmpty()) {
		    createWorker();
		}
		else {
		    updateTimeout();
		}
	    }
	    queueSizeWatch.setValue(todo.size());
	}
	idleWorkerCountWatch.setValue(idleWorkers.size());
    }

    synchronized void addIdleWorker(Worker worker) {
	if (todo.size() > 0) {
	    Operation oper = todo.deleteMin();
	    queueSizeWatch.setValue(todo.size());
	    // Update wait time monitor
	    waitTimeWatch.setValue((int) (System.currentTimeMillis() - ((OperationEntry) oper).arrivalTime));
	    worker.perform(oper);
	    updateTimeout();
	}
	else {
	    idleWorkers.addLast(worker);
	}
	idleWorkerCountWatch.setValue(idleWorkers.size());
    }

    synchronized void removeIdleWorker(Worker worker) {
	idleWorkers.remove(worker);
	idleWorkerCountWatch.setValue(idleWorkers.size());
    }

    synchronized boolean isUseless(Worker worker) {
	// Runs under the pool lock, like addOperationEntry. A worker is either given a job before this
	// check or dropped from the idle list here, so it can't be handed work after deciding to exit.
	if (worker.nextOperation == null &&
	    System.currentTimeMillis() - worker.lastActivity >= maxWorkerIdleTime) {
	    // if thread is idle for too long: kill (if not busy already)
	    removeIdleWorker(worker);
	    return true;
	}
	return false;
    }

    synchronized void updateTimeout() {
	if (todo.isEmpty()) {
	    workerCreator.setTimeout(0);
	}
	else {
	    TimedOperation next = todo.findMin();
	    workerCreator.setTimeout(next.getScheduledTime());
	}
    }

    /**
     * wait for start, execute operation, wait...
     */
    class Worker implements Runnable {
	private final int id;
	private Operation nextOperation;
	private Operation operation;
	private boolean busy = false;
	private boolean active = true;
	long lastActivity = System.currentTimeMillis();

	public Worker(int id) {
	    this.id = id;
	}

	public void perform(Operation oper) {
	    synchronized(this) {
		nextOperation = oper;
		notify();
	    }
	}

	public void die() {
	    synchronized(this) {
		active = false;
		notify();
	    }
	}

	public void run() {
	    try {
		if (logger.isDebugEnabled()) {
		    logger.debug("Worker thread " + id + " activated");
		}
		while(active) {
		    operation = null;
		    if (isUseless(this)) {
			break;
		    }
		    synchronized(this) {
			if (nextOperation == null) {
			    // This is the time left until the idle limit. A negative value skips the wait, and
			    // the next isUseless check ends the thread.
			    long sleep = maxWorkerIdleTime - (System.currentTimeMillis() - lastActivity);
			    try {
				if(sleep >= 0) wait(sleep);
			    }
			    catch (InterruptedException e) {}
			    // Looping back re-runs isUseless after every wake-up, whether a notify from
			    // perform or die woke it or the wait timed out.
			    continue;
			}
			// operation is kept in a field only so printWorkers can report what each worker is
			// running.
			operation = nextOperation;
			nextOperation = null;
		    }
		    busy = true;
		    busyWorkerCountWatch.updateValue(1);
		    try {
			operation.perform();
		    }
		    catch (Exception e) {
			e.printStackTrace();
		    }
		    busy = false;
		    busyWorkerCountWatch.updateValue(-1);
		    lastActivity = System.currentTimeMillis();
		    operationsPerSecond.addOperation();
		    // Marking the worker idle may hand it the next queued entry at once, so it loops
		    // without waiting.
		    addIdleWorker(this);
		}
		removeWorker(this);
		if (logger.isDebugEnabled()) {
		    logger.debug("Worker thread " + id + " idle");
		}
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }


    /**
     * Creates new worker threads when OperationEntries in the todo list
     * have been waiting past their scheduled time.
     */
    class WorkerCreator implements Runnable {
	long currentTimeout = 0;
	long scheduledTimeout = 0;
	boolean active = true;

	public void die() {
	    synchronized(this) {
		active = false;
		notify();
	    }
	}

	public void setTimeout(long timeout) {
	    synchronized(this){
		currentTimeout = timeout;
		// The creator is woken only if it is waiting with no timeout or the new deadline is
		// earlier than the one it is waiting for. A later deadline is picked up after its current
		// wait ends.
		if(currentTimeout > 0 &&
		   (scheduledTimeout == 0 ||
		    (scheduledTimeout > 0 && currentTimeout < scheduledTimeout))) {
		    notify();
		}
	    }
	}

	/**
	 * wait for timeout, create worker, wait...
	 */
	public void run() {
	    long now;
	    while(active) {
		synchronized(this) {
		    scheduledTimeout = currentTimeout;
		}
		now = System.currentTimeMillis();
		// After creating a worker the creator pauses, for example 100 + 10 * 10 = 200 ms with ten
		// workers, so a backlog adds threads gradually.
		if(scheduledTimeout > 0 && now > scheduledTimeout) {
		    currentTimeout = 0;
		    createWorker();
		    try {
			Thread.sleep(minCreateInterval + allWorkers.size() * incrementalCreateDelay);
		    }
		    catch (Exception e) {
		    }
		}
		else {
		    try {
			synchronized(this) {
			    // A setTimeout that arrives between the snapshot and this block would otherwise be
			    // missed. The loop re-reads it instead of waiting on the old value.
			    if (currentTimeout != scheduledTimeout) {
				// Changed since the snapshot; loop to take the new time.
			    } else if (scheduledTimeout == 0) {
				wait();
			    }
			    else if (scheduledTimeout > now) {
				wait(scheduledTimeout - now);
			    }
			}
		    }
		    catch (InterruptedException e) {
		    }
		}
	    }
	}
    }

    public int getMaxWorkerIdleTime() {
	return maxWorkerIdleTime;
    }
}
