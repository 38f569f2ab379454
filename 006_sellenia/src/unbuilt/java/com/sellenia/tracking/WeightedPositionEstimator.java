/*
 * Fills the inherited slot array in one pass inside the constructor, one slot per index, then
 * calls recalculate. Each slot starts from the parent's real-time slot weighted by its maximum
 * value, and infrared quantities still lacking data get a weak default. Paths from the slot table
 * are bucketed by their second node in WeightedMeanAccumulator objects. The combined bucket data
 * is then merged in, scaled by the buckets' weighted value sums. The loop checks for thread
 * interruption at each position and reports progress through the listener.
 */
package com.sellenia.tracking;

import com.sellenia.geometry.Geometry;
import com.sellenia.math.WeightFunction;
import com.sellenia.positioning.quantity.QuantityID;
import com.sellenia.positioning.quantity.service.QuantityService;
import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.util.collections.TopScores;

import java.util.Arrays;
import java.util.TreeMap;

/**
 * Builds slot data for each position by merging the real-time slot with
 * slots reached through the best matching paths. The paths are grouped by
 * their second node, and two or three groups are combined with weights
 * derived from their average path costs or from the group positions.
 */
public class WeightedPositionEstimator extends AbstractSlotCollection {

    private QuantityService quantityService;

    private int[]           groupLookupTable;

    private boolean         useFallback = false;

