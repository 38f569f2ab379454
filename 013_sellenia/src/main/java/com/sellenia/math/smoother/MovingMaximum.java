/*
 * Smoother whose value at time t is the largest signal among observations within timeDelta of t,
 * or NaN if none is in range.
 */
package com.sellenia.math.smoother;

import java.util.Iterator;

public class MovingMaximum extends AbstractSmoother
{
    private long timeDelta;
    
    public MovingMaximum(final long timeDelta)
    {
        super();
        this.timeDelta = timeDelta;
    }
    
    public void setTimedistance(final long timeDelta) { this.timeDelta = timeDelta; }

    @Override
    protected double getValue(final long time)
    {
        final Iterator<Observation> iter = data.iterator();
        boolean hasStarted = false;
        boolean isFinished = false;
        double max;
        
        // NaN marks that no in-window observation has been seen yet; the first one replaces it.
        max = Double.NaN;
        
        // The scan stops at the first out-of-window row after the window has begun, so it relies
        // on data being in time order. For example, with timeDelta 5 and t 10, rows at 4, 6, 12
        // and 16 give max over 6 and 12, stopping at 16.
        while (iter.hasNext() && !isFinished) {
            final Observation obs = iter.next();
            if (Math.abs(obs.time - time) <= timeDelta) {
                hasStarted = true;
                if (!Double.isNaN(max)) {
                    if (obs.signal > max) {
                        max = obs.signal;
                    } else {
                        continue;
                    }
                } else {
                    max = obs.signal;
                    continue;
                }
            } else {
                if (hasStarted) {
                    isFinished = true;
                }
                continue;
            }
        }
        return max;
    }
}
