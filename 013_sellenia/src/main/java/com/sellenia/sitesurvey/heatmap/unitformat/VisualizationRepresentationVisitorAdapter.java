package com.sellenia.sitesurvey.heatmap.unitformat;

import com.sellenia.visualization.representation.AreaRepresentation;
import com.sellenia.visualization.representation.PointRepresentation;
import com.sellenia.visualization.representation.TriangulationRepresentation;
import com.sellenia.visualization.representation.VisualizationRepresentation;

/**
 * A representation visitor that answers null for every kind of result, except what a subclass
 * answers for point results in visitPointMode.
 */
abstract class VisualizationRepresentationVisitorAdapter<T> implements VisualizationRepresentation.Visitor<T> {

    public T visitPointMode() {
        return null;
    }

    @Override
    public T visitAreaRepresentation(AreaRepresentation representation) {
        return null;
    }

    @Override
    public T visitTriangulationRepresentation(TriangulationRepresentation representation) {
        return null;
    }

    @Override
    public T visitPointRepresentation(PointRepresentation representation) {
        return visitPointMode();
    }
}
