/*
 * Tracks tasks by key, times each run from start to completion, and forwards start, abort and
 * completion events to the ProgressBroadcaster base. startTaskFor registers a holder and returns a
 * listener bound to that key. taskStarted stamps the start time, and taskCompleted folds the
 * elapsed time into a per-task average. normalizeWeights then turns those averages into shares
 * that sum to one over the timed tasks.
 */
package com.sellenia.tracking;

import com.sellenia.progress.SingleTaskProgressListener;
import com.sellenia.progress.SingleToMultiTaskTransformer;

import java.util.HashMap;
import java.util.Iterator;

public class MultiTaskProgressTracker extends ProgressBroadcaster implements EstimatorEvent {

    private HashMap tasks = new HashMap();

    @Override
    public SingleTaskProgressListener startTask(String name, double totalTaskWeight) {
        // A fresh Object equals only itself, so each call registers a separate task.
        Object key = new Object();
        return startTaskFor(key, name, totalTaskWeight);
    }

    public SingleTaskProgressListener startTaskFor(Object key, String name, double totalTaskWeight) {
        // Replaces any existing holder for the key, discarding its timing history.
        tasks.put(key, new ValueHolder(this, key, name, totalTaskWeight));
        return new SingleToMultiTaskTransformer(key, name, totalTaskWeight, this);
    }

    public void notifyStarted() {
        for (Iterator iter = tasks.values().iterator(); iter.hasNext();) {
            ValueHolder holder = (ValueHolder)iter.next();
            // startTaskFor does not announce tasks and taskStarted skips keys it already knows, so
            // this is where such tasks reach listeners; the order follows the HashMap and is
            // unspecified.
            super.taskStarted(holder.target, holder.label, holder.value());
        }
    }

    public void normalizeWeights() {
        double total = 0;
        for (Iterator iter = tasks.values().iterator(); iter.hasNext();) {
            ValueHolder holder = (ValueHolder)iter.next();
            if (holder.updateCount > 0) {
                total += holder.accumulated;
            }
        }
        // Average durations of 300 ms and 100 ms give weights 0.75 and 0.25; untimed tasks keep
        // their value, and if no task is timed nothing changes.
        if (total > 0) {
            for (Iterator iter = tasks.values().iterator(); iter.hasNext();) {
                ValueHolder holder = (ValueHolder)iter.next();
                if (holder.updateCount > 0) {
                    holder.currentValue = holder.accumulated / total;
                }
            }
        }
    }

    @Override
    public void taskStarted(Object target, String label, double initial) {
        ValueHolder holder = (ValueHolder)tasks.get(target);
        // Unknown keys are registered and announced once; known keys only get a new start time.
        if (holder == null) {
            holder = new ValueHolder(MultiTaskProgressTracker.this, target, label, initial);
            tasks.put(target, holder);
            super.taskStarted(target, label, initial);
        }
        holder.lastTime = System.currentTimeMillis();
    }

    @Override
    public void taskAborted(Object target) {
        ValueHolder holder = (ValueHolder)tasks.get(target);
        if (holder != null) {
            // A zero start time means that a completion following the abort without a restart adds
            // no duration.
            holder.lastTime = 0;
            super.taskAborted(target);
        }
    }

    @Override
    public void taskCompleted(Object target) {
        ValueHolder holder = (ValueHolder)tasks.get(target);
        if (holder != null) {
            if (holder.lastTime > 0) {
                long now = System.currentTimeMillis();
                holder.lastUpdate += now - holder.lastTime;
                holder.updateCount++;
                holder.lastTime = 0;
                // Mean duration per completed run, since lastUpdate accumulates: runs of 200 ms
                // and 400 ms give 300.
                holder.accumulated  = (double)holder.lastUpdate / holder.updateCount;
            }
            super.taskCompleted(target);
        }
    }
}
