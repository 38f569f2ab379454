package com.sellenia.util;

/**
 * Simple object state waiter and helper class.
 *
 */
public class StateWaiter
{
    /**
     * Every change goes through setState, which wakes all waiters so each can recheck its own
     * condition.
     */
    private int                     state = 0;


    public StateWaiter( int state )
    {
        this.state = state;
    }


    public
    int                             setState( int newState )
    {
        synchronized( this )
        {
            state = newState;

            this.notifyAll();

            return( state );
        }
    }


    public
    int                             updateState( int more )
    {
        // The lock is reentrant, so read, add and set happen as one step with respect to other
        // callers. The int sum wraps on overflow.
        synchronized( this )
        {
            return( setState( state + more ) );
        }
    }


    public
    int                             getState()
    {
        return( state );
    }


    /**
     * Wait a given amount of time for a state to be set to
     * a given value.
     *
     * @return The time spent waiting, -1 if the timeout passed;
     * 0 if already in the right state.
     */
    public
    long                            waitState( int targetState, long maxWait )
    {
        // Timing starts before taking the lock, so time spent waiting for the monitor counts
        // against maxWait.
        long                        t1 = System.currentTimeMillis();


        synchronized( this )
        {
            // A maxWait of 0 or less waits without a time limit, because wait(0) blocks until
            // notified.
            while( state != targetState &&
                   (maxWait <= 0 ||
                    (maxWait > (System.currentTimeMillis() - t1))) )
            {
                try
                {
                    // Remaining time: with maxWait 500 and 420 ms already passed, sleep is 80 ms.
                    long                    sleep = ((maxWait <= 0) ? 0 : (maxWait - (System.currentTimeMillis() - t1)));

                    if( sleep <= 0 &&
                        maxWait >  0 )
                    {
                        break;
                    }
                    else
                    {
                        // An interrupt is swallowed and the loop rechecks the state, so it cannot
                        // end the wait early.
                        wait( sleep );
                    }
                }
                catch( InterruptedException ex )
                {
                }
            }


            // Returns -1 only when the state still differs; a match reached just as time ran out
            // still returns the elapsed time.
            return( state == targetState ? (System.currentTimeMillis() - t1) : -1 );
        }
    }

    /**
     * Wait a given amount of time for a state to be set to a value
     * in the given range.
     *
     * @return The time spent waiting, -1 if the timeout passed, 0
     * if already in the right state range.
     */
    public
    long waitStateRange( int minState,
                         int maxState,
                         long maxWait )
    {
        long t1 = System.currentTimeMillis();
        synchronized( this )
        {
            // Both bounds are inclusive. With maxWait 0 or less this waits until the state enters
            // the range.
            while( state < minState || state > maxState )
            {
                long sleep = ((maxWait <= 0) ? 0 : (maxWait - (System.currentTimeMillis() - t1)));
                if( sleep <= 0 &&
                    maxWait >  0 )
                    {
                        break;
                    }
                try
                {
                    wait( sleep );
                }
                catch ( InterruptedException ex ) {
                    // NOP
                }
            }
            return ( (state >= minState && state <= maxState ) ?
                     (System.currentTimeMillis() - t1) : -1 );
        }
    }
        
    /**
     * Wait at most a given amount of time for a state to be set to or below
     * a given value.
     *
     * @return The time spent waiting, -1 if the timeout passed; 0 if already
     * in the right state.
     */
    public
    long                            waitStateAtMost( int maxState, long maxWait )
    {
        long                        t1 = System.currentTimeMillis();


        synchronized( this )
        {
            while( state > maxState &&
                   (maxWait <= 0 ||
                    (maxWait > (System.currentTimeMillis() - t1))) )
            {
                try
                {
                    long                    sleep = ((maxWait <= 0) ? 0 : (maxWait - (System.currentTimeMillis() - t1)));

                    if( sleep <= 0 &&
                        maxWait >  0 )
                    {
                        break;
                    }
                    else
                    {
                        wait( sleep );
                    }
                }
                catch( InterruptedException ex )
                {
                }
            }


            return( state <= maxState ? (System.currentTimeMillis() - t1) : -1 );
        }
    }


    /**
     * Wait at most a given amount of time for a state to be set to or above
     * a given value.
     *
     * @return The time spent waiting, -1 if the timeout passed; 0 if already
     * in the right state.
     */
    public
    long                            waitStateAtLeast( int minState, long maxWait )
    {
        long                        t1 = System.currentTimeMillis();


        synchronized( this )
        {
            while( state < minState &&
                   (maxWait <= 0 ||
                    (maxWait > (System.currentTimeMillis() - t1))) )
            {
                try
                {
                    long                    sleep = ((maxWait <= 0) ? 0 : (maxWait - (System.currentTimeMillis() - t1)));

                    if( sleep <= 0 &&
                        maxWait >  0 )
                    {
                        break;
                    }
                    else
                    {
                        wait( sleep );
                    }
                }
                catch( InterruptedException ex )
                {
                }
            }


            return( state >= minState ? (System.currentTimeMillis() - t1) : -1 );
        }
    }


    /**
     * Wait a given amount of time for a state to leave the given original value,
     * i.e., to represent some other state.
     *
     * @return The time spent waiting, -1 if the timeout passed; 0 if already
     * in the right state.
     */
    public
    long                            waitStateChange( int oldState, long maxWait )
    {
        long                        t1 = System.currentTimeMillis();


        synchronized( this )
        {
            while( state == oldState &&
                   (maxWait <= 0 ||
                    (maxWait > (System.currentTimeMillis() - t1))) )
            {
                try
                {
                    long                    sleep = ((maxWait <= 0) ? 0 : (maxWait - (System.currentTimeMillis() - t1)));

                    if( sleep <= 0 &&
                        maxWait >  0 )
                    {
                        break;
                    }
                    else
                    {
                        wait( sleep );
                    }
                }
                catch( InterruptedException ex )
                {
                }
            }


            return( state != oldState ? (System.currentTimeMillis() - t1) : -1 );
        }
    }


    /**
     * Wait a given amount of time for a state to be set to
     * a given value, and if the state becomes set to that value,
     * atomically set the state to a given value.
     *
     * <p>
     * NOTE: This method will <b>lock about</b> the StateWaiter.
     * </p>
     *
     */
    public
    boolean                         waitAndSet( int waited, int newState, long maxWait )
    {
        // The monitor is held from the successful wait until the new state is set. No other caller
        // can change the state between the match and the set, although waitState's wait() releases
        // the monitor while blocked.
        synchronized( this )
        {
            long                    elapsed = waitState( waited, maxWait );


            if( elapsed < 0 )
            {
                return( false );
            }
            else
            {
                setState( newState );

                return( true );
            }
        }
    }
}
