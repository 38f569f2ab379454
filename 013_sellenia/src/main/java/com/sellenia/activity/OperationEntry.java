/*
 * A TimedOperation that wraps a Runnable and targets creation time plus maxDelayBeforeStart
 * milliseconds. perform closes the Spy section it was given, opens its own section unless the
 * wrapped runnable is a DefaultWorkerQueue, which opens a section for each item itself, and prints
 * exceptions instead of rethrowing them.
 */
package com.sellenia.activity;

import com.sellenia.monitor.Spy;

class OperationEntry extends TimedOperation {

    long arrivalTime = System.currentTimeMillis();
    Runnable realOper;

    int workerSpyID;

    public OperationEntry(Runnable realOper, int maxDelayBeforeStart, int workerSpyID) {
        super(System.currentTimeMillis() + maxDelayBeforeStart);
        this.realOper = realOper;
        this.workerSpyID = workerSpyID;
    }

    public boolean isPossible() { return true; }

    public void perform() {

        boolean isQueue = realOper instanceof DefaultWorkerQueue;
        
        Spy.exit(workerSpyID);
        
        int spyID = -1;
        if (!isQueue)
            spyID = Spy.enter( "DefaultConcurrentWorker.OperationEntry.perform", realOper.getClass());
        
        try {
                realOper.run();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (!isQueue)
            Spy.exit(spyID);
    }
}
