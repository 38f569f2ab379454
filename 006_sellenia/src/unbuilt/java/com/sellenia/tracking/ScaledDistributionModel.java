/*
 * Fills out with a normalized distribution taken from the model chosen by the state's sample
 * index. When scan results exist, the sensitivity read at the time of the state's last slot
 * selects the sensitivity-aware fill.
 */
package com.sellenia.tracking;

import java.util.Arrays;

public class ScaledDistributionModel implements WeightUpdater
{
    DistributionModel[] models;
    TransitionTable[] priors;

    public ScaledDistributionModel(DistributionModel[] models,
        TransitionTable[] priors)
    {
        this.models = models;
        this.priors = priors;
    }

    public void fillDistribution(double[] out, double[] previous,
        ParticleSet set, FilterState state)
    {
        // previous is overwritten with .8 on every call, whatever happens afterwards.
        Arrays.fill(previous, .8f);
        int sampleIndex = ScanLookup.findSampleIndex(state);
        // Without a sample index the result is uniform; for example, four entries become 0.25
        // each.
        if (sampleIndex < 0)
        {
            Arrays.fill(out, 1.0 / out.length);
            return;
        }

        double sensitivity = .5;
        ScanResults scans = ScanLookup.findScanResults(state);
        if (scans != null)
        {
            sensitivity = scans.valueAt(set.getTime(
                state.slotOf(state.getSlotCount()-1)));
        }
        // Exactly .5, the default when there are no scans, uses the plain fill.
        if (sensitivity == .5)
            models[sampleIndex].fill(out);
        else
        {
            models[sampleIndex].fill(sensitivity, out);
        }
        double total = 0;
        for(int i = 0; i< out.length; i++)
        {
            total += out[i];
        }
        // A zero total falls back to uniform; otherwise entries of 2, 1 and 1 become 0.5, 0.25 and
        // 0.25.
        if (total == 0)
            Arrays.fill(out, 1.0 / out.length);
        else
        {
            for(int i = 0; i< out.length; i++)
            {
                out[i] = out[i] / total;
            }
        }
    }
}
