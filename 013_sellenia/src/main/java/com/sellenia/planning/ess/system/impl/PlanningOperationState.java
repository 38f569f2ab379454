/*
 * Thread-safe flags for one planning operation: whether it is active and whether an abort was
 * requested. checkAbort turns a pending abort into an AbortedOperationException, and reset clears
 * both flags.
 */
package com.sellenia.planning.ess.system.impl;

import com.sellenia.planning.api.util.AbortedOperationException;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

public class PlanningOperationState {
    private static Logger logger = Logger.getLogger("com.sellenia.planning.system");
    private AtomicBoolean bPlanningOperationActive = new AtomicBoolean(false);
    private AtomicBoolean bPlanningOperationAborted = new AtomicBoolean(false);

    public PlanningOperationState() {
    }

    public void setOperationActive(boolean planningOperationActive) {
        this.bPlanningOperationActive.set(planningOperationActive);
    }

    /**
     * Marks the abort even when nothing is active and returns whether an operation was active. The
     * abort stays pending until reset, so the next checkAbort throws.
     */
    public boolean abortPlanningOperation() {
        boolean planningOperationActive = this.bPlanningOperationActive.get();
        this.bPlanningOperationAborted.set(true);
        return !planningOperationActive ? false : true;
    }

    public void reset() {
        this.bPlanningOperationActive.set(false);
        this.bPlanningOperationAborted.set(false);
    }

    public void checkAbort() throws AbortedOperationException {
        if (this.bPlanningOperationAborted.get()) {
            logger.info("Planning operation was aborted");
            throw new AbortedOperationException();
        }
    }

    public boolean isOperationActive() {
        return this.bPlanningOperationActive.get();
    }
}
