/*
 * Accepts a mouse event only if every filter accepts it. Filters are asked in the order given.
 * With no filters, every event is accepted.
 */
package com.sellenia.ui.tool;

import com.sellenia.ui.event.MouseEvent;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lets a mouse event through only when every one of its filters accepts it.
 */
public class CompositeEventFilter implements EventFilter {

    /**
     * Copy-on-write, so addEventFilter during an accepts call does not disturb the running check.
     */
    private final List<EventFilter> filters = new CopyOnWriteArrayList<>();

    public CompositeEventFilter(EventFilter... filters) {
        this.filters.addAll(Arrays.asList(filters));
    }

    public void addEventFilter(EventFilter filter) {
        filters.add(filter);
    }

    @Override
    public boolean accepts(MouseEvent mouseEvent) {
        // Stops at the first filter that rejects the event, so later filters are not asked.
        for (EventFilter filter : filters) {
            if (!filter.accepts(mouseEvent)) {
                return false;
            }
        }
        return true;
    }
}
