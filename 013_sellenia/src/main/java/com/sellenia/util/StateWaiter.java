package com.sellenia.util;

/**
 * Integer state shared between threads; every change wakes all waiters, which recheck their own
 * condition in a loop.
 */
public class StateWaiter {

    private int state = 0;

    /**
     * Creates new waiter object
     * 
     * @param state
     *            initial state for object
     */
    public StateWaiter(int state) {
        this.state = state;
    }
    
    /**
     * Sets new state for object.
     * 
     * @param newState
     *            New state value
     * @return New current state got from {@link #getState()} over synchronized.
     */
    public int setState(int newState) {
        synchronized (this) {
            state = newState;
            // notifyAll instead of notify, because waiters on this monitor wait for different
            // conditions.
            notifyAll();
            return state;
        }
    }

    /**
     * Alters current state by given value delta.
     * 
     * @return New current state got from {@link #getState()} over synchronized.
     */
    public int updateState(int delta) {
        synchronized (this) {
            // Holding the lock across the read and the write makes the change atomic; setState
            // reenters the same monitor.
            return setState(state + delta);
        }
    }
    
    /**
     * Alters current state by given value delta, but not go below minValue.
     * 
     * @return New current state got from {@link #getState()} over synchronized.
     */    
    public int updateStateButNotBelow(int delta, int minValue) {
        synchronized (this) {
            // Example: state 2, delta -5, minValue 0 gives 0.
            return setState(Math.max(minValue, state + delta));
        }
    }

    /**
     * Get current state value
     */
    public int getState() {
        return state;
    }

    /**
     * Waits state to be given value or timeout elapses.
     * 
     * @param targetState
     *            wanted state value
     * @param maxWait
     *            maximum time to wait, zero or less to wait indefinitely
     * @return time waited in milliseconds, outside or inside synchronization.
     *         Returns -1 if timeout occurred before correct state was reached.
     */
    public long waitState(int targetState, long maxWait) {
        // The start time is taken before acquiring the lock, so time blocked on the monitor counts
        // against maxWait and in the result.
        long t1 = System.currentTimeMillis();
        synchronized (this) {
            while (state != targetState) {
                // A maxWait of zero or less means no timeout.
                if (maxWait>0) {
                    // The remaining time is recomputed after every wakeup, since wakeups may be
                    // spurious or for unrelated changes: maxWait 500 with 200 ms elapsed waits 300
                    // more.
                    long sleep = (maxWait - (System.currentTimeMillis()-t1));
                    if (sleep <= 0)
                        break;
                    try {
                        // Interrupts are caught and waiting continues until the condition holds or
                        // the time runs out.
                        wait(sleep);
                    } catch (InterruptedException e) {
                    }
                } else { // wait indefinitely
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }                    
                }
            }
            // The condition is rechecked rather than assuming a timeout, so a change at the
            // deadline still counts as success.
            return state == targetState ? System.currentTimeMillis() - t1 : -1;
        }
    }

    /**
     * Waits until minState <= state <= maxState, both bounds inclusive; timeout and return value
     * follow waitState.
     */
    public long waitStateRange(int minState, int maxState, long maxWait) {
        long t1 = System.currentTimeMillis();
        synchronized (this) {
            while (state < minState || state > maxState) {
                if (maxWait>0) {
                    long sleep = (maxWait - (System.currentTimeMillis()-t1));
                    if (sleep <= 0)
                        break;
                    try {
                        wait(sleep);
                    } catch (InterruptedException e) {
                    }
                } else { // wait indefinitely
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }                    
                }                
            }
            return (state >= minState && state <= maxState) ? System.currentTimeMillis() - t1 : -1;
        }
    }
    
    /**
     * Waits state to be at most maxState or timeout elapses.
     * 
     * @param maxState
     *            wanted state value
     * @param maxWait
     *            maximum time to wait, zero or less to wait indefinitely
     * @return time waited in milliseconds, outside or inside synchronization.
     *         Returns -1 if timeout occurred before correct state was reached.
     */
    public long waitStateAtMost(int maxState, long maxWait) {
        long t1 = System.currentTimeMillis();
        synchronized (this) {
            while (state > maxState) {
                if (maxWait>0) {
                    long sleep = (maxWait - (System.currentTimeMillis()-t1));
                    if (sleep <= 0)
                        break;
                    try {
                        wait(sleep);
                    } catch (InterruptedException e) {
                    }
                } else { // wait indefinitely
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }                    
                }                
            }
            return state <= maxState ? System.currentTimeMillis() - t1 : -1;
        }
    }

    /**
     * Waits state to be at least minState or timeout elapses.
     * 
     * @param minState
     *            wanted state value
     * @param maxWait
     *            maximum time to wait, zero or less to wait indefinitely
     * @return time waited in milliseconds, outside or inside synchronization.
     *         Returns -1 if timeout occurred before correct state was reached.
     */
    public long waitStateAtLeast(int minState, long maxWait) {
        long t1 = System.currentTimeMillis();
        synchronized (this) {
            while (state < minState) {
                if (maxWait>0) {
                    long sleep = (maxWait - (System.currentTimeMillis()-t1));
                    if (sleep <= 0)
                        break;
                    try {
                        wait(sleep);
                    } catch (InterruptedException e) {
                    }
                } else { // wait indefinitely
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }                    
                }                
            }
            return state >= minState ? System.currentTimeMillis() - t1 : -1;
        }
    }

    /**
     * Waits state to be changed from old value or timeout elapses.
     * 
     * @param oldState
     *            old state value
     * @param maxWait
     *            maximum time to wait, zero or less to wait indefinitely
     * @return time waited in milliseconds, outside or inside synchronization.
     *         Returns -1 if timeout occurred before correct state was reached.
     */
    public long waitStateChange(int oldState, long maxWait) {
        long t1 = System.currentTimeMillis();
        synchronized (this) {
            while (state == oldState) {
                if (maxWait>0) {
                    long sleep = (maxWait - (System.currentTimeMillis()-t1));
                    if (sleep <= 0)
                        break;
                    try {
                        wait(sleep);
                    } catch (InterruptedException e) {
                    }
                } else { // wait indefinitely
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }                    
                }                
            }
            return state != oldState ? System.currentTimeMillis() - t1 : -1;
        }
    }
    
    /**
     * Wait for object to be at given state and sets new state value. If wait timeout is elapsed then
     * state is not changed and function return false.
     * 
     * @param waited
     *            expected state waited
     * @param newState
     *            new state to set after request was satisfied
     * @param maxWait
     *            timeout limit for waiting
     * @return true if request was fulfilled false if timeout occurred
     */
    public boolean waitAndSet(
            int waited,
            int newState,
            long maxWait) {
        synchronized (this) {
            // wait inside waitState releases this monitor even though it is held here, so other
            // threads can still change state; the lock is held again once it returns, so nothing
            // changes between the match and setState.
            if(waitState(waited,maxWait) < 0) {
                return false;
            }
            setState(newState);
            return true;
        }
    }

    /**
     * Waits for a positive state and then takes one unit under the same lock, so two callers
     * cannot both take the last unit.
     */
    public boolean waitGreaterThanZeroAndDecreaseByOne(long maxWait) {
        synchronized (this) {
            if( waitStateAtLeast(1, maxWait) < 0 ) {
                return false;
            }
            updateState(-1);
            return true;
        }
    }


}
