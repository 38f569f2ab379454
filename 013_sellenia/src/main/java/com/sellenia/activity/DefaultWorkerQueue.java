/*
 * A first-in first-out list of Runnables run one at a time. add appends, and when an item enters
 * an empty queue with no drain running, it hands the queue itself to the ConcurrentWorker; run
 * then drains the list until it is empty or the queue is stopped. The object's monitor guards the
 * list and the active flag, and the notify after each item wakes an adder blocked by the size
 * limit. An optional speed limit keeps a ring of start times, so at most speedLimit runnables
 * start within timeWindow milliseconds, and an optional filter drops runnables without running
 * them. Static watches count queues, active queues, queued items, ignored adds and sleep time
 * across all instances.
 */
package com.sellenia.activity;

import com.sellenia.monitor.OperationsPerSecondWatch;
import com.sellenia.monitor.Spy;
import com.sellenia.monitor.WatchDog;
import com.sellenia.util.filter.Filter;
import com.sellenia.util.load.WorkingTime;

import java.util.LinkedList;

import org.apache.log4j.Logger;

public class DefaultWorkerQueue implements WorkerQueue, Runnable {
    private boolean stopped = false;
    private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
    private final ConcurrentWorker worker;
    private final WorkingTime workingTime = new WorkingTime();
    /**
     * Zero means no size limit.
     */
    private int sizeLimit = 0;
    private boolean finalized = false;
    private boolean active = false;
    private int speedLimit = 0;
    private int timeWindow = 0;
    /**
     * When true, add waits for room while overloaded; when false, it rejects at once.
     */
    private boolean block = true;
    /**
     * firstTime is the ring index of the oldest recorded start in times, and timeCount is how many
     * starts are held, at most speedLimit.
     */
    private int firstTime = 0;
    private int timeCount = 0;
    private long[] times;
    private Filter filter = null;
    
    private static WatchDog totalQueueCount = new WatchDog("Worker queues: total", 0, 10, 10, 2000);
    private static WatchDog activeQueueCount = new WatchDog("Worker queues: active", 0, 10, 10, 2000);
    private static WatchDog queueSizeWatch = new WatchDog("Worker queue: size", 0, 100, 100, 2000);
    private static OperationsPerSecondWatch ignoredCountWatch = new OperationsPerSecondWatch("Worker queue: ignored/sec", 0, 100, 100, 2000);
    private static OperationsPerSecondWatch sleepTimeWatch = new OperationsPerSecondWatch("Worker queue: sleep time", 0, 100, 100, 2000);
    
    private static Logger fixLogger = Logger.getLogger("com.sellenia.fix");
    
    /**
     * The longest add waits for room before it adds anyway.
     */
    private int MAX_BLOCK_TIME = 60000;
    
    public DefaultWorkerQueue(ConcurrentWorker worker) {
        this.worker = worker;
        totalQueueCount.updateValue(1);
    }
    
    public boolean add(Runnable runnable) {
        // After stop the runnable is discarded, yet add still reports success.
        if (stopped) return true;
        boolean schedule = false;
        
        synchronized (this) {
            long blockStart = System.currentTimeMillis();
            // The overload test is repeated after every wait, since a notify or a timeout can come
            // while the queue is still full.
            while (isOverloaded()) {
                if (!block) {
                    ignoredCountWatch.addOperation();
                    return false;
                } else {
                    long blockTime = System.currentTimeMillis() - blockStart;
                    if (blockTime < MAX_BLOCK_TIME) {
                        try {
                            wait(MAX_BLOCK_TIME - blockTime);
                        }
                        catch (Exception e) {}                        
                    }
                    else {
                        fixLogger.warn("WorkerQueue.add() has been blocked for too long time " +
                        "(" + blockTime + " ms), allowing add now");
                        // After MAX_BLOCK_TIME the item is added beyond the limit and a run is
                        // requested; if a drain is already active, run's active check returns at
                        // once.
                        schedule = true;
                        break;
                    }
                }
            }
            boolean wasFirst = queue.isEmpty();
            queue.add(runnable);
            queueSizeWatch.updateValue(1);
            // Only the first item into an idle queue starts a run; later items are taken by the
            // drain already under way.
            if (wasFirst && ! active)
                schedule = true;
        }
        
        if (schedule) {
            worker.perform(this, 100);
        }
        return true;
    }
    
    public void stop() {
        stopped = true;
    }
    
