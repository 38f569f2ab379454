/*
 * Holds a visualization result as areas grouped by value range, where the index in the outer list
 * is the range index. The range count and the emptiness check both read that list, and visitors
 * are sent to their area case.
 */
package com.sellenia.visualization.representation;

import com.sellenia.visualization.ContextArea;

import java.util.Collections;
import java.util.List;

/**
 * The areas of each value range (outer list: ranges in order).
 */
public class AreaRepresentation implements VisualizationRepresentation {

    private final List<List<ContextArea>> areas;

    public AreaRepresentation(List<List<ContextArea>> areas) {
        // Only the outer list is wrapped as a read-only view, so the inner lists, and later
        // changes made through the caller's list, still show through.
        this.areas = Collections.unmodifiableList(areas);
    }

    public List<List<ContextArea>> getAreas() {
        return areas;
    }

    @Override
    public int getRangeCount() {
        return areas.size();
    }

    @Override
    public boolean isRangeEmpty(int rangeIndex) {
        // A range with no areas counts as empty because allMatch on an empty stream is true. A
        // range also counts as empty when every area's geometry is empty.
        return areas.get(rangeIndex).stream().allMatch(area -> area.getArea().isEmpty());
    }

    @Override
    public <T> T accept(Visitor<T> visitor) {
        return visitor.visitAreaRepresentation(this);
    }
}
