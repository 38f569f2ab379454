package com.sellenia.knowledgebase.util;

import com.sellenia.knowledgebase.KnowledgeBaseView;
import com.sellenia.knowledgebase.KnowledgeBaseViewListener;
import com.sellenia.knowledgebase.Tuple;
import com.sellenia.knowledgebase.Value;
import com.sellenia.synchronize.Synchronized;
import com.sellenia.synchronize.Synchronizer;

import java.util.ArrayList;

/**
 * This abstract SynchronizedKnowledgeBaseViewListener can be used as a base
 * class for implementing an aggregated listener for changes.
 * <p>
 * Whenever a single tuple or a contiguous batch of tuples is added, removed or
 * changed in the view, one of the methods {@link #tuplesAdded} or
 * {@link #tuplesRemoved} or {@link #tuplesChanged} of a
 * SynchronizedKnowledgeBaseViewListener will be called with an ArrayList of
 * tuples as one of its arguments. Contiguous calls of the same kind to
 * {@link KnowledgeBaseViewListener#tupleAdded} or
 * {@link KnowledgeBaseViewListener#tupleRemoved} or 
 * {@link KnowledgeBaseViewListener#tupleChanged} for the same view are
 * <em>aggregated</em> into one list. When a synchronizer is set and accepts
 * the notification, the delivery of the aggregated changes is delayed until
 * its outermost synchronized block ends; a change of kind or view delivers
 * the collected changes at once.
 * </p>
 * <p>
 * For changed tuples, the list of old values is parallel to the list of
 * Tuple objects, which represent the new values.
 * </p>
 */

public abstract class SynchronizedKnowledgeBaseViewListener
    implements KnowledgeBaseViewListener, Synchronized {

    /** Initial state **/
    public static final int IDLE = 0;

    /** State while added tuples are being collected. **/
    public static final int ADDED = 1;

    /** State while removed tuples are being collected. **/
    public static final int REMOVED = 2;

    /** State while changed tuples are being collected. **/
    public static final int CHANGED = 3;

    /** The kind of the changes currently collected. **/
    private int state = IDLE;

    /** Tuples collected since the last delivery. **/
    private ArrayList tuples = new ArrayList();

    /**
     * When in state CHANGED, contains the old values of the changed tuples,
     * in the same order as tuples.
     **/
    private ArrayList oldies = new ArrayList();

    /** The KnowledgeBaseView the collected changes came from. **/
    private KnowledgeBaseView kbView;

    /** Synchronizer that may delay delivery until its outermost block ends. **/
    private Synchronizer synchronizer = null;

    /**
     * Whether the processing of updates should be delayed until the exit
     * from the outermost synchronization block.
     **/
    private boolean isDelayed = false;

    /**
     * A null synchronizer means every event is delivered at once as a batch of one.
     */
    protected SynchronizedKnowledgeBaseViewListener(Synchronizer synch) {
        synchronizer = synch;
    }

    /**
     * Only consulted when a new delay is requested, so a pending delay still ends through the
     * synchronizer that accepted it.
     */
    public void setSynchronizer(Synchronizer synchronizer) {
        this.synchronizer = synchronizer;
    }

    protected abstract void tuplesAdded(KnowledgeBaseView kbView,
            ArrayList tuples);

    protected abstract void tuplesRemoved(KnowledgeBaseView kbView,
            ArrayList tuples);

    protected abstract void tuplesChanged(KnowledgeBaseView kbView,
            ArrayList tuples, ArrayList oldValues);

    /**
     * Runs under the listener's lock, as do any subclass callbacks it triggers.
     */
    public final synchronized void tupleAdded(KnowledgeBaseView kbView,
            Tuple tuple) {
        // This must come before the add, because a change of kind or view flushes the earlier
        // batch first and the new tuple then opens the next batch.
        setState(kbView, ADDED);
        this.kbView = kbView;
        tuples.add(tuple);
        scheduleDelivery();
    }

    public final synchronized void tupleRemoved(KnowledgeBaseView kbView,
            Tuple tuple) {
        setState(kbView, REMOVED);
        this.kbView = kbView;
        tuples.add(tuple);
        scheduleDelivery();
    }

    public final synchronized void tupleChanged(KnowledgeBaseView kbView,
            Tuple tuple, Value[] oldValues) {
        // The old values are stored at the same index as their tuple, which keeps the two lists
        // parallel.
        setState(kbView, CHANGED);
        tuples.add(tuple);
        oldies.add(oldValues);
        scheduleDelivery();
    }
    
    /**
     * Delay the procesing of tracked updates until the exit from the
     * outermost synchronized block or process them immediately depending
     * on whether the processing was already delayed.
     */
    private void scheduleDelivery() {
        // The synchronizer is asked only once per delay; while a delay is pending, further events
        // just accumulate.
        if (!isDelayed && synchronizer != null)
            // see if the processing should be scheduled until the
            // outermost synchronized block ends
            if (synchronizer.notifyWhenOutermostBlockEnds(this))
                // it Scheduled.
                isDelayed = true;
        // With no synchronizer, or one that declined, the batch is delivered immediately.
        if (!isDelayed)
            deliverChanges();
    }

    public synchronized void synchronizedBlockEnded(Synchronizer synchronizer,
            int blockLevel) {
        // Flushes the pending batch; isDelayed is cleared afterwards, so the next event asks the
        // synchronizer again.
        deliverChanges();
        isDelayed = false;
    }
      
    /**
     * Updates the state of the listener. If the state is IDLE, nothing is
     * delivered. Otherwise, if the state is changed or the
     * {@link com.sellenia.knowledgebase.KnowledgeBaseView} that is being
     * listened is changed, calls the {@link #deliverChanges} method, which
     * removes the stored tuples and tuple values, and then puts the new state
     * and the new view in place. If the old state did not change and the view
     * is the same, nothing is done.
     * 
     * @param newKbView the KnowledgeBaseView that is being listened.
     * @param newState the updated state.
     */
    private void setState(KnowledgeBaseView newKbView, int newState) {
        // Views are compared by identity, so an equal but distinct view object starts a new batch.
        if (state == newState && newKbView == kbView)
            // No state change.
            return;

        // The pending batch goes out under its own state and view before they are replaced.
        if (state != IDLE)
            // Nothing to deliver while idle.
            deliverChanges();

        state = newState;
        kbView = newKbView;
    }

    /**
     * The callbacks receive the live lists, which are cleared as soon as they return; a subclass
     * that keeps them must copy them.
     */
    private void deliverChanges() {
        // Hand the collected tuples to the callback matching the state
        switch (state) {
        case ADDED:
            tuplesAdded(kbView, tuples);
            break;
        case REMOVED:
            tuplesRemoved(kbView, tuples);
            break;
        case CHANGED:
            tuplesChanged(kbView, tuples, oldies);
            break;
        case IDLE:
        default:
            break;
        }

        // Back to IDLE with empty lists, so a delivery with nothing collected calls no callback.
        state = IDLE;
        tuples.clear();
        oldies.clear();
    }
}
