package com.sellenia.visualization.representation;

import com.sellenia.nativelib.ClippedContourField;
import com.sellenia.visualization.ContextArea;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A triangulated result: for each value range the areas where the triangulation falls in it.
 */
public class TriangulationRepresentation implements VisualizationRepresentation {

    private final List<List<ContextArea>> rangeAreaIntersections;
    /**
     * The contour field the relief shading draws (its bands, contour lines and clip boundary), and which value
     * range each of its bands is.
     */
    public final ClippedContourField fields;
    public final FieldRangeAdapter adapter;

    public interface FieldRangeAdapter {
        int fieldToRangeIndex(int fieldIndex);
    }

    public TriangulationRepresentation(List<List<ContextArea>> rangeAreaIntersections) {
        this(rangeAreaIntersections, ClippedContourField.empty(), fieldIndex -> fieldIndex);
    }

    public TriangulationRepresentation(List<List<ContextArea>> rangeAreaIntersections, ClippedContourField fields,
            FieldRangeAdapter adapter) {
        this.rangeAreaIntersections = Collections.unmodifiableList(rangeAreaIntersections);
        this.fields = fields;
        this.adapter = adapter;
    }

    /**
     * The areas of all ranges.
     */
    public List<ContextArea> getAreas() {
        return rangeAreaIntersections.stream().flatMap(List::stream).collect(Collectors.toList());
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