    public WeightedPositionEstimator(
            final TrackingContext parent,
            final QuantityService quantityService,
            final QuantityIdSource idSource,
            final SlotTable paths, final int maxPathLength,
            final WeightFunction curve,
            final SingleTaskProgressListener progressListener)
            throws InterruptedException
    {

        super(parent.getModel());

        progressListener.taskStarted();

        this.quantityService = quantityService;
        this.groupLookupTable = quantityService.getQuantityGroupLookupTable();

        // Keyed by the second path node's id, so values come back in ascending id order. It is
        // cleared for each position.
        final TreeMap pathGroups = new TreeMap();

        // mergeSlots, weights and topScores are reused across positions and overwritten before
        // each use.
        final SlotData[] mergeSlots = new SlotData[3];

        final double[] weights = new double[3];
        final TopScores topScores = new TopScores(3);

        for (int i = 0; i < slotArray.length; i++) {

            // Checked once per position. Thread.interrupted clears the flag before the
            // InterruptedException is thrown.
            if (Thread.interrupted()) {
                progressListener.taskAborted();
                throw new InterruptedException();
            }
            pathGroups.clear();

            final PointData position = environment.getEntry(i);

            final QuantityID[] idArray = idSource.getQuantityIds(i);
            this.slotArray[i] = new SlotData(i, idArray, groupLookupTable);

            final SlotData realTimeSlot = parent.getEntry(i);
            final double totalSimilarity = realTimeSlot.maxValue();
            slotArray[i].mergeFrom(realTimeSlot, totalSimilarity);

            // add infrared as base level similarity for quantities
            // without data
            for (int n = 0; n < idArray.length; n++) {
                if (quantityService.getInfraredQuantitySupport()
                        .isInfraredQuantity(idArray[n].getIdNumber()))
                {
                    WeightedSummary val = this.slotArray[i].getValue(
                            idArray[n].getIdNumber(), groupLookupTable);
                    if (!val.hasData()) {
                        // Use -90 and low confidence
                        val.add(-90, 0.2d);
                    }
                }
            }

            // go through the best matching paths and aggregate them
            // according to their second node.
            final int pathCount = paths.countRelevant(i, maxPathLength);

            for (int n = 0; n < pathCount; n++) {
                final ScoredPath path = paths.getPath(i, n);

                // Path data comes from the parent's slot at the path's last node. Slots that are
                // missing or have a maximum of zero are skipped.
                SlotData s = parent.getEntry(path.lastNode().getId());

                if (s == null || s.maxValue() == 0)
                    continue;
                TypedMapPoint location = null;
                // Scans from the path's end for the last node whose position type matches this
                // position's. Paths with no such node are skipped.
                for (int k = path.nodes.length - 1; k >= 0; k--) {
                    if (path.nodes[k].getPosition().type == position
                            .getPosition().type)
                    {
                        location = path.nodes[k].getPosition();
                        break;
                    }
                }
                if (location == null)
                    continue;

                // The weight comes from the curve applied to the path's final cost. The same cost
                // is also passed to the accumulator, whose average later serves as the group's
                // distance.
                double weight = curve.getWeight(path.lastCost());

                PointData join = path.nodeAt(1);

                WeightedMeanAccumulator wma = ((WeightedMeanAccumulator)pathGroups
                        .get(join.getId()));
                if (wma == null) {
                    wma = new WeightedMeanAccumulator(this, new SlotData(join
                            .getId(), idArray, groupLookupTable));
                    pathGroups.put(join.getId(), wma);
                }

                wma.accumulate(s, path.lastCost(), location, weight);

            }

            // Positions reached through fewer than two second nodes keep only the real-time and
            // infrared data, and no progress is reported for them.
            if (pathGroups.size() < 2)
                continue;

            // at least two 'gateways'
            SlotData data = null;
            double factor = 0d;

            WeightedMeanAccumulator[] accums = (WeightedMeanAccumulator[])pathGroups
                    .values()
                    .toArray(
                            new WeightedMeanAccumulator[pathGroups.size()]);

            if (accums.length == 1) {

                if (this.useFallback) {
                    data = accums[0].target;
                    factor = accums[0].weightedValueSum;
                }

            } else if (accums.length == 2) {

                WeightedMeanAccumulator wma1 = accums[0];
                WeightedMeanAccumulator wma2 = accums[1];

                // calculate the weights by distance ratio
                double distance0 = wma1.average.getAverage();
                double distance1 = wma2.average.getAverage();

                mergeSlots[0] = wma1.target;
                mergeSlots[1] = wma2.target;

                // Each group gets the other's share of the summed average costs, so the cheaper
                // group weighs more. For example, averages 2 and 6 give weights 0.75 and 0.25.
                weights[1] = distance0 / (distance0 + distance1);
                weights[0] = 1 - weights[1];

                normalizeWeights(weights, 2);

                data = SlotData.combine(mergeSlots, weights, 2);

                // The factor blends the two groups' weighted value sums with the same weights. It
                // decides below whether anything is merged.
                factor = wma1.weightedValueSum * weights[0] +
                    wma2.weightedValueSum * weights[1]; 

            }

            else if (accums.length >= 3) {

                // Scores are negated average costs, so a higher score means a cheaper group. The
                // items at positions 0 to 2 become the three groups combined below.
                topScores.reset();
                for (int a = 0; a < accums.length; a++) {
                    topScores.add(accums[a], -accums[a].average.getAverage());
                }

                WeightedMeanAccumulator acc0 = (WeightedMeanAccumulator)topScores
                        .getItem(0);
                WeightedMeanAccumulator acc1 = (WeightedMeanAccumulator)topScores
                        .getItem(1);
                WeightedMeanAccumulator acc2 = (WeightedMeanAccumulator)topScores
                        .getItem(2);

                mergeSlots[0] = acc0.target;
                mergeSlots[1] = acc1.target;
                mergeSlots[2] = acc2.target;

                // Writes into weights, based on the position relative to the three groups' mean
                // locations.
                Geometry.getWeights(
                        position.getPosition().getX(), position.getPosition().getY(),
                        acc0.getMeanX(), acc0.getMeanY(), // 0
                        acc1.getMeanX(), acc1.getMeanY(), // 1
                        acc2.getMeanX(), acc2.getMeanY(), // 2
                        weights);

                // If any weight falls outside 0..1, the first of the three groups is used alone
                // with its own value sum.
                if (!normalizeWeights(weights, 3)) {
                    data = acc0.target;
                    factor = acc0.weightedValueSum;
                } else {
                    data = SlotData.combine(mergeSlots, weights, 3);
                    factor = acc0.weightedValueSum * weights[0] +
                        acc1.weightedValueSum * weights[1] +
                        acc2.weightedValueSum * weights[2]; 
                }

            }

            // A zero or negative factor leaves the slot with only its real-time and infrared data.
            if (factor > 0) {
                slotArray[i].mergeFrom(data, factor);
            }

            progressListener.taskProgress(100 * ((double)i) / slotArray.length);
        }

        // Runs once, after every slot is built.
        recalculate();

        progressListener.taskCompleted();

    }

    /**
     * Checks that the first count weights all lie in 0..1 and does not rescale them. If any weight
     * falls outside that range, the whole array is zeroed and the largest of the first count
     * entries (the first one on ties) is set to 1. For example, {1.2, -0.1, -0.1} becomes {1, 0,
     * 0} and the method returns false.
     */
    boolean normalizeWeights(double[] weights, int count) {

        int max = 0;
        boolean ok = true;
        for (int m = 0; m < count; m++) {
            if (weights[m] < 0 || weights[m] > 1)
                ok = false;
            if (weights[m] > weights[max])
                max = m;
        }

        if (!ok) {
            Arrays.fill(weights, 0d);
            weights[max] = 1;
        }

        return ok;

    }

    public QuantityService getQuantityService() {
        return this.quantityService;
    }

}
