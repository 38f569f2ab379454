/*
 * Forwards position-based selection requests (select, toggle, clear) to every registered
 * APSelectionListener, in registration order. It keeps no selection state of its own.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.sitesurvey.ui.APSelectionListener;
import com.sellenia.survey.model.map.Position;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PositionSelector {

    /**
     * A copy-on-write list, so listeners may be added or removed during a broadcast; a broadcast
     * in progress iterates over the list as it was when it started.
     */
    private final List<APSelectionListener<Position>> apSelectionListeners =
            new CopyOnWriteArrayList<>();

    public void selectAt(Position position) {
        apSelectionListeners.forEach(
                apSelectionListener -> apSelectionListener.select(position));
    }

    public void toggleSelectionAt(Position position) {
        apSelectionListeners.forEach(apSelectionListener -> apSelectionListener
                .toggleSelection(position));
    }

    public void addListener(APSelectionListener<Position> listener) {
        apSelectionListeners.add(listener);
    }

    public void removeListener(APSelectionListener<Position> listener) {
        apSelectionListeners.remove(listener);
    }

    public void clearSelection() {
        apSelectionListeners.forEach(APSelectionListener::clearSelection);
    }

}
