package com.sellenia.visualization.representation;

import com.sellenia.modelservice.ModelDomainId;
import com.sellenia.modelservice.Point;

import java.util.Collections;
import java.util.List;

/**
 * A result of points, each with its value, the range the value falls in and how much it is believed.
 */
public class PointRepresentation implements VisualizationRepresentation {

    /**
     * One point of the result.
     */
    public static class Row {
        public final Point point;
        public final double value;
        public final double belief;
        public final int rangeIndex;
        /** Context the point was computed for; null for the map as a whole. */
        public final ModelDomainId contextId;

        public Row(Point point, double value, double belief, int rangeIndex, ModelDomainId contextId) {
            this.point = point;
            this.value = value;
            this.belief = belief;
            this.rangeIndex = rangeIndex;
            this.contextId = contextId;
        }
    }

    private final int rangeCount;
    private final List<Row> rows;

    public PointRepresentation(int rangeCount, List<Row> rows) {
        this.rangeCount = rangeCount;
        this.rows = Collections.unmodifiableList(rows);
    }

    public List<Row> getRows() {
        return rows;
    }

    @Override
    public int getRangeCount() {
        return rangeCount;
    }

    @Override
    public boolean isRangeEmpty(int rangeIndex) {
        return rows.stream().noneMatch(row -> row.rangeIndex == rangeIndex);
    }

    @Override
    public <T> T accept(Visitor<T> visitor) {
        return visitor.visitPointRepresentation(this);
    }
}
