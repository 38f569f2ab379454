package com.sellenia.activity;

import com.sellenia.monitor.WatchDog;

import org.apache.avalon.framework.activity.Startable;

/**
 *  Scheduler that executes timed operations from its queue
 *  in a separate worker thread.
 */
public class DefaultScheduler implements Startable, Scheduler {

    private TimedOperationList queue = new TimedOperationList();
    private OperationWorker worker = new OperationWorker(queue);

    /**
     *  Monitors the size of the scheduler queue.
     */
    public static WatchDog queueWatch = new WatchDog("Scheduler: queue size", 0, 10, 10, 2000);

    /**
     * Schedule given operation at its target time.
     */
    public void scheduleOperation(TimedOperation operation) {
	// The target time is set before insertion, so the queue orders by it.
	operation.initTargetTime();
	queue.schedule(operation);
	queueWatch.setValue(queue.size());
    }

    public void scheduleOperationAfter(TimedOperation operation, long after) {
	operation.setRelativeTargetTime(after);
	scheduleOperation(operation);
    }

    public void rescheduleOperation(TimedOperation operation) {
	operation.initTargetTime();
	// The target time is set again before the queued operation is moved.
	queue.reschedule(operation);
	queueWatch.setValue(queue.size());
    }

    public void cancelOperation(TimedOperation operation) {
	queue.cancel(operation);
	queueWatch.setValue(queue.size());
    }

    public void start() {
	// The queue is worked off by OperationWorker in its own thread; stop() asks it to stop.
	new Thread(worker).start();
    }

    public void stop() {
	worker.stopWorking();
    }
}
