package com.sellenia.activity;

import com.sellenia.monitor.OperationsPerSecondWatch;
import com.sellenia.monitor.WatchDog;

import org.apache.avalon.framework.activity.Startable;
import org.apache.avalon.framework.configuration.Configurable;
import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.service.ServiceException;
import org.apache.avalon.framework.service.ServiceManager;
import org.apache.avalon.framework.service.Serviceable;

/**
 * Abstract base class for Executer implementations. This class
 * runs one worker queue for each queue. Each queue has an own
 * workspace object. If no multi threading is permitted, a
 * single queue is used for all events.
 */
public abstract class AbstractExecuter implements Startable, Configurable, Serviceable {

    /** Flag, whether executer may use more than one thread. */
    private boolean multiThread;

    /** Flag, whether executer requests can block if queue is full. */
    private boolean blockable;

    /** Worker used for executing requests. */
    private ConcurrentWorker worker;

    /** Worker queue for Executables. */
    private WorkerQueue[] workerQueue = { new InstantWorkerQueue() };

    /** Own workspaces for each queue. */
    private Object[] workspaces = { null };

    /** Name of the executer. */
    private String name;

    /** Number of queues to process. */
    private int queueCount = 1;

    /** Number of threads in the pool, shared among all queues. */
    private int workerNumber = 1;

    /** Maximum delay limit. If delay is longer, requests are skipped. */
    private int maxDelay = 5 * 1000;

    /** Maximum number of events in the queue before they are skipped. */
    private int maxQueueSize = 500;

    /** Maximum number of operations per a given time window. */
    private int maxOperations = 1000;

    /** Time window in milliseconds for speed limit check. */
    private int timeWindow = 2000;

    /** Time in milliseconds used between load updates. */
    private int loadReportInterval = 2000;

    /** Time in milliseconds after which a watch dog is automatically reset. */
    private int watchDogResetTime = 2 * loadReportInterval;

    /** Last load report times. */
    private long[] lastLoadReport = { System.currentTimeMillis() };

    /** Watch dog for measuring the total load of all queues. */
    private WatchDog totalLoadWatch;
    
    /** Watch dog for measuring execution delay time. */
    private WatchDog[] delayWatch;

    /** Watch dog for measuring load. */
    private WatchDog[] loadWatch;

    /** Watch dog for measuring queue size. */
    private WatchDog[] queueSizeWatch;

    /** Watch dog for measuring executed operations per second. */
    private OperationsPerSecondWatch[] performanceWatch;

    /** Watch dog for measuring skipped operations per second. */
    private OperationsPerSecondWatch[] skipWatch;

    /** Is set to <code>true</code> when fully initialized. */
    private boolean ready = false;
    
    /** Load monitor used for getting load average of last few seconds. */
    private LoadMonitor loadMonitor = new LoadMonitor(10.0);


    /**
     * threadPool only picks the worker service role in service(); multiThread decides whether
     * configure() may keep more than one queue.
     */
    protected AbstractExecuter(String name, boolean blockable, boolean multiThread, int threadPool) {
        this.name = name;
        this.blockable = blockable;
        this.multiThread = multiThread;
        this.workerNumber = threadPool;
    }


    /* ************** CONFIGURATION ********************** */

    public void configure(Configuration configuration) throws ConfigurationException {
        // Limits are read from limits/<name in lower case>; missing children keep the current
        // field values. Call this before start(), because start() sizes every array from
        // queueCount.
        Configuration conf = configuration.getChild("limits").getChild(name.toLowerCase());
        maxDelay = conf.getChild("maxDelay").getValueAsInteger(maxDelay);
        maxQueueSize = conf.getChild("maxQueueSize").getValueAsInteger(maxQueueSize);
        maxOperations = conf.getChild("maxOperations").getValueAsInteger(maxOperations);
        timeWindow = conf.getChild("timeWindow").getValueAsInteger(timeWindow);
        queueCount = conf.getChild("queueCount").getValueAsInteger(queueCount);
        // An executer that may not use several threads is clamped to one queue, so all executables
        // share one queue and one workspace.
        if (queueCount > 1 && !multiThread) {
            System.err.println("Multi-threading not allowed for " + name + ", forcing queueCount=1");
            queueCount = 1;
        }
    }

    /**
     * Executables passed in before start() has finished are dropped without being counted.
     */
    public void execute(Executable executable) {
        if (!ready) return;
        // The queue comes from the hash code, so an executable always lands in the same queue and
        // run() finds the same index again. Example: hash -7 with 3 queues gives 7 % 3 = 1.
        int queueNum = Math.abs(executable.hashCode()) % queueCount;
        // Only accepted executables raise the queue size watch, which run() lowers again; a
        // refused one is counted as skipped.
        if (workerQueue[queueNum].add(executable)) {
            queueSizeWatch[queueNum].updateValue(1);
        }
        else {
            skipWatch[queueNum].addOperation();
        }
    }

