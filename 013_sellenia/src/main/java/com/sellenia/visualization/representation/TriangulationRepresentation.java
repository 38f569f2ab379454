package com.sellenia.visualization.representation;

import com.sellenia.visualization.ContextArea;

import java.util.Collections;
import java.util.List;

/**
 * A triangulated result: for each value range the areas where the triangulation falls in it.
 */
public class TriangulationRepresentation implements VisualizationRepresentation {

    private final List<List<ContextArea>> rangeAreaIntersections;

    public TriangulationRepresentation(List<List<ContextArea>> rangeAreaIntersections) {
        this.rangeAreaIntersections = Collections.unmodifiableList(rangeAreaIntersections);
    }

    public List<List<ContextArea>> getRangeAreaIntersections() {
        return rangeAreaIntersections;
    }

    @Override
    public int getRangeCount() {
        return rangeAreaIntersections.size();
    }

    @Override
    public boolean isRangeEmpty(int rangeIndex) {
        return rangeAreaIntersections.get(rangeIndex).stream().allMatch(area -> area.getArea().isEmpty());
    }

    @Override
    public <T> T accept(Visitor<T> visitor) {
        return visitor.visitTriangulationRepresentation(this);
    }
}
