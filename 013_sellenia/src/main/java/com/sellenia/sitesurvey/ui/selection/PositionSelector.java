/*
 * Broadcasts position-based access point selection commands (select, toggle and clear) to every
 * registered APSelectionListener, and keeps no selection state of its own. Because the listener
 * list is a CopyOnWriteArrayList, listeners can be added or removed during a broadcast or from
 * other threads without a ConcurrentModificationException. Each broadcast sees the list as it was
 * when iteration began.
 */
package com.sellenia.sitesurvey.ui.selection;

import com.sellenia.commons.event.APSelectionListener;
import com.sellenia.survey.model.map.Position;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PositionSelector {

    private final List<APSelectionListener<Position>> apSelectionListeners = new CopyOnWriteArrayList<APSelectionListener<Position>>();

    public void selectAt(Position position) {
        apSelectionListeners.forEach(listener -> listener.select(position));
    }

    public void toggleSelectionAt(Position position) {
        apSelectionListeners.forEach(listener -> listener.toggleSelection(position));
    }


    public void addListener(APSelectionListener<Position> apSelectionListener) {
        apSelectionListeners.add(apSelectionListener);
    }

    public void removeListener(APSelectionListener<Position> apSelectionListener) {
        // Removes only the first listener equal to the argument, if any.
        apSelectionListeners.remove(apSelectionListener);
    }

    public void clearSelection() {
        apSelectionListeners.forEach(listener -> listener.clearSelection());
    }
}
