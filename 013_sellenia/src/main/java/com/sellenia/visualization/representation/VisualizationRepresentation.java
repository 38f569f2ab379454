package com.sellenia.visualization.representation;

/**
 * The form a visualization result takes: areas per range, triangulated areas per range, or
 * points with values.
 */
public interface VisualizationRepresentation {

    /**
     * Gets a result from the representation by its kind.
     */
    interface Visitor<T> {

        T visitAreaRepresentation(AreaRepresentation representation);

        T visitTriangulationRepresentation(TriangulationRepresentation representation);

        T visitPointRepresentation(PointRepresentation representation);
    }

    /**
     * @return the number of value ranges
     */
    int getRangeCount();

    /**
     * @return whether nothing of the map falls in the range of that index
     */
    boolean isRangeEmpty(int rangeIndex);

    <T> T accept(Visitor<T> visitor);
}
