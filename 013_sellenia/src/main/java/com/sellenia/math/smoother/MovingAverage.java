package com.sellenia.math.smoother;

import com.sellenia.math.series.Average;

import java.util.Iterator;

/**
 * Moving average calculation.  What it does is get average for
 * measurements which time difference is at most a parametrizable
 * time distance in ms.
 *
 * This implementation does not need extra storage on the heap; it has
 * a linear complexity on the number of the elements in the
 * dataset read via Iterator.
 */
public class MovingAverage extends AbstractSmoother
{
    private long timeDelta;
    
    public MovingAverage(final long timeDelta)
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
        final Average avg;
        
        // Only times whose whole window fits between start and end are averaged, so no window is
        // clipped at the edges. Other times give NaN, which printToFile skips.
        if (time < (start + timeDelta) || time > (end - timeDelta)) {
            return Double.NaN;
        }
        avg = new Average();
        
        // Relies on time-ordered data: the scan ends at the first observation outside the window
        // after entering it.
        while (iter.hasNext() && !isFinished) {
            final Observation obs = iter.next();
            if (Math.abs(obs.time - time) <= timeDelta) {
                hasStarted = true;
                avg.update(obs.signal);
            } else {
                if (hasStarted) {
                    isFinished = true;
                }
                continue;
            }
        }
        
        return avg.getAverage();
    }
}