    /**
     * service() must have run first, since every queue wraps the worker it looked up. These arrays
     * replace the one-element defaults.
     */
    public void start() throws Exception {
        workerQueue = new WorkerQueue[queueCount];
        delayWatch = new WatchDog[queueCount];
        loadWatch = new WatchDog[queueCount];
        queueSizeWatch = new WatchDog[queueCount];
        performanceWatch = new OperationsPerSecondWatch[queueCount];
        skipWatch = new OperationsPerSecondWatch[queueCount];
        lastLoadReport = new long[queueCount];
        workspaces = new Object[queueCount];
        for (int i = 0; i < queueCount; i++) {
            delayWatch[i] = new WatchDog("Executer/" + name + "/" + (i + 1) + ": delay",
                                         0, 1000, 1000,
                                         2000, 0, watchDogResetTime);
            loadWatch[i] = new WatchDog("Executer/" + name + "/" + (i + 1) + ": load",
                                        0, 10, 10,
                                        2000, 0, watchDogResetTime);
            queueSizeWatch[i] = new WatchDog("Executer/" + name + "/" + (i + 1) + ": queue size",
                                             0, 50, 50, 2000);
            performanceWatch[i] = new OperationsPerSecondWatch("Executer/" + name + "/" + (i + 1) + ": operations/sec",
                                                               0, 50, 50, 2000);
            skipWatch[i] = new OperationsPerSecondWatch("Executer/" + name + "/" + (i + 1) + ": skipped/sec",
                                                        0, 50, 50, 2000);

            // All queues share the one worker, so the thread pool is shared among them.
            workerQueue[i] = new DefaultWorkerQueue(worker);
            workerQueue[i].setSizeLimit(maxQueueSize, blockable);
            workerQueue[i].setSpeedLimit(maxOperations, timeWindow);
                        
            // Each queue gets one workspace, created once, and every executable in that queue
            // receives the same object.
            workspaces[i] = createWorkspace();
            lastLoadReport[i] = System.currentTimeMillis();
        }
        totalLoadWatch = new WatchDog("Executer/" + name + ": total load",
                                 0, 20, 20,
                                 2000, 0, watchDogResetTime);
        // Set last so execute() ignores requests until every array is filled.
        ready = true;
    }

    /**
     * Only the queues are stopped; the shared worker is left running.
     */
    public void stop() throws Exception {
        for (int i = 0; i < queueCount; i++) {
            workerQueue[i].stop();
        }
    }

    /**
     * Returns the current load average of the queues.
     *
     * @return the current load
     */
    public double getLoad() {
        return loadMonitor.getLoad();
    }

    
    /** 
     * Returns the workspace for a specific queue. This may be
     * overwritten by subclasses to return some queue dependent members
     * which are passed only by reference. This saves unnecessary
     * thread synchronization.
     *
     * @return workspace object for one queue
     */
    protected Object createWorkspace() {
        return null;
    }


    /* ************** SERVICE ********************** */

    public void service(ServiceManager manager) throws ServiceException {
        String workerRole = ConcurrentWorker.ROLE;
        // A pool-size specific role is used when registered. Example: workerNumber 4 looks up ROLE
        // + "/4", otherwise the plain ROLE.
        if (workerNumber > 1 && manager.hasService(workerRole + "/" + workerNumber)) {
            workerRole = ConcurrentWorker.ROLE + "/" + workerNumber;
        }
        worker = (ConcurrentWorker) manager.lookup(workerRole);
    }


    /**
     * Called when execution of an executable somehow failed.
     *
     * @param executable the failed executable
     * @param e the exception that caused failure
     */
    protected void executionFailed(Executable executable, Exception e) {
        // Nothing to do here. Subclasses may override this method.
    }


    /**
     * The watch gets the monitor's average truncated to an int, not the raw value passed in.
     */
    protected void updateTotalLoad(double load) {
        loadMonitor.updateLoad(load);
        int tot = (int) loadMonitor.getLoad();
        totalLoadWatch.setValue(tot);
    }
    
    /**
     * Unit of work executed in one of the queues.
     */
    public abstract class Executable implements Runnable {

        /**
         * Taken when the object is built, so the delay also counts time before execute() was
         * called.
         */
        long queueTime = System.currentTimeMillis();

        public void run() {
            // Matches the index chosen in execute() as long as hashCode() gives the same value.
            int queueNum = Math.abs(hashCode()) % queueCount;
            queueSizeWatch[queueNum].updateValue(-1);
            int delay = (int) (System.currentTimeMillis() - queueTime);
            delayWatch[queueNum].setValue(delay);

            // Check if we may drop this event due to long queueing time.
            if (maxDelay > 0 && delay > maxDelay && maySkip()) {
                skipWatch[queueNum].addOperation();
                return;
            }
            // Handle the authorized event
            try {
                // A failure goes to executionFailed() and is still counted as a performed
                // operation.
                execute(workspaces[queueNum]);
            }
            catch (Exception e) {
                executionFailed(this, e);
            }
            performanceWatch[queueNum].addOperation();

            // Update load
            long now = System.currentTimeMillis(); 
            // Load is reported at most once per interval per queue. Example: last report at 10000
            // and interval 2000 means the next comes at 12000 or later.
            if (now >= lastLoadReport[queueNum] + loadReportInterval) {
                // The queue load is scaled by 100 before reporting; 0.37 becomes 37.
                double load = workerQueue[queueNum].getLoad() * 100;
                updateTotalLoad(load);
                loadWatch[queueNum].setValue((int) Math.round(load));
                lastLoadReport[queueNum] = now;
            }
        }

        /**
         * Returns whether it is ok to skip the execution of this object
         * if it has been waiting too long.
         */
        protected boolean maySkip() { return true; }

        /**
         * Receives its queue's workspace, which is null unless createWorkspace() is overridden.
         */
        protected abstract void execute(Object workspace);

    }

}