    public boolean isOverloaded() {
        synchronized (this) {
            return sizeLimit > 0 && queue.size() >= sizeLimit;
        }
    }
    
    public void finalize() {
        if (!finalized) {
            totalQueueCount.updateValue(-1);
            finalized = true;
        }
        else
            System.err.println("Worker Queue finalized twice!");
    }
    
    public boolean isStopped() { return stopped; }
    
    public int getSize() {
        synchronized (this) {
            return queue.size();
        }
    }
    
    /**
     * The active flag lets only one drain run at a time; a second call logs and returns.
     */
    public void run() {
        synchronized (this) {
            if (active) {
                System.err.println("Avoided concurrent worker queue execution");
                return;
            }
            active = true;
        }
        boolean reschedule = false;
        workingTime.setWorking(true);
        activeQueueCount.updateValue(1);
        try {
            while (! stopped) {
                Runnable runnable = null;
                synchronized (this) {
                    if (queue.isEmpty()) {
                        // Clearing active and leaving the loop under the same lock that add uses
                        // means an add that comes right after sees an empty, inactive queue and
                        // starts a new run, so no item is stranded.
                        active = false;
                        notify();
                        break;
                    }
                    runnable = queue.removeFirst();
                    queueSizeWatch.updateValue(-1);
                }
                // Runnables the filter rejects are dropped but still count for the notify below.
                if (filter == null || filter.accept(runnable)) {
                    if (speedLimit > 0) {
                        int waitTime;
                        // Sleeps until the oldest start in the ring leaves the window, then checks
                        // again.
                        while ((waitTime = checkTimeWindow()) > 0) {
                            try {
                                sleepTimeWatch.addOperation(waitTime);
                                Thread.sleep(waitTime);
                            }
                            catch (Exception e) { }
                        }
                    }
                    try {
                        int spyID = Spy.enter("DefaultWorkerQueue.run", runnable.getClass().getName());
                        if (speedLimit > 0) {
                            // Slot after the newest entry: with speedLimit 3, firstTime 2 and
                            // timeCount 1, the start goes to index 0.
                            int index = (firstTime + timeCount) % speedLimit;
                            times[index] = System.currentTimeMillis();
                            timeCount ++;
                            }
                        runnable.run();
                        Spy.exit(spyID);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Wakes one adder waiting for room after each item is taken off.
                synchronized (this) { notify(); }
            }
        }
        catch (Exception e) {
            fixLogger.fatal("Avoided worker queue death because of this exception:", e);
            synchronized (this) {
                active = false;
                if (!queue.isEmpty())
                    reschedule = true;
            }
        }
        activeQueueCount.updateValue(-1);
        // On stop, the items left behind are taken off the shared size count.
        if (stopped)
            queueSizeWatch.updateValue(-queue.size());
        workingTime.setWorking(false);
        if (reschedule) {
            worker.perform(this);
        }
    }
    
    public double getLoad() {
        return workingTime.getLoad();
    }
    
    public void setSizeLimit(int limit, boolean block) {
        sizeLimit = limit;
        this.block = block;
    }
    
    public int getSizeLimit() { return sizeLimit; }
    
    public boolean addingMayBlock() { return block; }
    
    /**
     * Resets the ring of start times; a count of 0 turns the limit off, since run only applies it
     * when speedLimit is above 0.
     */
    public synchronized void setSpeedLimit(int count, int timeWindow) {
        speedLimit = count;
        this.timeWindow = timeWindow;
        times = new long[speedLimit];
        firstTime = 0;
        timeCount = 0;
    }
    
    // Drops start times older than the window; returns ms to wait while the window is full, else 0.
    private int checkTimeWindow() {
        long now = System.currentTimeMillis();
        long timeLimit = now - timeWindow;
        while (timeCount > 0 && times[firstTime] <= timeLimit) {
            firstTime++;
            if (firstTime >= speedLimit)
                firstTime = 0;
            timeCount --;
        }
        // Example: speedLimit 2, timeWindow 1000, now 5000 and starts at 4300 and 4600 give a
        // limit of 4000; nothing is dropped, the ring is full, so the wait is 4300 - 4000 = 300
        // ms.
        if (timeCount == speedLimit)
            return (int) (times[firstTime] - timeLimit);
        return 0;
    }
    
    public void setOperationFilter(Filter filter) {
        this.filter = filter;
    }
}
