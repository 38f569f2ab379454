package com.sellenia.visualization;

import com.sellenia.visualization.representation.AreaRepresentation;
import com.sellenia.visualization.representation.VisualizationRepresentation;

import java.util.Collections;
import java.util.List;

/**
 * A computed visualization of a map: its representation and the support data that comes with it.
 */
public class VisualizationResult {

    public static final VisualizationResult EMPTY = new VisualizationResult(
            new AreaRepresentation(Collections.emptyList()), VisualizationResultSupport.EMPTY);

    public final VisualizationRepresentation representation;
    public final VisualizationResultSupport support;

    public VisualizationResult(VisualizationRepresentation representation, VisualizationResultSupport support) {
        this.representation = representation;
        this.support = support;
    }

    /**
     * @param areas the areas of each value range
     */
    public VisualizationResult(List<List<ContextArea>> areas, VisualizationResultSupport support) {
        this(new AreaRepresentation(areas), support);
    }
}
