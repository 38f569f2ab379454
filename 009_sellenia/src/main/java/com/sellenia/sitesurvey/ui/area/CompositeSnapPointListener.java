/*
 * Passes each snap-point update on to every registered listener, in the order they were added.
 */
package com.sellenia.sitesurvey.ui.area;

import com.sellenia.commons.geometry.Point;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeSnapPointListener implements SnapPointListener {

    /**
     * A copy-on-write list lets add run while update is iterating. A running update sees only the
     * listeners present when it started.
     */
    private final List<SnapPointListener> listeners = new CopyOnWriteArrayList<>();

    public void add(final SnapPointListener listener) {
        listeners.add(listener);
    }

    @Override
    public void update(final Point<Double> moved) {
        for (final SnapPointListener listener : listeners) {
            listener.update(moved);
        }
    }
}
