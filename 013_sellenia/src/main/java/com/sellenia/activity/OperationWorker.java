/*
 * A Runnable loop that takes operations from an OperationQueue and performs them one after another
 * until stopWorking clears the active flag. Exceptions from perform are printed and the loop goes
 * on. For a TimedOperation it records how late the start was against its target time, and every
 * pass is counted in a per-second watch shared by all workers.
 */
package com.sellenia.activity;

import com.sellenia.monitor.OperationsPerSecondWatch;
import com.sellenia.monitor.Spy;
import com.sellenia.monitor.WatchDog;

public class OperationWorker implements Runnable {
    
    private OperationQueue queue;
    
    /**
     * Checked only between operations, so stopWorking takes effect after the current removeNext
     * returns, which with a blocking queue waits for another operation.
     */
    private boolean active = false;

    static OperationsPerSecondWatch perSec = new OperationsPerSecondWatch(
        "Scheduler: operations/sec", 0, 10, 10, 2000);

    static WatchDog delayWatch = new OperationsPerSecondWatch(
        "Scheduler: delay", 0, 1000, 1000, 20000);

    public OperationWorker(OperationQueue queue) {
        this.queue = queue;
    }

    public void stopWorking() {
        active = false;
    }

    public void run() {
        active = true;
        try {
            while (active) {
                Operation operation = queue.removeNext();
                if (operation != null) {
                    try {
                        long startTime = System.currentTimeMillis();
                        if (operation instanceof TimedOperation) {
                            // Example: a target of 1000 and a start at 1030 give a delay of 30; an
                            // early start gives a negative value.
                            long delay = startTime - ((TimedOperation) operation).getTargetTime();
                            delayWatch.setValue((int) delay);
                        } 
                        int spyID = Spy.enter("OperationWorker", operation.getClass().getName());
                        
                        operation.perform();

                        Spy.exit(spyID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Counted on every pass, including when removeNext returned null.
                perSec.addOperation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
