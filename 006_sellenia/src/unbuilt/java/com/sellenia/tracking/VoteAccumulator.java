/*
 * Adds weight deltas to a per-index array sized from the WidthTable, tracking the running total
 * and the index that reached the highest weight.
 */
package com.sellenia.tracking;

import com.sellenia.positioning.estimate.PositioningProblem;

import java.util.Arrays;

public abstract class VoteAccumulator implements PositioningSnapshotHolder
{

    double[] weights;
    int bestIndex = -1;
    double bestWeight = 0;
    double totalWeight = 0;
    protected WidthTable space;

    public VoteAccumulator(WidthTable space)
    {
        this.space = space;
        // The array length is fixed here; addWeight indexes must stay below space.size().
        weights = new double[space.size()];
    }

    public void reset()
    {
        bestIndex = -1;
        totalWeight = 0;
        bestWeight = 0;
        Arrays.fill(weights, 0);
    }

    public void addWeight(int index, double delta)
    {
        double newWeight = weights[index] + delta;
        weights[index] = newWeight;
        // The best only moves upward: lowering the current best leaves it in place, and if every
        // delta is negative, bestIndex stays -1 because no weight exceeds 0.
        if (newWeight > bestWeight)
        {
            bestIndex = index;
            bestWeight = newWeight;
        }
        totalWeight += delta;
    }
    
    public int getBestIndex()
    {
        return bestIndex;
    }

    public PositioningProblem getProblem()
    {
        return null;
    }
}
