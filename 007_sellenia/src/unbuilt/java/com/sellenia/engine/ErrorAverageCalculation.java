/*
 * Feeds per-slot error samples into an Average statistic through the slot statistic base class.
 */
package com.sellenia.engine;

import com.sellenia.math.series.Average;
import com.sellenia.positioning.estimate.PositionHypothesis;

import java.util.Map;
import java.util.Random;

public class ErrorAverageCalculation extends SlotStatisticCalculation
{
    private Random random;
    private ConfigurableSubclassA topologyModel;

    public ErrorAverageCalculation(ConfigurableSubclassA topologyModel)
    {
        super("ErrorAverage", new Average(), topologyModel);
        this.topologyModel = topologyModel;
        random = new Random();
    }

    public void applyModules(Map modules)
    {
        super.applyModules(modules);
    }

    /**
     * Ignores both the slot and the hypothesis: each call returns a fresh uniform random value in
     * [0, 20), so averages differ between runs.
     */
    protected double sampleError(final MapObjectRef slot,
        final PositionHypothesis hyp)
    {
        return random.nextDouble() * 20.0;
    }
}
