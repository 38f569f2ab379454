package com.sellenia.math.series;

/**
 * The sum and average of the last values given, at most the window size of them.
 */
public class MovingWindowSum
{
    private final double[] window;
    private int count;
    private int next;
    private double sum;

    public MovingWindowSum(int windowSize)
    {
        this.window = new double[windowSize];
    }

    public void update(double value)
    {
        if (count == window.length)
        {
            sum -= window[next];
        }
        else
        {
            count++;
        }
        window[next] = value;
        sum += value;
        next = (next + 1) % window.length;
    }

    public double getSum()
    {
        return sum;
    }

    /** NaN before the first value. */
    public double getAverage()
    {
        return count == 0 ? Double.NaN : sum / count;
    }
}
