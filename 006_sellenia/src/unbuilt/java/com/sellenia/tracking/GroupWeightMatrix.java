/*
 * Fills the inherited per-source accumulators in its constructor. For each source of the signal
 * set it first sets that source's strength and per-group values from the radio environment. It
 * then walks the slot table's paths toward thisSource and toward fromSource, skipping any path
 * that ends back at the same source. For fromSource paths, each end node's group values are scaled
 * by a weight derived from the path's last cost. Progress is reported per source, and an interrupt
 * seen at the start of a source aborts the task with InterruptedException.
 */
package com.sellenia.tracking;

import com.sellenia.math.WeightFunction;
import com.sellenia.progress.SingleTaskProgressListener;

/**
 * Accumulates for every source its own values and the values of the
 * path end nodes reachable from it, the latter weighted by path cost.
**/
public class GroupWeightMatrix extends AbstractSignalAccumulator {
    public GroupWeightMatrix(RadioEnvironment radioEnvironment, 
    SlotTable slots, int thisSource, int fromSource,
    WeightFunction weights,
    SingleTaskProgressListener listener)
    throws InterruptedException {
        super(radioEnvironment.getQuantityService(), radioEnvironment.getSignalSet());
        // Accumulators are cleared before any source is visited.
        super.clearAll();
        listener.taskStarted();
        
        for (int source = 0; source < signalSet.getSize(); source++) {
            // Thread.interrupted() also clears the flag, so the abort shows only through
            // taskAborted and the thrown exception.
            if (Thread.interrupted()) {
                listener.taskAborted();
                throw new InterruptedException();
            }
            
            SourceAccumulator accum = accumulators[source];
            accum.setStrength(radioEnvironment.getStrength(source));
            for (int groupID = 0; groupID < quantityService.getQuantityGroupCount();
            groupID++) {
                accum.setGroupValue(groupID,
                radioEnvironment.getValue(source, groupID));
            }
            // For paths toward thisSource, only the end node's strength is passed to the
            // accumulator; group values are untouched.
            int paths = slots.getPathCount(source, thisSource);
            for (int p = 0; p < paths; p++) {
                PointData target = slots.getPath(source, p).lastNode();
                if (target.getSourceIndex() == source) {
                    continue;
                }
                accum.setStrength(radioEnvironment.getStrength(target.getSourceIndex()));
            }
            
            paths = slots.getPathCount(source, fromSource);
            for (int p = 0; p < paths; p++) {
                ScoredPath best = slots.getPath(source, p);
                PointData target = best.lastNode();
                if (target.getSourceIndex() == source) {
                    continue;
                }
                // The weight depends only on the path's final cost through the WeightFunction, and
                // every group value of the end node is multiplied by it.
                double weight = weights.getWeight(best.lastCost());
                for (int groupID = 0; groupID < quantityService.getQuantityGroupCount();
                groupID++) {
                    accum.setGroupValue(groupID,
                    radioEnvironment.getValue(target.getSourceIndex(), groupID) * weight);
                }
            }
            // The percentage is reported before a source's successor, so it never reaches 100
            // here: 4 sources give 0, 25, 50 and 75, and taskCompleted marks the end.
            listener.taskProgress(100.0 * source / signalSet.getSize());
        }
        
        listener.taskCompleted();
    }
}
