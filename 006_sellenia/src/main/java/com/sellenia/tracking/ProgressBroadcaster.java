/*
 * Fans progress events out to a dynamic set of listeners, acting as a listener itself and as a
 * provider. Each of the four task callbacks wraps its arguments in an anonymous Closure and hands
 * it to ConcurrentlyModifiableCollection.forEachElement. The Closure casts each element back to
 * MultiTaskProgressListener and makes the same call. Registering and removing listeners goes
 * straight to that collection.
 */
package com.sellenia.tracking;

import com.sellenia.progress.MultiTaskProgressListener;
import com.sellenia.progress.MultiTaskProgressProvider;
import com.sellenia.util.collections.ConcurrentlyModifiableCollection;

import org.apache.commons.collections4.Closure;

/**
 * Implements a progress listener that forwards all progress notifications
 * to the registered listeners.
 */
public class ProgressBroadcaster 
implements 
    MultiTaskProgressListener,
    MultiTaskProgressProvider {

    /*===========================================================*
     * Instance Attributes
     *===========================================================*/

    private ConcurrentlyModifiableCollection listeners = new ConcurrentlyModifiableCollection();

    /*===========================================================*
     * Constructors
     *===========================================================*/

    public ProgressBroadcaster() {
    }

    /*===========================================================*
     * MultiTaskProgressListener
     *===========================================================*/

    public void taskAborted(final Object theTaskID) {
        // Each event is applied to every registered listener.
        listeners.forEachElement(new Closure() {
            @Override public void execute(Object obj) {
                ((MultiTaskProgressListener) obj).taskAborted(theTaskID);
            }
        });
    }

    public void taskCompleted(final Object theTaskID) {
        // Same pattern as taskAborted: the task id is captured by the anonymous Closure, so it
        // must be final.
        listeners.forEachElement(new Closure() {
            @Override public void execute(Object obj) {
                ((MultiTaskProgressListener) obj).taskCompleted(theTaskID);
            }
        });
    }

    public void taskProgress(final Object theTaskID, final double theProgressPercentage) {
        // The percentage is passed through unchanged; no range check happens here.
        listeners.forEachElement(new Closure() {
            @Override public void execute(Object obj) {
                ((MultiTaskProgressListener) obj).taskProgress(theTaskID, theProgressPercentage);
            }
        });
    }

    public void taskStarted(final Object theTaskID,
            final String taskDescription, final double theProgressPercentage)
    {
        // The description and starting percentage reach each listener exactly as received.
        listeners.forEachElement(new Closure() {
            @Override public void execute(Object obj) {
                ((MultiTaskProgressListener) obj).taskStarted(theTaskID, taskDescription, theProgressPercentage);
            }
        });
    }

    /*===========================================================*
     * MultiTaskProgressProvider
     *===========================================================*/

    public void addProgressListener(MultiTaskProgressListener theListener) {
        // Only MultiTaskProgressListener instances enter the collection, which is what lets the
        // Closures above cast each element without a check.
        listeners.add(theListener);
    }

    public void removeProgressListener(MultiTaskProgressListener theListener) {
        // The listener no longer receives events started after it is removed.
        listeners.remove(theListener);
    }
}
