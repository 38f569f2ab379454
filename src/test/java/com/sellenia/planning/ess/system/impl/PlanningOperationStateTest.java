/*
 * PlanningOperationState holds an active flag and a pending abort that a running operation polls
 * with checkAbort, which throws AbortedOperationException while an abort is pending.
 * abortPlanningOperation records the abort and returns whether an operation was active. reset
 * clears the active flag and the pending abort.
 */
package com.sellenia.planning.ess.system.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sellenia.planning.api.util.AbortedOperationException;

import org.junit.Test;

public class PlanningOperationStateTest {

    @Test
    public void abortStopsTheRunningOperationUntilReset() throws Exception {
        PlanningOperationState state = new PlanningOperationState();
        state.setOperationActive(true);
        // No abort has been requested yet, so this check passes.
        state.checkAbort();

        assertTrue(state.abortPlanningOperation());
        try {
            state.checkAbort();
            fail("the running operation must see the abort");
        } catch (AbortedOperationException expected) {
        }

        // After reset the next checkAbort passes, so reset also drops the pending abort.
        state.reset();
        assertFalse(state.isOperationActive());
        state.checkAbort();
        // Nothing is running now: the abort is still recorded, and reported as not having stopped anything.
        assertFalse(state.abortPlanningOperation());
        try {
            state.checkAbort();
            fail("an abort before the next operation starts must not be lost");
        } catch (AbortedOperationException expected) {
        }
    }
}
