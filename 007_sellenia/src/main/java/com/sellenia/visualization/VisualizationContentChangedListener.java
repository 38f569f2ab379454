package com.sellenia.visualization;

/**
 * Told when a visualization module has new content to show.
 */
public interface VisualizationContentChangedListener {

    /**
     * @param visualization the visualization module whose content changed.
     */
    void visualizationContentChanged(Object visualization);
}
