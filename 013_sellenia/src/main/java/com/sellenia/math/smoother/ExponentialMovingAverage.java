package com.sellenia.math.smoother;

import com.sellenia.math.series.Average;
import com.sellenia.math.series.StatisticsCalculator;
import com.sellenia.util.text.PrintStreamPool;

import java.io.PrintStream;
import java.util.Random;

/**
 * Implementation of Exponential Moving Average signal smoothing algorithm.
 *
 * This implementation is capable of being used as a {@link StatisticsCalculator}.
 *
 * Also called EWMA (Exponentially weighted moving average).
 */
public class ExponentialMovingAverage implements StatisticsCalculator
{
    /**
     * Expected in (0, 1]; not checked here.
     */
    private final double smoothingFactor;

    private double currentAverage;

    /** Construct a moving average calculator.
     * Note that smaller smoothingFactor values produce a smoother mean function.
     *
     * @param smoothingFactor the smoothing factor, in the range (0, 1].
     */
    public ExponentialMovingAverage(final double smoothingFactor)
    {
        this.smoothingFactor = smoothingFactor;
        this.currentAverage = Double.NaN;
    }

    public void update(final double value)
    {
        // NaN input leaves the average unchanged; infinities are still folded in.
        if (Double.isNaN(value)) {
            return;
        }

        // The first value seeds the average instead of blending with NaN.
        if (Double.isNaN(currentAverage)) {
            currentAverage = value;
        }
        else {
            final double oldAverage = this.currentAverage;
            // With factor 0.1, old average 10 and value 20: 0.1 * 20 + 0.9 * 10 = 11.
            this.currentAverage = (smoothingFactor * value) + (1 - smoothingFactor) * oldAverage;
        }
    }

    public void reset()
    {
        // Back to NaN so the next value reseeds the average.
        this.currentAverage = Double.NaN;
    }

    public double getValue()
    {
        return this.currentAverage;
    }

    public String getName()
    {
        return "ewma";
    }

    /** Create a couple of calculators and test them.
     *  Produce output for post mortem testing
     */
    static public void main(String[] args)
    {
        final PrintStreamPool pool = new PrintStreamPool(args[0]);
        PrintStream out = pool.getOutput("avgs");
        final Random random = new Random();

        final StatisticsCalculator ewma = new ExponentialMovingAverage(0.1);
        final Average avg = new Average();

        double value;
        for (int i = 0; i < 1000; i++) {

            value = -50 + 20 * Math.sin(i / 100) + 10 * random.nextDouble() + i / 10;

            avg.update(value);

            ewma.update(value);

            out.println(i + "\t" + value + "\t" + avg.getAverage() + "\t" + ewma.getValue());

        }
    }
}
